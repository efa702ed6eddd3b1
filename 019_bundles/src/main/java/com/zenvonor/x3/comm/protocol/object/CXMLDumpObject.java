package com.zenvonor.x3.comm.protocol.object;

/**
 * The X3 structures dump their XML through the common dumper (com.ixvodex.util.CXMLDumpObject);
 * this is its name in the structure package.
 */
public abstract class CXMLDumpObject extends com.ixvodex.util.CXMLDumpObject {
}
