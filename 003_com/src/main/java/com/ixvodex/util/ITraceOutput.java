package com.ixvodex.util;

public interface ITraceOutput {
	/**
	 * Efface la derniere partie du trace de <item>xSize</item> caracteres.
	 * <br>Si <item>xSize == 0</item> efface toutes les lignes du trace, 
	 * de meme si <item>xSize</item> est plus grand que l'ensemble du trace.<br>
	 * Si <item>xSize == -1</item> ne fait rien (cas = trace flux)
	 * @param xSize nombre de caractere à effacer
	 */
	void clear(int xSize);

	/**
	 * @return contenu du trace.
	 */
	String read();

	/**
	 * @return la taille des lignes du trace.
	 */
	long size();

	/**
	 * @return les <item>xSize</item> derniers caracteres du trace [<i>FIFO</i>].
	 * Si <item>xSize == 0</item>, retourne tout le trace, de meme si <item>xSize</item> 
	 * est plus grand que l'ensemble du trace.
	 * Si <item>xSize == -1</item>, retourne null (cas = trace flux)
	 */
	String tail(int xSize);

	/**
	 * Ecriture dans la sortie de trace.
	 * @param xMessage à écrire.
	 */
	void write(String xMessage);
}
