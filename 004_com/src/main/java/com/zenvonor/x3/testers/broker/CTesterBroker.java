package com.zenvonor.x3.testers.broker;

import com.ixvodex.util.CException;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.zenvonor.x3.runtime.bundle.deamon.broker.CBroker;
import com.zenvonor.x3.runtime.bundle.deamon.broker.EBrokerTraverseMode;

import java.util.StringTokenizer;

/**
 * Classe implémentant un testeur de CBroker.
 * 
 */
public class CTesterBroker extends CConsoleTester {
	private static final String	CLASS_NAME_1				= "Int";

	private static final String	CLASS_NAME_2				= "Str";

	private static final String	CMDE_AUTO					= "auto";

	private static final String	CMDE_CLEANUP				= "cleanup";

	private static final String	CMDE_CLEAR					= "clear";

	private static final String	CMDE_CONTAINS_ID			= "contains";

	private static final String	CMDE_GET_CREATION_DATE		= "getCreation";

	private static final String	CMDE_GET_EXP_TIME			= "getExpTime";

	private static final String	CMDE_GET_LAST_USE_DATE		= "getLastUse";

	private static final String	CMDE_GET_OBJECT				= "get";

	private static final String	CMDE_GET_TRAVERSE_MODE		= "getTM";

	private static final String	CMDE_GET_XML				= "getXML";

	private static final String	CMDE_IS_EMPTY				= "isEmpty";

	private static final String	CMDE_PUT_OBJECT				= "put";

	private static final String	CMDE_REMOVE_OBJECT			= "remove";

	private static final String	CMDE_SET_EXP_TIME			= "setExpTime";

	private static final String	CMDE_SET_OBJECT				= "set";

	private static final String	CMDE_SET_TRAVERSE_MODE		= "setTM";

	private static final String	CMDE_SIZE					= "size";

	private static final String	CMDE_TRAVERSE_CHILDS		= "traverse";

	/** Informations en rapport avec les différentes corrections. */
	private static final String[]	CORRECTIONS				= { "2007/05/14: Création" };

	/** Version courante de la classe. */
	private static final String	VERSION						= "2007/05/14,12:00:00,000";

	/**
	 * Any throwable escaping the console loop is printed, then the process exits with status 1.
	 */
	public static void main(String[] args) {
		try {
			CConsoleTester.main(new CTesterBroker(args));
		} catch (Throwable e) {
			System.out.println("main(): " + "EXCEPTION\n");
			System.out.println(CException.eInString(e));
			System.exit(1);
		}
	}

	/** Instance du broker testé. */
	private CBroker	pBroker;

	/**
	 * Construction du testeur standard avec les arguments spécifiés sur la ligne de commande.
	 * 
	 * @param aArgs
	 *            argument de la ligne de commande.
	 * @throw CTesterException exception levée si problème.
	 */
	public CTesterBroker(String[] aArgs) throws CTesterException {
		super(aArgs);
	}

	/**
	 * Construction de l'aide spécifique.
	 * 
	 * @param aBuffer
	 *            buffer contenant l'aide.
	 */
	@Override
	protected void buildHelp(StringBuilder aBuffer) {
		super.buildHelp(aBuffer);
		aBuffer.append(CMDE_PUT_OBJECT).append(" [class_name] [initial_value]\n");
		aBuffer.append(" available object class: ").append(CLASS_NAME_1).append(", ").append(CLASS_NAME_2).append("\n");
		aBuffer.append(CMDE_SET_OBJECT).append(" [identifier] [value]\n");
		aBuffer.append(CMDE_GET_OBJECT).append(" [identifier]\n");
		aBuffer.append(CMDE_GET_CREATION_DATE).append(" [identifier]\n");
		aBuffer.append(CMDE_GET_LAST_USE_DATE).append(" [identifier]\n");
		aBuffer.append(CMDE_CONTAINS_ID).append(" [identifier]\n");
		aBuffer.append(CMDE_REMOVE_OBJECT).append(" [identifier]\n");
		aBuffer.append(CMDE_SIZE).append("\n");
		aBuffer.append(CMDE_IS_EMPTY).append("\n");
		aBuffer.append(CMDE_CLEAR).append("\n");
		aBuffer.append(CMDE_SET_EXP_TIME).append(" [value]\n");
		aBuffer.append(CMDE_GET_EXP_TIME).append("\n");
		aBuffer.append(CMDE_CLEANUP).append("\n");
		aBuffer.append(CMDE_GET_XML).append("\n");
		aBuffer.append(CMDE_SET_TRAVERSE_MODE).append(" [value]\n");
		aBuffer.append(" obj: By object, id: By identifier\n");
		aBuffer.append(CMDE_GET_TRAVERSE_MODE).append("\n");
		aBuffer.append(CMDE_TRAVERSE_CHILDS).append("\n");
		aBuffer.append("\n");
	}

	/**
	 * Commande auto lancée de manière automatique.
	 */
	private void doAuto() {
		addLineSep();
		addLine("Création de deux objets");
		// Each step goes through execLine, so the scripted run uses the same command parsing as
		// typed input.
		execLine("put Str toto");
		execLine("size");
		execLine("put Int 25");
		execLine("size");
		addLineSep();
		addLine("Dump");
		execLine("setTM id");
		execLine("traverse");
		execLine("setTM obj");
		execLine("traverse");
		addLineSep();
		addLine("Test existance id \"[X3=1]\"");
		// "[X3=1]" and "[X3=null]" are fixed identifiers probed for presence and creation date; a
		// lookup failure on one is reported by monitorCommand's catch.
		execLine("contains [X3=1]");
		execLine("getCreation [X3=1]");
		addLine("Test existance id \"[X3=null]\"");
		execLine("contains [X3=null]");
		execLine("getCreation [X3=null]");
		addLineSep();
		addLine("Test Cleanup");
		execLine("cleanup");
		execLine("size");
		addLineSep();
		addLineAndPrompt("OK");
	}

	/**
	 * Commande "contains".
	 * 
	 * @param aST
	 *            liste d'arguments de la commande, le premier étant
	 *            l'identifier.
	 * @throws Exception
	 *             exception levée en cas de problème.
	 */
	private void doBrokerContainsId(StringTokenizer aST)
			throws Exception {
		addLineAndPrompt(String.valueOf(pBroker.containsID(aST.nextToken())));
	}

	/**
	 * Commande "cleanup".
	 * 
	 * @throws Exception
	 *             exception levée en cas de problème.
	 */
	private void doCleanupBroker() throws Exception {
		addLineAndPrompt("Number of object deleted: " + pBroker.cleanup());
	}

	/**
	 * Commande "clear".
	 */
	private void doClearBroker() {
		pBroker.clear();
		addLineAndPrompt("Broker cleared");
	}

	/**
	 * Commande "getExpTime".
	 */
	private void doGetBrokerExpirationTime() {
		addLineAndPrompt("Expiration Time: " + pBroker.getExpirationTime());
	}

	/**
	 * Commande "get" qui retourne l'objet associé à l'identifier
	 * spécifié.
	 * 
	 * @param aST
	 *            liste d'arguments de la commande, le premier étant
	 *            l'identifier.
	 * @throws Exception
	 *             exception levée en cas de problème.
	 */
	private void doGetBrokerObj(StringTokenizer aST)
			throws Exception {
		// toString on the returned object throws when there is nothing to return; monitorCommand
		// turns that into "Identifier error".
		addLineAndPrompt(pBroker.getObject(aST.nextToken()).toString());
	}

	/**
	 * Commande "getCreation" qui retourne la date de création de
	 * l'objet associé à l'identifier spécifié.
	 * 
	 * @param aST
	 *            liste d'arguments de la commande, le premier étant
	 *            l'identifier.
	 * @throws Exception
	 *             exception levée en cas de problème.
	 */
	private void doGetBrokerObjCreationDate(StringTokenizer aST)
			throws Exception {
		addLineAndPrompt(pBroker.getCreationDate(aST.nextToken())
				.toString());
	}

	/**
	 * Commande "getLastUse" qui retourne la date de dernière
	 * utilisation de l'objet associé à l'identifier spécifié.
	 * 
	 * @param aST
	 *            liste d'arguments de la commande, le premier étant
	 *            l'identifier.
	 * @throws Exception
	 *             exception levée en cas de problème.
	 */
	private void doGetBrokerObjLastUseDate(StringTokenizer aST)
			throws Exception {
		addLineAndPrompt(pBroker.getLastUseDate(aST.nextToken())
				.toString());
	}

	/**
	 * Commande "size".
	 */
	private void doGetBrokerSize() {
		addLineAndPrompt(String.valueOf(pBroker.size()));
	}

	/**
	 * Commande "getTM".
	 */
	private void doGetBrokerTraverseMode() {
		addLineAndPrompt("Traverse Mode: " + pBroker.getTraverseMode());
	}

	/**
	 * Commande "getXML" retournant la description du broker au format xml.
	 */
	private void doGetBrokerXmlDescr() {
		addLineAndPrompt(pBroker.getXML(new StringBuilder()).toString());
	}

	/**
	 * Commande "isEmpty".
	 */
	private void doIsBrokerEmpty() {
		addLineAndPrompt(String.valueOf(pBroker.isEmpty()));
	}

	/**
	 * Commande "put" qui réserve un emplacement correspondant à la
	 * classe spécifiée.
	 * 
	 * @param aST
	 *            liste d'arguments de la commande, le premier étant
	 *            le nom de classe, le deuxième la valeur initiale.
	 * @throws Exception
	 *             exception levée en cas de problème.
	 */
	private void doPutBrokerObj(StringTokenizer aST)
			throws Exception {
		// Requires exactly two tokens after the command: the class name and one initial value, so
		// values containing spaces are refused.
		if (aST.countTokens() == 2) {
			String wClassName = aST.nextToken();
			ITesterObj wObj = null;
			if (wClassName.equals(CLASS_NAME_1)) {
				// A non-numeric value throws NumberFormatException before anything is stored.
				wObj = new CIntContainer(new Integer(aST
						.nextToken()));
			} else if (wClassName.equals(CLASS_NAME_2)) {
				wObj = new CStringContainer(aST.nextToken());
			} else {
				// An unknown class name leaves wObj null, so nothing is put into the broker.
				addLineAndPrompt("Unknown class name");
			}
			if (wObj != null) {
				// Prints the string putInstance returns, used as the identifier for the later get,
				// set and remove commands.
				addLineAndPrompt(pBroker.putInstance(wObj));
			}
		} else {
			addLineAndPrompt("Specify a class name and an initial value please");
		}
	}

	/**
	 * Commande "remove" qui supprime l'objet associé à l'identifier
	 * spécifié.
	 * 
	 * @param aST
	 *            liste d'arguments de la commande, le premier étant
	 *            l'identifier.
	 * @throws Exception
	 *             exception levée en cas de problème.
	 */
	private void doRemoveBrokerObj(StringTokenizer aST)
			throws Exception {
		addLineAndPrompt(pBroker
				.removeInstanceWithId(aST.nextToken()).toString());
	}

	/**
	 * Commande "setExpTime" qui positionne la nouvelle valeur
	 * d'expiration du broker.
	 * 
	 * @param aST
	 *            liste d'arguments de la commande, le premier étant la
	 *            valeur à positionner.
	 */
	private void doSetBrokerExpirationTime(StringTokenizer aST) {
		// A non-numeric argument throws NumberFormatException, caught in monitorCommand.
		long wNewExpTime = Long.parseLong(aST.nextToken());
		pBroker.setExpirationTime(wNewExpTime);
		addLineAndPrompt("New Expiration Time: " + pBroker.getExpirationTime());
	}

	/**
	 * Commande "set" qui positionne la nouvelle valeur de l'objet
	 * associé à l'identifier spécifié.
	 * 
	 * @param aST
	 *            liste d'arguments de la commande, le premier étant
	 *            l'identifier, le deuxième étant la valeur à positionner.
	 * @throws Exception
	 *             exception levée en cas de problème.
	 */
	private void doSetBrokerObjValue(StringTokenizer aST)
			throws Exception {
		if (aST.countTokens() == 2) {
			// The cast requires the stored object to be an ITesterObj; objects added by "put"
			// always are.
			ITesterObj wObj = (ITesterObj) pBroker.getObject(aST
					.nextToken());
			// Only the second token is applied; any further text after it is not considered
			// because the count must be exactly two.
			wObj.setValue(aST.nextToken());
			addLineAndPrompt(wObj.toString());
		} else {
			addLineAndPrompt("Specify an identifier and a new value please");
		}
	}

	/**
	 * Commande "setTM" qui positionne un nouveau mode de
	 * parcours.
	 * 
	 * @param aST
	 *            liste d'arguments de la commande, le premier étant le
	 *            mode à positionner.
	 */
	private void doSetBrokerTraverseMode(StringTokenizer aST) {
		// Only "obj" and "id" are recognized; any other word changes nothing and prints no reply.
		String wNewTraverseMode = aST.nextToken();
		if (wNewTraverseMode.equals("obj")) {
			pBroker
					.setTraverseMode(EBrokerTraverseMode.OBJECT_TRAVERSE_MODE);
			addLineAndPrompt("setTM: New Traverse Mode: Object");
		} else if (wNewTraverseMode.equals("id")) {
			pBroker.setTraverseMode(EBrokerTraverseMode.ID_TRAVERSE_MODE);
			addLineAndPrompt("setTM: New Traverse Mode: Identifier");
		}
	}

	/**
	 * Commande "traverse" qui parcourt le broker selon le mode de
	 * parcours actuel.
	 */
	private void doTraverseBroker() {
		addLineDescr("TraverseMode", pBroker.getTraverseMode().name());
		// A new traverser per call, sharing this tester's tracer and console output.
		pBroker.traverseChilds(new CBrockerTraverser(getTracer(),
				this));
		addLineAndPrompt("OK");
	}

	public String[] getCorrections() {
		return CORRECTIONS;
	}

	public String getVersion() {
		return VERSION;
	}

	/**
	 * Initialisation des attributs du testeur standard.
	 * 
	 * @throws CException
	 *             exception levée si problème.
	 */
	@Override
	public void initTester() throws CException {
		super.initTester();
		// The broker is created here rather than in the constructor so it can use the tracer set
		// up by super.initTester.
		pBroker = new CBroker(getTracer());
		addLine(pBroker.toString());
	}

	/**
	 * Traitement d'une commande soumise par l'utilisateur.
	 */
	public boolean monitorCommand(String aCommand, String aLine,
			StringTokenizer aST) {
		// Returning false tells the console base class the command was not handled here.
		boolean wKnownCommand = true;

		try {
			if (aCommand.equals(CMDE_AUTO)) {
				doAuto();
			} else if (aCommand.equals(CMDE_SIZE)) {
				doGetBrokerSize();
			} else if (aCommand.equals(CMDE_IS_EMPTY)) {
				doIsBrokerEmpty();
			} else if (aCommand.equals(CMDE_CLEAR)) {
				doClearBroker();
			} else if (aCommand.equals(CMDE_GET_EXP_TIME)) {
				doGetBrokerExpirationTime();
			} else if (aCommand.equals(CMDE_CLEANUP)) {
				doCleanupBroker();
			} else if (aCommand.equals(CMDE_GET_XML)) {
				doGetBrokerXmlDescr();
			} else if (aCommand.equals(CMDE_GET_TRAVERSE_MODE)) {
				doGetBrokerTraverseMode();
			} else if (aCommand.equals(CMDE_TRAVERSE_CHILDS)) {
				doTraverseBroker();
			} else if (aST.hasMoreTokens()) {
				if (aCommand.equals(CMDE_PUT_OBJECT)) {
					doPutBrokerObj(aST);
				} else if (aCommand.equals(CMDE_SET_OBJECT)) {
					doSetBrokerObjValue(aST);
				} else if (aCommand.equals(CMDE_GET_OBJECT)) {
					doGetBrokerObj(aST);
				} else if (aCommand.equals(CMDE_GET_CREATION_DATE)) {
					doGetBrokerObjCreationDate(aST);
				} else if (aCommand.equals(CMDE_GET_LAST_USE_DATE)) {
					doGetBrokerObjLastUseDate(aST);
				} else if (aCommand.equals(CMDE_CONTAINS_ID)) {
					doBrokerContainsId(aST);
				} else if (aCommand.equals(CMDE_REMOVE_OBJECT)) {
					doRemoveBrokerObj(aST);
				} else if (aCommand.equals(CMDE_SET_EXP_TIME)) {
					doSetBrokerExpirationTime(aST);
				} else if (aCommand.equals(CMDE_SET_TRAVERSE_MODE)) {
					doSetBrokerTraverseMode(aST);
				} else {
					wKnownCommand = false;
				}
			} else {
				wKnownCommand = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			addLineAndPrompt("Identifier error");
		}
		return wKnownCommand;
	}
}
