/*
 * Static entry points reach the most recently constructed instance. Because of that, newMail and
 * quickSendMail throw NullPointerException until a constructor has run. The constructor captures
 * the tracer, install params, proxy infos and resources service. initService then builds the SMTP
 * server infos, so getSmtpServerInfos returns null before it runs. quickSendMail traces its
 * arguments and builds a CMail through doNewMail. It sets one sender, one recipient, the subject
 * and the text, and returns the Date from send.
 */
package com.zenvonor.x3.runtime.bundle.mailclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.shared.bundles.CInstallParams;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.CSmtpServerInfos;
import com.zenvonor.x3.shared.bundles.CToolClass;
import com.zenvonor.x3.shared.bundles.services.IServiceBase;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import java.util.Date;

/**
 * Service du bundle mail (com.zenvonor.x3.runtime.bundle.mail.CMail)<br>
 * <br>
 * Package du service atomique<br>
 * package com.zenvonor.x3.runtime.bundle.mailclient ; <br>
 */
public class CServiceMailImpl extends CServiceBase implements IServiceMailInternal, IServiceBase {
	
	private final static String LIB_METHOD_DNM = "doNewMail";
	private final static String LIB_METHOD_QSM = "doQuickSendMail";
	private final static String LIB_ADRESSFROM = "AddressFrom";
	private final static String LIB_ADRESSTO = "AddressTo";
	private final static String LIB_TEXT = "Text";
	private final static String LIB_TRUNCATED = " truncated...";

  /**
   * Each constructor call overwrites this, so only the last instance serves the static methods.
   */
  private static CServiceMailImpl sServiceMail = null;
  
  private static void initsServiceMail(CServiceMailImpl aServiceMail){
  	sServiceMail = aServiceMail; 
  }
  
  public static CMail newMail() throws Exception {
  	return sServiceMail.doNewMail();
  }

  public static Date quickSendMail(String aAddressFrom, String aAddressTo, String aSubject, String aText) throws Exception {
  	return sServiceMail.doQuickSendMail(aAddressFrom, aAddressTo, aSubject, aText); 
  }
  
  private CXFileDir pExtendsClassDir;
  private CXFileDir pHomeAxis2Dir;
  
	private IServiceResources pServiceResources;

  private CInstallParams pInstallParams;
  private CProxyInfos pProxyInfos;
  private CXFileDir pStubsClassDir;
  private CXFileDir pStubsJavaDir;
  
  private CXFileDir pStubsWsdlDir;
  
  private ITracer pTracer;
  private CSmtpServerInfos pSmtpServerInfos;
  
  /**
   * Registers this instance as the target of the static entry points before its fields are
   * assigned.
   */
  CServiceMailImpl(String aInstallDataPath, ITracer aTracer, IServiceConfig aServiceConfig, IServiceResources aServiceResources) {
    super(aInstallDataPath);
    initsServiceMail(this);
    
    pTracer = aTracer;
    pInstallParams = aServiceConfig.getInstallParams();
    pProxyInfos = aServiceConfig.getProxyInfos();
    
    pServiceResources = aServiceResources;
    
  }

  CProxyInfos getProxyInfos() {
    return pProxyInfos;
  }
  
  CSmtpServerInfos getSmtpServerInfos() {
  	return pSmtpServerInfos;
  }
  
  /**
   * Reads the current language on every call, so the resources follow language changes rather than
   * one fixed at construction.
   */
  CResources getMailresources() throws Exception {
  	
		String wLang = CToolClass.getResources().getCurrentAdonxiLang();
  	
		return pServiceResources.getResources(wLang);
		
  }
  
  private CMail doNewMail() throws Exception {
  	traceDoNewMail();
  	return new CMail();
  }  
  
  private Date doQuickSendMail(String aAddressFrom, String aAddressTo, String aSubject, String aText) throws Exception {
  	
  	traceDoQuickSendMail(aAddressFrom, aAddressTo, aSubject, aText);
  	
  	// Going through doNewMail means the new mail is traced as well as the quick send itself.
  	CMail wMail = doNewMail();
  	wMail.setFrom(aAddressFrom, null);
  	wMail.addTo(aAddressTo, null);
  	wMail.setSubject(aSubject);
  	wMail.setText(aText);
  	
  	return wMail.send();
  	
  }
   
  
	public void endService() throws Exception {
		
		logStepBegin("endService");
		
    logStepEnd("endService");
		
	}

	public CXFileDir getExtendsClassDir() {
		return pExtendsClassDir;
	}

	public CXFileDir getHomeAxis2Dir() {
		return pHomeAxis2Dir;
	}

	/**
	 * The id is the internal interface's class name, which isMe compares against the caller's
	 * service id.
	 */
	public String getId() {
		return IServiceMailInternal.class.getName();
	}

  public CInstallParams getInstallParams() {
    return pInstallParams;
  }
  
  String getInstallToolPath() {
  	return getInstallParams().getProgramRoot();
  }

	public CXFileDir getStubsClassDir() {
		return pStubsClassDir;
	}

	public CXFileDir getStubsJavaDir() {
		return pStubsJavaDir;
	}

	public CXFileDir getStubsWsdlDir() {
		return pStubsWsdlDir;
	}

	/**
	 * Must run before any code that needs getSmtpServerInfos. Both log calls dereference their
	 * infos, so a null proxy infos from the config would throw here.
	 */
	public void initService() throws Exception {

		logStepBegin("initService");
		
		initSmtpInfos();
		
		log(pSmtpServerInfos.toStringDescr());
		log(pProxyInfos.toStringDescr());
		
		logStepEnd("initService");

	}

	public boolean isMe(String aServiceId) {
    return getId().equals(aServiceId);
	}
  
	/**
	 * Gives the full text length for the trace, or -1 when the text is null.
	 */
	private int getWsdlLength(String aWsdl) {
  	return aWsdl != null ? aWsdl.length() : -1;
  }

  private void initSmtpInfos() throws Exception {
  	
    pSmtpServerInfos = new CSmtpServerInfos(getInstallParams());
		
  }

	private void traceDoNewMail() {
		
		// The buffer is taken from the tracer and handed back after tracing, so each trace borrows
		// rather than keeps it.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_DNM);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
		
	}

	private void traceDoQuickSendMail(String aAddressFrom, String aAddressTo, String aSubject, String aText) {
		
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_QSM);
		wTB.appendDescr(LIB_ADRESSFROM, new String[]{aAddressFrom});
		wTB.appendDescr(LIB_ADRESSTO, new String[]{aAddressTo});
		// Logs the shortened text with the real length. For example, a 100-character text shows
		// its first 64 characters plus " truncated..." and the length 100.
		wTB.appendDescr(LIB_TEXT, truncateText(aText), getWsdlLength(aText));
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
		
	}
	
	/**
	 * Only text longer than 64 characters is cut. Text of exactly 64 characters, and null, come
	 * back unchanged.
	 */
	private String truncateText(String aText){
		
		if(aText != null && aText.length() > 64){
			
			return aText
			.substring(0, 64)
			.concat(LIB_TRUNCATED);
			
		}
		
		return aText;
		
	}
	
}
