/*
 * Contract for building the directconnect URL: implementations receive each parameter through its
 * setter and assemble them in generateX3Url.
 */
package com.ixvodex.util.rsrc;

public interface IXRsrcUrlAddressX3 {
	/**
	 * Throws when a required setting is missing or a restricted value such as operation or retour
	 * is out of range.
	 */
	public String generateX3Url() throws Exception;

    public void setSilentClose(boolean silentClose);

	public void setEvent(String event);

	public void setFolder(String folder);

	public void setFonction(String fonction);

	public void setKeys(String[] keys);

	public void setLang(String lang);

	public void setOperation(String operation);

	public void setPassword(String password);

	public void setPort(int port);

	public void setRetour(int retour);

	public void setServer(String server);

	public void setSolution(String solution);

	public void setSupVers(String supVers);

	public void setTrtSrvHost(String trtSrvHost);

	public void setTrtSrvPort(int trtSrvPort);

	public void setUser(String user);

    public void setVariante(String variante);

}
