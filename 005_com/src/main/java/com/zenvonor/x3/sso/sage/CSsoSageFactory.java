package com.zenvonor.x3.sso.sage;

import com.zenvonor.x3.sso.sage.client.CSsoSageClient;
import com.zenvonor.x3.sso.sage.interfaces.ISsoSageClient;

public class CSsoSageFactory {
	/**
	 * One client is shared by every caller; its key paths and key file are fixed by the first
	 * call, and later calls only change the validate flag.
	 */
	private static CSsoSageClient sSageServiceClient = null;

	public static ISsoSageClient getSsoSageClient(String wInstallTool,
                                                  String wPublicKey, String aType, boolean validate) {

		// The null check and assignment are not synchronized, so two first calls on different
		// threads can each build a client.
		if (sSageServiceClient == null) {
			// This overload always uses the "KEYSTORE" folder for the private test key.
			sSageServiceClient = new CSsoSageClient(wInstallTool, "KEYSTORE",
					wPublicKey, aType, validate);
		}

		sSageServiceClient.setValidate(validate);
		return sSageServiceClient;
	}

	public static ISsoSageClient getSsoSageClient(String wInstallTool,
                                                  String keyStorefld, String wPublicKey, String aType,
                                                  boolean validate) {
		if (sSageServiceClient == null) {
			sSageServiceClient = new CSsoSageClient(wInstallTool, keyStorefld,
					wPublicKey, aType, validate);
		}
		sSageServiceClient.setValidate(validate);
		return sSageServiceClient;
	}

}
