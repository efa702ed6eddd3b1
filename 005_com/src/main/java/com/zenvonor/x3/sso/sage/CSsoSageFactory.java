package com.zenvonor.x3.sso.sage;

import com.zenvonor.x3.sso.sage.client.CSsoSageClient;
import com.zenvonor.x3.sso.sage.interfaces.ISsoSageClient;

public class CSsoSageFactory {
	/**
	 * One client is shared by the callers that ask for the same validate flag; its key paths and
	 * key file are fixed by the call that builds it. A call that asks for the other flag builds a
	 * new client, so a client handed out keeps the flag it was built with.
	 */
	private static CSsoSageClient sSageServiceClient = null;

	public static synchronized ISsoSageClient getSsoSageClient(String wInstallTool,
                                                  String wPublicKey, String aType, boolean validate) {

		if (sSageServiceClient == null || sSageServiceClient.isValidate() != validate) {
			// This overload always uses the "KEYSTORE" folder for the private test key.
			sSageServiceClient = new CSsoSageClient(wInstallTool, "KEYSTORE",
					wPublicKey, aType, validate);
			sSageServiceClient.setValidate(validate);
		}

		return sSageServiceClient;
	}

	public static synchronized ISsoSageClient getSsoSageClient(String wInstallTool,
                                                  String keyStorefld, String wPublicKey, String aType,
                                                  boolean validate) {
		if (sSageServiceClient == null || sSageServiceClient.isValidate() != validate) {
			sSageServiceClient = new CSsoSageClient(wInstallTool, keyStorefld,
					wPublicKey, aType, validate);
			sSageServiceClient.setValidate(validate);
		}
		return sSageServiceClient;
	}

}
