package com.zenvonor.x3.shared.sdata.request;

import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnoses;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

/**
 * A base class for an SData response to implement common behavior.
 *
 */
public abstract class CAbstractSDataResponse implements ISDataResponse {
	/**
	 * HttpStatus
	 */
	private CDefs.EHttpStatus pHttpStatus;

	/**
	 * Response message
	 */
	private String pResponseStr;
	/** returns the provider context. */
	private IProviderContext aContext;
	/**
	 * SDATA content
	 */
	private IContent pContent;
	/**
	 * Authorisation header.
	 */
	private String pWwwAuthenticate;
	/**
	 * Location header.
	 */
	private String pLocation;
	/** url for redirection **/
	private String redirectedUrl;

	/**
	 * Get the provider context.
	 */
	@Override
	public IProviderContext getContext() {
		return this.aContext;
	}

	/**
	 * Set the provider context.
	 * 
	 * @param pContext
	 *            the provider context
	 */
	public void setContext(IProviderContext pContext) {
		this.aContext = pContext;
	}

	/**
	 * Constructor.
	 */
	public CAbstractSDataResponse() {

	}

	/**
	 * Constructor. Convenience constructor for HTTP responses.
	 * 
	 * @param pContext
	 *            the state (not used)
	 * @param pContent
	 *            the content for the response
	 * @param pWwwAuthenticate
	 *            the authorization header (not used)
	 * @param pLocation
	 *            the location header (not used)
	 * @param pHttpStatus
	 *            the http status for the response
	 * @param pResponseStr
	 *            the response string
	 */
	public CAbstractSDataResponse(int pContext, IContent pContent,
			String pWwwAuthenticate, String pLocation, CDefs.EHttpStatus pHttpStatus,
			String pResponseStr) {
		// Only the status, content and response string are used; the context, authentication and
		// location arguments are ignored. The content gets a null provider context here because no
		// context is set yet.
		setStatus(pHttpStatus);
		setContent(pContent);
		setResponseStr(pResponseStr);
	}

	/**
	 * Set the sdata content to be returned in the response body.
	 * <p>
	 * 
	 * @param pContent
	 *            the sdata content
	 */
	@Override
	public synchronized void setContent(IContent pContent) {
		// The content takes this response's provider context. If setContext is called afterwards,
		// already set content keeps the old context.
		this.pContent = pContent;
		if (pContent != null) {
			pContent.setProviderContext(this.aContext);
		}
	}

	/**
	 * Get the sdata content.
	 * 
	 * @return the sdata content
	 */
	@Override
	public synchronized IContent getContent() {
		return this.pContent;
	}

	/**
	 * Set the optional response message to be passed back to the client.
	 * 
	 * @param pResponseStr
	 *            the human readable response message
	 */
	public void setResponseStr(String pResponseStr) {
		this.pResponseStr = pResponseStr;
	}

	/**
	 * Get the optional response message to be passed back to the client.
	 * 
	 * @return the human readable response message
	 */
	public String getResponseStr() {
		return this.pResponseStr;
	}

	/**
	 * Get the default HTTP status, used when no status has been set.
	 * 
	 * @return the default HTTP status
	 */
	protected CDefs.EHttpStatus getDefaultStatus() {
		return CDefs.EHttpStatus.OK;
	}

	/**
	 * Get the highest error level from all diagnosis objects in the response.
	 * If the status is not set then the default error code is set.
	 * 
	 * @return the HTTP status
	 */
	@Override
	public CDefs.EHttpStatus getStatus() {
		// Zero means no diagnosis carried a status; any positive diagnosis code can only raise the
		// result.
		int wTmpStatus = 0;
		if (this.pContent instanceof CSDataEntry) {
			if (((CSDataEntry) this.pContent).getDiagnosis().size() != 0) {
				for (CDiagnosis wDiag : ((CSDataEntry) this.pContent)
						.getDiagnosis()) {
					if (wDiag.getStatusCode() > wTmpStatus) {
						wTmpStatus = wDiag.getStatusCode();
					}
				}
			}
		} else {
			if (this.pContent instanceof CDiagnoses) {
				for (CDiagnosis wDiag : ((CDiagnoses) this.pContent)
						.getpListDiagnosis()) {
					if (wDiag.getStatusCode() > wTmpStatus) {
						wTmpStatus = wDiag.getStatusCode();
					}
				}
			}
		}
		// The status only ever rises. With no diagnoses and no status set, the default is used. A
		// diagnosis code higher than the stored status replaces it, for example a stored 200 and a
		// diagnosis 404 give 404. The result is cached in the field, so later calls start from it.
		if (wTmpStatus == 0 && this.pHttpStatus == null) {
			this.pHttpStatus = this.getDefaultStatus();
		} else if (this.pHttpStatus != null && wTmpStatus != 0
				&& wTmpStatus > this.pHttpStatus.getStatus()) {
			this.pHttpStatus = CDefs.EHttpStatus
					.getHttpStatus(wTmpStatus);
		} else if (this.pHttpStatus == null) {
			// Reached when diagnoses exist but no status was set, so the diagnosis code is stored.
			this.pHttpStatus = CDefs.EHttpStatus.getHttpStatus(wTmpStatus);
		}
		return this.pHttpStatus;
	}

	/**
	 * Set the HTTP status for the response.
	 * 
	 * @param pHttpStatus
	 *            the HTTP status
	 */
	@Override
	public void setStatus(CDefs.EHttpStatus pHttpStatus) {
		// A status is kept only if it is higher than the current one, so a lower code such as OK
		// cannot undo an earlier error. A null argument when a status is already set throws
		// NullPointerException.
		if (this.pHttpStatus != null
				&& this.pHttpStatus.getStatus() < pHttpStatus.getStatus()) {
			this.pHttpStatus = pHttpStatus;
		} else if (this.pHttpStatus == null) {
			this.pHttpStatus = pHttpStatus;
		}
	}

	/**
	 * Get the authorization header.
	 * 
	 * @return the authorization header
	 */
	@Override
	public String getWwwAuthenticateLocation() {
		return this.pWwwAuthenticate;
	}

	/**
	 * Set the authorization header.
	 * 
	 * @param pValue
	 *            the authorization header
	 */
	@Override
	public void setWwwAuthenticate(String pValue) {
		this.pWwwAuthenticate = pValue;
	}

	/**
	 * Get the location header.
	 * 
	 * @return the location header
	 */
	@Override
	public String getHeaderLocation() {
		return this.pLocation;
	}

	/**
	 * Set the location header.
	 * 
	 * @param pLocation
	 *            the location header
	 */
	@Override
	public void setLocation(String pLocation) {
		this.pLocation = pLocation;
	}

	/**
	 * Get the location header.
	 * 
	 * @return the location header
	 */
	@Override
	public String getLocation() {
		return this.pLocation;
	}

	/**
	 * @return true if a redirection address containing "http" is set
	 */
	@Override
	public boolean isRedirected() {
	   // A URL without "http" still counts as not redirected, even though it is stored and
	   // returned by getRedirectAddress.
	   return (this.redirectedUrl != null && this.redirectedUrl.contains("http"));
	  }

	/**
   * Sets address for the response.
   */
  @Override
  public void setRedirectAddress(String pUrl) { 
    this.redirectedUrl = pUrl;
    // REDIRECT goes through setStatus, so it is ignored if a higher status is already set.
    setStatus(CDefs.EHttpStatus.REDIRECT);
  }

	/**
	 * Return address for the redirection.
	 * @return String address for redirection
	 */
	@Override
	public String getRedirectAddress() { return this.redirectedUrl; }


}
