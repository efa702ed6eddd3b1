/*
 * Keeps, under an adapter key, the endpoints that the synchronisation store holds for one
 * request's contract. One map indexes them by URL and a second maps each alias to its URL.
 * getListEndPoint creates the holder, and its constructor loads it through initListEndPoint. That
 * load also makes sure the store has a "CUR" endpoint on the configured local host. Alias lookups
 * go from alias to URL to endpoint, so the two maps have to stay in step.
 */
package com.zenvonor.x3.shared.sdata.syndication.registry;

import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.IStore;
import com.zenvonor.x3.shared.sdata.interfaces.ISyncStore;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IEndPointList;

import java.util.HashMap;
import java.util.Map;

public class CListEndPoint {
	/* DEFINITION LOCAL */
	public static String ALLHOSTNAME = "all.host.localhost";
	public static String ALLHOSTHTTPPORT = "runtime.service.httpport";
	public static String ALLDEFAULTPRIO = "runtime.bundle_sdata.confictpriority";
	/* MAP STATICK */
	private static Map<String, CListEndPoint> sMapListEndPoint;
	private Map<String, CEndPoint> pListEndPoint = new HashMap<String, CEndPoint>();
	/**
	 * This map is filled only by initListEndPoint and is cleared at the start of each load.
	 */
	private final Map<String, String> plistAlias = new HashMap<String, String>();
	private final IRequest pContractLinked;

	public static CListEndPoint getListEndPoint(final IRequest adapter, final boolean refresh) {
		boolean needrefresh;

		needrefresh = true;
		if (sMapListEndPoint == null) {
			needrefresh = false;
			sMapListEndPoint = new HashMap<String, CListEndPoint>();
		}
		// Because of this clear, the lookup below always misses for a non-null key. A fresh list
		// is built (its constructor loads it) and needrefresh ends up false, so a second load runs
		// only when refresh is true. With a null key nothing is stored, and the method returns
		// null.
		sMapListEndPoint.clear();

		String aKey = adapter.getAdapter().getKey();
		if (aKey != null) {
			if (sMapListEndPoint.get(aKey) == null) {
				needrefresh = false;
				sMapListEndPoint.put(aKey, new CListEndPoint(adapter));
			}
		}
		CListEndPoint wList = sMapListEndPoint.get(aKey);
		if (needrefresh || refresh) {
			try {
				wList.initListEndPoint();
			} catch (Exception e) {
			}
		}
		return wList;
	}

	@X3Context
	ISDataContext getSDataContext() {
		return null;
	}

	@SuppressWarnings("null")
	public void initListEndPoint() throws CXSDataException {
		// Both maps are emptied first, so a load that fails partway leaves them empty or partly
		// filled.
		pListEndPoint.clear();
		plistAlias.clear();
		IStore wStore = getSDataContext().getSynchroService().getStore();
		ISyncStore wDStore = null;
		// Only a store that is an ISyncStore supplies endpoints; any other store leaves both maps
		// empty.
		if (wStore != null && (wStore instanceof ISyncStore)) {
			wDStore = (ISyncStore) wStore;
		}
		if (wDStore != null) {
			IEndPointList wList = wDStore.getEndPointList(pContractLinked);
			boolean isCurExists = false;
			CEndPoint wEndPoint = null;
			String aHostName = getSDataContext().getServiceConfig().getProperty(ALLHOSTNAME);
			String aPort = getSDataContext().getServiceConfig().getProperty(ALLHOSTHTTPPORT);
			String aPrio = getSDataContext().getServiceConfig().getProperty(ALLDEFAULTPRIO);
			if (wList != null) {
				// The alias, URL and priority lists are parallel and are read at the same index,
				// so the URL and priority lists must be at least as long as the alias list.
				for (int i = 0; i < wList.getAlias().size(); i++) {
					if (wList.getUrl().get(i) != null && wList.getUrl().get(i).length() != 0) { // skip entries without a URL
						CEndPoint wCurrent = new CEndPoint(wList.getUrl().get(i), wList.getAlias().get(i), CXStringUtils.strToInt(wList.getPrio().get(i), 0));
						wCurrent.setApplication(pContractLinked.getAdapter().getApplicationName());
						wCurrent.setContractName(pContractLinked.getAdapter().getContractName());
						wCurrent.setDataSetname(pContractLinked.getAdapter().getDataSet());
						if (wCurrent.getAlias().equals("CUR")) {
							isCurExists = true;
							if (!wCurrent.getEndpoint().contains(aHostName)) {
								wCurrent.setEndpoint("http://" + aHostName + ":" + aPort + "/sdata/");
								wDStore.setEndPoint(wCurrent, pContractLinked);
							}
						}
						// This map is keyed by URL, as getEndPointFromURL and addEndPoint expect.
						pListEndPoint.put(wCurrent.getEndpoint(), wCurrent);
						plistAlias.put(wCurrent.getAlias(), wCurrent.getEndpoint());
					}
				}
				// When no "CUR" entry was found, one is created with the configured default
				// priority and saved to the store only. The maps filled in this pass do not
				// contain it.
				if (!isCurExists) {
					wEndPoint = new CEndPoint("http://" + aHostName + ":" + aPort + "/sdata/", "CUR", CXStringUtils.strToInt(aPrio, 10));
					wEndPoint.setApplication(pContractLinked.getAdapter().getApplicationName());
					wEndPoint.setContractName(pContractLinked.getAdapter().getContractName());
					wEndPoint.setDataSetname(pContractLinked.getAdapter().getDataSet());
					wDStore.setEndPoint(wEndPoint, pContractLinked);
				}
			}
		}
	}

	public CListEndPoint(final IRequest adapter) {
		super();
		pContractLinked = adapter;
		try {
			// Load failures are dropped here, so construction always succeeds, even when the maps
			// end up empty.
			initListEndPoint();
		} catch (Exception e) {
		}
	}

	public void addEndPoint(final String aEndPointName, final String aAlias, final int aPrio) {
		// Neither overload updates the alias map, so getEndPointFromAlias cannot find endpoints
		// added this way.
		pListEndPoint.put(aEndPointName, new CEndPoint(aEndPointName, aAlias, aPrio));
	}

	public void addEndPoint(final String aEndPointName, final int aPrio) {
		pListEndPoint.put(aEndPointName, new CEndPoint(aEndPointName, null, aPrio));
	}

	public Map<String, CEndPoint> getListEndPoint() {
		return pListEndPoint;
	}

	public CEndPoint getEndPointFromURL(final String aUrl) {
		return pListEndPoint.get(aUrl);
	}

	public CEndPoint getEndPointFromAlias(final String aAlias) {
		// An unknown alias gives a null URL, which finds nothing unless an endpoint was stored
		// under a null URL.
		return pListEndPoint.get(plistAlias.get(aAlias));
	}

	public void setListEndPoint(final Map<String, CEndPoint> pListEndPoint) {
		// Only the URL map is replaced; the alias map keeps its old URLs.
		this.pListEndPoint = pListEndPoint;
	}
}
