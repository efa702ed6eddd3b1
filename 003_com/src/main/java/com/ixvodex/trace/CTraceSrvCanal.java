package com.ixvodex.trace;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.util.Enumeration;
import java.util.Vector;

// **************************************************************************
// class CTraceSrvCanal
/**
 * Tracer Server Canal
 *
 */
public class CTraceSrvCanal {
	private CTraceSrvMain pServerMain; // reference du serveur principal.
	private ITracer pTracer; // outil de trace
	private String pCanalName; // nom du canal
	private int pCanalId; // Numero du canal.
	private long pLastCall = 0; // derniere date
	private Vector<CTraceMerger> pMergers = new Vector<CTraceMerger>(); // references des mergers
	private int pLevel = 9; // Niveau de trace.
	private int pColor = 0; // Color of the canal traces.
	private long pTraceSize = 0; // Taille totale des traces.
	private boolean pMemoTrame = false;

	/* Users Constants */
	private static final String STRING_FORMAT = "Name=[%s] Id=[%s] Filter level=[%s] Record segments=[%s]";
	private String pStringFormat = STRING_FORMAT;

	/**
	 * Constructor de la class.
	 * <p>
	 * 
	 * @param aClientName
	 *            Name of the client who opened the component.
	 * @param aNameSuffix
	 *            Suffix name than allows to make distinction between the
	 *            components generating the same name of canal.
	 * @param aName
	 *            Name of the Canal
	 * @param aCanalId
	 *            Id of the canal
	 * @param aMergerKind
	 *            Type of merger (file, view, ...)
	 */
	public CTraceSrvCanal(CTraceSrvMain aServerMain, String aClientName,
			String aNameSuffix, String aName, int aCanalId, String aMergerKind) {
		super();

		pServerMain = aServerMain;
		pTracer = aServerMain.getTracer();

		pCanalName = aName;
		pCanalId = aCanalId;
		pLastCall = System.currentTimeMillis();
		// The color is taken from a shared pool and given back in close().
		setColor(CTraceUtil.assignColor(this));

		CTraceBuffer wTB = new CTraceBuffer(128);
		wTB.appendConstructorName();
		wTB.appendDescr("ClientName", new String[] { aClientName });
		wTB.appendDescr("Suffix", new String[] { aNameSuffix });
		wTB.appendDescr("CanalName", new String[] { pCanalName });
		wTB.appendDescr("CanalId", pCanalId);
		wTB.appendDescr("MergerKind", new String[] { aMergerKind });
		pTracer.trace(this, 1, wTB);

		// DUPLICATE TRACE
		pServerMain.printLn(pServerMain, 1, wTB.toString());

		// CONFIG
		// ---------
		CTraceConfig wTraceConfig = aServerMain.getTraceConfig();
		// Configuration is looked up by the prefix before the first underscore, so "SQL_1" and
		// "SQL_2" share the "SQL" entry.
		CTraceConfigChanel wConfigChanel = wTraceConfig
				.getTraceConfigChanel(getPrefixName());
		if (wConfigChanel != null) // is a chanel configured ?
		{
			// ---------
			// MERGER VIEW
			if (wConfigChanel.getHidden() == false) { // is view affected ?
				// ADD MERGER
				pMergers.addElement(pServerMain.openMergerView("VIEW",
						wTraceConfig));
			}

			// ---------
			// MERGER FILE
			if (wConfigChanel.hasFileId(aClientName)) { // is file affected ?
			// ADD MERGER
				CTraceMerger wMergerFile = pServerMain.openMergerFile(
						wConfigChanel.getFileId(aClientName), aNameSuffix,
						wTraceConfig);
				pMergers.addElement(wMergerFile);

				// Info Merger
				CTraceBuffer wTB2 = new CTraceBuffer(128);
				wTB2.appendConstructorName();
				wTB2.appendDescr("NewMergerFile",
						new String[] { wMergerFile.toStringDescr() });

				// DUPLICATE TRACE
				pServerMain.printLn(pServerMain, 1, wTB2);
			}

			// Stays false when the channel has no configuration.
			pMemoTrame = wConfigChanel.getMemoTrame();

		} // END config chanel
		else { // MERGER VIEW (DEFAULT !)
			// ---------
			// ADD MERGER
			pMergers.addElement(pServerMain.openMergerView("VIEW", wTraceConfig));
		}

		// DUPLICATE TRACE
		// ---------------
		pTracer.trace(this, 1, wTraceConfig.toString());
		pTracer.trace(this, 1, toString());

	} // Fin de 'CTraceSrvCanal'

	// ---------------------------------------
	/**
	 * Ferme le canal et ses mergers.
	 */
	public void close() {
		// on libere la couleur
		CTraceUtil.freeColor(this);
		// Reset after freeing so this channel no longer holds the pooled color.
		setColor(0);

		Enumeration<CTraceMerger> wEnum = pMergers.elements();
		// Each merger is handed to the server to close; the list itself is not emptied, so a
		// second close releases them again.
		while (wEnum.hasMoreElements()) {
			// close and remove Merger
			pServerMain.closeMerger(wEnum.nextElement());
		}
	}

	// ---------------------------------------
	/**
	 * Ajoute la taille de la trace courante.
	 * 
	 * @param aSize
	 *            taille de la trace courante.
	 * @return Rien
	 */
	private synchronized void addTraceSize(long aSize) {
		// Synchronized because several threads may add to the total; the value is read through
		// getTraceSize for the same reason.
		pTraceSize += aSize;
	}

	// ---------------------------------------
	/**
	 * Retourne la taille totale des traces.
	 * 
	 * @return La taille totale des traces.
	 */
	private synchronized long getTraceSize() {
		return pTraceSize;
	}

	// ---------------------------------------
	/**
	 * Retourne le nom du canal.
	 * 
	 * @return Le nom du canal.
	 */
	public String getName() {
		return pCanalName;
	}

	// ---------------------------------------
	/**
	 * Retourne le prefixe du nom du canal.
	 * 
	 * @return Le prefixe du nom du canal.
	 */
	public String getPrefixName() {
		int wPos = pCanalName.indexOf('_');
		if (wPos > -1) {
			return pCanalName.substring(0, wPos);
		}

		return pCanalName;
	}

	// ---------------------------------------
	/**
	 * Affecte la couleur aux traces du canal.
	 * 
	 * @param aColor
	 *            La couleur.
	 * @return Rien
	 */
	public void setColor(int aColor) {
		pColor = aColor;
	}

	// ---------------------------------
	/**
	 * Donne l'information pour l'arbre des mergers
	 * 
	 * @return chaine information pour l'arbre des mergers
	 */
	public String toTreeInfos() {
		return toString();
	}

	// ---------------------------------------
	/**
	 * Modifies canal text format.
	 * <li>If the value is <CODE>Null</CODE> or empty, the defaut value is set.
	 * 
	 * @param aStringFormat
	 *            New canal text format to use.
	 */

	public void setStringFormat(String aStringFormat) {
		// Null or empty restores the default; the format must take four %s arguments, as toString
		// passes exactly four.
		if (aStringFormat != null && aStringFormat.length() > 0) {
			pStringFormat = aStringFormat;
		} else {
			pStringFormat = STRING_FORMAT;
		}
	}

	// ---------------------------------------
	/**
	 * Informations texte sur le canal.
	 * 
	 * @return Les informations textuelles du canal.
	 */
	public String toString() {
		CPrintfFormat wPrintfFormat = new CPrintfFormat(pStringFormat);
		/* Formater */
		Object[] wObjects = new Object[4];
		wObjects[0] = pCanalName; /* %s */
		wObjects[1] = String.valueOf(pCanalId); /* %s */
		wObjects[2] = String.valueOf(pLevel); /* %s */
		wObjects[3] = String.valueOf(pMemoTrame); /* %s */

		return wPrintfFormat.sprintf(wObjects);
	}

	// ---------------------------------------
	/**
	 * Contenu de l'objet en description.
	 * 
	 * @return Les informations textuelles du canal.
	 */
	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(512);
		wSB.append(" name:[").append(pCanalName).append(']');
		wSB.append(" Id:[").append(pCanalId).append(']');
		wSB.append(" MemoTrame:[").append(pMemoTrame).append(']');
		wSB.append(" Color:[").append(pColor).append(']');
		wSB.append(" size:[").append(getTraceSize()).append(']');
		wSB.append(" MERGERS:");

		Enumeration<CTraceMerger> wEnum = pMergers.elements();
		while (wEnum.hasMoreElements()) {
			wSB.append("\n - ").append(wEnum.nextElement().toString());
		}
		return wSB.toString();
	}

	// ---------------------------------------
	/**
	 * Ajoute une ligne de trace au canal.
	 * <p>
	 * 
	 * @param aLevel
	 *            Niveau de la trace.
	 * @param aTime
	 *            Heure de la trace (en long).
	 * @param aText
	 *            Texte de la trace.
	 * @return Rien
	 */
	public void addLine(String aLevel, String aTime, String aText) {
		doAddLine(aLevel, aTime, aText, 1);
	}

	// ---------------------------------------
	/**
	 * Ajoute un texte de trace au canal.
	 * 
	 * @param aLevel
	 *            Niveau de la trace.
	 * @param aTime
	 *            Heure de la trace.
	 * @param aText
	 *            Texte de la trace.
	 * @return Rien
	 */
	public void addText(String aLevel, String aTime, String aText) {
		doAddLine(aLevel, aTime, aText, 0);
	}

	// ---------------------------------------
	/**
	 * Ajoute une ligne de texte au canal.
	 * <p>
	 * 
	 * @param aLevel
	 *            Niveau de la trace.
	 * @param aTime
	 *            Pour les lignes (Heure de la trace (en long)).
	 * @param aText
	 *            Texte de la trace.
	 * @param aNbLine
	 *            Nombre de ligne.
	 * @return Rien
	 */
	private void doAddLine(String aLevel, String aTime, String aText,
			int aNbLine) {
		// Size counts characters and is taken before parsing, so lines with a bad level or time
		// still count; a null text throws here.
		addTraceSize(aText.length());

		int wLevel = level2int(aLevel);

		long wTime = time2long(aTime);
		long wDeltaTime = getDeltaTime(wTime);

		Enumeration<CTraceMerger> wEnum = pMergers.elements();
		while (wEnum.hasMoreElements()) {
			CTraceMerger wMerger = wEnum.nextElement();
			// The delta is computed once per line, so every merger sees the same gap.
			wMerger.addLine(pCanalName, wLevel, wTime, wDeltaTime,
					aText, pColor, aNbLine);
		}
	}

	// ---------------------------------------
	/**
	 * Vide le buffer de traces vers la destination.
	 * 
	 * @return Rien
	 */
	public void flush() {
	}

	// ---------------------------------------
	/**
	 * Retourne le niveau numerique.
	 * 
	 * @param aLevel
	 *            Niveau texte.
	 * @return Niveau numerique.
	 */
	private int level2int(String aLevel) {
		try {
			return Integer.parseInt(aLevel);
		} catch (NumberFormatException e) {
			// An unparsable level becomes 9, the least important level, which viewers with a lower
			// filter hide.
			return 9;
		}
	}

	// ---------------------------------------
	/**
	 * Retourne la valeur longue de la chaine.
	 * 
	 * @param aTraceTime
	 *            l'heure sous forme de chaine.
	 * @return valeur longue de la chaine.
	 */
	private long time2long(String aTraceTime) {
		try {
			return Long.parseLong(aTraceTime);
		} catch (NumberFormatException e) {
			// An unparsable time becomes 0, which gives a large negative delta against the last
			// call.
			return 0;
		}
	}

	// ---------------------------------------
	/**
	 * Retourne le delta d'appel depuis le dernier appel du canal.
	 * 
	 * @return Le delta d'appel depuis le dernier appel du canal
	 */
	private long getDeltaTime(long aTraceTime) {
		// The first call measures from construction time; the result is negative whenever a time
		// is earlier than the previous one.
		long wDeltaTime = aTraceTime - pLastCall;
		pLastCall = aTraceTime;
		return wDeltaTime;
	}
}
