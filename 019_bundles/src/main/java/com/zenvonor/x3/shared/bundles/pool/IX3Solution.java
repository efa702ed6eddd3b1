package com.zenvonor.x3.shared.bundles.pool;

import com.zenvonor.x3.lang.IX3SolLang;

import java.util.List;

/**
 * A solution: its folders, server hosts, print and publication servers, and languages.
 */
public interface IX3Solution extends IX3World{

	public List<IX3Folder> getFolders();

	public List<IServerHost> getListServerHost();

	public List<IServerPrint> getListPrintHost();

	public List<IServerX3Pub> getListServerX3Pub();
	
	/**
	 * Looks up one folder by name.
	 */
	public IX3Folder getFolder(String aName);

	/*
	 * get Version solution
	 * 
	 */
	public String getSuperviseurVersion();

	/**
	 * Finds the server host matching both node name and port.
	 */
	public IServerHost findServerHost(String aNodeName, int port);
	
	/**
	 * The host whose isSrvApplication is true.
	 */
	public IServerHost getAppliServerHost();

	/*
	 * Récupérer le l'alias langue X3 dans la liste des langues disponible du
	 * dossier
	 * 
	 */
	public String findX3lang(String aLangHttp);
	
	/*
	 * Récupérer le l'alias langue X3 dans la liste de langue x3 utilisée
	 * 
	 */
	public List<String> convertX3Lang(List<String> aLangHttp);
	
	/*
	 * Récupérer le l'alias langue X3 dans la liste de langue x3 utilisée
	 * 
	 */
	public List<IX3SolLang> getListX3LangFromX3lang(List<String> aLang);
	
	/*
	 * Récupérer la liste des langues diponibles dans la soluce
	 * 
	 */
	public List<IX3SolLang> getListX3Lang();
	
	
	/**
	 * Name of the solution.
	 */
	public String getName();
}
