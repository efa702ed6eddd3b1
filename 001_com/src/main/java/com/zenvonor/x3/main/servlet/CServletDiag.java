package com.zenvonor.x3.main.servlet;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IServicesContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcCache;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcIdentifierLocal;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcIdentifierMem;
import com.zenvonor.x3.shared.bundles.services.IServiceResourceManager;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.osgi.framework.BundleContext;

/**
 * Get the ServicesManager, and list all services.
 * 
 * This servlet act like a controler, to display different informations collected from the business layer.
 * 
 */
public class CServletDiag extends CServletBase2 {

	/**
	 * pSession, wLocalList and wMemList are servlet fields, so the maps filled by the latest
	 * resources action are the ones a later load action reads.
	 */
	private HttpSession pSession;
	private Map<String,IRsrcEntity> wLocalList; 
	private HashMap<String,IRsrcEntity> wMemList;
	
	private final String JSP_DIAG = "/infos/diagnostic.jsp";
	private final String JSP_RSRC_VIEW = "/infos/rsrc_view.jsp";
	private final String PARAM_ACTION = "action";
	private final String ACTION_SERVICES = "services";
	private final String ACTION_RESOURCES = "resources";
	private final String ACTION_LOAD = "load";
	private final String ACTION_FLUSH = "flush";
	private String pAction;
	
	private IServiceResourceManager pRscManagerService;
	
	private final static long serialVersionUID = -8544959984042431477L;

	public CServletDiag(ITracer aTracer, CResources aResources, BundleContext aContext) throws Exception {
		super(aTracer, aResources,aContext);
	}
	
	/**
	 * Every service lookup in this class goes through this method.
	 */
	@X3Context
	public IServicesContext getX3Context()
	{
	 return null;	
	}

	/**
	 * Lazily fetches the resource manager service from the X3 context.
	 */
	private IServiceResourceManager getRscManagerService() {
		// Fetched once; after the first successful lookup the same service reference is kept for
		// the life of the servlet.
		if(pRscManagerService == null) {
			pRscManagerService = getX3Context().getResourceManagerService();
		}
		return pRscManagerService;
	}
	
	/**
	 * Get action from the request and selects the associated action
	 */
	protected void doRequest( final HttpServletRequest aRequest, final HttpServletResponse aResponse) throws ServletException {
		pSession = aRequest.getSession();
		try {
			// Only the four known action values forward to a page; any other value leaves the
			// response unwritten.
			String pAction = aRequest.getParameter(PARAM_ACTION);
			if(pAction.equals(ACTION_SERVICES)) {
				doServicesList(aRequest,aResponse);
				// The list is built before forwarding because the JSP reads it from request
				// attributes.
				getServletContext().getRequestDispatcher(JSP_DIAG).forward(aRequest, aResponse);
			} else if(pAction.equals(ACTION_RESOURCES)){
				doResourcesList(aRequest, aResponse);
				getServletContext().getRequestDispatcher(JSP_DIAG).forward(aRequest, aResponse);
			} else if(pAction.equals(ACTION_LOAD)) {
				doLoadResource(aRequest, aResponse);
				getServletContext().getRequestDispatcher(JSP_RSRC_VIEW).forward(aRequest, aResponse);
			} else if(pAction.equals(ACTION_FLUSH)) {
				doFlushResource(aRequest, aResponse);
				getServletContext().getRequestDispatcher(JSP_RSRC_VIEW).forward(aRequest, aResponse);
			}
		} catch (Exception e) {
			String wMess = getMessage("err.gen.page.diag");
			wMess +=  CException.eMiniInString(e);
			throw new ServletException(wMess);
		}
	}

	/**
	 * Loads the list of instanciated services, and forwards them as an attribute of the request.
	 */
	private void doServicesList( final HttpServletRequest aRequest,	final HttpServletResponse aResponse) throws Exception {
		aRequest.setAttribute("listService",getX3Context().getListServices());
	}
	
	/**
	 * Loads the list of instanciated resources, and forwards them as an attribute of the request.
	 */
	private void doResourcesList(final HttpServletRequest aRequest,	final HttpServletResponse aResponse) throws Exception {
		IRsrcCache wCache = getRscManagerService().getCache();
		
		wMemList = wCache.getMemEntities();
		aRequest.setAttribute("ListMemCache", wMemList);
		// The JSP gets both the raw map and the prebuilt tree HTML for each cache.
		aRequest.setAttribute("NodeListMemCache", getMemTreeView(wMemList));
		
		wLocalList = wCache.getLocalEntities();
		aRequest.setAttribute("ListLocalCache", wLocalList);
		aRequest.setAttribute("NodeListLocalCache",getLocalTreeView(wLocalList));
	}
	
	/**
	 * Builds the HTML code for the jstree representation of the memory-based cache entities
	 * 
	 * @param aList
	 * @return
	 * @throws Exception
	 */
	private String getMemTreeView(HashMap<String,IRsrcEntity> aList) throws Exception {		
		String wMemTreeview = "";
		// Each entry becomes a leaf whose anchor id is its cache key, and that id is what the
		// onclick handler receives.
		wMemTreeview += "<li><span class=\"folder\" onclick=\"unselectRsrc()\">Memory</span><ul>";
		try {
			Iterator<Map.Entry<String, IRsrcEntity>> iterator = aList.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, IRsrcEntity> wCurrentEntry = iterator.next();
				// récup key, et rsrcId correspondant
				String wRsrcKey = wCurrentEntry.getKey();
				// The cast expects every memory entity to carry an IRsrcIdentifierMem. A failing
				// cast is printed and stops the loop, but the closing tags are still appended, so
				// the HTML keeps only the leaves built so far.
				IRsrcIdentifierMem wRsrc = (IRsrcIdentifierMem) wCurrentEntry.getValue().getId();
				
				wMemTreeview += "<li id=\"li_" + wRsrcKey +"\"><span class=\"file\"><a id=\"" + wRsrcKey + "\" href=\"#\" onclick=\"loadRsrcFrame(this.id);\">" + wRsrc.getName() + "</a></span></li>";
			}	
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		wMemTreeview += "</ul></li>";
		return wMemTreeview;
	}
	
	/**
	 * Returns the HTML code for the representation of the file-based cache entities, in jstree format. 
	 * 
	 * @param aList
	 * @return
	 * @throws Exception
	 */
	private String getLocalTreeView(Map<String, IRsrcEntity> aList) throws Exception {
		String wLocalTreeview = "";
		IRsrcIdentifierLocal wLastRsrc = null;
		// wLevel counts directory nodes left open. Nesting comes only from iteration order, so
		// each directory must come before its contents and its subdirectories.
		int wLevel = 0;
		String wLastDir = null;
		String wParentDirName = null;

		wLocalTreeview += "<li><span class=\"folder\" onclick=\"unselectRsrc()\">Local</span><ul>";
		try {
			Iterator<Map.Entry<String, IRsrcEntity>> iterator = aList.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, IRsrcEntity> wCurrentEntry = iterator.next();
				// récup key, et rsrcId correspondant
				String wRsrcKey = wCurrentEntry.getKey();
				IRsrcIdentifierLocal wRsrc = (IRsrcIdentifierLocal) wCurrentEntry.getValue().getId();
				if(wRsrc.isDirectory()) { // si c'est un répertoire
					// Sauvegarde le path du parent dans la variable "wParentDirName"
					int wLastSep = wRsrc.getFullPath().lastIndexOf(File.separator);
					wParentDirName = wRsrc.getFullPath().substring(0, wLastSep);
				
					if(wLastRsrc != null)
						wLastDir = wLastRsrc.getFullPath();
					// Dossier source des ressources
					String wSourceDir = getX3Context().getServiceConfig().getSourceDir().getAbsolutePath();
					// Si le parent du dossier est différent du dernier dossier, on ferme les niveaux ouverts
					if(wLastRsrc != null && (!wParentDirName.equals(wLastDir) || wParentDirName.equals(wSourceDir))) {
						// This closes one level per separator in the part of the last directory
						// below the new parent. For example, with source /s, the sequence /s/a,
						// /s/a/b, /s/c reaches /s/c with lastDir /s/a/b and parent /s. That gives
						// the subpath "/a/b", so 2 levels are closed.
						String wSubPath = wLastDir.substring(wParentDirName.length(), wLastDir.length());
						int count = 0;
						for(int i = 0; i < wSubPath.length(); i++) {
						    if(wSubPath.charAt(i) == File.separatorChar)
						        count++;
						}
						for(int i = 0; i < count; i++) {
							wLocalTreeview += "</ul></li>";
							wLevel --;
						}
					} 
					wLocalTreeview += "<li id=\"li_" + wRsrcKey +"\"><span class=\"folder\"><a id=\"" + wRsrcKey + "\" href=\"#\" onclick=\"loadRsrcFrame(this.id);\">" + wRsrc.getName() + "</a></span><ul>";
					wLastRsrc = wRsrc;
					wLevel++;
				} else { // Si c'est n'est pas un répertoire
					// Files go inside whichever directory node is open at that moment.
					wLocalTreeview += "<li id=\"li_" + wRsrcKey +"\"><span class=\"file\"><a id=\"" + wRsrcKey +"\" href=\"#\" onclick=\"loadRsrcFrame(this.id);\">" + wRsrc.getName() + "</a></span></li>";
				}
			}	
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closes each directory still open, then the root "Local" node.
		for(int i = 0; i < wLevel; i++) {
			wLocalTreeview += "</ul></li>";
		}
		wLocalTreeview += "</ul></li>";
		return wLocalTreeview;
	}
	
	/**
	 * Loads a resource and forwards infos to display them on the view
	 * @param aRequest
	 * @param aResponse
	 */
	private void doLoadResource(HttpServletRequest aRequest,
			HttpServletResponse aResponse) {
		
		String aRsrcId = aRequest.getParameter("rsrcId");
		HttpSession pSession = aRequest.getSession();
		
		try {
			if(aRsrcId != null) {
				// A key containing "Node_" is looked up in the local map; any other key is looked
				// up in the memory map. doFlushResource uses the same rule.
				if(aRsrcId.contains("Node_")) {
					IRsrcEntity aEntity = wLocalList.get(aRsrcId);
					IRsrcIdentifierLocal wRsrc = (IRsrcIdentifierLocal) aEntity.getId();
					String aName = wRsrc.getName();
					String aFullpath = wRsrc.getFullPath();
					Date aTimeStamp = wRsrc.getTimeStamp();
					
					aRequest.setAttribute("rsrc_name", aName);
					aRequest.setAttribute("rsrc_fullpath", aFullpath);
					aRequest.setAttribute("rsrc_timestamp", aTimeStamp);
					if(wRsrc.isDirectory()) {
						aRequest.setAttribute("rsrcIsDirectory", true);
					} else {
						aRequest.setAttribute("rsrcIsDirectory", false);
						String aWebPath = buildWebPath(aFullpath);
						// Only files get a content path, because a directory has no content to
						// display.
						aRequest.setAttribute("rsrcContentPath", aWebPath);
					}
					// The session keeps the id of the last loaded resource, and a later flush
					// action removes that resource.
					pSession.setAttribute("NodeId", aRsrcId);
					pSession.setAttribute("rsrcIsSelected", true);
				} else {
					IRsrcEntity aEntity = wMemList.get(aRsrcId);
					IRsrcIdentifierMem wRsrc = (IRsrcIdentifierMem) aEntity.getId();
					String aName = wRsrc.getName();
					String aFullpath = wRsrc.getFullPath();
					// Memory entities take their timestamp from the entity, while local ones take
					// it from the identifier.
					Date aTimeStamp = aEntity.getTimeStamp().getTime();
					aRequest.setAttribute("rsrc_name", aName);
					aRequest.setAttribute("rsrc_fullpath", aFullpath);
					aRequest.setAttribute("rsrcIsDirectory", false);
					aRequest.setAttribute("rsrc_timestamp", aTimeStamp);
					
					pSession.setAttribute("NodeId", aRsrcId);
					pSession.setAttribute("rsrcIsSelected", true);
				}
			} else {
				// With no rsrcId the selection flag is cleared, but NodeId stays in the session.
				pSession.setAttribute("rsrcIsSelected", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flushes the resource whose identifier is stored in the session
	 * @param aRequest
	 * @param aResponse
	 */
	private void doFlushResource(HttpServletRequest aRequest, HttpServletResponse aResponse) {
		
		HttpSession pSession = aRequest.getSession();
		// The target comes from the session, not from the request, so a flush needs an earlier
		// load in the same session. Otherwise it fails and doRequest reports a ServletException.
		String aRsrcId = (String)pSession.getAttribute("NodeId");
		IRsrcCache wCache = getRscManagerService().getCache();

		if (aRsrcId.contains("Node_")) {
			wCache.removeLocalEntity(aRsrcId);
		} else {
			wCache.removeMemEntity(aRsrcId);
		}
		aRequest.setAttribute("flushed", true);
	}
	
	/**
	 * Returns the path to access the resource from the local HTTP server
	 * 
	 * @param aFullPath String : The absolute path on the file system
	 * @return The path to access the file via the integrated web server
	 */
	private String buildWebPath(String aFullPath) {
		String wSourceDir = getX3Context().getServiceConfig().getSourceDir().getAbsolutePath();
		// Only the length of the source dir is used, so aFullPath must start with it. Example:
		// source C:\src and file C:\src\img\a.png give "\img\a.png", which becomes
		// "/data/sources/img/a.png".
		String wWebPath = aFullPath.substring(wSourceDir.length());
		wWebPath = wWebPath.replaceAll("\\\\", "/");
		wWebPath = "/data/sources" + wWebPath;
		return wWebPath;
	}
	
}
