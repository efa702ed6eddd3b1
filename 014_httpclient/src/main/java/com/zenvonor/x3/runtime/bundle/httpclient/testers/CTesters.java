package com.zenvonor.x3.runtime.bundle.httpclient.testers;

import com.zenvonor.x3.shared.bundles.IHttpClient;
import com.zenvonor.x3.shared.bundles.IHttpResponse;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.annotation.X3Test;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.unit.tests.CTestMessage;
import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;

/**
 * Define a tester : it will be detected automatically with bundle deployment
 * 
 */
@X3Test(name = "httpClient", help = "test httpClient library")
public class CTesters extends CTesterBase
{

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
	   @Override
	   @X3Context
	   public ICommContext getX3Context()
	   {
	      return null;
	   }      
	   
   /**
    * Tester for IServiceHttpClient.doNewIHttpClient
    * 
    * @return {@link CTestMessage} the result of test
    */
   @X3Test(name = "testGet", help = "test httpClient library")
   public CTestMessage doTestHttpGet()
   {
	   
	   String wQuery = "http://x3host.example:80/X3_ROOT/GEN/adxpoolconfig.xml";
	   
	   try
	   {
		   // Goes through the context's service, so this test exercises doNewIHttpClient and needs
		   // the host in the query to be reachable.
		   IHttpClient wHttp = getX3Context().getServiceHttpClient().doNewIHttpClient();
		   IHttpResponse wResponse = wHttp.get(wQuery);
		   // Only the status code is printed; nothing is checked against it.
		   System.out.println(wResponse.getStatusCode());
	   }
	   catch (Exception e1)
	   {
		e1.printStackTrace();
	   }
	   
	   // The result is always null, whether the request succeeded or threw.
	   return null;
   }

}
