package com.zenvonor.x3.xdt.dltk.internal.core.sources;

import org.eclipse.core.resources.IContainer;
import org.eclipse.dltk.internal.core.ModelElement;
import org.eclipse.dltk.internal.core.ProjectFragment;

/**
 * The fragment of an X3 project that holds its scripts (the sources folder).
 */
public class X3SourcesFragment extends ProjectFragment {
	/**
	 * Only the type differs from ProjectFragment.
	 */
	public X3SourcesFragment(ModelElement project, IContainer container) {
		super(project, container);
	}
}
