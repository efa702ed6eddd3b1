package com.zenvonor.x3.xdt.dltk.internal.ui.search;

import com.zenvonor.x3.xdt.common.core.X3Nature;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodInfo;
import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.connector.Endpoint;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionManager;
import com.zenvonor.x3.xdt.connector.XdtConnectorManager;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3JavadocAnalyser;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.dltk.core.CompletionProposal;
import org.eclipse.dltk.core.CompletionRequestor;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.internal.ui.search.DLTKSearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;

/**
 * Runs inside the OSGi framework of X3UIScenarioTest, where the X3 UI plug-in (X3UI) was started as
 * its bundle's activator: an X3 project connected to the web server, its files, a search.
 */
public class UIScenario {

	/** The X3 project of that name, connected to the web server at url. */
	public static IProject connect(String name, String url) throws Exception {
		// Set on every call, even when the project already exists, so the session manager always
		// has the connector manager before any session is asked for.
		X3SessionManager.getDefault().setConnectorManager(XdtConnectorManager.getDefault());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Only a new project is set up. An existing project of that name is returned as it is,
		// even if its endpoint differs from url.
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			// This replaces every nature the description had with the X3 nature alone.
			description.setNatureIds(new String[] { X3Nature.NATURE_ID });
			project.setDescription(description, null);
			X3ProjectConfigHelper.setEndpoint(project, Endpoint.create(url));
			X3ProjectConfigHelper.setX3Credential(project, new Credentials("dev", "secret"));
			// Runs last, after the nature, endpoint and credentials above are set.
			X3CommonCore.getContext(project).getSessionHandler(true);
		}
		return project;
	}

	public static void create(IProject project, String name, String content) throws Exception {
		// The content is written as UTF-8. Creating a file that already exists throws.
		project.getFile(name).create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
	}

	public static void rename(IProject project, String from, String to) throws Exception {
		// A relative path is taken from the file's parent, so for a file at the project root, "to"
		// is a new name in the project.
		project.getFile(from).move(new Path(to), true, null);
	}

	/** The names that the completion at the end of the file proposes. */
	public static List<String> complete(IProject project, String name) throws Exception {
		List<String> names = new ArrayList<String>();
		ISourceModule module = (ISourceModule) DLTKCore.create(project.getFile(name));
		// The offset is the length of the source, so completion runs after the last character of
		// the file.
		module.codeComplete(module.getSourceContents().length(), new CompletionRequestor() {
			public void accept(CompletionProposal proposal) {
				// Names are kept in the order they are received, duplicates included.
				names.add(proposal.getName());
			}
		});
		return names;
	}

	/** The documentation that the header comment of the file's first routine gives: "text|first parameter's name" */
	public static String doc(IProject project, String name) throws Exception {
		ISourceModule module = (ISourceModule) DLTKCore.create(project.getFile(name));
		// The file's first child must be a method. An empty module fails on the index, and any
		// other first element fails on the cast.
		XdtMethodInfo info = X3JavadocAnalyser.getMergedMethodInfo((IMethod) module.getChildren()[0], true, false);
		return info.getText().trim() + "|" + info.getParam(0).getName();
	}

	/** What the X3 search page finds for the pattern: per match "file:line text". */
	public static List<String> search(String pattern) throws Exception {
		// Uses the X3 search page's toolkit, so the query covers what that page would search.
		DLTKSearchQuery query = new DLTKSearchQuery(new X3SearchPage().getLanguageToolkit(), pattern);
		query.run(new NullProgressMonitor());
		AbstractTextSearchResult result = (AbstractTextSearchResult) query.getSearchResult();
		List<String> found = new ArrayList<String>();
		for (Object element : result.getElements()) {
			IFile file = (IFile) element;
			// The whole file is read as UTF-8. Match offsets index into this string.
			String text = new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
			for (Match match : result.getMatches(element)) {
				// Each entry is "file:matched text@text before it on its line, trimmed", e.g.
				// "A.src:CHECK@Call". On the first line, lastIndexOf gives -1, so the line starts
				// at 0.
				found.add(file.getName() + ":" + text.substring(match.getOffset(), match.getOffset() + match.getLength()) + "@"
						+ text.substring(text.lastIndexOf('\n', match.getOffset()) + 1, match.getOffset()).trim());
			}
		}
		return found;
	}
}
