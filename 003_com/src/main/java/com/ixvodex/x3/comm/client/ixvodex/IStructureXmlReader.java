package com.ixvodex.x3.comm.client.ixvodex;

import java.util.List;

/**
 * Reads the X3 structures a sub-program sends back as XML (CLOB parameters). The structure
 * classes live in the shared bundles; their XML context implements this to let
 * {@link CIxvodexSpgmResult#getStructure(IStructureXmlReader, boolean, boolean)} build them.
 *
 * @param <T> the structure class
 */
public interface IStructureXmlReader<T> {

	/**
	 * @param aXmlTexts the XML of each structure, in the order of the parameters
	 * @return the structures, in the same order
	 */
	List<T> readStructures(List<String> aXmlTexts, boolean aWithDescription, boolean aForced) throws Exception;
}
