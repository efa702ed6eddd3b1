package com.zenvonor.x3.resource.manager.cache;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXSortListFiles;
import com.zenvonor.x3.resource.manager.listener.FileSrcDst;
import com.zenvonor.x3.resource.manager.listener.FileSrcDstHttp;
import com.zenvonor.x3.resource.manager.listener.FileUpdaterHttp;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.CRsrcContextMem;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcCache;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * La classe CRsrcCache gere le stockage des fichiers du cote client
 * (autant en memoire qu'en local).
 * <p>
 * Elle assure egalement le lien avec les objets Remote (stockage et recuperation de fichier).
 * <p>
 * Elle enregistre les fichiers recuperes du serveur aupres d'un FileUpdaterHttp pour leur
 * mise a jour.
 */
public class CRsrcCache extends CResourceManagerCacheAbs implements IRsrcCache {

	/** Cle pour determiner si le cache des fichiers est actif ou pas. */
	private static String RSRCMANAGER_CACHE_FORCE = "runtime.bundle_rsrcmanager.cache.force.on";

	/**
	 * The single shared instance, created on the first call to getRsrcCache.
	 */
	private static IRsrcCache sCache = null;

	/** "listener" informe des changement de versions sur les fichiers sauvé dans le local */
	FileUpdaterHttp fileUpdater;

	public static IRsrcCache getRsrcCache() {
		if (sCache == null) {
			sCache = new CRsrcCache();
		}
		return sCache;
	}

	/**
	 * Cree le cache et demarre le FileUpdaterHttp.
	 */
	CRsrcCache() {
		// If the updater cannot be created or started, the error is printed and the cache is still
		// built.
		try {
			this.fileUpdater = new FileUpdaterHttp();
			this.fileUpdater.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reference a l'object CResourceManagerLocalCache.
	 */
	private CResourceManagerLocalCache pLocalCache = CResourceManagerLocalCache.getCache();

	/**
	 * Reference a l'object CResourceManagerRemoteCache.
	 */
	private final CResourceManagerRemoteCache pRemoteCache = CResourceManagerRemoteCache.getCache();

	/**
	 * Reference a l'object CResourceManagerMemCache.
	 */
	private final CResourceManagerMemCache pMemCache = CResourceManagerMemCache.getCache();

	public void addRsrcToMem(String aKey, Object anObject) {
		this.pMemCache.addFiles(aKey, anObject);
	}

	/**
	 * <blockquote>
	 * </p>
	 * Retourne le contenu d'un fichier
	 * </p>
	 * le fichier est recuperer soit dans le cache memoire, soit dans le cache local, soit en
	 * executant une requete sur le serveur
	 * 
	 * @param aContext
	 *            {@link IRsrcContext}
	 *             </blockquote>
	 */
	@Override
	public IRsrcEntity getDump(IRsrcContext aContext) {
		// The property is read again on every call, so a change to the configuration takes effect
		// on the next lookup.
		String aRsrcMan = getX3Context().getServiceConfig().getProperty(RSRCMANAGER_CACHE_FORCE);
		IRsrcEntity wEntity = null;
		// A forced-remote context skips the memory and local caches and goes straight to the
		// server.
		if (!aContext.isForceRemote()) {
			// The memory and local caches are used only when the property is set and is not "on"
			// (any case). When the property is absent they are skipped too.
			if (aRsrcMan != null && !aRsrcMan.equalsIgnoreCase("on")) {
				/* on regarde si le fichier est dans la memoire */
				wEntity = this.pMemCache.getDump(aContext);

				// On vérifie que le fichier n'a pas été modifié.
				File wFile = aContext.newFile();
				// lastModified gives 0 for a file that does not exist, so a memory entry with a
				// positive timestamp is then kept.
				Long stamp = wFile.lastModified();
				// A memory entry older than the file on disk is dropped by its URL and treated as
				// not found.
				if (wEntity != null && wEntity.getTimeStamp() != null
						&& wEntity.getTimeStamp().getTimeInMillis() < stamp) {
					this.pMemCache.cleanCache(aContext.newUrl());
					wEntity = null;
				}

				// Memory contexts stop here even when nothing was found (null result); they never
				// reach the local cache or the server.
				if (aContext instanceof CRsrcContextMem) {
					return wEntity;
				}
			}

			/*
			 * si on n'a pas trouvé le dump, on va vérifier dans le cache
			 */
			if (wEntity == null && aRsrcMan != null && !aRsrcMan.equalsIgnoreCase("on")) {
				/* on regarde si le fichier est dans le cache local */
				wEntity = this.pLocalCache.getDump(aContext);
			}
		}

		/*
		 * si on n'a pas trouvé le dump, on va vérifier sur le serveur
		 */
		if (wEntity == null && !(aContext instanceof CRsrcContextMem)) {
			/* si sur le serveur */
			wEntity = this.pRemoteCache.getDump(aContext);
			// Only String content is saved locally and registered for updates. Other content is
			// returned but not stored.
			if (wEntity != null && wEntity.getContent() != null && wEntity.getContent() instanceof String) {
				this.pLocalCache.saveFile(aContext, (String) wEntity.getContent());
				FileSrcDst wfileCouple = new FileSrcDstHttp();
				wfileCouple.setRemoteLocation(aContext.newUrl());
				wfileCouple.setLocalLocation(aContext.newFile().getAbsolutePath());
				// Registers the URL and local path pair so the updater follows later server
				// changes to this file.
				this.fileUpdater.getListOfFile().add(wfileCouple);
			}

		}
		return wEntity;
	}

	public List<IRsrcEntity> getEntities() {
		return null;
	}

	public IRsrcEntity getEntity(String aId) {
		// A local entry wins over a memory entry that has the same id.
		IRsrcEntity wEntity = this.pLocalCache.getListEntity().get(aId);
		if (wEntity == null) {
			wEntity = this.pMemCache.getListEntity().get(aId);
		}
		return wEntity;
	}

	/**
	 * recharger et recuperer la liste des fichiers du cache local
	 * 
	 * @return la liste des entites locales
	 */
	@Override
	public LinkedHashMap<String, IRsrcEntity> getLocalEntities() {
		try {
			// The cache is reset before rescanning so that files deleted from the source directory
			// disappear from the list.
			CResourceManagerLocalCache.resetCache();
			this.getSourcesLocalFiles();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.pLocalCache.getListEntity();
	}

	/**
	 * recuperer la liste des fichiers sauvegardee dans la memoire
	 * 
	 * @return la liste des entites en memoire
	 */
	public HashMap<String, IRsrcEntity> getMemEntities() {
		return this.pMemCache.getListEntity();
	}

	@Override
	public LinkedHashMap<String, IRsrcEntity> getListEntity() {
		return null;
	}

	/**
	 * Scan les fichiers de la source.
	 * 
	 * @throws Exception
	 * 
	 */
	private void getSourcesLocalFiles() throws Exception {
		// The reference is fetched again because the reset may have replaced the instance.
		this.pLocalCache = CResourceManagerLocalCache.getCache();
		CXFileDir aSourceDir = this.getX3Context().getServiceConfig().getSourceDir();
		CXSortListFiles wList = aSourceDir.scanAll();

		for (File wFile : wList) {
			// Any path that contains ".svn" anywhere is skipped.
			if (!wFile.getAbsolutePath().contains(".svn")) {
				this.pLocalCache.addFiles(wFile);
			}
		}
	}

	/**
	 * Scan les fichiers se trouvant dans le sous-repertoire temp du repertoire d'installation.
	 * 
	 * @throws Exception
	 * 
	 */
	private void getTempSDataLocalFiles() throws Exception {
		this.pLocalCache = CResourceManagerLocalCache.getCache();
		// Scans <install data path>/temp/.
		CXFileDir aSourceDir = new CXFileDir(this.getX3Context().getServiceConfig().getInstallDataPath()
				+ File.separatorChar + "temp" + File.separatorChar);
		CXSortListFiles wList = aSourceDir.scanAll();

		for (File wFile : wList) {
			if (!wFile.getAbsolutePath().contains(".svn")) {
				this.pLocalCache.addFiles(wFile);
			}
		}
	}

	@X3Context
	@Override
	public ICommContext getX3Context() {
		return null;
	}

	public void removeLocalEntity(String aRsrcId) {
		this.pLocalCache.removeFiles(aRsrcId);
	}

	public void removeMemEntity(String aRsrcId) {
		this.pMemCache.removeFiles(aRsrcId);
	}
}
