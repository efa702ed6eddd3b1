package org.eclipse.dltk.core;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class DLTKIdContributionSelector {
	/** The id of the contribution chosen in the preferences, or null. */
	protected abstract String getSavedContributionId(PreferencesLookupDelegate delegate);

	/** The contribution whose id is the saved one, else the first. */
	public Object select(Object[] contributions, org.eclipse.core.resources.IProject project) {
		String id = getSavedContributionId(new PreferencesLookupDelegate(project));
		for (Object contribution : contributions) {
			if (id != null && contribution != null && id.equals(idOf(contribution))) {
				return contribution;
			}
		}
		return contributions.length == 0 ? null : contributions[0];
	}

	/** The id of a declared contribution (its id attribute). */
	protected String idOf(Object contribution) {
		if (contribution instanceof org.eclipse.core.runtime.IConfigurationElement) {
			return ((org.eclipse.core.runtime.IConfigurationElement) contribution).getAttribute("id");
		}
		return String.valueOf(contribution);
	}
}
