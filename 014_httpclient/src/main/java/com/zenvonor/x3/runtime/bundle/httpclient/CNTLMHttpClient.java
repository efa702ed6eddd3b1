package com.zenvonor.x3.runtime.bundle.httpclient;

import com.zenvonor.x3.shared.bundles.INTLMHttpClient;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * Class {@link CNTLMHttpClient} NTLM HttpClient (based on Apache HttpClient)<br>
 *
 */
class CNTLMHttpClient extends DefaultHttpClient implements INTLMHttpClient
{
   /** HTTP : scheme protocol */
   final static String SCHEME_HTTP = "http";
   /** HTTPS : scheme protocol */
   final static String SCHEME_HTTPS = "https";

   /** {@link HttpContext} Http Context */
   private HttpContext pHttpContext;

   /**
    * @return new Default Scheme Registry : HTTP and HTTPS factories 
    */
   private static SchemeRegistry getSchemeRegistry()
   {
      SchemeRegistry wRegistry = new SchemeRegistry();
      
      //PlainSocketFactory and Scheme for "http" protocol/socket on port 80
      SocketFactory wPSFf = PlainSocketFactory.getSocketFactory();
      // Port 80 is the default used when an http URI gives no port.
      wRegistry.register(new Scheme(SCHEME_HTTP, wPSFf, 80));

      //SSLSocketFactory and Scheme for "https" protocol/socket on port 443
      SocketFactory wSSF = SSLSocketFactory.getSocketFactory();
      // Port 443 is the default used when an https URI gives no port.
      wRegistry.register(new Scheme(SCHEME_HTTPS, wSSF, 443));
      
      return wRegistry;
   }

   /** @return new Connection Manager */
   private static ClientConnectionManager newCCM()
   {
      // The thread-safe manager lets one client instance run requests from several threads at
      // once.
      return new ThreadSafeClientConnManager(newHttpParameters(), getSchemeRegistry());
   }

   /**
    * HTTP parameters used to initialize a {@link CNTLMHttpClient} at creation time.
    * 
    * @return HTTP parameters used
    */
   private static HttpParams newHttpParameters()
   {
      //Create an HTTP manager (HTTP parameters)
      HttpParams pInitialParameters  = new BasicHttpParams();
      
      //Create HTTP Protocol Parameters
      //set HTTP version, content charset and "Expect: 100-Continue" HTTP handshaking active
      HttpProtocolParams.setVersion(pInitialParameters, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(pInitialParameters, "UTF-8");
      // With Expect: 100-continue the body is sent only after the server's interim 100 reply, so a
      // 401 NTLM challenge can come back before a large body is uploaded.
      HttpProtocolParams.setUseExpectContinue(pInitialParameters, true);

      return pInitialParameters;
   }

   /** Constructor */
   CNTLMHttpClient()
   {
      // newHttpParameters runs twice, so the connection manager and the client each hold their own
      // params object with the same initial values; changing one later does not change the other.
      super(newCCM(), newHttpParameters());
   }

   /**
    * Derive a new Auth Scheme Factory from the current/super class. Registers it under "NTLM" name.
    * 
    * @return new Auth Scheme Factory to be used
    */
   @Override protected AuthSchemeRegistry createAuthSchemeRegistry()
   {
      AuthSchemeRegistry registry = super.createAuthSchemeRegistry();
      // Registered after the base defaults, so this factory replaces any one the base class stored
      // under the same name.
      registry.register("NTLM", new CNTLMSchemeFactory());
      return registry;
   }

   /**
    * Derive a new Authentication context from the current/super class. 
    * Save it to be able to retrieve it with {@link #getHttpContext()}.
    * 
    * @return The Authentication context
    */
   @Override protected HttpContext createHttpContext()
   {
      // The base client calls this when it creates an execution context; each call overwrites the
      // stored one, so getHttpContext returns the latest context, or null before the first.
      HttpContext wHttpContext = super.createHttpContext();
      setHttpContext(wHttpContext);
      return getHttpContext();
   }

   /** @return the Http Context */
   HttpContext getHttpContext()
   {
      return pHttpContext;
   }
   
   /**
    * Set the Http Context
    * 
    * @param aHttpContext : The Http Context to be set
    */
   private void setHttpContext(HttpContext aHttpContext)
   {
      pHttpContext = aHttpContext;
   }
}
