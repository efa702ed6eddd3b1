/*
 * Records the progress and stored content of one asynchronous sync run. Requests, response pages
 * and technical errors are kept in three maps keyed by an integer index. Saved items are also
 * written as XML files under a folder built from the install data path, the request type, the
 * resource's plural name, the tracking id and a subfolder; load reads those files back into the
 * maps. Phase, loop and start-time fields feed toTracking's time estimates, and the restart, wait
 * and stop-time fields drive mustReLaunch. The request type and request must be set before saving
 * or loading, because every path is built from them.
 */
package com.zenvonor.x3.sdata.synchro.tracking;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.logging.IActivityLogger;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.sdata.synchro.handler.CSyncHandler;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.IPage;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigest;
import com.zenvonor.x3.shared.sdata.log.CSDataLog;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataFeed;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncEntry;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncFeed;
import com.zenvonor.x3.shared.sdata.util.CContractAbstract;

import java.io.File;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CASyncTracker {

	/**
	 * Configuration key for the maximum number of entries per sync query; initContent falls back
	 * to 50 when it is absent.
	 */
	private static final String DEFAULT_MAX_QUERY_SYNC = "runtime.bundle_sdata.query.sync.maxitem";
	/**
	 * Configuration key for the end-of-life timeout in milliseconds; each constructor passes the
	 * current 1000 as the fallback.
	 */
	private static final String TIMEOUTDEFAULTTRACKER = "runtime.bundle_sdata.sync.tracker.timeout.end";
	/**
	 * Configuration key whose value "yes", in any letter case, turns on autoRemove.
	 */
	private static final String TRACKER_REMOVED = "runtime.bundle_sdata.sync.tracker.remove";
	/**
	 * When true, dispose deletes the request, response, out and in folders, but only if no
	 * technical errors are recorded.
	 */
	private boolean autoRemove = false;
	private long defaultTimeOutEndOfLive = 1000;


	private IRequest iRequest;
	/**
	 * Each of the three maps is keyed by the index the caller supplies; addResponse drops the
	 * error held under the same key.
	 */
	private Map<Integer,IContent> listError;
	private Map<Integer,IContent> listPage;
	private Map<Integer,IContent> listRequest;




	IActivityLogger logger = null;
	int maxQueryEntry = 0;
	/**
	 * Starts true, so a new tracker that is not waiting makes mustReLaunch return true.
	 */
	private boolean mustRestart = true;
	private boolean mustWaitEnd = false;
	private String pLocation;
	private int pLoopCount = 0;
	private int pLoopIndex = 0;
	private Date pLoopStart;
	private String pPhase;
	private String pPhaseDetail;
	protected ISDataResponse pResponse;
	private Date pStartTime;
	/**
	 * Zero means no stop has been recorded; setMustWaitEnd(false) stamps the current time here.
	 */
	private long pStopExecution = 0;
	private String pTrackingId;
	/**
	 * Held weakly so the tracker does not keep the handler alive; initDigest needs the handler to
	 * still be reachable.
	 */
	private final WeakReference<CSyncHandler> store;
	private  String requestType;



	private ISyncDigest wDigest;

	/**
	 * The logger and the maps come first because initContent reads configuration; this variant has
	 * no request, so setiRequest must be called before any content is saved.
	 */
	public CASyncTracker(CSyncHandler wStore)
	{
		logger = CSDataLog.getlogger(this.getX3Context().getServiceConfig().getLogDir().getAbsolutePath());
		this.initContent();
		this.pTrackingId = "default";
		this.pResponse =CASyncResponse.getASyncResponseDefault(this);
		this.defaultTimeOutEndOfLive = CXStringUtils.strToLong(this.getX3Context().getServiceConfig().getProperty(TIMEOUTDEFAULTTRACKER), this.defaultTimeOutEndOfLive);
		store = new WeakReference<CSyncHandler>(wStore);
	}


	/**
	 * Uses the response supplied by the caller instead of building a default one.
	 */
	public CASyncTracker(ISDataResponse emptyResponse, IRequest aRequest,CSyncHandler wStore)
	{
		logger = CSDataLog.getlogger(this.getX3Context().getServiceConfig().getLogDir().getAbsolutePath());
		this.pResponse = emptyResponse;
		this.initContent();
		this.pTrackingId = "default";
		this.iRequest = aRequest;
		this.defaultTimeOutEndOfLive = CXStringUtils.strToLong(this.getX3Context().getServiceConfig().getProperty(TIMEOUTDEFAULTTRACKER), this.defaultTimeOutEndOfLive);
		store = new WeakReference<CSyncHandler>(wStore);
	}


	/**
	 * initContent runs after the id is stored, but the path methods only read pTrackingId later,
	 * when content is saved or loaded.
	 */
	public CASyncTracker(String aId,String aLocation,String aPhase,ISDataResponse emptyResponse, IRequest aRequest,CSyncHandler wStore )
	{
		logger = CSDataLog.getlogger(this.getX3Context().getServiceConfig().getLogDir().getAbsolutePath());
		this.pTrackingId=aId;
		this.pLocation = aLocation;
		this.pPhase = aPhase;
		this.initContent();
		this.pResponse =emptyResponse;
		this.iRequest = aRequest;
		this.defaultTimeOutEndOfLive = CXStringUtils.strToLong(this.getX3Context().getServiceConfig().getProperty(TIMEOUTDEFAULTTRACKER), this.defaultTimeOutEndOfLive);
		store = new WeakReference<CSyncHandler>(wStore);
	}




	/**
	 * Serializes the element into the "in" subfolder; it is kept on disk only and goes into no
	 * map.
	 */
	public void addIn(int key, Element aContent)
	{
		this.saveContent("in", key, aContent);
	}

	/**
	 * Goes through addResponse, so a stored page also clears any in-memory error under the same
	 * start index.
	 */
	public void addPage(int startIndex, IPage aPage)
	{
		CSDataFeed feed = aPage.getFeed();
		this.addResponse(startIndex,feed);
	}

	/**
	 * Kept in memory only; nothing is written to disk.
	 */
	public void addRequest(int key, IContent aContent)
	{
		this.listRequest.put(key,  aContent );
	}

	/**
	 * Replaces any earlier page at this key; the matching error leaves the map, but its file on
	 * disk is not touched.
	 */
	public void addResponse(int key, IContent aPage)
	{
		this.listPage.put(key, aPage);
		if (this.listError.containsKey(key))
		{
			this.listError.remove(key);
		}
	}

	/*  add error content */
	public void addTechnicalError(int key, IContent aPage) {
		// Unlike a response, an error is kept in the map and also written to the "error" subfolder
		// as <class simple name>_<key>.
		this.listError.put(key, aPage);
		this.saveContent("error",key, aPage);
	}

	/**
	 * The error folder is not in this list, so error files stay on disk even when autoRemove is
	 * on.
	 */
	private void deleteContent() {
		if ((this.getListError().size()==0) && this.autoRemove) {
			this.logger.logInfo(this, "deleteTrackerContent", "delete Content");
			deleteContent("request");
			deleteContent("response");
			deleteContent("out");
			deleteContent("in");
		}
	}

	/**
	 * Resolves the subfolder through getFolderContent and removes it only if it is a directory;
	 * removal exceptions are swallowed, and otherwise the handle is just closed.
	 */
	private void deleteContent(String aError)
	{
		String sdataTemp = getFolderContent(aError);
		CXFile wDir = new CXFile(sdataTemp);
		if (wDir.isDirectory()) {
			CXFileDir wDirToRem = new CXFileDir(sdataTemp);
			try {
				wDirToRem.remove();
			} catch (Exception e) {
			}
		}
		else
		{
			wDir.close();
		}
	}


	/**
	 * deleteContent runs before the in-memory maps are cleared, so its error check still sees
	 * the recorded technical errors.
	 */
	public void dispose()
	{
		this.deleteContent();
		this.listPage.clear();
		this.listError.clear();

	}


	/**
	 * Fetches the digest again from the handler on every call.
	 */
	public ISyncDigest getDigest()  throws  CXSDataException
	{
		wDigest = this.initDigest();
		return wDigest;

	}
	/**
	 * Builds <default folder>/<requestType>/<plural or raw resource kind>/<trackingId>/<aSubDir>;
	 * for example, plural "customers", id "default" and subDir "error" end in
	 * .../customers/default/error.
	 */
	protected String getFolderContent(String aSubDir) {
		String sdataTemp = CASyncTrackers.getDefaultFolderName(getX3Context().getServiceConfig().getInstallDataPath() );
		String resoruceFolder = iRequest.getResourceKind();
		try {
			CSchemaResourceKind rsrc = getiRequest().getAdapter().getSchema().getResourceKind(iRequest.getResourceKind());
			resoruceFolder = rsrc.getPluralName();
		} catch (CXSDataException e) {
			e.printStackTrace();
		}
		sdataTemp = sdataTemp + File.separatorChar + this.requestType  + File.separatorChar + resoruceFolder + File.separatorChar + this.pTrackingId +File.separatorChar + aSubDir;
		return sdataTemp;
	}



	public IRequest getiRequest() {
		return this.iRequest;
	}

	public Map<Integer,IContent> getListError() {
		return this.listError;
	}

	public Map<Integer,IContent> getListPage() {
		return this.listPage;
	}

	public Map<Integer,IContent> getListRequest() {
		return this.listRequest;
	}

	public String getLocation()
	{
		return this.pLocation;
	}

	public int getLoopCount()
	{
		return this.pLoopCount;
	}

	public int getLoopIndex()
	{
		return this.pLoopIndex;
	}

	public Date getLoopStart()
	{
		return this.pLoopStart;
	}

	public int getMaxQueryEntry() {
		return this.maxQueryEntry;
	}

	public String getPhase()
	{
		return this.pPhase;
	}

	public String getPhaseDetail()
	{
		return this.pPhaseDetail;
	}

	public String getRequestType() {
		return requestType;
	}

	/**
	 * Ignores the argument and replaces the held response with a new default response.
	 */
	public ISDataResponse getResponse(IRequest aRequest)
	{
		this.pResponse=CASyncResponse.getASyncResponseDefault(this);
		return this.pResponse;
	}

	public Date getStartTime()
	{
		return this.pStartTime;
	}

	public String getTrackingId()
	{
		return this.pTrackingId;
	}

	/**
	 * Every configuration read in this class goes through this method, including the reads in the
	 * constructors.
	 */
	@X3Context
	public ISDataContext getX3Context() {return null;}

	/**
	 * Hashtable is used for all three maps, and it rejects null values; loadContent relies on that
	 * to skip files it cannot read.
	 */
	protected  void initContent()
	{

		this.listRequest = new Hashtable<Integer,IContent>();
		this.listPage = new Hashtable<Integer,IContent>();
		this.listError = new Hashtable<Integer,IContent>();

		this.maxQueryEntry = CXStringUtils.strToInt(this.getX3Context().getServiceConfig().getProperty(DEFAULT_MAX_QUERY_SYNC),50);
		IServiceConfig wConfig = this.getX3Context().getServiceConfig();
		// This only ever switches autoRemove on; a missing or other value leaves the current
		// setting.
		if ( "yes".equalsIgnoreCase(wConfig.getProperty(TRACKER_REMOVED)))
		{
			this.autoRemove = true;;
		}

	}

	/**
	 * The second argument to getDigest is false; the returned entry is cast to CSyncEntry and its
	 * payload digest is cached in wDigest.
	 */
	public ISyncDigest initDigest() throws CXSDataException
	{

		wDigest = ((CSyncEntry)store.get().getDigest(iRequest, false)).getPayloadDigest();
		return wDigest;

	}

	public boolean isMustRestart() {
		return this.mustRestart;
	}

	public boolean isMustWaitEnd() {
		return this.mustWaitEnd;
	}

	/**
	 * putAll merges, so content read from disk overwrites in-memory entries with the same keys and
	 * leaves the rest in place.
	 */
	public void load(IRequest aRequest) throws CXSDataException {

		this.listRequest.putAll(this.loadContent("request",aRequest));
		this.listPage.putAll(this.loadContent("response",aRequest));
		this.listError.putAll(this.loadContent("error",aRequest));

	}



	public  Map<Integer,IContent> loadContent(String subDir, IRequest aRequest)  throws CXSDataException   {
		Map<Integer,IContent> listcontent = new Hashtable<Integer,IContent>();
		String sdataTemp = CASyncTrackers.getDefaultFolderName(getX3Context().getServiceConfig().getInstallDataPath() );
		// Like getFolderContent, used when saving, this path prefers the schema's plural name and
		// keeps the raw resource kind when the schema lookup fails.
		String resoruceFolder = aRequest.getResourceKind();
		try {
			resoruceFolder = aRequest.getAdapter().getSchema().getResourceKind(aRequest.getResourceKind()).getPluralName();
		} catch (CXSDataException e) {
			e.printStackTrace();
		}
		sdataTemp = sdataTemp + File.separatorChar + this.requestType  + File.separatorChar + resoruceFolder + File.separatorChar + this.pTrackingId +File.separatorChar + subDir;
		CXFileDir wFileDir = new CXFileDir(sdataTemp) ;
		String read = null;

		File[] wListFile = wFileDir.listFiles();
		// listFiles gives null when the folder does not exist, so a missing folder and an empty
		// one both give an empty map.
		if ((wListFile==null) || (wListFile.length==0))
		{
			return listcontent;
		}


		Arrays.sort(wListFile);
		for (File element : wListFile)
		{
			CXFileUtf8 wFileText = new CXFileUtf8(new CXFile(element));
			String aName = wFileText.getName();
			int index = aName.indexOf("_");
			// The key is the text after the first underscore, for example "CSyncFeed_12" gives 12;
			// a suffix that is not a number gives key 0.
			int number = CXStringUtils.strToInt(aName.substring(index+1), 0);
			try {

				read = wFileText.readAll();
				String aFileName = wFileText.getName();
				String namePref = wFileText.getName().substring(0,aFileName.indexOf("_"));
				// If readContent returns null, the Hashtable put throws, the empty catch swallows
				// it, and that file is skipped.
				listcontent.put(number, readContent(namePref,read, aRequest));
			}
			catch (Exception e)
			{ }

		}
		return listcontent;
	}

	/**
	 * Only replaces the phase; the loop counters are left unchanged.
	 */
	public void loop(String aResourceName) {
		this.pPhase= aResourceName ;
	}

	/**
	 * Example: with the default timeout of 1000, stopping at time t and asking at t+1500 returns
	 * true, even while restart is not flagged.
	 */
	public boolean mustReLaunch() {
		if ( !this.isMustWaitEnd() && this.isMustRestart()) {
			return true;
		}
		long currenTime = System.currentTimeMillis();
		if ( (pStopExecution !=0) && ((currenTime - this.pStopExecution) > this.defaultTimeOutEndOfLive)) {
			return true;
		}
		return false;

	}

	/**
	 * The prefix is matched case-insensitively against the simple names CSyncEntry and CSyncFeed;
	 * any other prefix or a parse failure returns null, while a failure inside fromXml returns the
	 * partly filled object.
	 */
	private IContent readContent(String FileNamePrefix,String aContent,  IRequest aRequest)  throws CXSDataException {
		IContent wContent = null;
		try {
			Document wDom = CDomFacilities.getDocument(aContent, true);
			if (FileNamePrefix.equalsIgnoreCase(CSyncEntry.class.getSimpleName()))
			{
				wContent = new CSyncEntry(aRequest.getAdapter().getSchema());
				((CSyncEntry)wContent).setRequest(aRequest);
			}
			else
			{
				if (FileNamePrefix.equalsIgnoreCase(CSyncFeed.class.getSimpleName())) {
					wContent =  new CSyncFeed(aRequest.getAdapter().getSchema(),aRequest) ;
				}
			}
			if (null != wContent) {
			((CSyndicationBase)wContent).fromXml(wDom.getDocumentElement());
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return wContent;

	}

	/**
	 * Acts only if the key is in the in-memory map; the disk removal targets
	 * error/CDiagnosis_<key> and goes through the directory-only deleteContent.
	 */
	public void removeTechnicalError(int key) {
		if (this.listError.containsKey(key))
		{
			this.listError.remove(key);
			this.deleteContent("error"+File.separatorChar+"CDiagnosis_"+key);
		}
	}

	/**
	 * Writes indented UTF-8 XML; the file is always named request_<key>, whatever the subfolder,
	 * and a serialization failure is rethrown, caught below and printed, so no file is written.
	 */
	protected void saveContent(String subDir, Integer key, Element feed)
	{
		StringWriter wWriter = new StringWriter();

		try {
			OutputFormat of = new OutputFormat("XML", "UTF-8", true);
			of.setIndent(1);
			of.setIndenting(true);
			XMLSerializer serializer = new XMLSerializer(wWriter, of);
			try {
				serializer.asDOMSerializer();
				serializer.serialize(feed);
				serializer = null;
			} catch (Exception ex) {
				serializer = null;
				throw new RuntimeException(ex);
			}

			String sdataTemp = this.getFolderContent(subDir);
			CXFileDir wDir = CXFileDir.createDir(sdataTemp);

			int index = key;
			String prefFile = "request";
			CXFileUtf8 wFile= new CXFileUtf8(wDir.getAbsolutePath() + File.separator +prefFile+ "_" + index );
			wFile.writeAll(wWriter.toString());
			wFile.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * For a sync feed, the request's include is set to its transformed children and every entry
	 * gets the request and its provider context before writing; the file name <class simple
	 * name>_<key> is the form loadContent splits back into type and key.
	 */
	protected void saveContent(String subDir,  Integer key, IContent feed)
	{
		StringWriter wWriter = new StringWriter();

		try {
			if (feed instanceof CSyncFeed) {
				String aInclude = CContractAbstract.transformChildrenInclude(this.getiRequest(),"$children");
				this.getiRequest().getProviderContext().setInclude(aInclude);
				for (int i =0; i<((CSyncFeed)feed).getEntries().size(); i++) {
					CSyncEntry wEntry = (CSyncEntry)((CSyncFeed)feed).getEntries().get(i);
					wEntry.setProviderContext(this.getiRequest().getProviderContext());
					wEntry.setRequest(this.getiRequest());
				}

			}
			((CSyndicationBase)feed).writeToStream(wWriter,true);

			String sdataTemp = this.getFolderContent(subDir);
			CXFileDir wDir = CXFileDir.createDir(sdataTemp);

			int index = key;
			String prefFile = feed.getClass().getSimpleName();


			CXFileUtf8 wFile= new CXFileUtf8(wDir.getAbsolutePath() + File.separator +prefFile+ "_" + index );
			wFile.writeAll(wWriter.toString());
			wFile.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}






	public void setiRequest(IRequest iRequest) {
		this.iRequest = iRequest;
	}

	public void setListError(Map<Integer,IContent> listError) {
		this.listError = listError;
	}

	public void setListPage(Map<Integer,IContent> listPage) {
		this.listPage = listPage;
	}

	public void setListRequest(Map<Integer,IContent> listRequest) {
		this.listRequest = listRequest;
	}

	public void setLocation(String location)
	{
		this.pLocation = location;
	}

	public void setLoopCount(int loopCount)
	{
		this.pLoopCount = loopCount;
	}

	public void setLoopIndex(int loopIndex) {
		this.pLoopIndex = loopIndex;
	}

	public void setLoopStart(Date loopStart) {
		this.pLoopStart = loopStart;
	}



	public void setMaxQueryEntry(int maxQueryEntry) {
		this.maxQueryEntry = maxQueryEntry;
	}

	public void setMustRestart(boolean aValue)
	{
		this.mustRestart = aValue;
	}

	/**
	 * Only clearing the flag records a stop time; setting it back to true leaves the earlier stop
	 * time in place.
	 */
	public void setMustWaitEnd(boolean mustWaitEnd) {
		this.mustWaitEnd = mustWaitEnd;
		if ( !mustWaitEnd) {
			pStopExecution = System.currentTimeMillis();
		}
	}


	public void setPhase(String phase)
	{
		this.pPhase = phase;
	}

	public void setPhaseDetail(String phaseDetail)
	{
		this.pPhaseDetail = phaseDetail;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public void setResponse(ISDataResponse response)
	{
		this.pResponse = response;
	}

	/**
	 * Restarts the loop clock, with the index at 0 and the start time set to now.
	 */
	public void setStartLoop(String aMessage, int aLoopCount)
	{
		this.pPhase= aMessage;
		this.pLoopCount = aLoopCount;
		this.pLoopIndex = 0;
		this.pLoopStart = new Date();
	}

	public void setStartTime(Date startTime)
	{
		this.pStartTime = startTime;
	}

	public void setTrackingId(String trackingId)
	{
		this.pTrackingId = trackingId;
	}

	/**
	 * Remaining time is (count - index) * loopSeconds / (index + 1); for example, count 10, index
	 * 4 and 20 seconds since the loop start give 6*20/5 = 24. Elapsed time is left unset when
	 * there is no start time.
	 */
	public CTracking toTracking()
	{
		int duration;
		Calendar cal = Calendar.getInstance();
		CTracking aTracking = new CTracking();
		aTracking.setPhase(this.pPhase);
		aTracking.setPhaseDetail(this.pPhaseDetail);
		if	(this.pLoopStart != null)
		{
			duration = (int)(cal.getTime().getTime()-this.pLoopStart.getTime())/1000;
		}
		else
		{
			duration = 0;
		}
		if (this.pStartTime != null)
		{
			aTracking.setElapsedSeconds((int)(cal.getTime().getTime()-this.pStartTime.getTime())/1000);
		}
		aTracking.setRemainingSeconds((((this.pLoopCount-this.pLoopIndex)*duration)/(this.pLoopIndex+1)));
		return aTracking;
	}

}
