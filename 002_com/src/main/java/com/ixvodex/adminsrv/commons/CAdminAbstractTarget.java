package com.ixvodex.adminsrv.commons;

/**
 * Base for a processing target. The id must not be null; the manager may be. hashCode uses the id.
 */
public abstract class CAdminAbstractTarget extends CAdminObject {
	public static final String TARGET_HTTP_CONF = "conf";
	public static final String TARGET_TOMCAT_CONF = "tomcatconf";
	public static final String TARGET_MODELS = "mdl";
	public static final String TARGET_ALL = "*";

	private String					pId;
	private CAdminAbstractManager	pManager;

	/**
	 * @param aEnv
	 * @param aManager
	 * @param aID
	 * @throws Exception
	 */
	public CAdminAbstractTarget(CAdminContext aEnv, CAdminAbstractManager aManager, String aID) throws Exception {
		super(aEnv);
		// Checked because hashCode dereferences the id.
		CAdminError.assertNotNull(aID);
		pId = aID;
		pManager = aManager;
	}

	public CAdminAbstractManager getManager() {
		return pManager;
	}

	public String getId() {
		return pId;
	}

	/**
	 * Function call on process command
	 *
	 * @param aConfig
	 * @throws Exception
	 */
	public abstract void process(CAdminConfig aConfig) throws Exception;

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	/**
	 * Function call on unprocess command
	 *
	 * @throws Exception
	 */
	public abstract void unProcess(CAdminResetVerb aResetVerb) throws Exception;

}
