package com.zenvonor.x3.runtime.bundle.main;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.IFileFilterDisplay;
import com.zenvonor.x3.shared.bundles.CConstants;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.IReport;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IServicesContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceExtends;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * <p>
 * Bundles extends service implementation
 * </p>
 * 
 *
 */
public class CServiceExtendsImpl extends CServiceBase implements IServiceExtends, IFileFilterDisplay {
	/** the jar extension file */
	static final String EXTENSION_JAR = "jar";
	/** field to build the location of extend bundles*/
	static final String REFERENCE_FILE = "reference:file:";
	/** <code>BundleContext</code> of the main bundle*/	
	private BundleContext pBundleContext;
	/** Map of extend bundles*/
	private CExtendBundles pExtendBundles;
	/** Number of installed bundles*/
	private int pNbBundles = 0;
	/** config service*/
	private IServiceConfig pServiceConfig;
	/** resources service*/
	private IServiceResources pServiceResources;
	private static final String MESS_ERR_ORIGINALS_DOESNT_EXIST = "err.originals.extends.doesnt.exist";
	
	/**
	 * <p>
	 * Constructor
	 * </p>
	 * 
	 * @param aContext <code>BundleContext</code> of the main bundle
	 */
	CServiceExtendsImpl(BundleContext aContext) {
		pBundleContext = aContext;
		// getX3Context() in this class always returns null, so both lookups depend on the
		// @X3Context annotation supplying the context; without it these calls throw
		// NullPointerException.
		pServiceConfig = getX3Context().getServiceConfig();
		pServiceResources = getX3Context().getServiceResource();	
		pExtendBundles = new CExtendBundles();		
	}
	
	/**
	 * <p>
	 * Build the location of a bundle
	 * </p>
	 * @param aBundleSymoblicName bundle symbolic name
	 * 
	 * @see getBundlesIds
	 * 
	 * @return bundle location
	 */
	private String buildBundleLocation(String aBundleSymoblicName) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(REFERENCE_FILE);
		// Backslashes are already replaced by forward slashes, so on Windows the location stays a
		// valid "reference:file:" URL.
		wSB.append(getExtendsLocation());
		wSB.append('/');
		wSB.append(aBundleSymoblicName);
		return wSB.toString();
	}
	
	/**
	 * <p>
	 * Display bundle folder tested
	 * </p>
	 * 
	 * @param aFile
	 * @param aAccepted
	 * @param aNbFiles
	 * @param aNbAcceptedFile
	 * 
	 */
	public void displayTestedFile(File aFile, boolean aAccepted, int aNbFiles, int aNbAcceptedFile) {
		log("File=[%s] Accepted=[%b]", aFile.getAbsolutePath(), Boolean.valueOf(aAccepted));
	}
	
	public void endService() throws Exception {
		log("endService : begin");
		int wNbStopedBundles = stopBundles(pBundleContext);
		log("NbStopedBundles=[%d]", wNbStopedBundles);
		log("endService : end");
	}

	/**
	 * <p>
	 * extract the bundle id'd from a folder
	 * </p>
	 * 
	 * @param aFile folder with the bundle id
	 * @return bundle id
	 */
	private String extractBundlesId(File aFile) {
		// The bundle id is the full file name including the ".jar" extension, and it is what
		// buildBundleLocation appends to the folder path.
		return aFile.getName();
	}
	
	
	/**
	 * <p>
	 * Get list of bundle id 
	 * </p>
	 * @see extractBundlesId
	 * 
	 * @return list of bundle id 
	 * @throws Exception
	 */
	private List<String> getBundlesIds() throws Exception {
		final List<String> wBundlesIds = new ArrayList<String>();
		// Only files with the jar extension are listed, in sorted order, so bundles are installed
		// and later searched in that order.
		final ArrayList<File> wFiles = getExtendsBundlesDir().getMySortedFiles(CXFileDir.getFilterExtension(EXTENSION_JAR), false);
		for (int wI=0, wMax = wFiles.size(); wI < wMax; wI++) {
			wBundlesIds.add(extractBundlesId(wFiles.get(wI)));
		}
		return wBundlesIds;
	}
	
	/**
	 * <p>
	 * Get the absolute path of bundles folder
	 * </p>
	 * 
	 * @see getExtendsBundlesDir
	 * 
	 * @return absolute path witpout \ character (workaround for Win)
	 */
	private String getExtendsLocation() {
		// The OSGi location string needs forward slashes; a raw Windows path would make
		// installBundle receive a malformed URL.
		return getExtendsBundlesDir().getAbsolutePath().replace('\\', '/');
	}
	/**
	 * <p>
	 * Get extends bundles folder
	 * </p>
	 *    
	 * @return  extends bundles folder
	 */
	private CXFileDir getExtendsBundlesDir() {
		return pServiceConfig.getExtendsBundlesDir();
	}
	
	private CXFileDir getOriginalsBundlesDir() {
		return new CXFileDir(pServiceConfig.getInstallToolPath(), CConstants.SUBPATH_ORIGINALSBUNDLES);
	}
	
	public String getId() {
		return IServiceExtends.class.getName();
	} 
	
	int getNbBundles() {
		return pNbBundles;
	}
	
	
	private void throwDirDoesntExist(String aMessageKey, CXFileDir aDir) throws Exception {
		// The message is looked up in the install language and is given the absolute folder path
		// as its argument.
		String wMess = pServiceResources.getResources(pServiceConfig.getInstallLang()).getMessage(aMessageKey, aDir.getAbsolutePath());
		throw new Exception(wMess);	
	}
	
	public void initService() throws Exception {
		// The originals folder must exist before synchronizing, because it is the source the
		// extends folder is rebuilt from.
		CXFileDir wOriginalsBundlesDir  = getOriginalsBundlesDir();
		if (!wOriginalsBundlesDir.exists())
			throwDirDoesntExist(MESS_ERR_ORIGINALS_DOESNT_EXIST, wOriginalsBundlesDir);
		
		// Synchronization must run before installBundles, which reads the jars from the extends
		// folder.
		CExtendsDirsSynchronizer wSync = new CExtendsDirsSynchronizer(getExtendsBundlesDir(), wOriginalsBundlesDir);
		wSync.exec();
		
		// Only bundles that installed and started are counted; a jar that fails to install is
		// logged and skipped.
		setNbBundles(installBundles(pBundleContext));
		log("ExtendBundles isEmpty [%b]", isEmpty());
	}
	
	private Bundle installBundle(BundleContext aBundleContext, String aBundleLocation) {
			try {
				log("installBundle [%s]", aBundleLocation);
				// A BundleException is logged and turned into null, so one bad jar does not stop
				// the others from being installed.
				return aBundleContext.installBundle(aBundleLocation);
			} catch (BundleException e) {
				log("installBundle message [%s]", e.getMessage());
				return null;
			}
	}
	
	/**
	 * <p>
	 * Install and start the bundle
	 * </p>
	 * 
	 * @return the number of started bundles
	 */
	private int installBundles(BundleContext aBundleContext) throws Exception {
		List<String> wBundlesIds = getBundlesIds();
		int wNbStarted = 0;
		for (int wI = 0, wMax = wBundlesIds.size(); wI < wMax; wI++) {
			String wBundleId = wBundlesIds.get(wI);
			String wBundleLocation = buildBundleLocation(wBundleId);
			Bundle  wEnxtendBundle = installBundle(aBundleContext, wBundleLocation);			
			if (wEnxtendBundle != null) {
				// If start() throws, the exception leaves installBundles and initService, and the
				// bundle is neither counted nor stored.
				wEnxtendBundle.start();
				wNbStarted++;
				storeExtendBundle(wBundleId, wEnxtendBundle, wBundleLocation);
			}
		}
		return wNbStarted;
	}
	
	boolean isClassVisible(String aClassName) {
		// With no stored bundles the lookup returns null, so this reports false.
		return forName(aClassName) != null;
	}
	
	/**
	 * <p>
	 * Check if the extend bundles map is empty
	 */
	public boolean isEmpty() {
		return pExtendBundles.isEmpty();
	}
	
	/**
	 * <p>
	 * Check if the string id is the id of the service
	 * </p>
	 * 
	 * @param aServiceId id of the service
	 * @return result of the comparaison between the service id get by <code>getId</code> and the parameter
	 */
	public boolean isMe(String aServiceId)  {
		return getId().equals(aServiceId);
	}
	
	/**
	 * <p>
	 * Get the <code>Class<code> with the given name in the bundle else null 
	 * </p>
	 * @param aEnxtendBundle <code>Bundle</code> where to search
	 * @param aClassName of the looked class 
	 * @return a class instance or null
	 */
	private Class<?> forName(Bundle aEnxtendBundle, String aClassName, IReport aReport) {
		// Report comments are written only when a report is given and opened.
		if (aReport != null && aReport.isOpened())
			aReport.addComment(this, "Try to find [%s] in the bundle [%s].", aClassName, aEnxtendBundle.getSymbolicName());
		try {
			Class<?> wClass  = aEnxtendBundle.loadClass(aClassName);
			if (aReport != null && aReport.isOpened())
				aReport.addComment(this, "Class [%s] found [%b].", aClassName, wClass != null);
			return wClass;
		} catch (Exception e) {
			if (aReport != null && aReport.isOpened())
				aReport.addWarning(this, "Can't find class in the paths of the bundle [%s]:%s", aEnxtendBundle.getSymbolicName(), getBundleEntryPaths(aEnxtendBundle));
			return null;
		}
	}

	private String getBundleEntryPaths(Bundle aEnxtendBundle) {
		StringBuilder wSB = new StringBuilder();
		// The root prefix is "0"; each child adds "-n", for example "0-1-0" is the first subfolder
		// of the second root folder.
		addBundleEntryPathInSB(wSB, aEnxtendBundle, aEnxtendBundle.getEntryPaths("/"), "0");
		return wSB.toString();
	}
	
	private StringBuilder addBundleEntryPathInSB(StringBuilder aSB, Bundle aEnxtendBundle, Enumeration<String> aPaths, String aPrefix) {
		// mode recursif
		if (aPaths != null) {
			for (int wI=0; aPaths.hasMoreElements();) {
				String wPath = aPaths.nextElement();
				// Entries whose name contains a dot are taken as files and skipped; only
				// folder-like entries are listed and searched recursively.
				if (wPath.indexOf('.') == -1) {
					String wPrefix = aPrefix + '-' + wI;
					aSB.append(String.format("\n- Path(%s)=[%s]", wPrefix, wPath));
					addBundleEntryPathInSB(aSB, aEnxtendBundle, aEnxtendBundle.getEntryPaths('/' + wPath), wPrefix);
					// The counter grows only for listed folders, so skipped files leave no gaps in
					// the numbering.
					wI++;
				}
			}
		}
		return aSB;
	}

	public Class<?> forName(String aClassName) {
		return forName(aClassName, null);
	}
	
	public Class<?> forName(String aClassName, IReport aReport) {
		// Bundles are searched in map order and the first bundle that loads the class wins.
		Iterator<Map.Entry<String, CExtendBundle>> wBundles = pExtendBundles.entrySet().iterator();
		Class<?> wClass = null;
		while (wBundles.hasNext()) {
			Map.Entry<String, CExtendBundle> wBundle = wBundles.next();
			Bundle wEnxtendBundle = wBundle.getValue().getBundle();
			wClass = forName(wEnxtendBundle, aClassName, aReport);
			if (wClass != null)
				return wClass;
		}
		// This is null when no bundle holds the class or when the map is empty.
		return wClass;
	}
	
	/**
	 * <p>
	 * Set number of installed
	 * </p>
	 * 
	 * @param aNbBundles
	 */
	void setNbBundles(int aNbBundles) {
		pNbBundles = aNbBundles;
	}
	
	
	/**
	 * <p>
	 * Stop the installed bundles
	 * </p>
	 * 
	 * @return the number of stopped bundles
	 */
	int stopBundles(BundleContext aBundleContext) throws Exception {
		Iterator<Map.Entry<String, CExtendBundle>> wBundles = pExtendBundles.entrySet().iterator();
		int wNbStoped = 0;
		while (wBundles.hasNext()) {
			Map.Entry<String, CExtendBundle> wBundle = wBundles.next();
			Bundle wEnxtendBundle = wBundle.getValue().getBundle();
			// If stop() throws, the loop ends early and the map is not cleared.
			wEnxtendBundle.stop();
			wNbStoped++;
		}
		// Stopped bundles are only removed from the map here; they stay installed in the
		// framework.
		pExtendBundles.clear();
		return wNbStoped;
	}
	
	/**
	 * <p>
	 * Store the bundle in internal map-array
	 * </p>
	 * @param aBundleId id of the bundle to store
	 * @param aEnxtendBundle the bundle 
	 */
	void storeExtendBundle(String aBundleId, Bundle aEnxtendBundle, String aLocation) {
		// A repeated id replaces the entry stored before it.
		pExtendBundles.put(aBundleId, aEnxtendBundle, aLocation);
	}
	
	@X3Context
	public IServicesContext getX3Context() {
		return null;
	}
	
}
