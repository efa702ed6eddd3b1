package com.zenvonor.x3.runtime.bundle.httpclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.runtime.bundle.httpclient.testers.CTesters;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.IHttpClient;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceHttpClient;

/**
 * HttpClient service implementation. Contains Http client methods.<br>
 * Uses Apache client HttpClient 4.
 * 
 */
public class CServiceHttpClientImpl extends CServiceBase implements IServiceHttpClient
{
   /**
    * Set only by the constructor, and a later instance replaces an earlier one; until one is
    * built, newHttpClient throws NullPointerException.
    */
   private static CServiceHttpClientImpl sServiceHttpClient = null;

   /** Define for tracer (method name) */
   private static final String LIB_METHOD_DNHC = "doNewHttpClient";

   private static void initsServiceHttpClient(CServiceHttpClientImpl aServiceHttpClient)
   {
      sServiceHttpClient = aServiceHttpClient;
   }
   
   public static CHttpClient newHttpClient() throws Exception
   {
      return sServiceHttpClient.doNewHttpClient();
   }

   /** {@link ITracer}: tracer */
   private ITracer pTracer;
   
   /** {@link CProxyInfos}: http proxy infos */
   private CProxyInfos pProxyInfos;
   
   /**
    * Lifecycle class constructor - No arguments.
    */
   CServiceHttpClientImpl()
   {
      super();
      initsServiceHttpClient(this);
      // Tracer and proxy infos are captured once here; initService logs these captured proxy
      // infos.
      pTracer = getTracer();
      pProxyInfos = getProxyInfos();
   }

   /**
    * Do a new {@link CHttpClient}
    * 
    * @return new {@link CHttpClient} 
    * @throws Exception if an error occurs
    */
   public CHttpClient doNewHttpClient() throws Exception
   {
      traceDoNewHttpClient();
      // Proxy infos are read again from the context on every call rather than taken from the
      // captured field.
      return CHttpClient.newHttpClient(getResources(), getServiceConfig(), getProxyInfos());
   }
   
   /**
    * Do a new {@link IHttpClient}
    * 
    * @return new {@link IHttpClient} 
    * @throws Exception if an error occurs
    */
   @Override
   public IHttpClient doNewIHttpClient() throws Exception
   {
      traceDoNewHttpClient();
      // Unlike doNewHttpClient, this client is built without this service's resources,
      // configuration or proxy infos.
      return new CHttpClientGlobal(); 
   }

	/** Method name tracer for the http client creation methods */
	private void traceDoNewHttpClient()
	{
		// The buffer is borrowed from the tracer and pushed back after the trace call, so pop and
		// push must stay paired.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_DNHC);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

   /**
    * @see com.zenvonor.x3.shared.bundles.CServiceBase#endService()
    */
   public void endService() throws Exception
   {
      logStepBegin("endService");
      // Nothing
      logStepEnd("endService");
   }

   /**
    * @see com.zenvonor.x3.shared.bundles.CServiceBase#getId()
    */
   public String getId()
   {
      // The id is the interface's fully qualified name; isMe compares it exactly, so case must
      // match and null gives false.
      return IServiceHttpClient.class.getName();
   }

   /**
    * @see com.zenvonor.x3.shared.bundles.CServiceBase#initService()
    */
   public void initService() throws Exception
   {
      logStepBegin("initService");
      log(pProxyInfos.toStringDescr());
      logStepEnd("initService");
      // The tester instance is built after the init steps are logged and is not kept.
      new CTesters();
   }

   /**
    * @see com.zenvonor.x3.shared.bundles.CServiceBase#isMe(java.lang.String)
    */
   public boolean isMe(String aServiceId)
   {
      return getId().equals(aServiceId);
   }

   /**
    * @return the proxyInfos
    */
   CProxyInfos getProxyInfos()
   {
      return getX3Context().getServiceConfig().getProxyInfos();
   }

	/**
	 * @return : the current service configuration.
	 */
	public IServiceConfig getServiceConfig()
	{
		return getX3Context().getServiceConfig();
	}

	/**
	 * @return : the current tracer.
	 */
	public ITracer getTracer()
	{
		return getX3Context().getTracer();
	}

	/**
    * @return {@link CResources} for this service
    */
   CResources getResources()
   {
      // Resources follow the installation language in the service configuration.
      String wLang = getX3Context().getServiceConfig().getInstallLang();
      return getX3Context().getServiceResource().getResources(wLang);
   }

   /**
    * <h2><b>DO NOT REMOVE THIS ANNOTATION</b></h2>
    * <p>
    * X3Context annotation is used to categorize method as "filter only" for generation. So Javassist will not modify
    * this class but the field will be initialized.
    * <p>
    * In case of use : Maybe you want to remove this method ! Maybe the method name has been changed ?
    * <p>
    * See {@link X3Context}
    */
   @X3Context
   static ICommContext getX3Context()
   {
      return null;
   }
}
