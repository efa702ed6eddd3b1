/*
 * Fills the user name, password and email from the HTTP Authorization header. Basic credentials
 * are decoded, Digest is left alone, and an SSO token is resolved through an OSGi service that is
 * looked up once and cached.
 */
package com.zenvonor.x3.shared.sdata.util;

import com.ixvodex.util.encoder.CBase64Decoder;
import com.zenvonor.x3.bridge.bundle.sso.sage.IServiceSSoSage;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.sso.sage.interfaces.ISsoIdentity;

import org.osgi.framework.ServiceReference;

public abstract class CHttpProviderContext extends CAbstractProviderContext  {

	/**
	 * Cached after the first SSO header.
	 */
	private IServiceSSoSage serviceSSoSage;

	public  CHttpProviderContext() 
	{
		super();
		
	}
	
	public  CHttpProviderContext(IProviderContext       aContext){
        super(aContext);
	}

    /**
     * Only the scheme word is traced. Basic is split at the first colon, so passwords may contain
     * colons; for "abc;def:pw" the user is "abc;def", the email "def" and the password "pw".
     * Decode errors are swallowed and leave the fields unchanged.
     */
    @Override
    protected void initPassword () {
    	
    	
        String auth  = getAuthorization();
        // only the authorization scheme is traced, never the credentials
        String authScheme = auth == null ? null : auth.split(" ", 2)[0];
        this.getX3Context().getTracer().trace("Header Http Request :["+authScheme+"]");
        if (auth != null && auth.startsWith("Digest")) return;
        if (auth != null && auth.startsWith("Basic"))
        {
        	try {
				auth = auth.replaceAll("Basic ", "");
				CBase64Decoder wDecode = new CBase64Decoder(auth);
				auth = new String(wDecode.getBytes());
				if (auth.contains(":"))
				{
					String[] param = auth.split(":", 2);
					if (param.length >= 1)
					{
						String user = param[0];
						if (user.contains(";"))
						{
							setEmail(user.substring(user.indexOf(";")+1));

						}
						setUserName(param[0]);
					}
					else
					{
						setUserName("");
					}

					if (param.length >= 2)
					{
						setPassWord(param[1]);
					}
					else
					{
						setPassWord("");
					}
					

				}
			} catch (Exception e) {
			}
        }
        else if (auth != null && auth.startsWith("SageSSO"))
        {	
        	IServiceSSoSage wSsoService = getSSoSageService();
        	// Only the scheme word is removed; the space after it stays in the token.
        	String token = auth.replaceAll("SageSSO", "");
        	try
        	{
        	
	        	// Lookup failures are swallowed; on success the email is set and the password
	        	// cleared, but the user name is left as is.
	        	ISsoIdentity wIdentity = wSsoService.getUserIdentity(token);
	        	setEmail(wIdentity.getEmailAddress());
	        	setPassWord("");
        	}
        	catch(Exception e)
        	{
        	}
        }
    }
    
    private IServiceSSoSage getSSoSageService()
	{
		if (serviceSSoSage == null)
		{
			ServiceReference wRef = getX3Context().getBundleContext().getServiceReference(IServiceSSoSage.class.getName());
			serviceSSoSage = (IServiceSSoSage)getX3Context().getBundleContext().getService(wRef);
		}
		return serviceSSoSage;
		
    }
	/**
	 * Returns null in this class; initPassword and the service lookup call into it, so subclasses
	 * must supply a context.
	 */
	@X3Context
	public  ISDataContext getX3Context() 
	{
		return null;
	}
}
