package com.zenvonor.x3.xdt.dltk.internal.ui.utils;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.http.server.X3HttpServerActivator;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.help.IContext;
import org.eclipse.help.IContext2;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Delegates to another context, but contains some extra related topics found by searching for selected
 * text in the help system.
 */
public class X3HelpSelectionContext implements IContext2 {

	private final IHelpResource[] _helpResources;
	private String _title;
	private String _text;

	/**
	 * Constructs a help context and searches for explicitly provided text of a selection.
	 * 
	 *
	 * @param context
	 * @param selection
	 */
	public X3HelpSelectionContext(IContext context, ITextSelection selection) {
		this(context, null, selection);
	}

	/**
	 * Constructs a help context and searches for explicitly provided text of a selection.
	 * 
	 *
	 * @param context
	 * @param project
	 * @param selection
	 */
	public X3HelpSelectionContext(IContext context, IProject project, ITextSelection selection) {
		super();
		// The selection is required here even though getHelpResource itself accepts null.
		Assert.isNotNull(selection);
		if (context instanceof IContext2) {
			_title = ((IContext2) context).getTitle();
		}
		List<IHelpResource> helpResources = new ArrayList<IHelpResource>();

		// Appends the resource linked to the keyword selected
		IHelpResource helpResource = getHelpResource(project, selection);
		// The selection-based topic goes first so it precedes the delegate's related topics.
		if (helpResource != null) {
			helpResources.add(helpResource);
		}

		if (context != null) {
			IHelpResource[] resources = context.getRelatedTopics();
			if (resources != null) {
				for (int j = 0; j < resources.length; j++) {
					helpResources.add(resources[j]);
				}
			}
		}
		_helpResources = helpResources.toArray(new IHelpResource[helpResources.size()]);
		if (context != null) {
			_text = context.getText();
		}

		// Text is never null after construction, so callers of getText and getStyledText need no
		// null check.
		if (_text == null) {
			_text = ""; //$NON-NLS-1$
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getCategory(IHelpResource topic) {
		
		// Only topics built by this class get the custom category; null keeps the one from the
		// help XML.
		if (topic instanceof X3UIHelpResource) {

			return "X3 Language entry"; //$NON-NLS-1$
		}
		// defaulting to null will revert to default category provided in XML.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getStyledText() {

		return _text;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitle() {

		return _title;
	}

	/**
	 * {@inheritDoc}
	 */
	public IHelpResource[] getRelatedTopics() {

		return _helpResources;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getText() {

		return _text;
	}

	/**
	 * @param project
	 * @param selection
	 * @return an help resource for the specified text. may return null.
	 */
	public static IHelpResource getHelpResource(IProject project, ITextSelection selection) {

		if (selection == null) {
			return null;
		}
		IHelpResource[] hrs = getHelpResources(project, selection.getText());
		// With one candidate (only possible on the null-project path, which yields none) it is
		// used; with two or more the second is picked, so the locale-specific local-server page at
		// index 0 is skipped in favour of the Syracuse page, or the bundled page when the project
		// is not Syracuse.
		return hrs == null || hrs.length == 0 ? null : hrs.length == 1 ? hrs[0] : hrs[1];
	}

	/**
	 * @param project
	 * @param selection
	 * @return an help resources for the specified text. may return null.
	 */
	public static IHelpResource[] getHelpResources(IProject project, ITextSelection selection) {

		if (selection == null) {
			return null;
		}
		return getHelpResources(project, selection.getText());
	}

	/**
	 * @param project
	 * @param word
	 * @return the help resources for the specified text, possibly empty.
	 */
	public static IHelpResource[] getHelpResources(IProject project, String word) {

		// A null project or word yields an empty array rather than null; getHelpResource depends
		// on this to return null.
		if (project == null || word == null) {
			return new IHelpResource[0];
		}

		String keyword = null;
		String syracuseKeyword = null;

		if (word.startsWith("x3-doc:")) { //$NON-NLS-1$

			// Strips "x3-doc:" so "x3-doc:4gl_while" gives "4gl_while"; the same text is then used
			// unchanged as the Syracuse file name, skipping the "4gl_" prefix added below.
			syracuseKeyword = keyword = word.substring("x3-doc".length() + 1); //$NON-NLS-1$
		} else {

			// Get the keyword from the selected word
			keyword = EditorHelper.getKeyWordTextInfo(word);
		}

		if (keyword == null) {
			return new IHelpResource[0];
		}

		// Correcting the keyword in case it is a mutli word
		keyword = getKeyword(keyword);

		if (syracuseKeyword == null) {

			// Built after getKeyword, so "wend" yields "4gl_while".
			syracuseKeyword = "4gl_" + keyword.toLowerCase(); //$NON-NLS-1$
		}

		ArrayList<IHelpResource> hrList = new ArrayList<IHelpResource>();
		IPath p = null;
		String helpBaseUrl;

		boolean syracuse = X3ProjectConfigHelper.isSyracuseProject(project);

		String language = X3ProjectConfigHelper.getLanguage(project).getCode();

		IX3Session session = X3ProjectContext.get(project).getX3Session();
		String           locale  = session.getLocale();

		// With no session locale, "FRA" projects fall back to "fr-FR" and all others to "en-US";
		// the locale then chooses the paths below.
		if (locale == null) {
			
			if ("FRA".equals(language)){
				   
				locale = "fr-FR";
			}
			else {
				
				locale = "en-US";
			}
		}

		// First the locale-specific doc served by the local HTTP server
		p = new Path(X3HelpSelectionContext.getLocalBaseHelpUrl()).append(locale).append(keyword) //$NON-NLS-1$
				.addFileExtension("htm");
		hrList.add(new X3UIHelpResource(keyword, p.toString()));

		if (syracuse) {

			// Then, generate the locale-specific Syracuse doc
			helpBaseUrl = X3HelpSelectionContext.getBaseHelpUrl(project);
			// The Syracuse tree uses lower-case locale folders, e.g.
			// "fr-fr/v7dev-raw/4gl_while.html".
			String lowerLocale = locale.toLowerCase();
			p = new Path(helpBaseUrl).append(lowerLocale).append("v7dev-raw") // $NON-NLS-1$
					.append(syracuseKeyword).addFileExtension("html"); //$NON-NLS-1$
			hrList.add(new X3UIHelpResource(keyword, p.toString()));

			// Adds the English page as a second Syracuse candidate; skipped when the locale
			// already is English to avoid a duplicate entry.
			if (!"en-us".equals(lowerLocale)) {

				// If the locale doesn't represent the default language (english), generates an
				// url pointing to the default doc.
				p = new Path(helpBaseUrl).append("en-us").append("v7dev-raw") // $NON-NLS-1$
						.append(syracuseKeyword).addFileExtension("html"); //$NON-NLS-1$
				hrList.add(new X3UIHelpResource(keyword, p.toString()));
			}
		}

		// Finally the X3 original doc
		URL url = PlatformUI.getWorkbench().getHelpSystem().resolve("com.zenvonor.x3.xdt.dltk.doc/language", false); //$NON-NLS-1$
		helpBaseUrl = url.toString();

		// Only French gets its own bundled folder, with the keyword upper-cased
		// ("fr-FR/WHILE.htm"); every other locale falls back to "en-US/While.htm".
		if ("fr-FR".equalsIgnoreCase(locale)) {
			p = new Path(helpBaseUrl).append(locale).append(keyword.toUpperCase()).addFileExtension("htm"); //$NON-NLS-1$
			hrList.add(new X3UIHelpResource(keyword, p.toString()));
		} else {
			p = new Path(helpBaseUrl).append("en-US").append(keyword).addFileExtension("htm"); //$NON-NLS-1$
			hrList.add(new X3UIHelpResource(keyword, p.toString()));
		}

		return hrList.toArray(new IHelpResource[hrList.size()]);
	}

	/**
	 * Goes through X3 HTTP server to access local help files
	 * 
	 * @return the base URL of the local help
	 */
	private static String getLocalBaseHelpUrl() {

		int port = X3HttpServerActivator.getDefault().getHttpPort();
		final String localServer = XdtEnvironment.getLocalHostName();
		return "http://" + localServer + ":" + port + "/help";
	}

	/**
	 * A configured help URL wins; null or empty falls back to the local HTTP server.
	 */
	private static String getBaseHelpUrl(IResource resource) {

		String url = X3ProjectConfigHelper.getBaseHelpUrl(resource);
		if (url != null && !url.isEmpty()) {
			return url;
		}
		return getLocalBaseHelpUrl();
	}

	/**
	 * Corrects some keywords if the given keyword is a subpart of a multi word
	 * keyword. The given keyword is then replaced by the multi word keyword for a
	 * right match
	 * 
	 * @param keyword : the keyword to correct
	 * @return : the keyword to be used in the URL to redirect to the correct doc
	 */
	private static String getKeyword(String keyword) {

		// Closing or middle words of a block map to the keyword that opens it, so "Wend" opens the
		// While page; anything unmatched is returned unchanged.
		if (keyword.equalsIgnoreCase("wend")) {

			keyword = "While"; //$NON-NLS-1$
		} else if (keyword.equalsIgnoreCase("until")) {

			keyword = "Repeat"; //$NON-NLS-1$
		} else if (keyword.equalsIgnoreCase("next")) {

			keyword = "For"; //$NON-NLS-1$
		} else {

			Pattern regex = Pattern.compile("endif|else|elsif|then", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
			// matches() needs the whole keyword to match, so "elsewhere" is not turned into "If".
			if (regex.matcher(keyword).matches()) {
				keyword = "If"; //$NON-NLS-1$
			} else {

				regex = Pattern.compile("endcase|when", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
				if (regex.matcher(keyword).matches()) {
					keyword = "Case"; //$NON-NLS-1$
				}
			}
		}
		return keyword;
	}

	/**
	 * Plain holder whose label is the resolved keyword and whose href is the built URL.
	 */
	private static class X3UIHelpResource implements IHelpResource {

		private final String _label;
		private final String _url;

		public X3UIHelpResource(String label, String url) {
			_label = label;
			_url = url;
		}

		@Override
		public String getHref() {
			return _url;
		}

		public String getLabel() {
			return _label;
		}
	}
}
