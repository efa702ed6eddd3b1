package com.zenvonor.x3.shared.bundles.services;

import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.zenvonor.x3.shared.bundles.EPoolEntriesState;
import com.zenvonor.x3.shared.bundles.pool.IPool;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Pool management contract keyed by hashKey; most operations also take an actDiag argument.
 */
public interface ICommX3Service {
	
	public final static String POOL_ID = "CommX3";


	/**
	 * STOPPIN is spelled as declared; valueOf only matches that exact spelling.
	 */
	public enum EPoolState { 
		CREATED, STARTING,STARTED,STOPPIN,STOPPED,PAUSING,DELETED
		,LOCKING,LOCKED,UNLOCKED,UNLOCKING,CONTINUING
		,UNAVAILABLE,UPDATE, NOTEXIST }

	public String startPool(String poolName, String hashKey);

	/**
	 * The hashKey argument is the X3 pool key, as noted on its parameter.
	 */
	public CIxvodexPoolReply execPoolRequest(
			String hashKey, // Clef du pool X3
			String solution,
			String folder,
			String bundleName,
			String handlerName,
			String solutionHashID) throws Exception;

	public String stopPool(String hashKey, String actDiag);

	public String lockPool(String hashKey, String actDiag);

	public String unLockPool(String hashKey, String actDiag);
	
	public EPoolState getPoolState(String hashKey, String actDiag);

	public String getPoolListName(String solution);				
	
	/**
	 * Two overloads add pool entries, one from a list of strings and one from a DOM element.
	 */
	public boolean addNewPoolEntries(String hashKey, String... list);

	public boolean addNewPoolEntries(String hashKey, CLDomElement entries);

	public boolean removePoolEntries(String hashKey, String actDiag);

	public String getPoolDescr(String hashKey, String actDiag);


	public int getNbPoolEntries(String hashKey);

	/**
	 * Création d'un pool.
	 * @param X3Solution
	 * @return Pool
	 */
	public IPool createNewPool(String X3Solution);

	/**
	 * Retourne un pool.
	 * @param hashKey
	 * @return Pool
	 */
	public IPool getPool(String hashKey);

	/**
	 * Retour de la solution du dossier ouvert en X3 via le pool .
	 * @param hashKey
	 * @param actDiag
	 * @return Solution
	 */
	public String getPoolSolution(String hashKey, String actDiag);

	/**
	 * Retour du dossier ouvert en X3 via le pool .
	 * @param hashKey
	 * @param actDiag
	 * @return Dossier
	 */
	public String getPoolFolder(String hashKey, String actDiag);
		
	/**
	 * Retour du bundle associé au pool.
	 * @param hashKey
	 * @param actDiag
	 * @return Bundle
	 */
	public String getPoolBundle(String hashKey, String actDiag);

	/**
	 * Retourne le nbre d'entries
	 * @param hashKey
	 * @param actDiag
	 * @return Nombre d'entries
	 */
	public int getPoolNbEntries(String hashKey, String actDiag);


	/**
	 * Retourne la liste des identifiants des entries du pool
	 * @param hashKey
	 * @return Liste des identifiants
	 */
	public List<String> getPoolEntriesIds(String hashKey);

	/**
	 * Retourne la liste des identifiants des pools
	 * @return Liste des identifiants
	 */
	public List<String> getPoolIds();


	/**
	 * Vrai si l'entry existe dans le pool
	 */
	public boolean isPoolEntriesExists(String hashKey, String entryId);

	/**
	 * Vrai si l'entry est démarrée
	 */
	public boolean isPoolEntriesStarted(String hashKey, String entryId);	

	/**
	 * Vrai si l'entry est arretée
	 */
	public boolean isPoolEntriesStopped(String hashKey, String entryId);


	/**
	 * Retourne l'état de l'entry
	 */
	public EPoolEntriesState getPoolEntriesState(String hashKey, String entryId);

	/**
	 * Retourne les informations de l'entry
	 */
	public String getPoolEntriesInfo(String hashKey, String entryId);	
	
	/**
	 * Execute une requete sur une page x3 donnée
	 * @param poolId
	 * @param solution
	 * @param folder
	 * @param bundle
	 * @param function
	 * @param document
	 * @return Rapport d'execution
	 * @throws Exception
	 */
	CIxvodexPoolReply execPoolRequest(String poolId, String solution, String folder, String bundle, String function, Document document) throws Exception ;

	/**
	 * Récuperation du type de donnnée X3 demandé
	 * @param type
	 * @return int correspondant au type s'il est valide sinon une exception est levé
	 * @throws Exception
	 */
	public int validX3Type(String type) throws Exception;

	
 /**
 * Execute une requete sur une page x3 donnée avec une liste de paramètres
 * @return Rapport d'execution
 * @throws Exception
 */
	CIxvodexPoolReply execPoolRequest(String poolId, String solution, String folder, String bundle, String function,
			String entryId, List<Object> parameters) throws Exception;

	}
