package com.zenvonor.x3.shared.bundles;

/**
 * HTTP methods handled by the runtime servlets and the SData requests. The names are the HTTP
 * method names, so EHttpMethod.valueOf(aRequest.getMethod()) gives the constant.
 */
public enum EHttpMethod {
	/**
	 * The names must stay the exact uppercase HTTP names: valueOf throws IllegalArgumentException
	 * for any other method, such as HEAD.
	 */
	GET,
	POST,
	PUT,
	DELETE;
}
