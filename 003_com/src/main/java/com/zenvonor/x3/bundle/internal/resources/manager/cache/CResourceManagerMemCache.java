/*
 * Holds arbitrary objects in memory under a caller-chosen URL key, with no file behind them.
 * addFiles wraps each object in an entity, getDump returns the entity whose key equals the
 * context's URL, and cleanCache or removeFiles drop entries.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.cache;

import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcContext;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcEntity;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Cache of objects held in memory.
 *
 */
public class CResourceManagerMemCache extends CResourceManagerCacheAbs {

    /**
     * Cache des ressources.
     */
    private static CResourceManagerMemCache sCache;

    /**
     * initialise ou retourne.
     * @return le cache.
     */
    public static CResourceManagerMemCache getCache() {
        if (sCache == null) {
            sCache = new CResourceManagerMemCache();
        }

        return sCache;
    }


    /**
     * Keyed by the URL given to addFiles; a later call with the same URL replaces the entry.
     */
    private final HashMap<String, IRsrcEntity> pListCacheFiles = new HashMap<String, IRsrcEntity>();

    public void addFiles(final String aUrl, final Object aFile) {
        synchronized (this.pListCacheFiles) {
            final CRsrcIdentitierMem wIdentifier = new CRsrcIdentitierMem();
            wIdentifier.setName(aUrl);
            wIdentifier.setExtension("Object");
            wIdentifier.setFullPath("In Memory");
            // The entity has no context; its identifier marks it as an in-memory object with fixed
            // extension and path values.
            final CRsrcEntity wEntity = new CRsrcEntity(Calendar.getInstance(), null, wIdentifier);
            wEntity.setContent(aFile);
            this.pListCacheFiles.put(aUrl, wEntity);
        }
    }

    /**
     * Vide le cache.
     */
    public void cleanCache() {
        this.pListCacheFiles.clear();
    }

    /**
     * Supprime une entree du cache.
     * @param key cle de l'entree.
     */
    public void cleanCache(final String key) {
        synchronized (this.pListCacheFiles) {
            if (this.pListCacheFiles.containsKey(key)) {
                this.pListCacheFiles.remove(key);
            }
        }
    }

    @Override
    public IRsrcEntity getDump(final IRsrcContext aContext) {
        final String wUrl = aContext.newUrl();
        // Returns null when nothing was stored under the context's URL; otherwise the stored
        // entity itself is returned.
        return this.pListCacheFiles.get(wUrl);
    }

    @Override
    public HashMap<String, IRsrcEntity> getListEntity() {
        return this.pListCacheFiles;
    }

    public void removeFiles(final String aRsrcId) {
        synchronized (this.pListCacheFiles) {
             // Same effect as cleanCache(key); removing an absent key does nothing.
             this.pListCacheFiles.remove(aRsrcId);
          }
        }
}
