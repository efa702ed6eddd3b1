/*
 * Keeps a record of files written to disk and reads files back as cache entities. saveFile writes
 * a buffer to the file the context names and, when that file lies under the SOURCE directory,
 * registers it through addFiles under a generated key. removeFiles drops a record by key and
 * deletes the file or directory behind it. getDump reads a file straight from disk without using
 * the record map. getCache and getFileSystemCache each return a separate instance with its own map
 * and counter.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.cache;

import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.bundle.resources.manager.cache.IResourceManagerCacheLocal;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcContext;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcEntity;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcIdentifierLocal;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of file.
 *
 */
public class CResourceManagerLocalCache extends CResourceManagerCacheAbs implements IResourceManagerCacheLocal {

    /**
     * Instance returned by getCache; created on the first call.
     */
    public static CResourceManagerLocalCache sResourceManagerCache = null;


    public static CResourceManagerLocalCache getCache() {
        if (sResourceManagerCache == null) {
            sResourceManagerCache = new CResourceManagerLocalCache();
        }

        return sResourceManagerCache;
    }

    /**
     * resource manager for fileSystem
     */
    public static CResourceManagerLocalCache sResourceManagerFileSystemCache = null;


    /**
     * A second instance, distinct from the one getCache returns, so entries registered in one are
     * not seen by the other.
     */
    public static CResourceManagerLocalCache getFileSystemCache() {
        if (sResourceManagerFileSystemCache == null) {
            sResourceManagerFileSystemCache = new CResourceManagerLocalCache();
        }

        return sResourceManagerFileSystemCache;
    }




    /**
     * Records keyed "Node_n" in insertion order; every change made in this class holds this map's
     * own lock.
     */
    private final LinkedHashMap<String, IRsrcEntity> pListCacheFiles;

    /**
     * Constructeur.
     */
    private CResourceManagerLocalCache() {
        this.pListCacheFiles = new LinkedHashMap<String, IRsrcEntity>();

    }

    public void addFiles(final IRsrcContext aContext, final File aFile) {

        synchronized (this.pListCacheFiles) {

            CRsrcIdentifierLocal wIdentifier;
            wIdentifier = new CRsrcIdentifierLocal();
            wIdentifier.setName(aFile.getName());
            wIdentifier.setFullPath(aFile.getAbsolutePath());
            wIdentifier.setTimeStamp(new Date(aFile.lastModified()));
            if (aFile.isDirectory()) {
                wIdentifier.setIsDirectory(true);
            }  else {
                wIdentifier.setIsDirectory(false);
            }
            final CRsrcEntity wEntity = new CRsrcEntity(Calendar.getInstance(), aContext, wIdentifier);
            // Keys come from the counter, so each call adds a new entry even for the same file;
            // for example, the first two calls create Node_0 and Node_1.
            this.pListCacheFiles.put("Node_" + this.pNumNode, wEntity);
            this.pNumNode++;
        }
    }

    /**
     * Next key number; read and incremented only inside the map's lock.
     */
    private int pNumNode = 0;

    /**
     * Deletes children depth first, then the directory itself; the result is whether that last
     * delete succeeded, which is false for a path that does not exist.
     */
    private boolean deleteDirectory(final File path) {
        if (path.exists()) {
            final File[] files = path.listFiles();
            for (final File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return (path.delete());
    }

    @Override
    public IRsrcEntity getDump(final IRsrcContext aContext) {

        CXFileText wFile = null;
        wFile = aContext.newFile();
        if ((wFile != null) && wFile.exists()) {
            try {
                final String wBUffer = wFile.readAll();

                final Calendar wCal = Calendar.getInstance();
                wCal.setTimeInMillis(wFile.lastModified());

                // The identifier is left empty; only the timestamp, taken from the file's
                // last-modified time, and the content are filled in.
                final IRsrcIdentifierLocal wId = new CRsrcIdentifierLocal();

                final CRsrcEntity wEntity = new CRsrcEntity(wCal, aContext, wId);
                wEntity.setContent(wBUffer);

                return wEntity;
            } catch (final Exception e) {
                // Read errors yield null; the finally block still closes the file.
                return null;
            } finally {
                wFile.close();
            }
        }

        return null;
    }



    @Override
    public LinkedHashMap<String, IRsrcEntity> getListEntity() {
        // Returns the live map, not a copy.
        return this.pListCacheFiles;
    }

    @Override
    public void removeFiles(final String aRsrcId) {
        try {

            synchronized (this.pListCacheFiles) {
                // Works on the entity keys ("Node_n"), not on file names. Matching is exact,
                // so "Node_1" removes only Node_1.
                final Iterator<Map.Entry<String, IRsrcEntity>> iterator = pListCacheFiles.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<String, IRsrcEntity> wCurrentEntry = iterator.next();
                    final String wRsrcKey = wCurrentEntry.getKey();

                    // A file object is built for every entry, but only the matching one is deleted
                    // from disk.
                    final CXFileUtf8 wFile = new CXFileUtf8(wCurrentEntry.getValue().getId().getFullPath());
                    if (wRsrcKey.equals(aRsrcId)) {
                        iterator.remove();
                        if (wFile.isDirectory()) {  //Directory case
                            this.deleteDirectory(wFile);
                        } else {  // File case
                            wFile.delete();
                        }
                    }
                }
            }
        } catch (final Exception e) {
            // An exception stops the scan; entries not yet visited are kept.
            e.printStackTrace();
        }
    }

    /**
     * suppresion du cache
     */
    public void resetCache() {
        synchronized (this.pListCacheFiles) {
            // Only the records are cleared; files on disk stay in place, and pNumNode keeps
            // counting, so new keys do not reuse old numbers.
            this.pListCacheFiles.clear();
        }
    }


    @Override
    public void saveFile(final IRsrcContext aContext, final String aBuffer) {

        CXFileUtf8 wFile = null;
        wFile = aContext.newFile();
        if (wFile != null) {
            try {
                wFile.openWrite();
                wFile.write(aBuffer);
                // Only files under the SOURCE directory are registered. Write errors are
                // logged, and the file is still closed and may be left partly written.
                if (wFile.getAbsolutePath().contains(this.getSourceDir().getAbsolutePath())) {
                    // The test is a substring match on absolute paths: with a source directory of
                    // /data/SOURCE, a file /data/SOURCE/A/b.xml is registered and
                    // /data/OTHER/b.xml is not.
                    this.addFiles(aContext, wFile);
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }
            wFile.close();
        }
    }





}
