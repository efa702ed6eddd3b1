/*
 * String data type with the fixed id "string", type "A" and format "K:250X".
 */
package com.ixvodex.adminsrv.repository;

class CAdminDataTypeStrX3 extends CAdminDataTypeFormat {
	public CAdminDataTypeStrX3() {
		super("string", "A", "K:250X");
	}
}
