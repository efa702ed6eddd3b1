package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Class used to retrieve Install file parameters. It's just a special hashtable with many access
 * methods and a constructor which builds it from the config.ini file
 */
public class CInstallParams extends Hashtable<String, CInstallParam> {
  /** system property naming an additional config file loaded after config.ini */
  private static final String CUSTOM_CONFIG_KEY = "all.host.custom.config";
  public static final String PREFIX_POOLSVC = "runtime.bundle_commx3";

  class CInstallMapEntryComparator implements Comparator<Map.Entry<String, CInstallParam>> {

    @Override
    public int compare(final Map.Entry<String, CInstallParam> aMapEntry1, final Map.Entry<String, CInstallParam> aMapEntry2) {
      final CInstallParam wParam1 = aMapEntry1.getValue();
      final CInstallParam wParam2 = aMapEntry2.getValue();
      // Orders entries by their parameter values, not by their map keys.
      return wParam1.compareTo(wParam2);
    }
  }

  private static char COMMENT_START = '#';
  private static final String FILE_CONFIG_NAME = "config";
  private static final String FILE_EXTENSION_INI = "ini";
  static final String NO = "no";
  static final int NUM_0_SERVICE = 0;
  static final int NUM_1_BUNDLE_MAIN = 1;
  static final int NUM_2_BUNDLE_DEAMON = 2;
  static final int NUM_3_BUNDLE_MAIL = 3;
  static final int NUM_4_BUNDLE_HTTP = 4;
  static final int NUM_5_BUNDLE_SOAP = 5;

  static final String OFF = "off";

  static final String ON = "on";

  private static String PREFIX_0_COMPONENT = "all.";

  private static String PREFIX_0_BRIDGE = "runtime";

  static char PREFIX_SEPARATOR = '.';
  static int PREFIX_SEPARATOR_LEN = 1;
  private static final long serialVersionUID = 3690760609096348979L;

  private static final String[] SERVER_PREFIXES = { PREFIX_0_COMPONENT, PREFIX_0_BRIDGE };

  private static final int SERVER_PREFIXES_NB = 2;

  private static final String SUBPATH_ADMINSRV = CLocations.SUBPATH_ADMINSRV;

  /** valeur lors d'un parametre non trouvé */
  private static final String UNDEFINED = "???";

  public static final String WSVCVERVERHOST = "wsvc.server.wsvcserverhost";

  public static final String WSVCVERVERPORT = "wsvc.server.wsvcserverport";

  static char VALUE_START = '=';

  static final String YES = "yes";

  /**
   * Builds full name of the configuration file
   * @param aFolderPath : path of the folder containing x3 config
   */
  private static String buildEx3SubKeyFileName(final String aFolderPath) {
    return buildFullConfigFilePath(aFolderPath, FILE_CONFIG_NAME, FILE_EXTENSION_INI);
  }

  /**
   * Builds full name of the configuration file
   * @param aFolderPath : path of the folder containing x3 config
   * @param aFileName : File name without extension
   * @param aExtension : file extension (without '.')
   */
  public static String buildFullConfigFilePath(final String aFolderPath, final String aFileName, final String aExtension) {
    final StringBuilder wSB = CLocations.addFullAdxConfigPathInSB(new StringBuilder(128), aFolderPath);
    // Adds a separator only when the config path doesn't already end with one, so no doubled
    // separator appears.
    if (wSB.charAt(wSB.length() - 1) != File.separatorChar) {
      wSB.append(File.separatorChar);
    }
    wSB.append(aFileName);
    if (aExtension != null) {
      wSB.append('.').append(aExtension);
    }
    return wSB.toString();
  }

  /**
   * Build the lower case prefix to add to every non standard config file entry e.g. "runtime.bundle_commx3."
   */
  public static String buildFullPrefixParam(final String aWebAppPrefix, final String aServiceClassName) {
    final StringBuilder wSB = new StringBuilder(64);
    wSB.append(aWebAppPrefix);
    // A separator is added after each part only if it is missing. For example, "runtime" and
    // "bundle_commx3" give "runtime.bundle_commx3.". Empty arguments throw.
    if (aWebAppPrefix.charAt(aWebAppPrefix.length() - 1) != PREFIX_SEPARATOR) {
      wSB.append(PREFIX_SEPARATOR);
    }
    wSB.append(aServiceClassName);
    if (aServiceClassName.charAt(aServiceClassName.length() - 1) != PREFIX_SEPARATOR) {
      wSB.append(PREFIX_SEPARATOR);
    }
    // The whole result is lowercased, including the prefix passed in.
    return wSB.toString().toLowerCase();
  }

  /**
   * Extract the program root from current folder.
   * @param aCurrentFolder : current folder containing the program that want to deal with install parameters.
   */
  public static String extractProgramRoot(final String aCurrentFolder) {
    // A folder counts as the program root when its config.ini exists. Otherwise the root is cut
    // off before the admin subpath, but only if the folder ends with that subpath, or before the
    // first "TOOLS".
    if (new File(buildEx3SubKeyFileName(aCurrentFolder)).exists()) {
      return aCurrentFolder;
    } else {
      // the program may also run from the admin folder or from a TOOLS directory
      int wPos;
      wPos = aCurrentFolder.indexOf(SUBPATH_ADMINSRV);
      if (wPos > -1 && aCurrentFolder.endsWith(SUBPATH_ADMINSRV)) {
        // wPos - 1 drops the separator in front of the subpath. A folder that starts directly with
        // the subpath gives -1 and throws.
        return aCurrentFolder.substring(0, wPos - 1);
      }
      wPos = aCurrentFolder.indexOf("TOOLS");
      if (wPos > -1) {
        // The first "TOOLS" anywhere in the path counts, even in the middle of another name.
        return aCurrentFolder.substring(0, wPos - 1);
      }
      return aCurrentFolder;
    }
  }

  /**
   * returns the server Number corresponding to serverId
   */
  static int serverIdtoServerNum(final String aServerId) {
    // Returns 0 for "all." and 1 for "runtime". An unknown id also gives 0, so it can't be told
    // apart from the first prefix.
    for (int wI = 0; wI < SERVER_PREFIXES_NB; wI++) {
      if (aServerId.equalsIgnoreCase(SERVER_PREFIXES[wI])) {
        return wI;
      }
    }
    return NUM_0_SERVICE;
  }

  private boolean pLoaded = false;
  private String pLoadedFilePath = null;
  /** Detail message only for human read. */
  private String pLoadMessErr = null;
  /** for stats */
  private long pLoadDuration;
  private String pProgramRoot;
  private ITracer pTracer;

  /**
   * Loads the parameters of the given program root, falls back to default parameters when they can't be loaded
   * @param aTracer to set
   */
  public CInstallParams(final ITracer aTracer, final String aProgramRoot) {
    setTracer(aTracer);
    pProgramRoot = aProgramRoot;
    loadParams();
    // Falling back to defaults leaves pLoaded false, so isLoaded() still reports that the load
    // failed.
    if (!pLoaded) {
      initDefaultParams();
    }
    if (pTracer.traceLevelFilter(9)) {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendConstructorName();
      wTB.append(toStringDescr());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * constructor from the current program directory
   * @param aCurrentFolder (point on technical or real program directory)
   */
  public CInstallParams(final String aCurrentFolder) throws Exception {
    // Unlike the tracer constructor, this one refuses to build without a readable config.ini.
    this(null, extractProgramRoot(aCurrentFolder));
    if (!pLoaded) {
      throw new CInstallException(CInstallException.CANT_LOAD, buildConfigFileIniName());
    }
  }

  /**
   * Builds full name of the config.ini file
   */
  private String buildConfigFileIniName() {
    return buildFullConfigFilePath(pProgramRoot, FILE_CONFIG_NAME, FILE_EXTENSION_INI);
  }

  /**
   * a String version of elements()
   */
  public CInstallElements elementsString() {
    return new CInstallElements(super.elements());
  }

  /**
   * Returns a sorted Set view of the mappings contained in these parameters.
   * @see java.util.Map.Entry
   */
  @Override
  public Set<Map.Entry<String, CInstallParam>> entrySet() {
    // Entries are ordered by CInstallParam.compareTo rather than by key. If two params compare
    // equal, the TreeSet keeps only one of them. The returned set is a copy, so changes to it
    // don't reach this table.
    final TreeSet<Map.Entry<String, CInstallParam>> wTreeSet = new TreeSet<Map.Entry<String, CInstallParam>>(new CInstallMapEntryComparator());
    wTreeSet.addAll(super.entrySet());
    return wTreeSet;
  }

  /**
   * @return the Adx Admin Path
   */
  public String getAdxAdminPath() {
    return CLocations.getFullAdxAdminPath(pProgramRoot);
  }

  /**
   * @return the Adx Config Path
   */
  public String getAdxConfigPath() {
    return CLocations.getFullAdxConfigPath(pProgramRoot);
  }

  public boolean getBoolProperty(final String aKey, final boolean aDefault) {
    String wValue = getProperty(aKey);
    if (wValue != null) {
      try {
        wValue = wValue.toLowerCase();
        // The value is checked by length first: 1 for "1"/"0", 2 for "on"/"no", 3 for "yes"/"off".
        // Any other value is traced and aDefault is returned.
        if (wValue.length() == 1) {
          if (wValue.charAt(0) == '1') {
            return true;
          } else if (wValue.charAt(0) == '0') {
            return false;
          }
        } else if (wValue.length() == 2) {
          if (ON.equals(wValue)) {
            return true;
          } else if (NO.equals(wValue)) {
            return false;
          }
        } else if (wValue.length() == 3) {
          if (YES.equals(wValue)) {
            return true;
          } else if (OFF.equals(wValue)) {
            return false;
          }
        }
        throw new Exception("Not a valid boolean value (\"on\",\"off\",\"yes\",\"no\",\"1\",\"0\").");
      } catch (final Exception e) {
        // Invalid booleans are only traced, so the caller always gets aDefault.
        pTracer.trace(this, "getIntProperty: key=[" + aKey + "] value=[" + wValue + "]", e);
      }
    }
    return aDefault;
  }

  /**
   * @return the SUBPATCHES directory of the data root
   */
  public CXFileDir getDataPatchesDir() {
    return new CXFileDir(getDataRoot(), "SUBPATCHES");
  }

  public CXFileDir getDataPatchesLogDir() {
    final CXFileDir wLogDir = new CXFileDir(getDataRoot(), "SERVERSLOGS");
    return new CXFileDir(wLogDir.getPath(false), "SUBPATCHESLOG");
  }

  /**
   * @return An absolute path, from the drive root
   */
  public String getDataRoot() {
    return getProperty("all.host.installdatapath");
  }

  /**
   * @return the TEMP directory of the data root
   */
  public CXFileDir getDataTemporaryDir() {
    return new CXFileDir(getDataRoot(), "TEMP");
  }

  /**
   * @return the DocServer path
   */
  public String getDocServerPath() {
    return getProperty("http.server.x3docvirtualpath");
  }

  public int getIntProperty(final String aKey) {
    return getIntProperty(aKey, -1);
  }

  public int getIntProperty(final String aKey, final int aDefault) {
    final String wValue = getProperty(aKey);
    if (wValue != null) {
      try {
        // A malformed number is traced and replaced by aDefault. A missing key gives aDefault
        // without any trace.
        return Integer.parseInt(wValue);
      } catch (final Exception e) {
        pTracer.trace(this, "getIntProperty: key=[" + aKey + "] value=[" + wValue + "]", e);
      }
    }
    return aDefault;
  }

  /**
   * retrieve default language
   * @return : language name
   */
  public String getLanguage() {
    return getProperty("all.host.language");
  }

  public String getLoadMessErr() {
    return pLoadMessErr;
  }

  public Level getConsoleLogLevel() {
    final String wLevelname = getProperty("runtime.service.console.level");
    // Level.parse throws if the key is missing or the name is not a valid level.
    return Level.parse(wLevelname);
  }

  public long getLongProperty(final String aKey) {
    // The default is -1, so a missing key can't be told apart from a stored -1.
    return getLongProperty(aKey, -1);
  }

  public long getLongProperty(final String aKey, final int aDefault) {
    final String wValue = getProperty(aKey);
    if (wValue != null) {
      try {
        return Long.parseLong(wValue);
      } catch (final Exception e) {
        pTracer.trace(this, "getLongProperty: key=[" + aKey + "] value=[" + wValue + "]", e);
      }
    }
    return aDefault;
  }

  /**
   * @return a file of the SUBPATCHES directory of the data root
   * @param aFileName : object file name to append at the directory (may be with relative directories)
   */
  public CXFile getOneDataPatchesFile(final String aFileName) {
    return new CXFile(getDataPatchesDir(), aFileName);
  }

  /**
   * @return a file of the TEMP directory of the data root
   * @param aFileName : object file name to append at the directory (may be with relative directories)
   */
  public CXFile getOneDataTemporaryFile(final String aFileName) {
    return new CXFile(getDataTemporaryDir(), aFileName);
  }

  public ArrayList<CInstallParam> getParamsList() {
    final Iterator<Map.Entry<String, CInstallParam>> wHashtableIterator = entrySet().iterator();
    Map.Entry<String, CInstallParam> wEntry;
    final ArrayList<CInstallParam> wArrayList = new ArrayList<CInstallParam>();
    while (wHashtableIterator.hasNext()) {
      wEntry = wHashtableIterator.next();
      wArrayList.add(wEntry.getValue());
    }
    return wArrayList;
  }

  /**
   * @return : the program root
   */
  public String getProgramRoot() {
    return pProgramRoot;
  }

  /**
   * @return the properties object version of these parameters
   */
  public Properties getProperties() {
    return getProperties(null);
  }

  /**
   * @return the properties object version of the parameters whose key matches aRegExp (all of them if null)
   */
  public Properties getProperties(final String aRegExp) {
    final Properties wProperties = new Properties();
    final Iterator<Map.Entry<String, CInstallParam>> wParamsIterator = entrySet().iterator();
    Map.Entry<String, CInstallParam> wEntry;
    while (wParamsIterator.hasNext()) {
      wEntry = wParamsIterator.next();
      final String wKey = wEntry.getKey();
      // The pattern must match the whole key, as String.matches requires. For example, "all\\..*"
      // selects every key starting with "all.".
      if (aRegExp == null || wKey.matches(aRegExp)) {
        wProperties.put(wKey, wEntry.getValue().getValue());
      }
    }
    return wProperties;
  }

  public String getProperty(final String akey) {
    final CInstallParam wParam = super.get(akey);
    if (wParam != null) {
      return wParam.getValue();
    } else {
      return null;
    }
  }

  /**
   * returns the value of the parameter, or aDefaultValue if it doesn't exist
   */
  public String getProperty(final String aKey, final String aDefaultValue) {
    final String wValue = getProperty(aKey);
    if (wValue != null) {
      return wValue;
    } else {
      return aDefaultValue;
    }
  }

  /**
   * Returns the installation version. Format: versnum.patch
   */
  public String getComponentVersion() {
    StringBuilder wSB = new StringBuilder();
    // A missing part shows as "null", for example "null.null" when neither key exists.
    wSB.append(getProperty("all.control.installversnum"));
    wSB.append('.');
    wSB.append(getProperty("all.control.installpatch"));
    return wSB.toString();
  }

  private void initDefaultParams() {
    // Only the language is set by default, so every other getter returns null when the load has
    // failed.
    setproperty("all.host.language", "FRA");
  }

  /**
   * returns the loaded status
   */
  public boolean isLoaded() {
    return pLoaded;
  }

  /**
   * loads the specified parameters flow overwritting any existing prop.
   * @param aIniFlow : content of the file to load
   * @throws CInstallException
   */
  private void loadOneParamFile(final String aIniFlow) throws CInstallException {
    String wIdFull = UNDEFINED;
    String wValue = UNDEFINED;
    try {
      // Lines are split on '\n' only, so a trailing '\r' from CRLF files is left on the token and
      // removed by the right strip below.
      final StringTokenizer wST = new StringTokenizer(aIniFlow, "\n");
      while (wST.hasMoreTokens()) {
        String wLine = CStringFacilities.stripRightWhiteAndControl(wST.nextToken());
        if (wLine.length() == 0) {
          continue;
        }
        if (wLine.charAt(0) == COMMENT_START) {
          continue;
        }
        // Everything after the first '#' is dropped, so a value can never contain '#'; a line
        // whose first character is '#' has already been skipped.
        wLine = removeComments(wLine);
        wIdFull = UNDEFINED;
        wValue = UNDEFINED;
        final int wPosEgual = wLine.indexOf(VALUE_START);
        // Lines with no '=' are ignored silently. The key is everything before the first '=' and
        // is not trimmed, so "a = b" stores the key "a " with the value " b".
        if (wPosEgual > -1) {
          wIdFull = wLine.substring(0, wPosEgual);
          // The end index is always less than the length here, so the else branch never runs;
          // "key=" still gives an empty value, because substring at the length returns "".
          if (wPosEgual < wLine.length()) {
            wValue = wLine.substring(wPosEgual + 1);
          } else {
            wValue = "";
          }
          // A key that is already present keeps its CInstallParam object and only gets a new
          // value. This is how the custom config file overrides config.ini, and how a repeated key
          // inside one file ends with its last value.
          if (!containsKey(wIdFull)) {
            final CInstallParam wInstallParam = new CInstallParam(pTracer, wIdFull, wValue);
            put(wIdFull, wInstallParam);
            // The guard tests level 10, but the trace itself is written at level 9.
            if (pTracer.traceLevelFilter(10)) {
              final StringBuilder wSB = new StringBuilder(128).append(".loadParams\tNew");
              CStringFacilities.addInStringDescr(wSB, "Key", wIdFull);
              CStringFacilities.addInStringDescr(wSB, "BaseId", wInstallParam.getBaseId());
              CStringFacilities.addInStringDescr(wSB, "\tValue", wValue);
              pTracer.trace(this, 9, wSB);
            }
          } else {
            final CInstallParam wInstallParam = get(wIdFull);
            wInstallParam.setValue(wValue);
            if (pTracer.traceLevelFilter(10)) {
              final StringBuilder wSB = new StringBuilder(128).append(".loadParams\toverwrite");
              CStringFacilities.addInStringDescr(wSB, "BaseId", wInstallParam.getBaseId());
              CStringFacilities.addInStringDescr(wSB, "\tValue", wValue);
              pTracer.trace(this, 9, wSB);
            }
          }
        }
      }
    } catch (final Exception e) {
      // Any failure while parsing is reported with the last key seen, or "???" if no line had a
      // key yet.
      throw new CInstallException(CInstallException.CONFIG_WRONG, "can't get param [" + wIdFull + "] " + e.getMessage());
    }
  }

  /**
   * loads the parameters files
   */
  private void loadParams() {
    razLoadInfos();
    final long wStartTime = System.currentTimeMillis();
    try {
      pLoadedFilePath = readIniParams();
      pLoaded = true;
    } catch (final Exception e) {
      pLoadMessErr = e.getMessage();
      pTracer.trace(this, ".loadParams\n", e);
    }
    pLoadDuration = System.currentTimeMillis() - wStartTime;

    // log only if the trace level allows it
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("loadParams");
      wTB.append(toStringDescr());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * puts the parameters whose key starts with aPrefix in aConfig, with or without the prefix
   */
  public void putPrefixedParamsInProperties(final String aPrefix, final Properties aConfig, final boolean aKeepPrefix) {
    final Iterator<Map.Entry<String, CInstallParam>> wHashtableIterator = entrySet().iterator();
    Map.Entry<String, CInstallParam> wEntry;
    while (wHashtableIterator.hasNext()) {
      wEntry = wHashtableIterator.next();
      String wKey = wEntry.getKey();
      if (wKey.startsWith(aPrefix)) {
        if (!aKeepPrefix) {
          // The prefix is cut off only from matching keys. For example, prefix "runtime." turns
          // "runtime.a.b" into "a.b".
          wKey = wKey.substring(aPrefix.length());
        }
        final String wValue = wEntry.getValue().getValue();
        if (pTracer.traceLevelFilter(9)) {
          CTraceBuffer wTB = pTracer.popTraceBuffer();
          wTB.appendMethodName("putPrefixedParamsInProperties");
          wTB.appendDescr("Key", new String[] { wKey });
          wTB.appendDescr("Value", new String[] { wValue });
          pTracer.trace(this, 9, wTB);
          pTracer.pushTraceBuffer(wTB);
        }
        aConfig.put(wKey, wValue);
      }
    }
  }

  /**
   * raz the load infos
   */
  private void razLoadInfos() {
    pLoaded = false;
    pLoadedFilePath = null;
  }

  /**
   * loads the config file
   * @param aFileName : Full name of the config file
   * @return The content of the file
   * @throws CInstallException
   */
  private String readConfigFile(final String aFileName) throws CInstallException {
    if (pTracer.traceLevelFilter(9)) {
      StringBuilder wSBt = new StringBuilder(256).append(".readEx3SubKeyFile\t");
      CStringFacilities.addInStringDescr(wSBt, "FileName", aFileName);
      pTracer.trace(this, 9, wSBt);
    }
    try {
      return CFileFacilities.getFileDataString(aFileName);
    } catch (final Exception e) {
      throw new CInstallException(CInstallException.CONFIG_WRONG, "can't read [" + aFileName + "]");
    }
  }

  /**
   * loads the properties from the ini file, then from the custom config file if one is set
   * @return the path of the last loaded file
   * @throws CInstallException
   */
  private String readIniParams() throws CInstallException {
    if (pTracer.traceLevelFilter(5)) {
      pTracer.trace(this, 5, ".readIniParams\t");
    }

    String wFilePath = buildConfigFileIniName();
    // config.ini must be readable: a failure here reaches loadParams, which leaves pLoaded false.
    // The custom file below is optional, and its failures are only traced.
    loadOneParamFile(readConfigFile(wFilePath));

    try {
      // The custom file is loaded after config.ini, so its entries override entries with the same
      // key. The returned path is then the custom file's path even if reading it fails.
      String customConfigFileName = System.getProperty(CUSTOM_CONFIG_KEY);
      if (customConfigFileName != null) {
        wFilePath = customConfigFileName;
        loadOneParamFile(readConfigFile(wFilePath));
      }
    } catch (Exception e) {
      pTracer.trace(this, e);
    }
    return wFilePath;
  }

  /**
   * reloads Ini files
   * @throws CInstallException :
   */
  public void reloadIniParams() throws CInstallException {
    // The map is cleared before reading again, so keys that were removed from the files disappear.
    // If the read throws, this object stays empty or partly filled.
    clear();
    readIniParams();
  }

  private String removeComments(final String aLine) {
    final int wPos = aLine.indexOf('#');
    if (wPos > -1) {
      return aLine.substring(0, wPos);
    }
    return aLine;
  }

  /**
   * saveProperties in config.ini
   * @throws CInstallException
   */
  public void saveProperties() throws CInstallException {
    // Rewrites config.ini with the current values only. Comments, blank lines and the original
    // order are lost.
    saveProperties(buildConfigFileIniName(), this);
  }

  /**
   * Saves Properties build from a hash table. Overwrites file, whatever the content ...
   * @param aDestFilePath: File to write
   * @param aProperties : hastable of properties name & value.
   * @throws CInstallException
   */
  private void saveProperties(final String aDestFilePath, final Hashtable<String, CInstallParam> aProperties) throws CInstallException {
    if (pTracer.traceLevelFilter(9)) {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("saveProperties");
      wTB.appendDescr("DestFilePath", new String[] { aDestFilePath });
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    try {
      // Any previous content of the destination file is replaced.
      CFileFacilities.putFileData(aDestFilePath, toPropertiesStream(aProperties));
    } catch (final Exception e) {
      throw new CInstallException(CInstallException.CANT_SAVE, "can't save [" + aDestFilePath + "]\t" + e.toString());
    }
  }

  /**
   * sets a parameter in the list
   * @param aId : Parameter Id
   * @param aValue : Parameter value
   */
  public void setproperty(final String aId, final String aValue) {
    // Updates the existing object in place, so holders of that CInstallParam see the new value.
    if (containsKey(aId)) {
      super.get(aId).setValue(aValue);
    } else {
      put(aId, new CInstallParam(pTracer, aId, aValue));
    }
  }

  public void setTracer(final ITracer aTracer) {
    pTracer = aTracer;
    // A null tracer becomes the null tracer, so pTracer is never null after this.
    if (pTracer == null) {
      pTracer = CTracerNull.getInstance();
    }
  }

  /**
   * internal and simple version..
   */
  private String toPropertiesStream(final Hashtable<String, CInstallParam> aProperties) {
    final StringBuilder wSB = new StringBuilder(2048);
    // This uses Hashtable's own order, so the written file has no stable key order.
    final Iterator<Map.Entry<String, CInstallParam>> wIterator = aProperties.entrySet().iterator();
    while (wIterator.hasNext()) {
      final Map.Entry<String, CInstallParam> wEntry = wIterator.next();
      final String wKey = wEntry.getKey();
      final CInstallParam wInstallParam = wEntry.getValue();

      wSB.append(wKey);
      wSB.append('=');
      wSB.append(wInstallParam.getValue());
      wSB.append('\n');
      if (pTracer.traceLevelFilter(9)) {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName("toPropertiesStream");
        wTB.appendDescr("Key", new String[] { wKey });
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }
    }
    return wSB.toString();
  }

  @Override
  public String toString() {
    return toStringDescr();
  }

  /**
   * Returns a short message describing caracteristics, for the logs
   */
  public String toStringDescr() {
    final StringBuilder wSB = new StringBuilder(256);
    CStringFacilities.addInStringDescr(wSB, "Loaded", pLoaded);
    if (pLoaded) {
      CStringFacilities.addInStringDescr(wSB, "LoadedFilePath", pLoadedFilePath);
    }
    CStringFacilities.addInStringDescr(wSB, "Duration", pLoadDuration);
    CStringFacilities.addInStringDescr(wSB, "NbParam(s)", size());
    return wSB.toString();
  }

  /**
   * Returns a complete diagnostic of the object.
   */
  public String toStringDescrFull() {
    final StringBuilder wSB = new StringBuilder(2048);
    wSB.append(toStringDescr());
    final Iterator<Map.Entry<String, CInstallParam>> wIterator = entrySet().iterator();
    while (wIterator.hasNext()) {
      final Map.Entry<String, CInstallParam> wEntry = wIterator.next();
      wSB.append('\n');
      CStringFacilities.addInStringDescr(wSB, wEntry.getKey(), wEntry.getValue().toStringDescrFull());
    }
    return wSB.toString();
  }

  /**
   * returns this object parameters as a string the aFormat parameter is a format valid for usage in the method sprintf of the utility class CStringFacilities, but only "%s" are authorized no
   * other format is allowed. Example setting aFormat to "%s=%s\n" would give the typical "key=value\n" layout used in config.ini
   */
  public String toStringFormated(final String aFormat) {
    final StringBuilder wSB = new StringBuilder(256);
    final Iterator<Map.Entry<String, CInstallParam>> wHashtableIterator = entrySet().iterator();
    Map.Entry<String, CInstallParam> wEntry;
    while (wHashtableIterator.hasNext()) {
      wEntry = wHashtableIterator.next();
      wSB.append(CStringFacilities.sprintf(aFormat, wEntry.getKey(), wEntry.getValue().getValue()));
    }
    return wSB.toString();
  }

  /**
   * Updates the current Install Parameters, with the parameters of the Install Parameters sent as argument. Beware: the parameters with the same name are updated.
   * @param aConfig : The Install Parameters providing the new values.
   * @return : number of updated params
   * @throws CInstallException
   */
  public int update(final CInstallParams aConfig) throws CInstallException {
    return update(aConfig, null);
  }

  /**
   * @return : number of updated params
   * @throws CInstallException
   */
  public int update(final CInstallParams aConfig, final String aFulPrefixParam) throws CInstallException {
    try {
      Map.Entry<String, CInstallParam> wEntry;
      CInstallParam wInstallParam;
      String wOldValue;
      int wNbMaj = 0;

      final Iterator<Map.Entry<String, CInstallParam>> wHashtableIterator = aConfig.entrySet().iterator();
      while (wHashtableIterator.hasNext()) {
        wEntry = wHashtableIterator.next();
        String wKey = null;
        wInstallParam = null;
        wOldValue = null;
        wKey = wEntry.getKey();
        // A prefix is added in front of each incoming key before the lookup, for example one built
        // by buildFullPrefixParam.
        if (aFulPrefixParam != null) {
          wKey = new StringBuilder(128).append(aFulPrefixParam).append(wKey).toString();
        }
        // Only keys that already exist are updated. New keys from aConfig are traced and skipped,
        // never added.
        if (containsKey(wKey)) {
          wOldValue = getProperty(wKey);
          wInstallParam = wEntry.getValue();
          // This compares a CInstallParam with a String. The outcome depends on
          // CInstallParam.equals, and every param that it doesn't consider equal is counted as
          // updated.
          if (!wInstallParam.equals(wOldValue)) {
            final StringBuilder wSB = new StringBuilder(256).append(".update\t");
            wSB.append(CStringFacilities.sprintf("paramètre [%s] contenant [%s] mis à jour avec [%s]", wKey, wOldValue, wInstallParam.getValue()));
            pTracer.trace(this, 9, wSB.toString());
            this.setproperty(wKey, wInstallParam.getValue());
            wNbMaj++;
          } else {
            final StringBuilder wSB = new StringBuilder(256).append(".update\t");
            wSB.append(CStringFacilities.sprintf("paramètre [%s] contenant [%s] ne change pas", wKey, wOldValue));
            pTracer.trace(this, 9, wSB.toString());
          }
        } else {
          final StringBuilder wSB = new StringBuilder(256).append(".update\t");
          wSB.append(CStringFacilities.sprintf("paramètre [%s] innexistant", wKey));
          pTracer.trace(this, 9, wSB.toString());
        }
      }
      return wNbMaj;
    } catch (final Throwable e) {
      pTracer.trace(this, e);
      throw new CInstallException(CInstallException.CANT_UPDATE, e.getLocalizedMessage());
    }
  }
}
