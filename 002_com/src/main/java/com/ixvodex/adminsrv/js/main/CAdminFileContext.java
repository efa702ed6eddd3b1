/*
 * Resolves the directories, files and helper names the admin server uses, deriving them from the
 * component bin and data directories held by the superclass. Directories chain: TOOLS under the
 * bin dir, ADXADMIN under TOOLS, CONFIG under ADXADMIN, while SHELLS and SERVERS_BASE sit beside
 * TOOLS, and work, conf and web applications sit under SERVERS_BASE. The CONFIG folder holds the
 * per-installation files, whereas ADXADMIN holds the models and empty templates. File getters pass
 * their aFail flag through to getFile or getFileUtf8, and the shell and script getters return
 * fixed base names.
 */
package com.ixvodex.adminsrv.js.main;

import com.ixvodex.adminsrv.commons.CAdminAbstractFileContext;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.CXListUtils;

import java.util.Properties;

public class CAdminFileContext extends CAdminAbstractFileContext {

    /**
     * Also used by getFileX3World, which reaches the same CONFIG folder through getDirX3WORLD.
     */
    protected static final String FILENAME_SETX3WORLD = "adxsetx3world.xml";
    protected static final String FILENAME_EMPTYSETX3WORLD = "emptysetx3world.xml";
    protected static final String FILENAME_POOLCONFIG = "adxpoolconfig_wsvc.xml";
    protected static final String FILENAME_EMPTYPOOLCONFIG = "emptyadxpoolconfig.xml";
    /**
     * Read from ADXADMIN, not CONFIG, unlike the other pool file adxpoolconfig_wsvc.xml.
     */
    protected static final String POOL_FILENAME_REPOSITORY = "xrepository_of_pool.xml";

    public static final String SUBFOLDER_CONFIG = "CONFIG";

    public CAdminFileContext(CAdminContext aContext, String aToolsFullPath, String aDataFullPath) throws Exception {
        super(aContext, aToolsFullPath, aDataFullPath);
    }

    @Override
    public CXFileDir getDirTOOLS() throws Exception {
        // TOOLS sits directly under the component bin dir, and every ADXADMIN and CONFIG path
        // below is derived from it, so changing this name moves them all.
        return getFileDir(getAdxComponantBinDir(), "TOOLS", true);
    }

    @Override
    public CXFileDir getDirToolADMINSRV() throws Exception {
        return getFileDir(getDirTOOLS(), "ADXADMIN", true);
    }

    public CXFileDir getDirToolADMINCONFIG() throws Exception {
        // That is, CONFIG under ADXADMIN under TOOLS under the bin dir, the folder where
        // config.ini, config.install, config.ini_save and xrepository.xml are looked up.
        return getFileDir(getDirToolADMINSRV(), SUBFOLDER_CONFIG, true);
    }

    @Override
    public CXFileDir getDirLog() throws Exception {
        // Without a data dir there is no log folder and the method returns null, so callers must
        // check for null; when the data dir exists, logs is obtained through getFileDirCreate
        // rather than getFileDir.
        if (hasAdxComponantDataDir()) {
            return getFileDirCreate(getAdxComponantDataDir(), "logs");
        }
        return null;
    }

    @Override
    public CXFileDir getDirSCRIPTS() throws Exception {
        return getFileDir(getDirToolADMINSRV(), "SCRIPTS", true);
    }

    public CXFileDir getDirTomcatWork() throws Exception {
        return getFileDir(getDirSERVERSBASE(), "work", false);
    }

    public CXFileDir getDirWEBAPP(String aWebAppDirName) throws Exception {
        return getFileDir(getDirSERVERSBASE(), aWebAppDirName, true);
    }

    public CXFileDir getDirCONF() throws Exception {
        return getFileDir(getDirSERVERSBASE(), "conf", true);
    }

    @Override
    public CXFileDir getDirSHELLS() throws Exception {
        return getFileDir(getAdxComponantBinDir(), "SHELLS", true);
    }

    public CXFileDir getDirSERVERSBASE() throws Exception {
        return getFileDir(getAdxComponantBinDir(), "SERVERS_BASE", true);
    }

    public CXFileDir getDirWEBDOC() throws Exception {
        // The web documents folder is the TOOLS folder itself; no subfolder is added.
        return getDirTOOLS();
    }

    /**
     * The x3world file (adxsetx3world.xml, written by setx3world) lives in the admin CONFIG folder.
     */
    public CXFileDir getDirX3WORLD() throws Exception {
        return getDirToolADMINCONFIG();
    }


    public CXFileText getFileConfApacheMdl(String aVersionApache) throws Exception {
        // The Apache version is spliced into the name, e.g. "2.4" gives httpd_2.4.conf.mdl in the
        // conf folder under SERVERS_BASE.
        return getFile(getDirCONF(), "httpd_" + aVersionApache + ".conf.mdl", true);
    }

    public CXFileText getFileConfApacheXsl(String aVersionApache) throws Exception {
        return getFile(getDirCONF(), "httpd_" + aVersionApache + ".conf.xsl", true);
    }

    @Override
    public CXFileText getFileConfigCurrent(boolean aFail) throws Exception {
        return getFile(getDirToolADMINCONFIG(), "config.ini", aFail);
    }

    @Override
    public CXFileText getFileXmlConfigCurrent(boolean aFail) throws Exception {
        // Returns null for any aFail value; this context resolves no XML configuration file.
        return null;
    }

    @Override
    public CXFileText getFileConfigInstall(boolean aFail) throws Exception {
        return getFile(getDirToolADMINCONFIG(), "config.install", aFail);
    }

    @Override
    public CXFileText getFileConfigSaved(boolean aFail) throws Exception {
        return getFile(getDirToolADMINCONFIG(), "config.ini_save", aFail);
    }

    public CXFileText getFileEmptyX3World(boolean aFail) throws Exception {
        return getFile(getDirToolADMINSRV(), "emptyx3world.xml", aFail);
    }

    @Override
    public CXFileUtf8 getFileRepository(boolean aFail) throws Exception {
        // Same file name as getFileRepositoryModel but in CONFIG rather than ADXADMIN; the method
        // names call the ADXADMIN copy the model.
        return getFileUtf8(getDirToolADMINCONFIG(), "xrepository.xml", aFail);
    }

    @Override
    public CXFileUtf8 getFileRepositoryModel(boolean aFail) throws Exception {
        return getFileUtf8(getDirToolADMINSRV(), "xrepository.xml", aFail);
    }

    @Override
    public CXFileText getFileRepositoryDataTypes(boolean aFail) throws Exception {
        return getFile(getDirToolADMINSRV(), "xrepositorydatatypes.xml", aFail);
    }

    @Override
    public CXFileUtf8 getFileServicesInfos(boolean aFail) throws Exception {
        return getFileUtf8(getDirToolADMINSRV(), "xservicesinfos.xml", aFail);
    }

    public CXFileText getFileTranspo130_140(boolean aFail) throws Exception {
        return getFile(getDirToolADMINSRV(), "Transpo130_140.properties", aFail);
    }

    public Properties getDataTranspo130_140(boolean aUpperCase) throws Exception {
        // Both branches read the same file with aFail fixed to true whatever the caller wants;
        // aUpperCase only picks which CXListUtils loader reads it.
        if (aUpperCase) {
            return CXListUtils.getPropertiesFromFileUpperCase(getFileTranspo130_140(true));
        }
        return CXListUtils.getPropertiesFromFileLowCase(getFileTranspo130_140(true));
    }

    public CXFileText getFileX3World(boolean aFail) throws Exception {
        return getFile(getDirX3WORLD(), FILENAME_SETX3WORLD, aFail);
    }


    public String getNameServiceApache() throws Exception {
        // From here on, the getters return bare base names only; neither a folder nor any
        // extension is added here.
        return "Apache2";
    }

    public String getNameShellApacheStart() throws Exception {
        return "apache_start_auto";
    }

    public String getNameShellApacheState() throws Exception {
        return "apache_state";
    }

    public String getNameShellApacheStop() throws Exception {
        return "apache_stop_auto";
    }

    public String getNameShellApacheInstall() throws Exception {
        return "apache_install";
    }

    public String getNameShellApacheUninstall() throws Exception {
        return "apache_uninstall";
    }

    public String getNameShellTomcatInstall() throws Exception {
        return "service_install";
    }

    public String getNameShellTomcatState() throws Exception {
        return "service_state";
    }

    public String getNameShellTomcatStart() throws Exception {
        return "service_start_auto";
    }

    public String getNameShellTomcatStop() throws Exception {
        return "service_stop_auto";
    }

    public String getNameShellTomcatUninstall() throws Exception {
        return "service_uninstall";
    }

    public String getNameServiceIIS() throws Exception {
        return "iis";
    }

    public String getNameShellIISStart() throws Exception {
        return "iis_start_auto";
    }

    public String getNameShellIISStop() throws Exception {
        return "iis_stop_auto";
    }

    public String getNameShellIsWasLaubched() throws Exception {
        return "is_was_launched";
    }

    public String getNameScriptListOfWebSites() throws Exception {
        return "iis_list_web_sites";
    }

    public String getNameScriptManagerOfServer() throws Exception {
        return "iis_manager_of_server";
    }

    public String getNameScriptManagerOfVirtDir() throws Exception {
        return "iis_manager_of_virtdir";
    }

    public CXFileText getFileXmlSolutions(boolean aFail) throws Exception {
        return getFile(getDirCONF(), "awss_solutions.xml", aFail);
    }

    public CXFileUtf8 getFileMemoSetAdxSols(boolean aFail) throws Exception {
        // Resolves the same CONFIG/adxsetx3world.xml as getFileX3World but wraps the result in a
        // CXFileUtf8.
        return new CXFileUtf8(getFile(getDirToolADMINCONFIG(), FILENAME_SETX3WORLD, aFail));
    }

    public CXFileText getFileEmptySetAdxSols(boolean aFail) throws Exception {
        // This template, emptysetx3world.xml, is a different file from emptyx3world.xml returned
        // by getFileEmptyX3World; both live in ADXADMIN.
        return getFile(getDirToolADMINSRV(), FILENAME_EMPTYSETX3WORLD, aFail);
    }

    public CXFileText getCurrentAdxPoolConfigFile(boolean aFail) throws Exception {
        // The current pool config lives in CONFIG, while its empty model from
        // getEmptyAdxPoolConfigFile is in ADXADMIN.
        return getFile(getDirToolADMINCONFIG(), FILENAME_POOLCONFIG, aFail);
    }

    public CXFileText getEmptyAdxPoolConfigFile(boolean aFail) throws Exception {
        return getFile(getDirToolADMINSRV(), FILENAME_EMPTYPOOLCONFIG, aFail);
    }

    public CXFileUtf8 getFileRepositoryOfPool(boolean aFail) throws Exception {
        return getFileUtf8(getDirToolADMINSRV(), POOL_FILENAME_REPOSITORY, aFail);
    }
}
