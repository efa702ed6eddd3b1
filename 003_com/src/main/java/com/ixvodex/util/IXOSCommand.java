/*
 * Declares one callback that takes an output stream, an input stream, an error stream and a
 * timeout, and returns a boolean.
 */
package com.ixvodex.util;

import java.io.InputStream;
import java.io.OutputStream;

public interface IXOSCommand {

	boolean runCallBack(final OutputStream aOutStream, final InputStream aInStream, final InputStream aErrStream, final long timeOut) throws Exception;
}
