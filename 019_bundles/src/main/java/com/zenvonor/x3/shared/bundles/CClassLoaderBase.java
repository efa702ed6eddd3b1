/*
 * A ClassLoader that wraps class lookup, resource lookup and package listing with debug tracing
 * and leaves the real work to the ClassLoader superclass. Each trace method first checks
 * isTraceDebugOn, then borrows a CTraceBuffer with popTraceBuffer. It fills the buffer, emits it
 * at level 9 and hands it back with pushTraceBuffer. At construction it traces the whole chain of
 * parent loaders.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class CClassLoaderBase extends ClassLoader {
	public static final String LIB_CL_CHAIN = "ClassLoader chain:"; //$NON-NLS-1$
	public static final String LIB_CURRENT = "current()=[%s]"; //$NON-NLS-1$
	static final String LIB_DEFINED_CLASSNAME = "DefinedClassName"; //$NON-NLS-1$
	static final String LIB_METHOD_FC = "findClass"; //$NON-NLS-1$
	static final String LIB_METHOD_FR = "findResource"; //$NON-NLS-1$

	static final String LIB_METHOD_GP = "getPackages";//$NON-NLS-1$

	static final String LIB_METHOD_TLOP = "traceListOfpackages";//$NON-NLS-1$
	static final String LIB_NAME = "Name"; //$NON-NLS-1$
	static final String LIB_NBPACKAGES = "nbVisiblePackages";//$NON-NLS-1$
	static final String LIB_NO_DEFINED_CLASS = "NO DEFINED CLASS";//$NON-NLS-1$
	public static final String LIB_PARENT = "parent(%d)=[%s]"; //$NON-NLS-1$

	/**
	 * Must be non-null, because the constructors and every trace method dereference it.
	 */
	protected ITracer pTracer;

	public CClassLoaderBase(ITracer aTracer) {
		super();
		this.pTracer = aTracer;
		// Runs after super() and after pTracer is set, so the parent chain and the tracer are both
		// available.
		this.traceInstanciate();

	}

	public CClassLoaderBase(ITracer aTracer, ClassLoader parent) {
		super(parent);
		this.pTracer = aTracer;
		this.traceInstanciate();
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		this.traceFindClass(name);
		// The base ClassLoader.findClass throws ClassNotFoundException, so unless a subclass
		// overrides this, the name is traced and then the exception is thrown.
		return super.findClass(name);
	}

	@Override
	protected URL findResource(String name) {
		this.traceFindResource(name);
		return super.findResource(name);

	}

	@Override
	public Package[] getPackages() {
		final Package[] wPackages = super.getPackages();
		// Traces only the number of packages returned, not their names.
		this.traceGetPackages(wPackages.length);
		return wPackages;

	}

	private void traceFind(String aMethode, String aName) {
		if (this.pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethode);
			wTB.appendDescr(LIB_NAME, aName);
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
	}

	protected void traceFindClass(Class<?> aClass) {
		if (this.pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_FC);
			// A null class is traced with the NO DEFINED CLASS label instead of a name.
			wTB.appendDescr(LIB_DEFINED_CLASSNAME, aClass != null ? aClass.getName() : LIB_NO_DEFINED_CLASS);
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
	}

	protected void traceFindClass(String aName) {
		this.traceFind(LIB_METHOD_FC, aName);
	}

	private void traceFindResource(String aName) {
		this.traceFind(LIB_METHOD_FR, aName);

	}

	private void traceGetPackages(int aNbPackages) {
		if (this.pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GP);
			wTB.appendDescr(LIB_NBPACKAGES, aNbPackages);
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceInstanciate() {
		if (this.pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.append(LIB_CL_CHAIN);
			wTB.append('\n').appendText(LIB_CURRENT, this.toString());
			ClassLoader wParent = this.getParent();
			int wI = 0;
			// Walks up until getParent returns null. For a loader whose parent is A, and whose
			// grandparent is B, this traces parent(0)=[A] and then parent(1)=[B].
			while (wParent != null) {
				wTB.append('\n').appendText(LIB_PARENT, wI, wParent.toString());
				wParent = wParent.getParent();
				wI++;
			}
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
	}

	void traceListSagePackages(Package[] aPackagesArray) {
		if (this.pTracer.isTraceDebugOn()) {
			final int wMax = aPackagesArray.length;
			final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_TLOP);
			wTB.appendText("List of Sage's packages in [%d] visible packages :", wMax); //$NON-NLS-1$
			// The lines come from CPackageUtilities.prepareListOfPackages, and each one is written
			// on its own line after the header that gives the total count.
			final List<String> wPackagesList = CPackageUtilities.prepareListOfPackages(true, aPackagesArray);
			for (final Iterator<String> wPackagesInfo = wPackagesList.iterator(); wPackagesInfo.hasNext();) {
				wTB.append('\n').append(wPackagesInfo.next());
			}
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}

	}

}
