package com.zenvonor.x3.xdt.common.core.http;

import com.zenvonor.x3.xdt.common.core.connector.AuthenticationMode;
import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.http.HttpCookieStore;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3SecurityHelper;
import com.turbomanage.httpclient.BasicHttpClient;
import com.turbomanage.httpclient.HttpMethod;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An HTTP client for private use.
 *
 * Inherit from <code>BasicHttpClient</code> and implements custom functionalities.
 */
public class X3HttpClient extends BasicHttpClient {

	/**
	 * Matches self-closing input tags only; the attribute text between "<input" and "/>" is
	 * captured as group 1 for attribPat to split.
	 */
	private static Pattern inputPat = Pattern.compile(
		"<input" +			// <input
		"\\s+([^>]+)\\s*" +	//  whitespace, (!'>') repeated, whitespace
		"/>",				// />
		Pattern.MULTILINE	// m
			| Pattern.CASE_INSENSITIVE); // i

	/**
	 * Only double-quoted name="value" pairs match; single-quoted or unquoted attributes are
	 * skipped. Group 1 is the name, group 2 the value, which may be empty.
	 */
	private static Pattern attribPat = Pattern.compile(
		"(\\w+)" +			// word
		"=" +				// 
		"\"([^\"]*)\"",		// double-quote, (!'"') repeated, double-quote
		Pattern.MULTILINE);	// m

	/**
	 * Fixed once per client instance, so every request from this client carries the same
	 * identifier.
	 */
	private String uuid = UUID.randomUUID().toString();
	private String currentUser;
	// default to follow redirect responses
	private boolean FOLLOW_REDIRECT = true;

	private static String userAgent = "Mozilla/5.0";
	private X3AuthenticationHandler authenticationHandler;
	/**
	 * Reentrancy guard for execute: authenticate issues its own requests, and a 401 on those must
	 * not trigger another authentication round.
	 */
	private boolean authenticateRequested = false;

	/** json content type */
	public static final String JSON_CONTENT_TYPE = "application/json; vnd.sage=syracuse; charset=utf-8";
	/** json mime type */
	public static final String JSON_MIME_TYPE = "application/json";

	private String acceptLanguage;

	/**
	 * Computed once in the static block and shared by every instance for the X3Doc token.
	 */
	private static final String hash;

	// Set user agent string and X3Doc hash
	static {
		// The OS environment variable is preferred when present, with underscores turned into
		// spaces; otherwise the JVM os.name property is used.
		String os = System.getenv("OS");
		if (os == null) {
			os = System.getProperty("os.name");
		} else {
			os = os.replace("_", " ");
		}
		userAgent += " (" + os;
		userAgent += " " + System.getProperty("os.version");
		userAgent += "; " + System.getProperty("os.arch") + ")";
		userAgent += " Java/" + System.getProperty("java.version");
		// The static block runs at class load, so X3CommonCore.getDefault() must already be usable
		// before any client is created.
		userAgent += " SAFE-X3-Studio/" + X3CommonCore.getDefault().getBundleVersionString();
		hash = X3SecurityHelper.shakeHash("X3DOC_TOKEN_SEED_PLACEHOLDER");
	}

	/**
	 * Create X3HttpClient
	 *
	 */
	public X3HttpClient() {
		// An empty base URL makes every path passed to the request methods act as the full URL.
		this("");
	}

	/**
	 * Create X3HttpClient with the <code>baseUrl</code>.
	 *
	 * @param baseUrl the base url for the session
	 */
	public X3HttpClient(String baseUrl) {

		// Construct a BasicHttpClient with a custom X3RequestHandler
		super(baseUrl, new X3RequestHandler());

		// Set request logger
		X3HttpRequestLogger requestLogger = X3HttpRequestLogger.getInstance();
		setRequestLogger(requestLogger);
	}

	public String getAcceptLanguage() {
		return acceptLanguage;
	}

	public void setAcceptLanguage(String acceptLanguage) {
		this.acceptLanguage = acceptLanguage;
	}

	public void setAuthenticationHandler(X3AuthenticationHandler authenticationHandler) {
		this.authenticationHandler = authenticationHandler;
	}

	/**
	 * Get the base URL
	 *
	 * @return The base URL. Ex: <code>"http://localhost:8124"</code>
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Get UUID assigned to this client at creation time.
	 *
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * Get user agent
	 *
	 */
	public static String getUserAgent() {
		return userAgent;
	}

	/**
	 * Opens the connection for the path.
	 * 
	 * @param pathQuery : Path + Query without base url (http://localhost:port)
	 * @return The HttpURLconnection
	 * @throws IOException if connection cannot be open
	 */
	@Override
	protected HttpURLConnection openConnection(String pathQuery) throws IOException {
		// Kept as an override point; it currently behaves exactly like the superclass.
		return super.openConnection(pathQuery);
	}

	/**
	* Compute the URI for the path.
	*/
	private URI getUri(String pathQuery) {
		try {
			return new URI(this.baseUrl + pathQuery);
		} catch (URISyntaxException e) {
			// A malformed URI yields null, and callers then skip cookie monitor handling for that
			// request.
			return null;
		}
	}

	/**
	 * Get Cookie Store
	 * 
	 * @return the HttpCookieStore of the default cookie manager, or null
	 */
	private HttpCookieStore getCookieStore() {

		HttpCookieStore cookieStore = null;

		// Only a CookieManager whose store is an HttpCookieStore has monitors and realms; any
		// other default handler makes this return null.
		CookieHandler cookieManager = CookieHandler.getDefault();
		if (cookieManager instanceof CookieManager) {
			CookieStore store = ((CookieManager) cookieManager).getCookieStore();
			if (store instanceof HttpCookieStore) {
				cookieStore = (HttpCookieStore) store;
			}
		}

		return cookieStore;
	}

	/**
	 * This method prepares the connection by adding headers.
	 * 
	 * @param contentType 
	 *
	 * @throws IOException 
	 *
	 */
	@Override
	protected void prepareConnection(HttpURLConnection conn, HttpMethod httpMethod, String contentType)
			throws IOException {

		// The superclass runs first, so headers added here come after its own setup.
		super.prepareConnection(conn, httpMethod, contentType);

		// Add Header
		addHeader("User-Agent", getUserAgent());

		if (acceptLanguage != null && !acceptLanguage.isEmpty()) {
			addHeader("Accept-Language", acceptLanguage);
		}

		// Redirects are followed per connection rather than through the global HttpURLConnection
		// setting.
		conn.setInstanceFollowRedirects(FOLLOW_REDIRECT);
	}

	/**
	 * The cookie realm is set to the last user passed to authenticate, so cookies are scoped per
	 * user. A waiting monitor is released on a missing response, status 0 or any 5xx, so other
	 * requests don't block on a session that never arrived.
	 */
	@Override
	protected HttpResponse doHttpMethod(String pathQuery, HttpMethod httpMethod, String contentType, byte[] content)
			throws HttpRequestException {

		// Get back connection matching the super class(path & query)
		URI uri = getUri(pathQuery);

		// Define the realm
		HttpCookieStore.setRealm(currentUser);

		// Looked up before the request so this call can wait once while another request holds the
		// session cookie.
		HttpCookieStore.Monitor cookieMonitor = getCookieMonitor(uri);

		if (cookieMonitor != null) {
			cookieMonitor.doWaitOnce();
		}

		// Send request 
		HttpResponse hr = super.doHttpMethod(pathQuery, httpMethod, contentType, content);

		// Check possible internal server error
		if (hr == null || hr.getStatus() == 0 || hr.getStatus() >= 500) {

			// Looked up again because the store's monitor for this URI may have changed during the
			// request.
			cookieMonitor = getCookieMonitor(uri);
			if (cookieMonitor != null) {
				cookieMonitor.doNotifyAll();
			}
		}

		return hr;
	}

	private HttpCookieStore.Monitor getCookieMonitor(URI uri) {
		HttpCookieStore.Monitor cookieMonitor = null;

		if (uri != null) {
			HttpCookieStore cookieManager = getCookieStore();
			if (cookieManager != null) {
				cookieMonitor = cookieManager.getMonitor(uri);

			}
		}
		return cookieMonitor;
	}

	/**
	 * Sets the authentication header for basic authentication. 
	 * 
	 * @param userName : the username, not null and not empty
	 * @param password : the password, maybe null or empty
	 * @throws UnsupportedEncodingException declared for callers
	 */
	private void setBasicAuthentication(String userName, String password) throws UnsupportedEncodingException {

		// Basic Token (--user 'user:password')
		String userAndPass = userName + ":" + password;
		// Credentials are UTF-8 encoded before Base64. For example "u:p" becomes "Basic dTpw". A
		// null password is sent as the text "null".
		addHeader("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString(userAndPass.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Sets the authentication header for JWT authentication.
	 * Only adds the JWT header if syracuse.sid.[port] cookie is absent.
	 * 
	 * @param userName : the username for the JWT subject (sub claim), not null
	 * @param clientId : the client ID for the JWT issuer (iss claim), not null
	 * @param clientSecret : the client secret for signing the JWT, not null
	 */
	private void setJwtAuthentication(String userName, String clientId, String clientSecret) {
		try {
			// An existing syracuse.sid.[port] cookie means a session already exists, so no bearer
			// token is sent. Any failure is only logged, and the request then goes out without
			// this header.
			if (!hasSyracuseSidCookie()) {
				// Generate JWT token
				String jwtToken = generateJWT(userName, clientId, clientSecret, 5 * 60); // 5 minutes expiration
				addHeader("Authorization", "Bearer " + jwtToken);
			}
		} catch (Exception e) {
			X3CommonCore.logException("Failed to generate JWT token", e);
		}
	}

	/**
	 * Get the syracuse.sid cookie name based on the base URL's port number.
	 * 
	 * @return syracuse.sid.[port] or null if port cannot be determined
	 */
	private String getSyracuseSidCookieName() {
		String portNumber = getPortFromBaseUrl();
		if (portNumber == null) {
			return null;
		}
		return "syracuse.sid." + portNumber;
	}

	/**
	 * Check if syracuse.sid cookie exists in the cookie store.
	 * 
	 * @return true if syracuse.sid cookie exists, false otherwise
	 */
	private boolean hasSyracuseSidCookie() {
		try {
			String cookieName = getSyracuseSidCookieName();
			if (cookieName == null) {
				return false;
			}
			
			java.net.URI uri = new java.net.URI(baseUrl);
			HttpCookieStore cookieStore = getCookieStore();
			if (cookieStore != null) {
				List<HttpCookie> cookies = cookieStore.get(uri);
				// Cookies are read for the base URL only, not for the request path.
				for (HttpCookie cookie : cookies) {
					// the cookie name must match exactly syracuse.sid.[port]
					if (cookieName.equals(cookie.getName())) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			X3CommonCore.logException("Failed to check syracuse.sid cookie", e);
			return false;
		}
	}

	/**
	 * Remove syracuse.sid cookie from the cookie store for this client.
	 * 
	 */
	private void removeSyracuseSidCookie() {
		// If the port cannot be found the name is null, equals throws, and the catch below only
		// logs it. Only the first matching cookie is removed.
		try {
			String cookieName = getSyracuseSidCookieName();
			
			java.net.URI uri = new java.net.URI(baseUrl);
			HttpCookieStore cookieStore = getCookieStore();
			if (cookieStore != null) {
				List<HttpCookie> cookies = cookieStore.get(uri);
				for (HttpCookie cookie : cookies) {
					// the cookie name must match exactly syracuse.sid.[port]
					if (cookieName.equals(cookie.getName())) {
						cookieStore.remove(uri, cookie);
						break;
					}
				}
			}
		} catch (Exception e) {
			X3CommonCore.logException("Failed to remove syracuse.sid cookie", e);
		}
	}

	@SuppressWarnings("unused")
	private boolean isDomainMatch(HttpCookie cookie, java.net.URI uri) {
		// Simplified domain matching - check if the cookie domain matches the URI host
		String cookieDomain = cookie.getDomain();
		String uriHost = uri.getHost();

		if (cookieDomain == null) {
			return true; // No domain restriction
		}

		// Check exact match or domain prefix match
		return uriHost.equals(cookieDomain) || (cookieDomain.startsWith(".") && uriHost.endsWith(cookieDomain.substring(1)));
	}

	/**
	 * Extract port number from base URL.
	 * 
	 * @return port as string (ex: "8124") or null if cannot be determined
	 */
	private String getPortFromBaseUrl() {
		try {
			java.net.URI uri = new java.net.URI(baseUrl);
			int port = uri.getPort();
			// URI.getPort returns -1 when no port is written, so the scheme default is used: 443
			// for https and 80 for http. Any other scheme gives null.
			if (port == -1) {
				// Use default ports based on scheme
				String scheme = uri.getScheme();
				if ("https".equals(scheme)) {
					port = 443;
				} else if ("http".equals(scheme)) {
					port = 80;
				} else {
					return null;
				}
			}
			return String.valueOf(port);
		} catch (java.net.URISyntaxException e) {
			X3CommonCore.logException("Failed to parse base URL", e);
			return null;
		}
	}

	/**
	 * Generates a JWT token with the specified user, client ID, and client secret.
	 * 
	 * @param userName : the username for the "sub" claim, not null
	 * @param clientId : the client ID for the "iss" claim, not null
	 * @param clientSecret : the client secret for signing the JWT, not null
	 * @param ttl : the time-to-live in seconds
	 * @return the generated JWT token as a string
	 * @throws Exception if token generation fails
	 */
	private String generateJWT(String userName, String clientId, String clientSecret, long ttl) throws Exception {
		// HMAC SHA-256 signed token
		String header = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}";
		
		String encodedHeader = Base64.getUrlEncoder().withoutPadding()
				.encodeToString(header.getBytes(StandardCharsets.UTF_8));
		
		// The JWT claims exp and iat are in seconds since the epoch, not milliseconds. With ttl
		// 300, exp equals iat + 300.
		long currentTime = System.currentTimeMillis() / 1000;
		long expirationTime = currentTime + ttl;
		
		// The aud claim is the base URL of the server
		String audience = this.baseUrl;
		
		// Values are inserted without JSON escaping, so a quote or backslash in the client ID,
		// user name or base URL produces invalid JSON.
		String payload = String.format(
			"{\"iss\":\"%s\",\"sub\":\"%s\",\"aud\":\"%s\",\"exp\":%d,\"iat\":%d}",
			clientId, userName, audience, expirationTime, currentTime);
		
		String encodedPayload = Base64.getUrlEncoder().withoutPadding()
			.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
		// The signing input is base64url(header) "." base64url(payload), both without padding, and
		// the signature is appended the same way.
		String message = encodedHeader + "." + encodedPayload;

		// Generate signature using the client secret as the HMAC key
		String signature = createHmacSha256Signature(message, clientSecret);

		return message + "." + signature;
	}

	/**
	 * Creates an HMAC-SHA256 signature for the given message using the secret.
	 * 
	 * @param message : the message to sign
	 * @param secret : the secret key for HMAC
	 * @return the Base64 URL-encoded signature
	 * @throws NoSuchAlgorithmException if HmacSHA256 algorithm is not available
	 * @throws InvalidKeyException if the secret key is invalid
	 */
	private String createHmacSha256Signature(String message, String secret) 
			throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
		// Create HMAC-SHA256 signature
		Mac mac = Mac.getInstance("HmacSHA256");
		SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
		mac.init(secretKeySpec);
		
		byte[] signature = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
	}

	public boolean authenticate(Credentials credentials) {

		// A null or unresolved credential fails at once without sending any request.
		if(credentials == null || credentials.unresolved()) {
			return false;
		}

		currentUser = credentials.getUser();
		AuthenticationMode authenticationMode = credentials.getAuthMode();

		HttpResponse hr = null;
		Integer nbTry = 0;
		Integer status = 0;

		// up to two (2) tries
		while (nbTry < 2 && status != 200) {
			nbTry++;
			if (Credentials.BASIC_MODE == authenticationMode){
				hr = signOnWithBasic(credentials.getUser(), credentials.getPassword());
			} else if (Credentials.CONNECTED_APP_MODE == authenticationMode){
				hr = signOnWithConnectedApp(credentials.getUser(), credentials.getClientId(), credentials.getPassword());
			}

			// Check status, no response gives status 0
			status = hr == null ? 0 : hr.getStatus();
			if (status != 200) {
				X3CommonCore.logWarning("Authentication attempt " + nbTry + " failed with status " + status);
				// Remove the syracuse.sid cookie before the next attempt
				removeSyracuseSidCookie();
			}
		}
		return status == 200;
	}

	/**
	 * Execute a <code>HttpRequest</code>
	 *
	 */
	@Override
	public HttpResponse execute(HttpRequest httpRequest) {

		HttpResponse hr = super.execute(httpRequest);

		// Detect authentication required with authenticationHandler set and call it
		if(hr != null && authenticationHandler != null && hr.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED ) {

			// The header lookup uses the lowercase key, so this relies on the response map storing
			// lowercase header names.
			List<String> wwwAuthenticate = hr.getHeaders().get("www-authenticate"); 

			// A 401 without a WWW-Authenticate header is returned unchanged. Stored credentials
			// are tried first, and the user is asked only if those fail; the original request is
			// retried once at most.
			if(authenticateRequested == false && wwwAuthenticate != null && wwwAuthenticate.size() > 0 ) {

				authenticateRequested = true;

				// Try to authenticate with Credentials from handler
				boolean isAutenticated = authenticate(authenticationHandler.getCredentials()) ;

				if(!isAutenticated) {
					isAutenticated = authenticate(authenticationHandler.requestCredentials());
				}

				// Retry the request once authenticated
				if( isAutenticated  ) {
					hr = super.execute(httpRequest);
				}

				authenticateRequested = false;
			}

		}

		return hr;
	}

	/**
	 * execute a json request.
	 * Add the json headers: accept: json
	 * @param httpRequest the request to execute
	 * @return The Response
	 */
	public HttpResponse jsonExecute(HttpRequest httpRequest){

		// The header is added to the client's shared headers, not to this request only, so it
		// stays on later requests.
		addHeader("Accept", "application/json;vnd.sage=syracuse; charset=utf-8");
		return execute(httpRequest);
	}

	/**
	 * Simple get using encoded URL
	 *
	 */
	public HttpResponse get(String surl) {

		// Only the text after the first '?' is re-encoded through URI, so characters such as
		// spaces become percent escapes. If encoding fails, the URL is sent as given. A '?' at
		// index 0 is not treated as a query.
		int qm = surl.indexOf("?");
		// Encode the query portion
		if(qm > 0) {
			try {
				surl = surl.substring(0,qm+1) + (new URI(null, surl.substring(qm + 1), null)).toASCIIString();
			} catch (URISyntaxException e) {

			}
		}

		return get(surl, null);
	}

	/**
	 * Get Help from X3Doc
	 *
	 * This method make sure necessary Headers are present.
	 * Adds fixed authorization header.
	 *
	 * @param url the url to get
	 *
	 * @return The response
	 */
	public HttpResponse getOnlineHelp(String url) {
		// Fixed Headers
		addHeader("Authorization", "X3Doc " + getX3DocAuthorizationToken());
		addHeader("Pragma", "no-cache");
		addHeader("Cache-Control", "no-cache");
		addHeader("Proxy-Connection", "keep-alive");

		return get(url);
	}

	/**
	 * Get Online Help Content
	 *
	 * The response get content of X3Doc in text format.
	 *
	 * @param url : url
	 *
	 * @return a string with body of the response
	 */
	public String getOnlineHelpContent(String url) {
		return getOnlineHelpContent(url, false);
	}

	/**
	 * Get Online Help Content
	 *
	 * The response get content of X3Doc in text format.
	 *
	 * @param url : url
	 * @param silent : if true do not log a not found failure
	 *
	 * @return a string with body of the response
	 */
	public String getOnlineHelpContent(String url, boolean silent) {

		HttpResponse hr = getOnlineHelp(url);
		// A missing response is treated as status 500, so it is always logged. silent only
		// suppresses the log for 404.
		int status = hr == null ? HttpURLConnection.HTTP_INTERNAL_ERROR : hr.getStatus();

		if (status != HttpURLConnection.HTTP_OK) {
			if (status != HttpURLConnection.HTTP_NOT_FOUND || !silent) {
				String message = "Failed to get help content for " + url + "\nStatus: " + status;
				X3CommonCore.logError(message);
			}
			return null;
		}
		return hr.getBodyAsString();
	}

	public String getBodyAsString(String url) {
		HttpResponse hr = get(url);
		return hr == null ? "" : hr.getBodyAsString();
	}

	/**
	 * Compute and returns the X3Doc authorization token
	 *
	 * @return The X3Doc Authorization token.
	 */
	private String getX3DocAuthorizationToken() {
		return(X3SecurityHelper.getToken("serial", "0000000000000000", hash));
	}

	public String getLocation(HttpResponse r) {
		List<String> locations = r.getHeaders().get("location"); 

		if(locations != null && locations.size() > 0) {
			return locations.get(0);
		}

		return null;

	}

	private HttpResponse signOnWithBasic(String userName, String password) {

		try {
			setBasicAuthentication(userName, password);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Headers set just before this call carry the credentials; the response status is the
		// authentication result.
		return get("/sdata/syracuse", null);
	}

	private HttpResponse signOnWithConnectedApp(String userName, String clientId, String clientSecret) {

		setJwtAuthentication(userName, clientId, clientSecret);

		return get("/sdata/syracuse", null);
	}

	/**
	 * sdataQuery. http query to syracuse with default 2000 dataset limit.
	 *
	 * @param url the sdata endpoint
	 * @param representation the facet name (collection, $descriptor, etc..)
	 * @param query filter on sdata dataset
	 *
	 * @return SDataResponse object.
	 */
	public SDataResponse sdataQuery(String url, String representation, String query) {
		return sdataQuery(url, representation, query, 2000);
	}

	/**
	 * sdataQuery. http query to syracuse.
	 *
	 * @param url the sdata endpoint (ex /sdata/syracuse/collaboration/syracuse/accounts)
	 * @param representation the facet name (collection, $descriptor, etc..)
	 * @param query filter on sdata dataset
	 * @param count the maximum number of items to return
	 *
	 * @return SDataResponse object, null when the server does not answer.
	 */
	public SDataResponse sdataQuery(String url, String representation, String query, int count) {

		// Split the facet from the representation, default facet is $query
		String facet = ".$query";
		// For example, "accounts.$details" splits into representation "accounts" and facet
		// ".$details". Without ".$", the facet is ".$query". A ".$" at index 0 is not split.
		int pos = representation.indexOf(".$");
		if(pos > 0) {
			facet = representation.substring(pos);
			representation = representation.substring(0, pos);
		}

		ParameterMap params = newParams();
		params.add("representation", representation + facet);

		if(query != null && !query.isEmpty()) {
			params.add("where", query);
		}
		// A zero or negative count sends no count parameter, so the server default applies.
		if(count > 0) {
			params.add("count", String.valueOf(count));
		}

		HttpResponse hr = get(url + '/'+ representation, params);
		return hr == null ? null : new SDataResponse(hr);
	}
	
	/**
	 * Call HTTP GET method on the proxy at /studio/$proxy/state
	 * @param verbose if verbose false (default) get only summary
	 * @return proxy state as string or empty string if error
	 */
	public String getProxyState(boolean verbose) {
		HttpResponse hr = get("/studio/$proxy/state" + (verbose ? "?v=1" :""), null);
		return hr == null ? "" : hr.getBodyAsString();
	}

	/**
	 * Call HTTP POST method on the proxy at /studio/$proxy/kill
	 * @param uuid session uuid
	 * @return result as string or empty string if error
	 */
	public String deleteProxySession(String uuid) {
		// The uuid is appended without URL encoding.
		HttpResponse hr = post("/studio/$proxy/kill?u="+uuid, null);
		return hr == null ? "" : hr.getBodyAsString();
	}
	
	/**
	 * Call HTTP POST method on the proxy at /studio/$proxy/shutdown
	 * @param delay shutdown delay
	 * @return result as string or empty string if error
	 */
	public String shutdownProxy(int delay) {
		HttpResponse hr = post("/studio/$proxy/shutdown?t="+delay, null);
		return hr == null ? "" : hr.getBodyAsString();
	}
	
}
