package com.zenvonor.x3.xdt.dltk.internal.core.packages;

import org.eclipse.core.resources.IContainer;
import org.eclipse.dltk.internal.core.ModelElement;
import org.eclipse.dltk.internal.core.ProjectFragment;

/**
 * A fragment of an X3 project that holds a package of X3 definitions (for example the
 * "X3Exceptions" package).
 */
public class X3PackageFragment extends ProjectFragment {
	private final String packageName;

	/**
	 * The package name is kept as given; the project and container go to the base fragment.
	 */
	public X3PackageFragment(ModelElement project, IContainer container, String packageName) {
		super(project, container);
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
