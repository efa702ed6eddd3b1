package com.ixvodex.util;

public interface IXDirScanListener {
//------------------------------------------
// Listener de scan de repertoire
//------------------------------------------
	/** Appeler pour chaque fichier scanne
	 * @param xOrdinal numero du fichier a partir de 1
	 * @param xCount nombre total de fichiers a traiter
	 * @param xFileEntry fichier a traiter
	 */
	void listenOneFile(int xOrdinal, int xCount, CXFileBase xFileEntry);
	/** Appeler a la fin du scan.
	 * Utile si besoin de creer des affichages synthetiques
	 */
	void listenEndScan();
}
