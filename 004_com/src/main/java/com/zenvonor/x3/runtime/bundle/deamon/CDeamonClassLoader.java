/*
 * Loads classes whose names start with net.stub from files under a given directory and hands every
 * other name to the base loader's findClass. findClass maps the name to a relative .class path,
 * loadClassData reads that file into a byte array, and defineClass turns the bytes into a class.
 * Any read or define failure is traced and rethrown as ClassNotFoundException. The trace helpers
 * write level 9 entries only when debug tracing is on.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.IDescriber;
import com.zenvonor.x3.shared.bundles.CClassLoaderBase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CDeamonClassLoader extends CClassLoaderBase implements IDescriber, ITraceDescriber {

	private static final String	LIB_CLASS_SIZE		= "ClassDataSize";
	private static final String	LIB_CLASSFILE		= "ClassFile";
	private static final String	LIB_FILEEXISTS		= "FileExists";
	private static final String	LIB_ME				= "me";
	private static final String	LIB_METHOD_LCD		= "loadClassData";

	private static final String	NET_STUB			= "net.stub";

	private static final String	SUFFIX_CLASS		= ".class";

	/**
	 * Root directory for stub class files, set once by the constructor and read through
	 * getExtendsClassDir.
	 */
	private CXFileDir			pExtendsClassDir;

	CDeamonClassLoader(ITracer aTracer, ClassLoader parent, CXFileDir aExtendsClassDir) {
		super(aTracer, parent);
		pExtendsClassDir = aExtendsClassDir;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_ME, this.getClass().getName(), this.hashCode());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_ME, this.getClass().getName(), this.hashCode());
		return aTB;
	}

	private CXFile buildClassFile(String aClassName) {
		return new CXFile(getExtendsClassDir(), buildClassFileName(aClassName));
	}

	/**
	 * Turns a binary class name into a relative file path, for example net.stub.Foo becomes
	 * net/stub/Foo.class, which buildClassFile resolves under the extends class directory.
	 */
	private String buildClassFileName(String aClassName) {
		return aClassName.replace('.', '/') + SUFFIX_CLASS;
	}

	@Override
	protected Class<?> findClass(String aClassName) throws ClassNotFoundException {
		if (pTracer.isTraceDebugOn()) {
			traceFindClass(aClassName);
		}
		// only the stub classes are loaded from the extends class directory
		if (aClassName.startsWith(NET_STUB)) {
			byte[] wClassData = loadClassData(aClassName);
			Class<?> wClass = null;
			try {
				// defineClass can throw errors such as ClassFormatError for bad bytes or
				// LinkageError for a duplicate definition, so Throwable is caught and rewrapped as
				// ClassNotFoundException with the original as cause.
				wClass = defineClass(aClassName, wClassData, 0, wClassData.length);
			} catch (Throwable aThrowable) {
				pTracer.trace(this, aThrowable);
				throw new ClassNotFoundException(aClassName, aThrowable);
			}
			if (pTracer.isTraceDebugOn()) {
				traceFindClass(wClass);
			}
			return wClass;
		} else {
			return super.findClass(aClassName);
		}
	}

	CXFileDir getExtendsClassDir() {
		return pExtendsClassDir;
	}

	@Override
	public int getLengthOfDescr() {
		return 256;
	}

	/**
	 * Sizes the buffer from the stream's available count and fills it with one read; a missing
	 * file or an I/O error is traced and surfaces as ClassNotFoundException naming the class.
	 */
	private byte[] loadClassData(String aClassName) throws ClassNotFoundException {
		CXFile wClassFile = buildClassFile(aClassName);
		if (pTracer.isTraceDebugOn()) {
			traceLoadClassData(wClassFile);
		}
		try {
			InputStream in = new FileInputStream(wClassFile);
			byte[] wClassData = new byte[in.available()];
			in.read(wClassData);
			in.close();
			if (pTracer.isTraceDebugOn()) {
				traceLoadClassData(wClassData);
			}
			return wClassData;
		} catch (FileNotFoundException e) {
			pTracer.trace(this, e);
			throw new ClassNotFoundException(aClassName, e);
		} catch (IOException e) {
			pTracer.trace(this, e);
			throw new ClassNotFoundException(aClassName, e);
		}
	}

	@Override
	public String toStringDescr() {
		// The 256 from getLengthOfDescr is only the builder's initial capacity; a longer
		// description still fits.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Borrows a trace buffer from the tracer, writes one level 9 entry and pushes the buffer back;
	 * both overloads are called only after isTraceDebugOn has been checked.
	 */
	private void traceLoadClassData(byte[] aData) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_LCD);
		wTB.appendDescr(LIB_CLASS_SIZE, aData.length);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceLoadClassData(CXFile aFile) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_LCD);
		wTB.appendDescr(LIB_CLASSFILE, aFile.getAbsolutePath());
		wTB.appendDescr(LIB_FILEEXISTS, aFile.exists());
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

}
