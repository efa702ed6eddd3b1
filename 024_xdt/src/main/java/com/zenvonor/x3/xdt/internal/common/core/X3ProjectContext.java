/*
 * Keeps one context per project that has the X3 nature, cached as an Eclipse session property so
 * that every later lookup for any resource in that project returns the same object. Each context
 * owns one session handler created with it and builds its metadata, file and documentation
 * managers lazily on first request. Non-X3 projects, null resources and lookup failures all get
 * the shared NULL context, whose handler is the null handler and whose project is null. User,
 * login and solution name are cached after the first non-null read.
 */
package com.zenvonor.x3.xdt.internal.common.core;

import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionManager;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3EvalResult;
import com.zenvonor.x3.xdt.common.core.metadata.X3DocumentationManager;
import com.zenvonor.x3.xdt.common.core.metadata.X3FileManager;
import com.zenvonor.x3.xdt.common.core.metadata.X3MetaManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;

@SuppressWarnings("restriction")
public class X3ProjectContext {

	/**
	 * Session-property key under which the context is stored on its project.
	 */
	private static final QualifiedName qn = new QualifiedName("com.zenvonor.x3", "projectContext");

	public static final String XDTCORE_NATURE_ID = "com.zenvonor.x3.xdt.ui.x3nature";

	public static final X3ProjectContext NULL = new X3ProjectContext();

	// Null object
	private X3ProjectContext() {
		project = null;
		session = X3SessionHandler.NULL;
	}

	private X3ProjectContext(IProject project) {
		this.project = project;
		// The handler is created here once per context, and because get caches the context, once
		// per project.
		session = X3SessionManager.getDefault().createSessionHandler(project);
	}

	public static X3ProjectContext get(IResource res) {
		if (res == null) {
			return NULL;
		}
		// Any resource in a project resolves to that project's single context.
		IProject project = res.getProject();
		try {
			if (!X3CommonCore.hasX3Nature(project)) {
				return NULL;
			}
			Object property = project.getSessionProperty(qn);
			// The first call stores a new context on the project, and later calls reuse it.
			if (property == null) {
				property = new X3ProjectContext(project);
				project.setSessionProperty(qn, property);
			}
			if (property instanceof X3ProjectContext) {
				return (X3ProjectContext) property;
			}
		} catch (Exception e) {
			X3CommonCore.logException("Failed to get project context", e);
		}
		return NULL;
	}

	private final IProject project;

	public IProject getProject() {
		return project;
	}

	private final X3SessionHandler session;

	private volatile X3MetaManager metadataManager;

	private volatile X3FileManager fileManager;
	
	private volatile X3DocumentationManager docManager;

	public X3MetaManager getMetadataManager() {
		// Double-checked lazy creation: volatile makes a manager built inside the lock visible to
		// threads that skip the lock. The two getters below use the same pattern.
		if (metadataManager == null) {
			synchronized (this) {
				if (metadataManager == null) {
					metadataManager = new X3MetaManager(this);
				}
			}
		}
		return metadataManager;
	}

	public X3FileManager getFileManager() {
		if (fileManager == null) {
			synchronized (this) {
				if (fileManager == null) {
					fileManager = new X3FileManager(this);
				}
			}
		}
		return fileManager;
	}
	
	public X3DocumentationManager getDocumentationManager() {
		if (docManager == null) {
			synchronized (this) {
				if (docManager == null) {
					docManager = new X3DocumentationManager(this);
				}
			}
		}
		return docManager;
	}

	public X3SessionHandler getSessionHandler() {
		return getSessionHandler(true);
	}

	public X3SessionHandler getSessionHandler(boolean open) {
		return getSessionHandler(open, new NullProgressMonitor());
	}

	public X3SessionHandler getSessionHandler(boolean open, final IProgressMonitor monitor) {
		// The NULL context has no project, so its null handler is returned without being opened.
		if (project != null) {
			session.open(project, open, monitor);
		}
		return session;
	}

	public IX3Session getX3Session() {
		return getSessionHandler(true).getX3Session();
	}

	public IX3Session getX3Session(boolean open) {
		return getSessionHandler(open).getX3Session();
	}

	private String solutionName;

	public String getSolutionName() {
		if (solutionName == null) {
			// Reads through the handler field directly, so the session is not opened here.
			solutionName = session.getX3Session().getSolutionName();
		}
		return solutionName;
	}

	private String x3user;

	public String getX3User() {
		if (x3user == null) {
			IX3Session session = getX3Session();
			// The value is only cached once connected, so a disconnected read returns null and the
			// next call tries again.
			if (session.isConnected()) {
				x3user = session.getEnvInfo().getUser().code;
			}
		}
		return x3user;
	}

	private String x3login;

	public String getX3Login() {
		if (x3login == null) {
			IX3Session session = getX3Session();
			if (session.isConnected()) {
				x3login = session.getEnvInfo().getUser().login;
			}
		}
		return x3login;
	}

	@SuppressWarnings("unused")
	private String getValue(String[] exprs) {
		IX3Session session = getX3Session();
		if (session.isConnected()) {
			for (String e : exprs) {
				X3EvalResult res = session.eval(e);
				if (res.success()) {
					return res.getMessage();
				}
			}
			return null;
		}
		return null;
	}

	public void resetCache() {
		// Only managers that already exist are reset, so a reset never creates one.
		if (metadataManager != null) {
			getMetadataManager().resetCache();
		}
		if (fileManager != null) {
			getFileManager().resetCache();
		}
		if (docManager != null) {
			getDocumentationManager().resetCache();
		}
	}

	public void close() {
		// Passing false avoids opening a session only to disconnect it.
		getSessionHandler(false).disconnect();
	}

}
