package com.zenvonor.x3.sdata.synchro.tracking;

import com.zenvonor.x3.sdata.synchro.handler.CSyncHandler;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The asynchronous synchronisation trackers of one synchronisation handler, by kind of request
 * ("syncSource", "syncTarget") and tracking id. A tracker keeps its requests, pages and errors
 * in a folder under the install data folder (see getDefaultFolderName), so a tracker unknown in
 * memory but present on disk is reloaded.
 */
public class CASyncTrackers {

	private static final String DEFAULT_ID = "default";
	private static final String FOLDER_NAME = "sdata" + File.separatorChar + "tracking";

	private static final Map<CSyncHandler, CASyncTrackers> sTrackers = new WeakHashMap<CSyncHandler, CASyncTrackers>();

	// weak, as are its trackers' handler: held strongly, the handler would keep its entry of sTrackers
	private final WeakReference<CSyncHandler> pHandler;
	private final Map<String, CASyncTracker> pListTracker = new HashMap<String, CASyncTracker>();

	private CASyncTrackers(CSyncHandler aHandler) {
		pHandler = new WeakReference<CSyncHandler>(aHandler);
	}

	/** the trackers of a handler, created at the first call */
	public static CASyncTrackers getATrackers(CSyncHandler aHandler) {
		synchronized (sTrackers) {
			CASyncTrackers wTrackers = sTrackers.get(aHandler);
			if (wTrackers == null) {
				wTrackers = new CASyncTrackers(aHandler);
				sTrackers.put(aHandler, wTrackers);
			}
			return wTrackers;
		}
	}

	/** the folder holding the content of the trackers */
	public static String getDefaultFolderName(String aInstallDataPath) {
		return aInstallDataPath + File.separatorChar + FOLDER_NAME;
	}

	private static String getKey(String aRequestType, String aTrackingId) {
		return aRequestType + "/" + aTrackingId;
	}

	public synchronized CASyncTracker addTracker(String aTrackingId, String aLocation, String aPhase, ISDataResponse aEmptyResponse, IRequest aRequest, String aRequestType) {
		CASyncTracker wTracker = newTracker(aTrackingId, aLocation, aPhase, aEmptyResponse, aRequest, aRequestType);
		pListTracker.put(getKey(aRequestType, aTrackingId), wTracker);
		return wTracker;
	}

	/**
	 * The tracker of this id; one known only on disk (the runtime was restarted) is reloaded.
	 * Null when there is none.
	 */
	public synchronized CASyncTracker findTracker(String aRequestType, String aTrackingId, IRequest aRequest) throws CXSDataException {
		CASyncTracker wTracker = pListTracker.get(getKey(aRequestType, aTrackingId));
		if (wTracker == null) {
			CASyncTracker wStored = newTracker(aTrackingId, null, null, aRequest.getEmptyReponse(aRequest), aRequest, aRequestType);
			File wFolder = new File(wStored.getFolderContent(""));
			if (wFolder.isDirectory()) {
				wStored.load(aRequest);
				pListTracker.put(getKey(aRequestType, aTrackingId), wStored);
				wTracker = wStored;
			}
		}
		return wTracker;
	}

	/** the tracker used when the request names no tracking id; created when asked */
	public synchronized CASyncTracker getDefaultTracker(String aRequestType, ISDataResponse aEmptyResponse, boolean aCreate, IRequest aRequest) {
		CASyncTracker wTracker = pListTracker.get(getKey(aRequestType, DEFAULT_ID));
		if (wTracker == null && aCreate) {
			wTracker = addTracker(DEFAULT_ID, null, null, aEmptyResponse, aRequest, aRequestType);
		}
		return wTracker;
	}

	/** forgets the tracker and removes its content */
	public synchronized void deleteTracker(String aTrackingId, String aRequestType) {
		CASyncTracker wTracker = pListTracker.remove(getKey(aRequestType, aTrackingId));
		if (wTracker != null) {
			wTracker.dispose();
		}
	}

	private CASyncTracker newTracker(String aTrackingId, String aLocation, String aPhase, ISDataResponse aEmptyResponse, IRequest aRequest, String aRequestType) {
		CASyncTracker wTracker = new CASyncTracker(aTrackingId, aLocation, aPhase, aEmptyResponse, aRequest, pHandler.get()) {
			/**
			 * The tracking while the run goes on; then its first error, or, once it ended, the page the
			 * request asks for (by its start index, as the run numbers its pages; else the first one).
			 */
			@Override
			public ISDataResponse getResponse(IRequest aPoll) {
				ISDataResponse wResponse = super.getResponse(aPoll);
				Map<Integer, IContent> wResult = !getListError().isEmpty() ? getListError() : (isMustWaitEnd() || isMustRestart()) ? null : getListPage();
				if (wResult != null && !wResult.isEmpty()) {
					IContent wPage = wResult.get(aPoll.getProviderContext().getStartIndex() / Math.max(1, getMaxQueryEntry()) + 1);
					wResponse.setContent(wPage != null ? wPage : wResult.get(new TreeMap<Integer, IContent>(wResult).firstKey()));
				}
				return wResponse;
			}
		};
		wTracker.setRequestType(aRequestType);
		return wTracker;
	}
}
