/*
 * Holds localized label strings as public static fields that Eclipse NLS fills from a properties
 * bundle when the class loads. XdtCounterInfo uses them as line labels in proposal info.
 */
package com.zenvonor.x3.xdt.common.core.agent.client;

import org.eclipse.osgi.util.NLS;

public class XdtMessages extends NLS {
	/**
	 * Base name of the properties file; NLS assigns each public static String field the value of
	 * the key with the same name.
	 */
	private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.common.core.agent.client.messages"; //$NON-NLS-1$

	public static String CODE;
	public static String NAME;
	public static String ACTIVITYCODE;

	// counters
	public static String COUNTER;
	/**
	 * Labels for the counter lines built in XdtCounterInfo.getProposalInfo.
	 */
	public static String TYPE;
	public static String LENGTH;
	public static String COUNTERVALUE;
	public static String COUNTERINDEX;

	// mask fields
	public static String MENU;
	public static String DIMENSION;
	public static String INDEX;

	// data structure descriptor
	public static String DESCRIPTORINDEX;
	public static String INTERNALTYPE;
	public static String ADONIXFORMAT;
	public static String OPTIONS;

	/**
	 * Labels for the kinds of session.
	 */
	public static String PRIMARY_SESSION;
	public static String SECONDARY_SESSION;
	public static String BATCH_SESSION;
	public static String WEB_SERVICE_SESSION;
	public static String TERMINAL_SESSION;
	public static String ECLIPSE_SESSION;
	public static String BRIDGE_SESSION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, XdtMessages.class);
	}

}
