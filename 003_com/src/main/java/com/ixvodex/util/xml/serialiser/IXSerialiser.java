/*
 * Declares no methods; CXSerialiser types its delegate field with it.
 */
package com.ixvodex.util.xml.serialiser;

public interface IXSerialiser {
}
