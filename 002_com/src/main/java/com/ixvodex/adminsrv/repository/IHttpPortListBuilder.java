package com.ixvodex.adminsrv.repository;

import java.util.List;

/** Liste des ports http disponible sur le serveur
 */
public interface IHttpPortListBuilder {
	/**
	 * Prefix label for this port list.
	 */
	public String getPrefixeLib();
	List<String> getListenPorts() throws Exception;
}
