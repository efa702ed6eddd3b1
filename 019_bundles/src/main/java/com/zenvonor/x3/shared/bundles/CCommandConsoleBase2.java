/*
 * Adds the class loader service and the extends service, both taken from an ICommandContext, to
 * the command console base.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommandContext;
import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;
import com.zenvonor.x3.shared.bundles.services.IServiceExtends;

public abstract class CCommandConsoleBase2 extends CCommandConsoleBase {
	private IServiceClassLoader pServiceClassLoader;
	/**
	 * This runs after the base constructor and before this constructor's body. The base
	 * constructor already calls the getX3Context override below.
	 */
	private IServiceExtends pServiceExtends = getX3Context().getServiceExtends();

	public CCommandConsoleBase2(CResources aResources) {
		super(aResources);
		this.pServiceClassLoader = getX3Context().getServiceClassLoader();
	}

	protected IServiceClassLoader getServiceClassLoader() {
		return this.pServiceClassLoader;
	}

	protected IServiceExtends getServiceExtends() {
		return this.pServiceExtends;
	}

	/**
	 * The override narrows the return type to ICommandContext, so the extra services can be read
	 * from it.
	 */
	@Override
	@X3Context
	public ICommandContext getX3Context() {
		return null;
	}

}
