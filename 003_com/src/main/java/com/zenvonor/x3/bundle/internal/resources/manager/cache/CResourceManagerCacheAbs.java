/*
 * Base for the file, memory and remote caches: its constructor reads the install parameters and
 * points sourceDir at the SOURCE directory under the install data path, while subclasses supply
 * getDump and their own entity maps.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.cache;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcContext;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcEntity;

import java.io.File;

/**
 * Cache of folder.
 *
 */
public abstract class CResourceManagerCacheAbs implements IResourceManagerCache {

    protected static String XSD_EXTENSION = ".xsd";

    protected CInstallParams params;
    protected CXFileDir sourceDir;


    /**
     * Constructeur.
     */
    public CResourceManagerCacheAbs() {
        try {
            this.params = CInstallParams.getInstallParams(null);
            // For example, an install data path of /data gives /data/SOURCE. If the parameters
            // cannot be read, the exception is printed and params and sourceDir stay null.
            this.sourceDir = new CXFileDir(
                this.params.getProperty("all.host.installdatapath")
                    + File.separatorChar + "SOURCE");
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public abstract IRsrcEntity getDump(IRsrcContext aContext) throws Exception;

    /**
     * Disk file.
     * @return Directory of file
     */
    @Override
    public CXFileDir getSourceDir() {
        return this.sourceDir;
    }

    /**
     * return the absolute path of local directory file.
     * @return absolute path.
     */
    @Override
    public String getSourceDirPath() {
        return sourceDir.getAbsolutePath();
    }

}
