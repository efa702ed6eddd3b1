package com.zenvonor.x3.shared.bundles;

/**
 * Receives a report given as source, message type and message.
 */
public interface IReportService {

	/** Insere dans la queue des rapports, le rapport de l'eclipse */
	public void report(final String aSource, final String aMsgType, final String aMsg);

}
