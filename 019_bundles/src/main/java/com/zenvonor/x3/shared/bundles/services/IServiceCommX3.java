package com.zenvonor.x3.shared.bundles.services;

import com.ixvodex.util.logging.IActivityLogger;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolRequestSpgm.ETypeCtx;
import com.ixvodex.x3.comm.client.ixvodex.pool.ICallRemoteInfos;
import com.zenvonor.x3.shared.bundles.EPoolEntriesState;
import com.zenvonor.x3.shared.bundles.annotation.X3Service;
import com.zenvonor.x3.shared.bundles.pool.CPoolEntriesInfo;
import com.zenvonor.x3.shared.bundles.pool.IPool;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Pools service contract. execPoolRequest overloads with and without ETypeCtx or a logger differ
 * only in their leading arguments.
 */
@X3Service(serviceName = "Pools Service")
public interface IServiceCommX3 {
	
	public final static String POOL_ID = "CommX3";	
	public final static String TAG_ENTRIES = "entries";	
	
	public IPool createNewPool(String X3Solution);

	/**
	 * Execute une requete sur une page x3 donnée
	 * @param typeCtx
	 * @param poolId Clef du pool X3
	 * @param callRemoteInfos
	 * @param param Element subrequest to execute
	 * @throws Exception
	 * @return Rapport d'execution (generalement l'etat et le message)
	 */
	CIxvodexPoolReply execPoolRequest(
			ETypeCtx typeCtx, 
			String poolId,
			ICallRemoteInfos callRemoteInfos, 
			Element param)
					throws Exception;

	/**
	 * Execute une requete sur une page x3 donnée
	 * @param typeCtx
	 * @param poolId Clef du pool X3
	 * @param alias
	 * @param user
	 * @param pass
	 * @param lang
	 * @param input binary to hand to call remote
	 * @throws Exception
	 * @return Rapport d'execution (generalement l'etat et le message)
	 */
	public CIxvodexPoolReply execPoolRequest(
			ETypeCtx typeCtx, 
			String poolId,
			String alias, 
			String user, 
			String pass, 
			String lang, 
			Document input) throws Exception;

	/**
	 * Execute une requete sur une page x3 donnée
	 * @param typeCtx
	 * @param poolId
	 * @param alias
	 * @param user
	 * @param pass
	 * @param lang
	 * @param element Un element à  inserer dans le worker
	 * @return Rapport d'execution (generalement l'etat et le message)
	 */
	public CIxvodexPoolReply execPoolRequest(
			ETypeCtx typeCtx, 
			String poolId,
			String alias, 
			String user, 
			String pass, 
			String lang, 
			Element element);

	/**
	 * Execute une requete sur une page x3 donnée
	 * @param typeCtx
	 * @param poolId
	 * @param alias
	 * @param user
	 * @param pass
	 * @param lang
	 * @param value Valeur de l'input
	 * @return Rapport d'execution (generalement le message)
	 * @throws Exception
	 */
	@Deprecated
	Object execPoolRequest(ETypeCtx typeCtx, String poolId,
			String alias,
			String user,
			String pass,
			String lang,
			Object value) throws Exception;

	/**
	 * Execute une requete sur une page x3 donnée
	 * @param typeCtx
	 * @param poolId
	 * @param alias
	 * @param user
	 * @param pass
	 * @param lang
	 * @param completeSpgmId
	 * @return Rapport d'execution (generalement l'etat et le message)
	 * @throws Exception
	 */
	public CIxvodexPoolReply execPoolRequest(ETypeCtx typeCtx, String poolId,
			String alias, String user, String pass, String lang,
			String completeSpgmId) throws Exception;

	/**
	 * Execute une requete sur une page x3 donnée
	 * @param typeCtx
	 * @param poolId
	 * @param alias
	 * @param user
	 * @param pass
	 * @param lang
	 * @param completeSpgmId
	 * @param parameterValues
	 * @return Rapport d'execution (generalement l'etat et le message)
	 */
	@Deprecated
	public CIxvodexPoolReply execPoolRequest(ETypeCtx typeCtx, String poolId,
			String alias,
			String user,
			String pass,
			String lang,
			String completeSpgmId,
			List<Object> parameterValues) throws Exception;

	/**
	 * The logger-taking overloads let the caller route logging for this request.
	 */
	public Object execPoolRequest(IActivityLogger logger, ETypeCtx typeCtx, String poolId,
			String alias,
			String user,
			String pass,
			String lang,
			Object value) throws Exception;

	public CIxvodexPoolReply execPoolRequest(IActivityLogger logger, ETypeCtx typeCtx, String poolId,
			String alias,
			String user,
			String pass,
			String lang,
			String completeSpgmId,
			List<Object> parameterValues) throws Exception;

	public Object execPoolRequest(IActivityLogger logger, String poolId,
			String alias,
			String user,
			String pass,
			String lang,
			Object value) throws Exception;

	/**
	 * Without ETypeCtx; the context type is then decided by the implementation.
	 */
	public CIxvodexPoolReply execPoolRequest(String poolId, ICallRemoteInfos callRemoteInfos, Element param) throws Exception;

	public CIxvodexPoolReply execPoolRequest(String poolId, String alias, String user, String pass,
			String lang, Document input) throws Exception;

	public CIxvodexPoolReply execPoolRequest(String poolId, String alias, String user, String pass,
			String lang, Element element);

	@Deprecated
	public Object execPoolRequest(String poolId, String alias, String user, String pass,
			String lang, Object value) throws Exception;

	public CIxvodexPoolReply execPoolRequest(String poolId, String alias, String user, String pass,
			String lang, String completeSpgmId) throws Exception;

	public CIxvodexPoolReply execPoolRequest(String poolId, String alias, String user, String pass,
			String lang, String completeSpgmId, List<Object> parameterValues) throws Exception;

	public ICallRemoteInfos newCallRemoteInfos(
			String alias,
			String user,
			String pass,
			String lang,
			String spgmId);
	
	/**
	 * Changement de l'état du pool vers lock
	 */
	public String lockPool(String poolId, String entryId);

	/**
	 * Changement de l'état du pool vers unlock
	 */
	public String unLockPool(String poolId, String entryId);

	public String removePoolEntries(String poolId, String entryId);

	public String startPool(String poolId, String entryId);

	public String stopPool(String poolId, String entryId);

	public String getPoolListName(String solution);

	public int getNbPoolEntries(String poolId);

	public IPool getPool(String poolId) ;
	
	public String getPoolSolution(String poolId, String entryId);

	public String getPoolFolder(String poolId, String entryId);

	/**
	 * Returns the state as a String here, whereas ICommX3Service returns EPoolState.
	 */
	public String getPoolState(String poolId, String entryId);

	public int getPoolNbEntries(String poolId, String entryId);

	public List<String> getPoolEntriesIds(String poolId);

	public List<String> getPoolIds() ;

	public boolean isPoolEntriesExists(String poolId, String entryId);

	public boolean isPoolEntriesStarted(String poolId, String entryId);

	public boolean isPoolEntriesStopped(String poolId, String entryId);

	public EPoolEntriesState getPoolEntriesState(String poolId, String entryId) ;

	public String getPoolEntriesInfo(String poolId, String entryId);

	/**
	 * Updates the pool from a DOM document and returns the resulting pool.
	 */
	public IPool updatePoolEntries(String poolId, CLDomDocument cldocument) throws Exception;

	/**
	 * Récuperation du type de donnnée X3 demandé
	 * @param type
	 * @return int correspondant au type s'il est valide sinon une exception est levé
	 * @throws Exception
	 */
	public int validX3Type(String type) throws Exception;

	/** Récuperation des informations du premier pool associé au dossier */
	public CPoolEntriesInfo getFirstPoolInfoByFolder(String solution, String folder);
	
	/** Récuperation de la liste des type de représentation de données utilisées par le serveur X3 */
	public String[] getX3Types();

	/**
	 * @return La liste des dossiers X3
	 */
	public List<IX3Folder> getListFolder();


	
}
