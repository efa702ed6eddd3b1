/*
 * Loads classes whose names begin with "net.stub" from .class files under a directory given at
 * construction, and sends every other name to the base class lookup. findClass turns the dotted
 * name into a relative file path, reads that file's bytes and defines the class from them. A
 * missing or unreadable file is reported as ClassNotFoundException with the I/O error kept as its
 * cause. When debug tracing is on, the file's absolute path and whether it exists are traced
 * before the read.
 */
package com.zenvonor.x3.runtime.bundle.broadcaster;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.shared.bundles.CClassLoaderBase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CClassLoader extends CClassLoaderBase {

	/**
	 * Plain prefix test in findClass: any name starting with these characters is read from the
	 * directory.
	 */
	private static final String	NET_STUB       = "net.stub";		// net.stub.*
	private static final String LIB_CLASSFILE  = "ClassFile";
	private static final String LIB_FILEEXISTS = "FileExists";

	private static final String	SUFFIX_CLASS   = ".class";
	private static final String LIB_METHOD_LCD = "loadClassData";

	private    			 CXFileDir pExtendsClassDir;

	CClassLoader(final ITracer aTracer, final ClassLoader parent, final CXFileDir aExtendsClassDir) {
		super(aTracer, parent); // Classe parent/inclue de base : ClassLoader(parent)
		pExtendsClassDir = aExtendsClassDir;
	}

	private CXFile buildClassFile(final String name) {
		return new CXFile(getExtendsClassDir(), buildClassFileName(name));		
	}

	/**
	 * Maps a binary name to a path relative to the directory, e.g. "net.stub.Foo" becomes
	 * "net/stub/Foo.class".
	 */
	private String buildClassFileName(final String name){
		return name.replace('.', '/')+SUFFIX_CLASS;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		traceFindClass(name);
		if (!name.startsWith(NET_STUB)) {
			return super.findClass(name);
		} else {
			// Stub classes are read from the extends directory
			byte[] b = loadClassData(name);
			// Defines the class from the whole array, offset 0 through its length.
			return defineClass(name, b, 0, b.length);
		}
	}

	
	CXFileDir getExtendsClassDir(){
		return pExtendsClassDir;
	}

	private byte[] loadClassData(String name) throws ClassNotFoundException {

		CXFile wClassFile = buildClassFile(name);
		traceLoadClassData(wClassFile);
		try {
			InputStream in = new FileInputStream(wClassFile);
			byte[] data = new byte[in.available()];
			in.read(data);
			in.close();
			return data;
		} catch (FileNotFoundException x) {
			throw new ClassNotFoundException(name, x);
		} catch (IOException x) {
			throw new ClassNotFoundException(name, x);
		}
	}

	private void traceLoadClassData(CXFile aFile) {
		// The trace is built only at debug level; the buffer is taken from the tracer and handed
		// back once traced.
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LCD);
			wTB.appendDescr(LIB_CLASSFILE, new String[]{aFile.getAbsolutePath()});
			wTB.appendDescr(LIB_FILEEXISTS, aFile.exists());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
}
