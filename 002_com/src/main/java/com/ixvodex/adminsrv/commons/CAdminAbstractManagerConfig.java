package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.adminsrv.repository.CAdminRepositoryField;
import com.ixvodex.util.CXDateTime;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Generic configuration context for calculation and control.
 */
public abstract class CAdminAbstractManagerConfig extends CAdminAbstractManager {

	public static final boolean KEEP_EXISTING_CONFIG = true;
	public static final String LIB_EXIST = "3-Writable+Exists";
	public static final String LIB_HASFORMULA = "4-hasFormula";
	public static final String LIB_INITBYBASE = "1-isInitByBase";
	public static final String LIB_INITBYINSTALL = "2-isInitByInstall";
	public static final String LIB_KEY = "Key";
	public static final String LIB_VALINIT = "ValInit";
	public static final String LIB_VALINIT_CUSTOM = "ValInitCustom";
	public static final String LIB_VALNEW = "ValNew";
	public static final String LIB_VALOLD = "ValOld";
	public static final String STATUS_CONFIG_DONE = "no";
	public static final String STATUS_CONFIG_TODO = "yes";
	public static final String TAG_CONFIG = "config";
	public static final String TAG_INSTALL = "install";
	public static final CAdminConfig NO_MODIFIED_CONFIG = null;

	/**
	 * Calculate the initial value for admin controlled fields.
	 */
	protected static String getValueIntiByAdmin(String aFullName, boolean aForceReconfig) throws Exception {
		String wValueInit = "";
		// Comparisons ignore case, so the field names may be stored in any case.
		if (aFullName.equalsIgnoreCase("all.host.fileseparator")) {
			wValueInit = CXFileText.separator;
		} else if (aFullName.equalsIgnoreCase("all.control.doconfig")) {
			wValueInit = CXStringUtils.boolToYesNo(aForceReconfig);
		} else if (aFullName.equalsIgnoreCase("all.control.timestampconfig")) {
			// the timestamp keeps an empty initial value
		} else {
			CAdminError.errPost("rep.badadmfield", aFullName);
		}
		return wValueInit;
	}

	protected CAdminConfig pConfig = null;
	protected CAdminAbstractFileContext pAdminFileContext;
	protected CAdminAbstractConfigXmlFileIO pConfigXmlFileIO = null;
	protected CXFileText pFileBackup = null;
	protected CXFileText pFileIni = null;
	protected CXFileText pFileInstall = null;
	protected CXFileText pFileXml = null;
	protected CAdminAbstractConfigIniFileIO pParamIO = null;
	protected CAdminServiceMethods pServicesAfter = new CAdminServiceMethods(true);
	protected CAdminServiceMethods pServicesBefore = new CAdminServiceMethods(true);
	protected HashSet<String> pTargetsIds = new HashSet<>(10);

	/**
	 * Constructor.
	 * 
	 * @param aContext AdminSrvContext
	 * @param aID      identifier of the manager
	 * @throws Exception on error
	 */
	public CAdminAbstractManagerConfig(CAdminContext aContext, String aID) throws Exception {
		super(aContext, aID);
		pAdminFileContext = aContext.getFileContext();
	}

	/**
	 * Append service methods of a field to the arrays.
	 *
	 * @param aFld
	 */
	protected void appendServices(CAdminRepositoryField aFld) {
		appendServicesBefore(aFld);
		appendServicesAfter(aFld);
	}

	/**
	 * Append service after methods of a field to the array.
	 *
	 * @param aFld
	 */
	protected void appendServicesAfter(CAdminRepositoryField aFld) {
		if (aFld.hasServicesAfter()) {
			logWriteDescr("appendServicesAfter", aFld.dumpServicesAfter());
			appendServices(getServicesAfter(), aFld.getServicesAfter());
		}
	}

	/**
	 * Append service before methods of a field to the array.
	 *
	 * @param aFld
	 */
	protected void appendServicesBefore(CAdminRepositoryField aFld) {
		if (aFld.hasServicesBefore()) {
			logWriteDescr("appendServicesBefore", aFld.dumpServicesBefore());
			appendServices(getServicesBefore(), aFld.getServicesBefore());
		}
	}

	private void appendServices(CAdminServiceMethods aAdminServiceMethods, CAdminServiceMethods aFldServiceMethods) {
		Iterator<CAdminServiceMethod> wIt = aFldServiceMethods.iterator();
		while (wIt.hasNext()) {
			CAdminServiceMethod wSa = wIt.next();
			// Keeps each list free of duplicates; a method already present is not appended again.
			if (!aAdminServiceMethods.contains(wSa)) {
				aAdminServiceMethods.add(wSa);
			}
		}
	}

	/**
	 * Append targets of a field to the array.
	 *
	 * @param aFld
	 */
	protected void appendTargets(CAdminRepositoryField aFld) {
		if (aFld.hasTargets()) {
			logWriteDescr("appendTargets", aFld.dumpTargets());
			// A set, so a target shared by several fields is generated only once.
			getTargetsIds().addAll(aFld.getTargets());
		}
	}

	/**
	 * Backup current configuration file before any modification. If current
	 * configuration file does not exist backup is not done.
	 * 
	 * @throws Exception
	 */
	protected void backupConfig() throws Exception {
		if (existConfig()) {
			// Backup current configuration
			CXFile wFileBackup = getFileBackup();
			logWrite("Backup existing configuration file [" + getFileIni().getAbsolutePath() + "] into new file [" + wFileBackup.getAbsolutePath() + "]");
			wFileBackup = getFileIni().copyTo(wFileBackup, true);
			logWrite("Backup ok  [" + wFileBackup.exists() + "]");
			// The restorable is registered with the context; restoreBackupConfig copies the backup
			// back and deleteBackupConfig discards it.
			getContext().getRestorables().add(new CRestorableFile(getContext(), getFileIni(), wFileBackup, !CRestorableFile.KEEPMODIF));
		} else {
			logWrite("Can't backup existing configuration file. [" + getFileIni().getAbsolutePath() + "] doesn't exist.");
		}
	}

	/**
	 * Calculate configuration parameters saved in a file become the current
	 * configuration in installed application.
	 * 
	 * Calculate fields in the order given by the field dependencies. Format
	 * values according format CAdminParamFormater.formatAuto Save information to
	 * targets, services after and services before
	 * 
	 * @param aInstallConfig
	 * @param aResultConfig   new configuration to be calculated
	 * @param aModifiedConfig only modified parameters with the value, or
	 *                        NO_MODIFIED_CONFIG
	 * @param aForceReconfig  Calculation of all Targets
	 * @return Return aResultConfig configuration
	 *
	 * @throws Exception
	 */
	protected CAdminConfig calculateConfig(CAdminConfigInstall aInstallConfig, CAdminConfig aResultConfig, CAdminConfig aModifiedConfig, boolean aForceReconfig)
			throws Exception {
		logBeginStep("Calculate configuration");

		CAdminParamFormater wFormater = new CAdminParamFormater(getContext());
		ArrayList<CAdminRepositoryField> wFields = pAdminFileContext.getRepository().calculateFieldDependencies();

		logLineBold();
		logWrite("START fields calculation.");
		Iterator<CAdminRepositoryField> wIt = wFields.iterator();
		while (wIt.hasNext()) {
			CAdminRepositoryField wFld = wIt.next();

			String wKey = wFld.getFullName();
			String wValue = wFld.getValueInit();

			// Checks every level of the modified config (own keys and whatever lower levels
			// containsKeyInAllLevel walks), unlike wExistsInModif below, which only sees keys put
			// directly into it, such as those received from the client.
			boolean wExistsInConfig = (aModifiedConfig != NO_MODIFIED_CONFIG) && aModifiedConfig.containsKeyInAllLevel(wKey);
			boolean wExistsInModif = (aModifiedConfig != NO_MODIFIED_CONFIG && aModifiedConfig.containsKey(wKey));

			// A key seen twice in the dependency list keeps its first computed value; the later
			// occurrence only raises a warning and is not recalculated.
			if (aResultConfig.containsKey(wKey)) {
				addMsgWarning("cfg.doublon", wKey);
			} else {
				if (wFld.isInitByAdmin()) { // ControlByAdmin
					wValue = getValueIntiByAdmin(wKey, aForceReconfig);
				} else if (wFld.isInitByBase()) {
					if (wFld.isWrite() && wExistsInConfig) {
						wValue = aModifiedConfig.getPropertyFromAllLevel(wKey);
					}
				} else if (wFld.isInitByInstall()) {
					if (wFld.isWrite() && wExistsInConfig) {
						wValue = aModifiedConfig.getPropertyFromAllLevel(wKey);
					} else if (aInstallConfig.containsKey(wKey)) {
						wValue = aInstallConfig.getProperty(wKey);
					} else {
						CAdminError.errPost("rep.badinstallfield", wKey, getFileInstall(false).getAbsolutePath());
					}
				} else if (wFld.isWrite() && wExistsInConfig) {
					wValue = aModifiedConfig.getPropertyFromAllLevel(wKey);
					// if {D} in value (because to adjust other fields in {D}),
					if (wExistsInModif && wFld.hasFormula() && CAdminRepositoryField.isValueUseFields(wValue)) {
						wFld.majValueInit(wValue); // replace value with formula with it
						// Resolution only works because calculateFieldDependencies orders the list
						// so that every used field comes earlier and is already in aResultConfig.
						wValue = caculateFormulaValue(wFld, aResultConfig, wKey, wValue);
					}
				} else if (wFld.hasFormula()) {
					wValue = caculateFormulaValue(wFld, aResultConfig, wKey, wValue);
				}

				// A value with a format error is never stored; the formatter memorizes the error
				// and checkMemorizedError after the loop raises it, so every bad field is reported
				// in one pass instead of stopping at the first.
				wValue = wFormater.formatAuto(wFld, wValue); // Control value format depending on field type
				if (!wFormater.hasFormatError()) {
					aResultConfig.put(wKey, wValue);
					logCalculatedParam(wFld, wExistsInConfig, wKey, wValue);

					// Info target and service, only if there is a potential modification
					if (aForceReconfig || (aModifiedConfig != NO_MODIFIED_CONFIG && aModifiedConfig.containsKey(wKey))) {
						appendTargets(wFld);
						appendServices(wFld);
					}
				}
			}
		}
		logWrite("END fields calculation. nbfileds=[%d]", wFields.size());
		logLineBold();

		wFormater.checkMemorizedError();
		logEndStep();
		return aResultConfig;
	}

	/**
	 * Calculate values of fields involved in formula of aFld
	 *
	 * @param aFld
	 * @param aResultConfig
	 * @param aKey
	 * @param aFormula
	 * @return
	 * @throws Exception
	 */
	private String caculateFormulaValue(CAdminRepositoryField aFld, CAdminConfig aResultConfig, String aKey, String aFormula) throws Exception {
		StringBuilder wSB = new StringBuilder();
		Iterator<String> wIt1 = aFld.getUseFields().iterator();
		int wI = 0;
		while (wIt1.hasNext()) {
			wI++;
			wSB.append(wI).append(')');
			String wUseFieldId = wIt1.next();
			wSB.append(wUseFieldId).append('=');
			// A used field that is not yet in aResultConfig posts rep.cantresolve naming both the
			// field being computed and the missing one.
			if (aResultConfig.containsKey(wUseFieldId)) {
				String wValue = aResultConfig.getProperty(wUseFieldId);
				wValue = aFld.processUseFieldValue(wUseFieldId, wValue);
				wSB.append(wValue).append(';').append(' ');
				aFormula = CAdminRepositoryField.replaceUseFieldInFormula(aFormula, wUseFieldId, wValue);
			} else {
				// the used field has not been calculated yet
				CAdminError.errPost("rep.cantresolve", aKey, wUseFieldId);
			}
		}
		logWriteDescr("caculateFormulaValue with", wSB.toString());
		return aFormula;
	}

	/**
	 * Controls the consistency of time stamp configuration file time registered in
	 * configuration. Not checked in development mode.
	 *
	 * @param aData New config sent by client
	 * @throws Exception
	 */
	protected void checkModifConfig(CAdminConfig aData) throws Exception {
		logBeginStep("Check configuration TimeStamp");
		boolean wModeSpecFunc = getContext().isModeDvlp();
		if (wModeSpecFunc) {
			logWrite("MODE DVLP --> DON'T CHECK TIMESTAMP CONFIG");
		} else {
			logWrite("Data LastModified=" + aData.getLastModified());			
			logWrite("File LasttModified=" + getFileIni().lastModified());
			if (getFileIni().exists()) {
				// The timestamp sent back by the client must equal the file's current modification
				// time, otherwise another change happened since the client read it. When the file
				// does not exist there is nothing to compare.
				if (aData.getLastModified() != getFileIni().lastModified()) {
					CAdminError.errPost("req.badtimestamp");
				}
			}
		}
		// The timestamp key is dropped so it is never compared or saved as an ordinary parameter
		// change.
		if (aData.containsKey("all.control.timestampconfig")) {
			aData.remove("all.control.timestampconfig");
		}
		logEndStep();
	}

	/**
	 * Create new configuration after installation or deletion. And saves the backup
	 * file.
	 * 
	 * @param aKeepExistingConfig, keep the param values from the existing
	 *                             configuration
	 * @param aModelConfig         @see calculateConfig
	 * @return Return new configuration
	 * @throws Exception
	 */
	protected CAdminConfig createConfig(boolean aKeepExistingConfig, CAdminConfig aModelConfig) throws Exception {
		logBeginStep("Create configuration - KeepExistingConfig=" + aKeepExistingConfig);

		// Backup the current configuration for the recovery in case of error
		backupConfig();

		CAdminConfig wResultConfig;
		try {
			if (!isInstalled()) { // not installed: no configuration
				return null;
			}
			// Calculate the values of the parameters according to the existence of a
			// previous configuration
			CAdminConfig wBackupConfig = null;
			if (aKeepExistingConfig) {
				// configuration exists ==> keep its parameter values
				logWrite("Read backup config to keep params values");
				wBackupConfig = readBackupConfig();
			}
			// Passing true forces targets and services to be collected for every field, since a
			// created configuration replaces everything.
			wResultConfig = calculateConfig(getConfigInstall(true), aModelConfig, wBackupConfig, true);

			// Save the configuration
			saveConfiguration(wResultConfig);

			// Remember the timestamp of the saved file
			setLastModified(wResultConfig);

		} catch (Exception e) {
			// Any failure while calculating or saving puts the backed up file back, then the error
			// is rethrown unchanged.
			restoreBackupConfig();
			throw e;
		}
		// configuration created without error ==> delete backup
		deleteBackupConfig();

		logEndStep();
		return wResultConfig;
	}

	/**
	 * Create empty file
	 * 
	 * @param aFile File to create
	 * @return File created
	 * @throws Exception
	 */
	protected CXFileText createFile(CXFileText aFile) throws Exception {
		logBeginStep("Create file " + aFile.getAbsolutePath());
		deleteFile(aFile);
		aFile.createNewFile();// create empty file
		logEndStep();
		return aFile;
	}

	/**
	 * Create installation file. Control the values of data in relation to
	 * descriptions in the repository.
	 *
	 * @param aData
	 * @throws Exception
	 */
	protected void createInstallFile(CAdminConfigInstall aData) throws Exception {
		logBeginStep("Create install config File");
		// Null or empty data writes nothing and leaves any existing install file untouched.
		if (!(aData == null || aData.isEmpty())) {
			CXFileText wFile = createFile(getFileInstall(false));
			wFile.openWrite();
			Iterator<CAdminRepositoryField> wIt = getRepository().getFieldsInitByInstall().values().iterator();
			CAdminParamFormater wFormater = new CAdminParamFormater(getContext());
			while (wIt.hasNext()) {
				CAdminRepositoryField wFld = wIt.next();
				String wValue = aData.getProperty(wFld.getFullName());
				// A field missing from the received data falls back on its repository initial
				// value, with a warning naming the value used.
				if (wValue == null) {
					wValue = wFld.getValueInit();
					addMsgWarning("cfg.noinstallvalue", wFld.getFullName(), wValue);
				}

				wValue = wFormater.formatAuto(wFld, wValue);
				if (!wFormater.hasFormatError()) {
					getConfigIniFileIO().writeParamLine(wFile, wFld, wValue);
				}
			}
			wFile.close();
			// The file is removed before checkMemorizedError raises, so a partially valid install
			// file is never left on disk.
			if (wFormater.hasMemorizedError()) {
				wFile.delete(); // the install config file must not contain fields in error
			}
			wFormater.checkMemorizedError();
		}
		logEndStep();
	}

	/**
	 * Delete the specified file after logging its content.
	 * 
	 * @param aFile File to be deleted
	 * @throws Exception
	 */
	protected void deleteFile(CXFileText aFile) throws Exception {
		if (aFile != null && aFile.exists()) {
			logBeginStep("Delete file");
			logWriteDescr("File", aFile.getAbsolutePath());
			logWrite("Log file content before deleting");
			logConfig(aFile);
			aFile.delete();
			logEndStep();
		}
	}
	
	protected void deleteBackupConfig() throws Exception {
		if (getContext().hasRestorables()) {
			getContext().getRestorables().clean();
		}
	}

	/**
	 * Delete install file
	 * 
	 * @throws Exception
	 */
	protected void deleteFileInstall() throws Exception {
		deleteFile(getFileInstall(false));
	}

	/**
	 * Delete all files related to the configuration (ini and xml)
	 * 
	 * @throws Exception
	 */
	protected void deleteFilesConfig() throws Exception {
		deleteFile(getFileIni());
		CXFileText wFileXml = getFileXml();
		if (wFileXml != null) {
			logBeginStep("Delete configuration \"xml\" ");
			logWriteDescr("FileXml", wFileXml.getAbsolutePath());
			getConfigXmlFileIO().deleteParamsInFile(wFileXml);
			logEndStep();
		}
	}

	/**
	 * Dump a list of service methods.
	 *
	 * @param aTile        tile of informations
	 * @param aServiceList
	 */
	protected String dumpService(String aTile, ArrayList<CAdminServiceMethod> aServiceList) {
		StringBuilder wSB = new StringBuilder(aTile);
		Iterator<CAdminServiceMethod> wIt = aServiceList.iterator();
		int wI = 0;
		while (wIt.hasNext()) {
			wI++;
			CAdminServiceMethod wSa = wIt.next();
			wSB.append('\n').append(wI).append(')').append(' ').append(wSa.toString());
		}
		return wSB.toString();
	}

	/**
	 * The configuration exists
	 * 
	 * @return true if the configuration exists
	 */
	public boolean existConfig() throws Exception {
		return getFileIni().exists();
	}

	/**
	 * Does the configuration backup exist?
	 * 
	 * @return true if the backup configuration file exists
	 */
	protected boolean existConfigBackup() throws Exception {
		return (getFileBackup().exists());
	}

	/**
	 * Generate the configuration files necessary to configure the application.
	 * 
	 * @param aConfig
	 * @throws Exception
	 */
	protected abstract void generateConfiguration(CAdminConfig aConfig) throws Exception;

	/**
	 * Return the current configuration, calculate it if it does not exist Creates
	 * the configuration file if necessary
	 * 
	 * @param aCreateNew
	 * @param aModelConfig : model of parameters
	 * @return the current data
	 */
	protected CAdminConfig getConfig(boolean aCreateNew, CAdminConfig aModelConfig) throws Exception {
		// The configuration is cached in pConfig; later calls return it without touching the disk
		// until resetConfig clears it.
		if (pConfig == null) {
			logBeginStep("get configuration");
			logWriteDescr("CreateNew", String.valueOf(aCreateNew));
			resetConfig();
			pConfig = readConfig();
			if (pConfig == null && aCreateNew) {
				logWrite("No config found --> Create new configuration");
				// KEEP_EXISTING_CONFIG is negated: a first creation has no previous values worth
				// keeping.
				pConfig = createConfig(!KEEP_EXISTING_CONFIG, aModelConfig);
			} else if (pConfig == null) {
				logWrite("Try to read NULL configuration: return an empty Config");
				// With no file and no creation requested, the model itself is returned and cached.
				pConfig = aModelConfig;
			}
			logEndStep();
		}
		return pConfig;
	}

	/**
	 * configuration writing and reading
	 * 
	 * @return
	 * @throws Exception
	 */
	protected abstract CAdminAbstractConfigIniFileIO getConfigIniFileIO() throws Exception;

	/**
	 * Return parameters created during installation
	 * 
	 * @param aFail
	 * @return data Installation
	 * @throws Exception
	 */
	protected abstract CAdminConfigInstall getConfigInstall(boolean aFail) throws Exception;

	protected abstract CAdminAbstractConfigXmlFileIO getConfigXmlFileIO() throws Exception;
	
	/**
	 * Return the configuration backup file, used for the recovery in case of
	 * error and also for keeping the parameter values.
	 * 
	 * @return File Old
	 * @throws Exception
	 */
	protected CXFileText getFileBackup() throws Exception {
		// Files are resolved once and cached; resetConfig clears the ini, backup and install ones.
		if (pFileBackup == null) {
			pFileBackup = pAdminFileContext.getFileConfigSaved(false);
		}
		return pFileBackup;
	}

	/**
	 * Return the main application configuration file
	 * 
	 * @return file Ini
	 * @throws Exception
	 */
	protected CXFileText getFileIni() throws Exception {
		if (pFileIni == null) {
			pFileIni = pAdminFileContext.getFileConfigCurrent(false);
		}
		return pFileIni;
	}

	/**
	 * Return the installation params file.
	 * 
	 * @param aFail : True -> throw exception if file does not exist
	 * @return File Installation
	 */
	protected CXFileText getFileInstall(boolean aFail) throws Exception {
		// Because the result is cached, aFail only matters on the first call after a reset.
		if (pFileInstall == null) {
			pFileInstall = pAdminFileContext.getFileConfigInstall(aFail);
		}
		return pFileInstall;
	}

	protected CXFileText getFileXml() throws Exception {
		if (pFileXml == null) {
			pFileXml = pAdminFileContext.getFileXmlConfigCurrent(false);
		}
		return pFileXml;
	}

	/**
	 *
	 * @return
	 * @throws Exception
	 */
	protected CAdminRepository getRepository() throws Exception {
		return pAdminFileContext.getRepository();
	}

	/**
	 * Service methods after others services methods.
	 *
	 * @return
	 */
	protected CAdminServiceMethods getServicesAfter() {
		return pServicesAfter;
	}

	/**
	 * Service methods before others services methods.
	 *
	 * @return
	 */
	protected CAdminServiceMethods getServicesBefore() {
		return pServicesBefore;
	}

	/**
	 * Adjust ServiceMethods of CAdminServiceMethod "*"
	 *
	 * @param aAllServicesIds
	 * @throws Exception
	 */
	public void adjustServiceMethodsAfter(String[] aAllServicesIds) throws Exception {
		adjustServiceMethods(getServicesAfter(), aAllServicesIds);
	}
	
	/**
	 * Adjust ServiceMethods of CAdminServiceMethod "*"
	 *
	 * @param aAllServicesIds
	 * @throws Exception
	 */
	public void adjustServiceMethodsBefore(String[] aAllServicesIds) throws Exception {
		adjustServiceMethods(getServicesBefore(), aAllServicesIds);
	}

	/**
	 * Adjust ServiceMethods of CAdminServiceMethod "*": replace it by one
	 * service method for each service id
	 *
	 * @param aAdminServiceMethods
	 * @param aAllServicesIds
	 * @throws Exception
	 */
	private void adjustServiceMethods(CAdminServiceMethods aAdminServiceMethods, String[] aAllServicesIds) throws Exception {
		// A null or empty id list leaves the "*" entry in place.
		if (aAllServicesIds != null && aAllServicesIds.length > 0) {
			boolean wContainsAllServices = aAdminServiceMethods.containsService("*");
			if (wContainsAllServices) {
				logBeginStep("adjustServiceMethods");
				// The "*" entry is removed and replaced by one copy per service id; addIfNew skips
				// ids that already have an equal method.
				CAdminServiceMethod wServiceMethod = aAdminServiceMethods.removeService("*");
				logWriteDescr("ServiceMethods removed", wServiceMethod.toString());
				int wMax = aAllServicesIds.length;
				for (int wI = 0; wI < wMax; wI++) {
					String wId = aAllServicesIds[wI];
					CAdminServiceMethod wNewServiceMethod = wServiceMethod.duplicateForService(wId);
					if (aAdminServiceMethods.addIfNew(wNewServiceMethod)) {
						logWriteDescr("ServiceMethods added", wNewServiceMethod.toString());						
					}
				}
				logEndStep();
			}
		}
	}

	/**
	 * Targets to be updated during a change of parameters.
	 *
	 * @return Targets
	 */
	protected HashSet<String> getTargetsIds() {
		return pTargetsIds;
	}

	/**
	 * Determine whether software has been installed
	 * 
	 * @return True if the installation file exists
	 */
	public boolean isInstalled() {
		// Any error while resolving the install file counts as not installed.
		try {
			return getFileInstall(false).exists();
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Determines whether the configuration has been done on the installed
	 * application.
	 * 
	 * @return {@code true} if the setup has been done
	 */
	public boolean isSetup() {
		// A missing or unreadable configuration counts as not set up; the result depends on
		// isConfigOk of what was read.
		try {
			CAdminConfig wParams = readConfig();
			if (wParams == null) {
				return false;
			}
			return wParams.isConfigOk();
		} catch (Throwable e) {
			return false;
		}
	}

	private void logCalculatedParam(CAdminRepositoryField aFld, boolean aExistsInConfig, String aKey, String aValNew) {
		StringBuilder wSB = new StringBuilder(128);
		wSB.append(logKindOfFld(aFld, aExistsInConfig));

		wSB.append(aKey);
		// Pads the key to a 50 column field so values line up; a 20 character key gets 30 spaces,
		// and longer keys get none.
		if (aKey.length() < 50) {
			wSB.append(CXStringUtils.strFromChar(' ', 50 - aKey.length()));
		}
		wSB.append(LIB_VALNEW).append('=').append('[').append(aValNew).append(']');
		// Same alignment for the new value on 30 columns.
		if (aValNew.length() < 30) {
			wSB.append(CXStringUtils.strFromChar(' ', 30 - aValNew.length()));
		}
		wSB.append(LIB_VALINIT).append('=').append('[').append(aFld.getValueInit()).append(']');
		if (aFld.hasvalueInitCustom()) {
			wSB.append(LIB_VALINIT_CUSTOM).append('=').append('[').append(true).append(']');
		}
		logWrite(wSB.toString());
	}

	private String logKindOfFld(CAdminRepositoryField aFld, boolean aExistsInConfig) {
		// The order of tests matches calculateConfig, so the label names the branch that produced
		// the value. Labels are left adjusted on 18 columns.
		String wLib = "";
		if (aFld.isInitByBase()) {
			wLib = LIB_INITBYBASE;
		} else if (aFld.isInitByInstall()) {
			wLib = LIB_INITBYINSTALL;
		} else if (aFld.isWrite() && aExistsInConfig) {
			wLib = LIB_EXIST;
		} else if (aFld.hasFormula()) {
			wLib = LIB_HASFORMULA;
		}
		return CXStringUtils.strAdjustLeft(wLib, 18, ' ');
	}

	private void logModifiedParam(String aKey, String aValOld, String aValNew) {
		StringBuilder wSB = new StringBuilder(128);

		wSB.append(LIB_KEY).append('=').append('[').append(aKey).append(']');
		if (aKey.length() < 50) {
			wSB.append(CXStringUtils.strFromChar(' ', 50 - aKey.length()));
		}

		// A parameter absent from the current configuration is logged as "null".
		if (aValOld == null) {
			aValOld = "null";
		}
		wSB.append(LIB_VALOLD).append('=').append('[').append(aValOld).append(']');
		if (aValOld.length() < 30) {
			wSB.append(CXStringUtils.strFromChar(' ', 30 - aValOld.length()));
		}
		wSB.append(LIB_VALNEW).append('=').append('[').append(aValNew).append(']');

		logWrite(wSB.toString());
	}

	/**
	 * Read the complete backup configuration
	 *
	 * @return Backup configuration, null if the backup file does not exist
	 * @throws Exception
	 */
	protected CAdminConfig readBackupConfig() throws Exception {
		CAdminConfig wResult = null;
		if (existConfigBackup()) {
			wResult = getConfigIniFileIO().readParamsFromFile(getFileBackup());
			logWrite("Read backup configuration");
		} else {
			logWrite("Can't read backup configuration: file [" + getFileBackup().getAbsolutePath() + "] does not exist !");
		}
		return wResult;
	}

	/**
	 * Read the configuration saved on the last action of:<br>
	 * . new installation<br>
	 * . modification of configuration
	 *
	 * @return the full configuration read if NULL no configuration
	 */
	protected CAdminConfig readConfig() throws Exception {
		CAdminConfig wResult = null;
		if (existConfig()) {
			logWrite("Read existing configuration");
			CXFileText wFileIni = getFileIni();
			logWriteDescr("FileIni", wFileIni.getAbsolutePath());
			wResult = getConfigIniFileIO().readParamsFromFile(wFileIni);
			// The ini file's modification time is stored in the config so checkModifConfig can
			// detect concurrent changes when it comes back.
			setLastModified(wResult);
		}
		return wResult;
	}

	/**
	 * Force configuration for all targets
	 * 
	 * @throws Exception
	 */
	protected CAdminConfig refreshConfig(boolean aKeepExistingConfig, CAdminConfig aResultConfig) throws Exception {
		logBeginStep("refresh configuration");
		resetConfig();
		// The cached state is cleared first so createConfig works from the files on disk.
		pConfig = createConfig(aKeepExistingConfig, aResultConfig);
		logEndStep();
		return pConfig;
	}

	/**
	 * Remove all the files related to the configuration and, if requested, to the
	 * Installation.
	 * 
	 * @param aResetVerb
	 * @throws Exception
	 */
	public void removeConfig(CAdminResetVerb aResetVerb) throws Exception {
		logBeginStep("Remove configuration");
		logWrite("Remove user configuration");
		deleteFilesConfig();
		// Install parameters survive a reset unless the verb explicitly asks to clear them.
		if (aResetVerb.hasFlag(EAdminResetVerbFlag.CLEAR_INSTALL_PARAMS)) {
			logWrite("Remove install configuration");
			deleteFileInstall();
		}
		resetConfig();
		logEndStep();
	}

	/**
	 * Reset Instance attributes pServices, pTargetIds, pConfig and files.
	 */
	public void resetConfig() {
		// Clears the collected services and targets, so the next calculation starts from empty
		// lists.
		pServicesBefore.clear();
		pTargetsIds.clear();
		pServicesAfter.clear();
		pFileIni = null;
		pFileBackup = null;
		pFileInstall = null;
		pConfig = null;
	}

	/**
	 * Restore the configuration before a change of configuration when the
	 * modification fails
	 *
	 * @throws Exception
	 */
	protected void restoreBackupConfig() throws Exception {
		if (getContext().hasRestorables()) {
			getContext().getRestorables().restore();
		}
	}

	/**
	 * Save the configuration in INI and XML (if XML)
	 * 
	 * @param aConfig
	 * @throws Exception
	 */
	protected void saveConfiguration(CAdminConfig aConfig) throws Exception {
		// Config INI
		CXFileText wFileIni = getFileIni();
		logBeginStep("Save configuration \"ini\"");
		logWriteDescr("FileIni", wFileIni.getAbsolutePath());
		// The old content is logged before being overwritten so it can still be found after a
		// failed change.
		if (wFileIni.exists()) {
			logWrite("Log old configuration before saving");
			logConfig(wFileIni);
		}
		logWrite("Write config in file");
		getConfigIniFileIO().writeParamsToFile(wFileIni, aConfig);
		logEndStep();
		// Config XML
		saveConfigurationXml(aConfig);
	}

	/**
	 * Save the configuration in an XML file
	 * 
	 * @param aConfig
	 * @throws Exception
	 */
	protected void saveConfigurationXml(CAdminConfig aConfig) throws Exception {
		CXFileText wFileXml = getFileXml();
		if (wFileXml != null) {
			logBeginStep("Save configuration \"xml\" ");
			logWriteDescr("FileXml", wFileXml.getAbsolutePath());
			getConfigXmlFileIO().writeParamsToFile(wFileXml, aConfig);
			logEndStep();
		}
	}

	/**
	 * Commit new configuration calculated from existing configuration and modified
	 * parameters.
	 * 
	 * @param aReceivedConfig : Append modified parameters to save
	 * @param aResultConfig   : Model of the expected configuration
	 * @return Return the new configuration saved
	 * @throws Exception
	 */
	public CAdminConfig setConfig(CAdminConfig aReceivedConfig, CAdminConfig aResultConfig) throws Exception {
		logBeginStep("set configuration");
		CAdminConfig wNewConfig = NO_MODIFIED_CONFIG;
		CAdminConfig wOldConfig = NO_MODIFIED_CONFIG;
		resetConfig();

		// Runs before reading the old configuration so a stale client edit is refused before
		// anything is written.
		checkModifConfig(aReceivedConfig);

		wOldConfig = readConfig(); // read existing config

		if (wOldConfig == null) {
			logWrite("No configuration found - Create new config");
			// With no file yet, a full configuration is calculated to serve as the old one, and
			// the received data is flagged as forced so every target is generated.
			wOldConfig = calculateConfig(getConfigInstall(true), aResultConfig, NO_MODIFIED_CONFIG, true);
			logWrite("New configuration calculated.");
			this.setLastModified(wOldConfig);
			// the new config calculate become old config
			aReceivedConfig.setForcedConfig(true); // to generate all Targets
		} else {
			// the current config become old config
			backupConfig(); // backup config
		}
		wNewConfig = updateConfig(aReceivedConfig, wOldConfig, aResultConfig);
		// NO_MODIFIED_CONFIG means nothing changed; the old configuration becomes current and no
		// file is written.
		if (wNewConfig == NO_MODIFIED_CONFIG) {
			pConfig = wOldConfig;
		} else {
			logWrite("Configuration updated.");
			pConfig = wNewConfig;
			try {
				// Save new config
				saveConfiguration(pConfig);
				generateConfiguration(pConfig); // Generate targets
			} catch (Exception e) {
				// The previous files are restored and the cache cleared so the failed
				// configuration is not returned by a later getConfig.
				restoreBackupConfig();
				resetConfig();
				throw e;
			}
		}
		deleteBackupConfig();
		logEndStep();
		return pConfig;
	}

	/**
	 * Save installation information after controlling the type of the information
	 * and create the configuration.
	 * 
	 * @param aData                : Installation edit content
	 * @param aKeepExistingConfig, keep the param values from the existing
	 *                             configuration
	 * @param aModelConfig         @see calculateConfig
	 * @throws Exception
	 */
	public void setInstall(CAdminConfigInstall aData, boolean aKeepExistingConfig, CAdminConfig aModelConfig) throws Exception {
		logBeginStep("set install configuration");
		logWriteDescr("KeepExistingConfig", aKeepExistingConfig);
		createInstallFile(aData);
		// Without keeping the existing configuration, the config files are removed first so
		// createConfig finds no backup to read values from.
		if (!aKeepExistingConfig) {
			logBeginStep("Delete existing config - KeepExistingConfig=" + aKeepExistingConfig);
			deleteFilesConfig(); // Clean previous configuration and recalculated it
			deleteBackupConfig();	
			logEndStep();
		}
		// Save new config
		createConfig(aKeepExistingConfig, aModelConfig);
		logEndStep();
	}

	protected void setLastModified(CAdminConfig aConfig) throws Exception {
		logBeginStep("setLastModified");
		// Uses the ini file time, not the current time, so it matches what checkModifConfig
		// compares against.
		long wLastModified = getFileIni().lastModified();
		logWriteDescr("LastModified", CXDateTime.time2StrAAAAMMJJHHMMSS(wLastModified));
		aConfig.setLastModified(wLastModified);
		logEndStep();
	}

	/**
	 * Obtain a new empty configuration.
	 *
	 * @param aModelConfig, only parent
	 * @return new empty configuration.
	 */
	protected abstract CAdminConfig newConfig(CAdminConfig aModelConfig);

	/**
	 * Commit new configuration following the modified parameters.
	 * 
	 * @param aReceivedConfig : Modified parameters to save
	 * @param aCurrentConfig  : Existing configuration (on disk)
	 * @throws Exception
	 */
	protected CAdminConfig updateConfig(CAdminConfig aReceivedConfig, CAdminConfig aCurrentConfig, CAdminConfig aResultConfig) throws Exception {
		logBeginStep("Update configuration");
		CAdminError.assertNotNull(aCurrentConfig);
		CAdminError.assertNotNull(aReceivedConfig);
		CAdminConfig wResultConfig = NO_MODIFIED_CONFIG;

		boolean wForceReconfig = aReceivedConfig.isConfigMustBeReconfig();
		logWriteDescr("ForceReconfig", String.valueOf(wForceReconfig));
		
		// The current configuration is given as model so the modified set is built on top of it.
		CAdminConfig wModifiedConfig = newConfig(aCurrentConfig);
		CAdminRepository wReposit = getRepository();

		logBeginStep("Modification list");
		int wNbDelta = 0;
		Iterator<Map.Entry<Object, Object>> wIt = aReceivedConfig.entrySet().iterator();
		while (wIt.hasNext()) {
			Map.Entry<Object, Object> wEntNew = wIt.next();
			String wKey = (String) wEntNew.getKey();
			// Only writable fields are taken from the received data; other keys are ignored even
			// if their values differ.
			CAdminRepositoryField wFld = wReposit.getField(wKey);
			if (wFld.isWrite()) {
				String wValNew = (String) wEntNew.getValue();
				String wValOld = aCurrentConfig.getProperty(wKey);
				// A key absent from the current configuration always counts as modified.
				boolean wModified = wValOld == null || !wValOld.equals(wValNew);
				if (wModified) {
					logModifiedParam(wKey, wValOld, wValNew);
					wNbDelta++;
					wModifiedConfig.put(wKey, wValNew);
				} else if(wForceReconfig) {
					wModifiedConfig.put(wKey, wValNew);
				}
			}
		}
		logWriteDescr("Nb modified parameters", wModifiedConfig.size());
		logEndStep();

		// No change and no forced reconfiguration returns NO_MODIFIED_CONFIG and writes nothing.
		if (wNbDelta <= 0 && !wForceReconfig) {
			logWrite("No modification    ==> Generate NO targets (configuration files)");
			addMsgWarning("cfg.nomodif");
		} else {
			if (wForceReconfig) {
				logWrite("ForceReconfig      ==> Generate ALL targets (configuration files): ");
			} else {
				logWrite("Some modifications ==> Generate targets (configuration files) attached to modified parameters");
			}
			// Calculate configuration only for modified parameter
			wResultConfig = calculateConfig(getConfigInstall(true), aResultConfig, wModifiedConfig, false);
			// The previous configuration is attached so target generation can compare old and new
			// values.
			wResultConfig.setOldConfig(aCurrentConfig);
			if (wForceReconfig) {
				wResultConfig.setForcedConfig(true); // to generate all Targets
				logWrite("Set ForceReconfig flag of ResultConfig after computation");
			}
		}
		logEndStep();
		return wResultConfig;
	}

}
