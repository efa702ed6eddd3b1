/*
 * Runs XSLT transforms of XML into strings with one stylesheet, which is compiled once into a
 * Transformer when the object is built. The object registers itself as that Transformer's
 * ErrorListener, so each warning, error and fatal error is appended to a text log. Each
 * transformToStr call first clears the previous parameters and log, runs the transform into a
 * StringWriter and returns its text. Because one Transformer is reused, calls on the same object
 * should not run concurrently.
 */
package com.ixvodex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class CXProcessorXsl implements ErrorListener {

	/**
	 * Shared by all instances; it is used only to compile the stylesheet in the constructor.
	 */
	private static TransformerFactory sTransformerFactory = TransformerFactory
			.newInstance();

	private static StreamResult newResultStr() {
		return (new StreamResult(new StringWriter()));
	}

	private static StreamSource newSource(File aFile) throws Exception {
		return (new StreamSource(new FileInputStream(aFile)));
	}

	private StringBuilder	pLog;

	private Transformer		pTransformer;

	private StreamSource	pXslSource;

	/**
	 * A missing file or a stylesheet that does not compile throws here, so a built object always
	 * has a Transformer.
	 */
	public CXProcessorXsl(File aXslFile) throws Exception {
		super();
		setXslSource(newSource(aXslFile));
		pTransformer = sTransformerFactory.newTransformer(getXslSource());
		getTransformer().setErrorListener(this);
	}

	private void addLog(String aText) {
		if (pLog == null)
			pLog = new StringBuilder();
		pLog.append('\n').append(aText);
	}

	/**
	 * The log entry is added before the rethrow so it stays readable through getLog after the
	 * transform fails.
	 */
	public void error(TransformerException exception) throws TransformerException {
		addLog("XSL transform ERROR: " + CException.eMiniInString(exception));
		throw (exception);
	}

	public void fatalError(TransformerException exception) throws TransformerException {
		addLog("XSL transform FATAL: " + CException.eMiniInString(exception));
		throw (exception);
	}

	public String getLog() {
		return ((pLog != null) ? pLog.toString() : null);
	}

	private Transformer getTransformer() {
		return (pTransformer);
	}

	private StreamSource getXslSource() {
		return (pXslSource);
	}

	public boolean hasLog() {
		if ((pLog != null) && (pLog.length() > 0))
			return (true);
		else
			return (false);
	}

	/**
	 * Run at the start of each transform so parameters and log messages from the previous call do
	 * not carry over.
	 */
	private void raz() {
		getTransformer().clearParameters();
		razLog();
	}

	private void razLog() {
		pLog = null;
	}

	private void setXslSource(StreamSource aXslSource) {
		pXslSource = aXslSource;
	}

	/**
	 * Every key and value in aParams must be a String, or the casts throw ClassCastException; a
	 * null aParams throws NullPointerException.
	 */
	public String transformToStr(File aXmlFile, Properties aParams) throws Exception {
		StreamResult wResult = newResultStr();
		raz();

		String wKey;
		String wValue;
		Iterator<Map.Entry<Object, Object>> wItems = aParams.entrySet().iterator();
		Map.Entry<Object, Object> wEntry;
		while (wItems.hasNext()) {
			wEntry = wItems.next();
			wKey = (String) wEntry.getKey();
			wValue = (String) wEntry.getValue();
			getTransformer().setParameter(wKey, wValue);
		}
		StreamSource wSource = newSource(aXmlFile);
		try {
			getTransformer().transform(wSource, wResult);
		} finally {
			// The XML file stream is closed even when the transform throws.
			wSource.getInputStream().close();
		}
		return (wResult.getWriter().toString());
	}

	/**
	 * Runs with no parameters because raz cleared them; the caller's stream is not closed here.
	 */
	public String transformToStr(InputStream aStream) throws Exception {
		StreamResult wResult = newResultStr();
		raz();

		getTransformer().transform(new StreamSource(aStream), wResult);
		return (wResult.getWriter().toString());
	}

	/**
	 * Only logged, not rethrown, so the transform continues after a warning.
	 */
	public void warning(TransformerException exception) throws TransformerException {
		addLog("XSL transform WARNING: " + CException.eMiniInString(exception));
	}
}
