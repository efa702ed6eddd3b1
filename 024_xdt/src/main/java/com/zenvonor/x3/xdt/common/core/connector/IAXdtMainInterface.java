/*
 * Declares one remote call, mapped through X3RemoteMethod to the remote name PUT_ENCODED_FILE.
 */
package com.zenvonor.x3.xdt.common.core.connector;

public interface IAXdtMainInterface {


    @X3RemoteMethod(name = "PUT_ENCODED_FILE")
    public String putEncodedFile(String endpoint, String remoteFile, String localFile, String delimiter,
	    String compressMode, int nbBytes);

}
