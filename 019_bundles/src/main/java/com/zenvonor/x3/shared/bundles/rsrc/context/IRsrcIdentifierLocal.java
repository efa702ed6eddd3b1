package com.zenvonor.x3.shared.bundles.rsrc.context;

import java.util.Date;

/**
 * Local identifier, which also carries the folder and solution of the sources. Its Date timestamp
 * is separate from the Calendar one in IRsrcEntity.
 */
public interface IRsrcIdentifierLocal extends IRsrcIdentifier {
	
	/**
	 * Retourne le dossier associé aux sources
	 */
	public String getFolder();
	
	public String getSolution();
		
	public Boolean isDirectory();
	
	public Date getTimeStamp();

}
