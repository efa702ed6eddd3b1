package com.ixvodex.util;

import com.ixvodex.util.rsrc.CXRsrcTextUnicodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Gestion d'acces facilite aux fichier de ressources..
 *
 */
public class CFileFacilities {

	public static final String ENCODING_US_ASCII  = "US-ASCII";
	public static final String ENCODING_UTF_8     = "UTF-8";
	public static final String ENCODING_ISO_8859_1= "ISO-8859-1";
	/**
	 * ENCODING_UNICODE is the same little-endian UTF-16 name as ENCODING_UNICODE_LE.
	 */
	public static final String ENCODING_UNICODE   = "UTF-16LE";
	public static final String ENCODING_UNICODE_BE= "UTF-16BE";
	public static final String ENCODING_UNICODE_LE= "UTF-16LE";
	
	/**
	 * This is the default charset for every overload that takes no charset. It is a mutable
	 * static, so changing it affects all later calls in the process.
	 */
	public static String  sCurrentCharset = ENCODING_UTF_8;
	
	private static final String ID_OF_LINE_SEPARATOR = "line.separator";
	
	/**
	 * Ajoute un repertoire en cherchant a creer toute la chaine.
	 * @param aFolderPath
	 * @return true si le répertory peut etre créé.
	 */
	static public boolean addFolder(File aFolderPath) {
		try {
			if (isFolderExist(aFolderPath))
				return true;
			// mkdirs also creates every missing parent folder. It returns false if the folder
			// cannot be created.
			return aFolderPath.mkdirs();
		} catch (SecurityException e) {
		}
		return false;
	}
	/**
	 * Ajoute un repertoire en cherchant a creer toute la chaine.
	 * @param aFolderPath
	 * @return true si le répertory peut etre créé.
	 */
	static public boolean addFolder(String aFolderPath) {
		return addFolder(new File(aFolderPath));
	}

	/**
	 * La ligne de separation est stockée une fois pour toute.
	 */
	private final static byte[] LINE_SEPARATOR = System.getProperty(ID_OF_LINE_SEPARATOR).getBytes();
	/**
	 * Surchage de la fonction appendFileData, reutilisant le buffer complet.
	 * @param aFileOut  le nom du fichier.
	 * @param aBuffer   le tampon des donnees.
	 * @throws CFacilitiesException
	 */
	public static void appendFileData(File aFileOut, byte [] aBuffer) throws CFacilitiesException {
		appendFileData(aFileOut, aBuffer, 0, aBuffer.length);
	}
	/**
	 * Ajout les donnees dans un fichier en fin de fichier avec un separateur de ligne (de la plateforme).
	 * @param aFileOut le nom du fichier.
	 * @param aBuffer  le tampon des donnees.
	 * @param aOffset  l'offset du tableau a utilisé.
	 * @param aLen     le nombre de donnees a ajouter.
	 * @throws CFacilitiesException
	 */
	public static void appendFileData(File aFileOut, byte [] aBuffer, int aOffset, int aLen ) throws CFacilitiesException {
		try {
			RandomAccessFile wRAF = new RandomAccessFile(aFileOut, "rw");				
			// Seeking to the current length makes every call append; the existing content is never
			// overwritten.
			wRAF.seek(wRAF.length());
			wRAF.write(aBuffer, aOffset, aLen);
			// Each appended block is followed by the platform line separator, so every call adds
			// one line-terminated record.
			wRAF.write(LINE_SEPARATOR);
			wRAF.close();
		} catch(Exception e)  {
			throw new CFacilitiesException(CFacilitiesException.CANT_APPEND, e.toString());
		}	
	}
	/**
	 * Ajout les donnees dans un fichier en fin de ficherir avec un separateur de ligne (de la plateforme).
	 * @param aFilePath Le nom de fichier.
	 * @param aBuffer	Le tampon des donnees.
	 * @throws CFacilitiesException
	 */
	static public void appendFileData(String aFilePath, byte [] aBuffer) throws CFacilitiesException {
		appendFileData(new File(aFilePath), aBuffer);
	}
	/**
	 * Ajout les donnees dans un fichier en fin de ficherir avec un separateur de ligne (de la plateforme).
	 * @param aFileOut  Le nom du fichier.
	 * @param aBuffer	Le tampon des donnees.
	 * @throws CFacilitiesException
	 */
	static void appendFileDataString(File aFileOut, String aBuffer) throws CFacilitiesException {
		// These string-append overloads always use UTF-8, not sCurrentCharset.
		appendFileDataString(aFileOut, aBuffer, ENCODING_UTF_8);
	}
	/**
	 * Ajout les donnees dans un fichier en fin de ficherir avec un separateur de ligne (de la plateforme).
	 * @param aFileOut   le nom du fichier.
	 * @param aBuffer    le tampon contenant les donnees.
	 * @param aEncoding  L'encodage a utiliser pour écrire.
	 * @throws CFacilitiesException
	 */
	static void appendFileDataString(File aFileOut, String aBuffer, String aEncoding) throws CFacilitiesException {
		try {
			// The string and the platform line separator are encoded together with the given
			// charset, then appended at the end of the file.
			byte [] wBuffer = (aBuffer + System.getProperty(ID_OF_LINE_SEPARATOR)).getBytes(aEncoding);
			writeInFile(aFileOut, wBuffer);
		} catch(Exception e)  {
			throw new CFacilitiesException(CFacilitiesException.CANT_APPEND, e.toString());
		}	
	}
	/**
	 * Ajout les donnees dans un fichier en fin de ficherir avec un separateur de ligne (de la plateforme).
	 * @param aFilePath  Le nom du fichier.
	 * @param aBuffer    Le tampon des donnees.
	 * @throws CFacilitiesException
	 */
	static void appendFileDataString(String aFilePath, String aBuffer) throws CFacilitiesException {
		appendFileDataString(new File(aFilePath), aBuffer, ENCODING_UTF_8);
	}
	/**
	 * Calcul le chemin d'acces de la chaine complete tout en verifiant les separateurs de repertoje.
	 * @param aPath      le chemin du fichier.
	 * @param aFileName  le nom du fichier.
	 * @return			 le chemin complet du fichier resultant.
	 */
	public static String calcFilePath(String aPath, String aFileName) {
		// The capacity covers both parts plus one possible separator character.
		StringBuilder wSB = new StringBuilder(aPath.length() + aFileName.length() + 1);
		wSB.append(aPath);
		// A separator is added only when the path does not already end with one. Example: "dir"
		// and "a.txt" give "dir" + separator + "a.txt". An empty path yields a leading separator.
		if (!aPath.endsWith(File.separator))
			wSB.append(File.separator);
		wSB.append(aFileName);
		return wSB.toString();
	}
	/**
	 * Supprime les données du fichier.
	 * @param aFile	le nom du fichier.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static void cleanFile(File aFile) throws CFacilitiesException {
		try {
			RandomAccessFile wRAF = new RandomAccessFile(aFile, "rw");
			// Truncating to length zero empties the file but keeps it in place. The sync makes the
			// truncation durable before the method returns.
			wRAF.setLength(0); // cleaning file.
			wRAF.getFD().sync();
			wRAF.close();
		} catch(Exception e)  {
			throw new CFacilitiesException(CFacilitiesException.CANT_WRITE, e.getLocalizedMessage());
		}
		
	}
	/**
	 * Copie un fichier vers un autre.
	 * @param aFileIn	le nom du fichier source.
	 * @param aFileOut	le nom du fichier destination.
	 * @return			le nombre de donnees transferees.
	 * @throws CFacilitiesException
	 */
	public static int copyFileData(File aFileIn, File aFileOut) throws CFacilitiesException {
		int wSize = 0;
		try {
			FileInputStream  wFis = getFileInputStream(aFileIn);
			// The destination is deleted before the output stream is created, so the copy always
			// starts from an empty file and never keeps bytes from an older, longer file.
			if (aFileOut.exists())
				aFileOut.delete();
			FileOutputStream wFos = getFileOutputStream(aFileOut);
			wSize = wFis.available();
			int wBuffSize = 4 * 1024;
			int wReadSize = 0;
			byte [] wData = new byte[wBuffSize];
			// Copies exactly the byte count that available() reported when the stream opened; the
			// loop ends once the summed read sizes reach that count, so the return value is that
			// initial count.
			for(int wCopySize = 0 ; wCopySize < wSize ; wCopySize += wReadSize) {
				// Each pass asks for at most 4096 bytes, so a 10000-byte source is copied in three
				// passes of 4096, 4096 and 1808.
				wReadSize = wFis.read(wData, 0, wBuffSize);
				wFos.write(wData, 0, wReadSize);
			}
			wFos.close();
			wFis.close();
		} catch (Exception e)  {
			throw new CFacilitiesException(CFacilitiesException.CANT_COPY, e.getMessage());
		}
		return wSize;
	}
	/**
	 * Supprimer un fichier.
	 * @param aFile	le nom du fichier.
	 * @return		true si opération ok.
	 * @throws CFacilitiesException	Une erreur est survenue.
	 */
	public static boolean delFile(File aFile) throws CFacilitiesException {
		try {
			// False is returned when the file is still present after File.delete or when a
			// SecurityException is raised; any other Throwable becomes error 107.
			if (!aFile.delete() && aFile.exists())
				return false;
		} catch (SecurityException eSecurite) {
			return false;
		} catch (Throwable eThrow) {
			throw new CFacilitiesException(CFacilitiesException.CANT_DELETE, eThrow.getMessage());
		}
		return true;
	}
	/**
	 * Supprimer un fichier.
	 * @param aFilePath	le nom du fichier.
	 * @return			true si opération ok.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static boolean delFile(String aFilePath) throws CFacilitiesException {
		return delFile(new File(aFilePath));
	}
	/**
	 * Supprimer des fichier avec un filtre.
	 * @param aFile			le nom du dossier(s) source(s).
	 * @param aFileFilter	le filtre.
	 * @param aDisplay		le visualisation des fichiers.
	 * @return				la liste des fichiers non supprimes.
	 * @throws CFacilitiesException	Une erreur est survenue.
	 */
	public static ArrayList<File> delFiles(File aFile, String aFileFilter, IFileFilterDisplay aDisplay) throws CFacilitiesException {
		CFileFilter wFileFilter = null;
		// An empty or null filter string means no filter, so every entry in the folder is
		// affected.
		if ((aFileFilter != null) && (aFileFilter.length() > 0))
			wFileFilter = new CFileFilter(aFileFilter, aDisplay);
		return delFilesRecursive(aFile, false, wFileFilter);
	}
	/**
	 * Supprime un groupe de fichiers.
	 * @param aFile			le nom du ficherir.
	 * @param aFileFilter	le filtre.
	 * @return				la liste des fichiers non supprimes.
	 * @throws CFacilitiesException	Une erreur est survenue.
	 */
	public static ArrayList<File> delFiles(File aFile, String aFileFilter) throws CFacilitiesException {
		return delFiles(aFile, aFileFilter, (IFileFilterDisplay)null);
	}
	/**
	 * Supprime un groupe de fichiers.
	 * @param aFolderPath	le nom du fichier.
	 * @return				la liste des fichiers non supprimes.
	 * @throws CFacilitiesException	Une erreur est survenue. 
	 */
	public static ArrayList<File> delFiles(String aFolderPath) throws CFacilitiesException {
		return delFiles(new File(aFolderPath), null, null);
	}
	/**
	 * Supprimer des fichiers suivant un nom de fichier.
	 * @param aFolderPath	le nom du fichier.
	 * @param aFileFilter	le filtre.
	 * @return				une liste des fichiers non supprimes.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static ArrayList<File> delFiles(String aFolderPath, String aFileFilter) throws CFacilitiesException {
		return delFiles(new File(aFolderPath), aFileFilter, null);
	}
	/**
	 * Supprime des fichiers suivant un nom de fichier rencurssif.
	 * @param aFile			le nom du fichier.
	 * @param aFileFilter	le filtre.
	 * @param aDisplay		la visualisation.
	 * @return				une liste des fichiers non supprimes.
	 * @throws CFacilitiesException	Une erreur est survenue.
	 */
	public static ArrayList<File> delFilesRecursive(File aFile, String aFileFilter, IFileFilterDisplay aDisplay) throws CFacilitiesException {
		CFileFilter wFileFilter = null;
		if ((aFileFilter != null) && (aFileFilter.length() > 0))
			wFileFilter = new CFileFilter(aFileFilter, aDisplay);
		return delFilesRecursive(aFile, true, wFileFilter);
	}
	/**
	 * Supprime un groupe de fichiers recurssif depuis un chemin.
	 * @param aFolderPath	le nom du fichier.
	 * @return 				une liste des fichiers non supprimes.
	 * @throws CFacilitiesException	Une erreur est survenue.
	 */
	public static ArrayList<File> delFilesRecursive(String aFolderPath) throws CFacilitiesException {
		return delFilesRecursive(new File(aFolderPath), null, null);
	}
	/**
	 * Supprime des fichiers d'un repertoire suivant un filtre, avec recurssivite.
	 * @param aFolderPath	le nom du fichier.
	 * @param aFileFilter	le filtre.
	 * @return 				une liste des fichiershiers non supprimes.
	 * @throws CFacilitiesException	Une erreur est survenue.
	 */
	public static ArrayList<File> delFilesRecursive(String aFolderPath, String aFileFilter) throws CFacilitiesException {
		return delFilesRecursive(new File(aFolderPath), aFileFilter, null);
	}
	
	/**
	 * Supprimer des fichiers suivant un nom de fichier avec ou sans recurssivite.
	 * @param aFolderPath	: le nom du fichier.
	 * @param aRecursive	: si true alors parcours des sous-repertoires.
	 * @param aFileFilter	: le filtre.
	 * @return				: une liste des fichiers non supprimes.
	 * @throws CFacilitiesException	: Une erreur est survenue.
	 */
	private static ArrayList<File> delFilesRecursive(File aFolderPath,  boolean aRecursive, CFileFilter aFileFilter) throws CFacilitiesException {
		try {
			ArrayList<File> wArrayList = new ArrayList<File>();
			// With a null filter every entry is listed. With a filter, only entries the filter
			// accepts are returned, which also decides which subfolders are visited.
			File[] wFiles = aFolderPath.listFiles(aFileFilter);
			int wMaxFiles = wFiles.length;
			for (int wI = 0; wI < wMaxFiles; wI++) {
				if (!wFiles[wI].isDirectory()) {
					// delFile returns false when the file could not be deleted, and the file is then
					// added to the list.
					if (!delFile(wFiles[wI]))
						wArrayList.add(wFiles[wI]);
				} else if (aRecursive) {
					// A link to a folder counts as an empty folder, so the folder it points to is kept.
					ArrayList<File> wSubList = Files.isSymbolicLink(wFiles[wI].toPath()) ? new ArrayList<File>()
							: delFilesRecursive(wFiles[wI], aRecursive, aFileFilter);
					// Any file that failed deep inside the tree is passed up, so the caller
					// receives the full list of leftovers from every level.
					if (wSubList.size() > 0)
						wArrayList.addAll(wSubList);
					else if (aFileFilter == null)	{
						if (!delFile(wFiles[wI]))
							wArrayList.add(wFiles[wI]);
					}
				}
			}
			return wArrayList;
		} catch (Exception e)	{
			throw new CFacilitiesException(CFacilitiesException.CANT_LIST, e.toString());
		}
	}
	/**
	 * Obtient un flux de donnees BINAIRE depuis un fichier.
	 * @param aFile		le nom du fichier.
	 * @return 			le flux d'entree des donnees.
	 * @throws CFacilitiesException	Une erreur est survenue.
	 */
	public static FileInputStream getFileInputStream(File aFile) throws CFacilitiesException {
		try {
			return new FileInputStream(aFile);
		} catch (IOException e)	{
			throw new CFacilitiesException(CFacilitiesException.FILE_NOT_FOUND, e.getMessage());
		}
	}
	/**
	 * Obtient un flux de donnees BINAIRE depuis un fichier.
	 * @param aFilePath	le nom du fichier.
	 * @return 			le flux d'entree des donnees.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static FileInputStream getFileInputStream(String aFilePath) throws CFacilitiesException {
		return getFileInputStream(new File(aFilePath));
	}
	/**
	 * Obtient les donnees BINAIRE d'un fichier complet.
	 * @param aFile		le nom du fichier.
	 * @return 			les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static byte [] getFileData(File aFile) throws CFacilitiesException {
		try {
			FileInputStream  wFis = getFileInputStream(aFile);
			// The array is sized from available() when the stream opens, and a single read call
			// fills it.
			byte  []         wData = new byte[wFis.available()];
			wFis.read(wData);
			wFis.close();
			return wData;
		} catch (Exception  e) {
			throw new CFacilitiesException(CFacilitiesException.CANT_READ, e.getMessage());
		}
	}
	/**
	 * Obtient les donnees BINAIRE d'un fichier.
	 * @param aFile		le nom du fichier.
	 * @param aOffset	l'offset de départ dans le fichier.
	 * @param aSize		la taille maximale a retourner.
	 * @return 			les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static byte [] getFileData(File aFile, int aOffset, int aSize) throws CFacilitiesException {
		try {
			RandomAccessFile wRAF = new RandomAccessFile(aFile, "r");
			// The file length is narrowed from long to int, so offsets and sizes here are limited
			// to the int range.
			int wRealAvailable = new Long(wRAF.length()).intValue();
			// An offset equal to the file length passes this test and gives an empty array; only
			// an offset past the end is rejected.
			if (aOffset > wRealAvailable)
				throw new Exception("not enought data : aOffset=[" + aOffset + "] > TotalAvailable=[" + wRealAvailable + "]");
			// After this step wRealAvailable holds the bytes left past the offset. Example: a
			// 100-byte file with offset 30 leaves 70, so a requested size of 200 is cut to 70.
			wRealAvailable -= aOffset;
			if (wRealAvailable < aSize) {
				aSize = wRealAvailable;
			}
			byte [] wData = new byte[aSize];
			if (aOffset > 0)
				wRAF.seek(aOffset);
			wRAF.read(wData);
			wRAF.close();
			return wData;
		} catch (Exception  e) {
			// Some exceptions carry no message, so the class name is used to keep the error text
			// non-null.
			String wMess = e.getMessage(); if (wMess == null) wMess = e.getClass().getName();
			throw new CFacilitiesException(CFacilitiesException.CANT_READ, wMess);
		}
	}
	/**
	 * Obtient les donnees BINAIRE d'un fichier complet 
	 * @param aFilePath	le nom du fichier complet.
	 * @return 			les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static byte [] getFileData(String aFilePath) throws CFacilitiesException {
		return getFileData(new File(aFilePath));
	}
	/**
	 * Obtient les donnees BINAIRE d'un fichier.
	 * @param aFilePath	 le nom du fichier.
	 * @param aOffset	 l'offset de départ dans le fichier.
	 * @param aSize		 la taille maximale a retourner.
	 * @return			 les données.
	 * @throws CFacilitiesException  Une erreur est survenue.
	 */
	public static byte [] getFileData(String aFilePath, int aOffset, int aSize) throws CFacilitiesException {
		return getFileData(new File(aFilePath), aOffset, aSize);
	}
	/**
	 * Obtient les donnees STRING d'un fichier complet
	 * @param aFile	le nom du fichier.
	 * @return 		les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static String getFileDataString(File aFile) throws CFacilitiesException {
		return  getFileDataString(aFile, sCurrentCharset);
	}
	/**
	 * Obtient les donnees STRING d'un fichier complet
	 * @param aFile	 le nom du fichier.
	 * @param aCharset l'encodage utilise pour cela.
	 * @return 		 les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static String getFileDataString(File aFile, String aCharset) throws CFacilitiesException {
		try {
			// Reading the whole file as text is delegated to CXRsrcTextUnicodeReader using the
			// charset named here.
			return  CXRsrcTextUnicodeReader.readAll(getFileInputStream(aFile), aCharset, null).getContent();
		} catch (CFacilitiesException eFacilities) {
			throw eFacilities;
		} catch (Exception  e) {
			throw new CFacilitiesException(CFacilitiesException.CANT_CONVERT_BUFFER, e.toString());
		}
	}
	/**
	 * Obtient les donnees STRING d'un fichier.
	 * @param aFile	 le nom du fichier.
	 * @param aOffset  l'offset de départ dans le fichier.
	 * @param aSize	   la taille maximale a retourner.
	 * @return		   les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static String getFileDataString(File aFile, int aOffset, int aSize) throws CFacilitiesException {
		return getFileDataString(aFile, aOffset, aSize, sCurrentCharset);
	}
	/**
	 * Obtient les donnees STRING d'un fichier.
	 * @param aFile	 le nom du fichier.
	 * @param aOffset  l'offset de départ dans le fichier.
	 * @param aSize	   la taille maximale a retourner.
	 * @param aCharset	l'encodage a utilise.
	 * @return		   les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static String getFileDataString(File aFile, int aOffset, int aSize, String aCharset) throws CFacilitiesException {
		try {
			return new String(getFileData(aFile, aOffset, aSize), aCharset);
		} catch (CFacilitiesException  eFacilities) {
			throw eFacilities;
		} catch (Exception  e) {
			throw new CFacilitiesException(CFacilitiesException.CANT_CONVERT_BUFFER, e.toString());
		}
	}
	/**
	 * Obtient les donnees STRING d'un fichier complet.
	 * @param aFilePath	 le nom du fichier.
	 * @return 			 les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static String getFileDataString(String aFilePath) throws CFacilitiesException {
		return getFileDataString(new File(aFilePath));
	}
	/**
	 * Obtient les donnees STRING d'un fichier.
	 * @param aFilePath	 le nom du fichier.
	 * @param aOffset  l'offset de départ dans le fichier.
	 * @param aSize	   la taille maximale a retourner.
	 * @return		   les données.
	 * @throws CFacilitiesException
	 */
	public static String getFileDataString(String aFilePath, int aOffset, int aSize) throws CFacilitiesException {
		return getFileDataString(new File(aFilePath), aOffset, aSize);
	}
	/**
	 * Details la taille dun fichier en octet.
	 * @param aFileName le nom du fichier
	 * @return	        la taille du fichier.
	 * @throws CFacilitiesException
	 */
	public static long getFileSize(String aFileName) throws CFacilitiesException {
		try {
			return getFileSize(new File(aFileName));
		} catch (Exception  e) {
			throw new CFacilitiesException(CFacilitiesException.CANT_ACCESS, e.toString());	
		}
	}
	/**
	 * Details la taille dun fichier en octet.
	 * @param aFile le nom du fichier
	 * @return	        la taille du fichier.
	 * @throws CFacilitiesException
	 */
	public static long getFileSize(File aFile) throws CFacilitiesException {
		try {
			if (!aFile.exists())
				throw new Exception("does not exist");
			// A directory or other non-regular path is rejected, so the size is only reported for
			// regular files.
			if (!aFile.isFile())
				throw new Exception("does not a file");
			RandomAccessFile wRAF = new RandomAccessFile(aFile, "r");
			long wLong = wRAF.length();
			wRAF.close();
			return wLong;
		} catch (Exception  e) {
			throw new CFacilitiesException(CFacilitiesException.CANT_ACCESS, e.toString());	
		}
	}
	/**
	 * Tester l'existance d'un fichier.
	 * @param aFilePath	le nom du fichier.
	 * @return 			true si le fichier existe.
	 */
	public static boolean isFileExist(File aFilePath) {
		// The test is true for any existing path, a directory included, because exists() already
		// covers isFile().
		return (aFilePath.exists() || aFilePath.isFile());
	}
	/**
	 * Tester l'existance d'un fichier.
	 * @param aFilePath	le nom du fichier.
	 * @return 			true si le fichier existe.
	 */
	public static boolean isFileExisterExist(String aFilePath) {
		return isFileExist(new File(aFilePath));
	}

	/**
	 * Tester l'existance d'un repertoire.
	 * @param aFolderPath	le nom du repertoire.
	 * @return			true si le répertoire existe.
	 */
	public static boolean isFolderExist(File aFolderPath) {
		// The test is true for any existing path, a plain file included. Because of this,
		// addFolder returns true for a path that already exists as a file.
		return (aFolderPath.exists() || aFolderPath.isDirectory());
	}
	/**
	 * Tester l'existance d'un repertoire.
	 * @param aFolderPath	le nom du repertoire.
	 * @return				true si le répertoire existe.
	 */
	public static boolean isFolderExist(String aFolderPath) {
		return isFolderExist(new File(aFolderPath));
	}
	/**
	 * Retourne une liste de fichiers d'un repertoire.
	 * @param aFolderPath	le nom du repertoire.
	 * @return				la liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> listFiles(String aFolderPath) throws CFacilitiesException {
		return listFiles(new File(aFolderPath), null, null);
	}
	/**
	 * Retourne une liste de fichiers d'un repertoire en fonction de leur nom de fichier.
	 * @param aFolderPath	le nom du repertoire.
	 * @param aFileFilter	le filtre choisit.
	 * @return				la liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> listFiles(String aFolderPath, String aFileFilter) throws CFacilitiesException {
		return listFiles(new File(aFolderPath), aFileFilter, null);
	}
	/**
	 * Retourne une liste de fichiers d'un repertoire en fonction de leur nom de fichier.
	 * @param aFolderPath	le nom du repertoire.
	 * @param aFileFilter	le filtre choisit.
	 * @param aDisplay		le mode d'affichage.
	 * @return				la liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> listFiles(String aFolderPath, String aFileFilter, IFileFilterDisplay aDisplay) throws CFacilitiesException {
		return listFiles(new File(aFolderPath), aFileFilter, aDisplay);
	}
	/**
	 * Retourne une liste de fichiers d'un repertoire en fonction de leur nom de fichier.
	 * @param aFolderPath  le nom du repertoire.
	 * @param aFileFilter  le filtre choisit.
	 * @param aDisplay	   le mode d'affichage.
	 * @return			   la liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> listFiles(File aFolderPath, String aFileFilter, IFileFilterDisplay aDisplay) throws CFacilitiesException {
		CFileFilterImpl wFileFilter = null;
		if ((aFileFilter != null) && (aFileFilter.length() > 0))
			wFileFilter = new CFileFilter(aFileFilter, aDisplay);
		return listFilesRecursive(aFolderPath, false, wFileFilter); // SANS la recursivite
	}
	/**
	 * Retourne une liste de fichiers d'un repertoire avec récurssivite.
	 * @param aFolderPath	le nom du chemin complet d'un repertoire.
	 * @return				la liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> listFilesRecursive(String aFolderPath) throws CFacilitiesException {
		return listFilesRecursive(new File(aFolderPath), null, null);
	}
	/**
	 * Retourne une liste de fichiers d'un repertoire avec un filtre et une récurssivite.
	 * @param aFolderPath	le nom du chemin complet d'un repertoire.
	 * @param aFileFilter	le filtre complet.
	 * @return				la liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> listFilesRecursive(String aFolderPath, String aFileFilter) throws CFacilitiesException {
		return listFilesRecursive(new File(aFolderPath), aFileFilter, null);
	}
	/**
	 * Retourne une liste de fichiers d'un repertoire avec un filtre et une récurssivite.
	 * @param aFolderPath	le nom du chemin complet d'un repertoire.
	 * @param aFileFilter	le filtre complet.
	 * @param aDisplay		le mode d'affichage.
	 * @return				la liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> listFilesRecursive(String aFolderPath, String aFileFilter, IFileFilterDisplay aDisplay) throws CFacilitiesException {
		return listFilesRecursive(new File(aFolderPath), aFileFilter, aDisplay);
	}
	/**
	 * Retourne une liste de fichiers d'un repertoire avec un filtre et une récurssivite.
	 * @param aFolderPath	le nom du chemin complet d'un repertoire.
	 * @param aFileFilter	le filtre complet.
	 * @param aDisplay		le mode d'affichage.
	 * @return				la liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> listFilesRecursive(File aFolderPath, String aFileFilter, IFileFilterDisplay aDisplay) throws CFacilitiesException {
		CFileFilterImpl wFileFilter = null;
		if ((aFileFilter != null) && (aFileFilter.length() > 0))
			wFileFilter = new CFileFilter(aFileFilter, aDisplay);
		return listFilesRecursive(aFolderPath, true, wFileFilter); // AVEC la recursivite
	}
	/**
	 * Retourne une liste de fichiers d'un repertoire avec un filtre et une récurssivite.
	 * @param aFolderPath	le nom du chemin complet d'un repertoire.
	 * @param aRecursive	si true alors parcours des sous-repertoires.
	 * @param aFileFilter	le filtre complet.
	 * @return			    la liste des fichiers.
	 * @throws CFacilitiesException
	 */
	private static ArrayList<File> listFilesRecursive(File aFolderPath, boolean aRecursive, CFileFilterImpl aFileFilter) throws CFacilitiesException {
		// The null and existence checks come before the try block, so these errors are raised
		// directly with code 201 and are not re-wrapped.
		if (aFolderPath == null)
			throw new CFacilitiesException(CFacilitiesException.CANT_LIST, "FolderPath is null");
		if (!aFolderPath.exists())
			throw new CFacilitiesException(CFacilitiesException.CANT_LIST, CStringFacilities.toStringDescr("folder does not exist", aFolderPath.toString()));
		try {
			ArrayList<File> wArrayList = new ArrayList<File>();
			// The filter is cast to CFileFilter here, so any other CFileFilterImpl given to this
			// method will fail the cast.
			File[] wFiles = aFolderPath.listFiles((CFileFilter) aFileFilter);
			int wMaxFiles = wFiles.length;
			for (int wI = 0; wI < wMaxFiles; wI++) {
				if (!wFiles[wI].isDirectory()) {
					wArrayList.add(wFiles[wI]);
				} else if (aRecursive) {
					// Folders themselves are never added to the result; only non-directory entries
					// are collected, at every depth when recursion is on.
					wArrayList.addAll(listFilesRecursive(wFiles[wI], aRecursive, aFileFilter));
				}
			}
			return wArrayList;
		} catch (Exception e)	{
			throw new CFacilitiesException(CFacilitiesException.CANT_LIST, e.toString());
		}
	}
	/**
	 * Liste les sous-folders (non recurssif) d'un folder. 
	 * @param aFolderPath	le nom du repertoire.
	 * @return              la liste des sous-folders.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> listFolders(String aFolderPath) throws CFacilitiesException {
		return listFolders(new File(aFolderPath));
	}
	/**
	 * Liste les sous-folders (non recurssif) d'un folder. 
	 * @param aFolderPath	le nom du repertoire.
	 * @return              la liste des sous-folders.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> listFolders(File aFolderPath) throws CFacilitiesException {
		if (aFolderPath ==  null)
			throw new CFacilitiesException(CFacilitiesException.CANT_LIST, "aFolderPath==null");
		if (!aFolderPath.exists())
			throw new CFacilitiesException(CFacilitiesException.CANT_LIST, CStringFacilities.toStringDescr("folder does not exist", aFolderPath.toString()));
		try {
			ArrayList<File> wArrayList = new ArrayList<File>();
			// Only the direct children are examined; folders are not entered.
			File[] wFiles = aFolderPath.listFiles();
			int wMaxFiles = wFiles.length;
			for (int wI = 0 ; wI < wMaxFiles ; wI++) {
				if (wFiles[wI].isDirectory())
					wArrayList.add(wFiles[wI]);
			}
			return wArrayList;
		} catch (Exception e) {
			throw new CFacilitiesException(CFacilitiesException.CANT_LIST, e.toString());
		}
	}
	/**
	 * Ouvre le fichier en ECRITURE.
	 * @param aFileOut  le nom complet du fichier.
	 * @return			le flux de sortie.
	 * @throws CFacilitiesException
	 */
	public static FileOutputStream getFileOutputStream(File aFileOut) throws CFacilitiesException {
		try {
			return new FileOutputStream(aFileOut);
		} catch (IOException e) {
			throw new CFacilitiesException(CFacilitiesException.FILE_NOT_FOUND, e.getMessage());
		}
	}
	/**
	 * Ouvre le fichier en ECRITURE.
	 * @param aFilePath le nom du fichier.
	 * @return 			le flux de sortie.
	 * @throws CFacilitiesException
	 */
	public static FileOutputStream getFileOutputStream(String aFilePath) throws CFacilitiesException	{
		return getFileOutputStream(new File(aFilePath));
	}
	/**
	 * Changer la date de derniere modidfication de son fichier.
	 * @param aFilePath	   le nom du fichier.
	 * @param aTimeStamp   le TimeStamp.
	 * @return			   true si operation ok.
	 * @throws CFacilitiesException
	 */
	public static boolean setFileLastModified(String aFilePath, long aTimeStamp) throws CFacilitiesException {
		return setFileLastModified(new File(aFilePath), aTimeStamp);
	}
	/**
	 * Changer la date de derniere modidfication de son fichier.
	 * @param aFolderPath  le nom du fichier.
	 * @param aTimeStamp   le TimeStamp.
	 * @return			   true si operation ok.
	 * @throws CFacilitiesException
	 */
	public static boolean setFileLastModified(File aFolderPath, long aTimeStamp) throws CFacilitiesException	{
		try {
			// The boolean from the file system is returned as is; false means the timestamp was
			// not changed.
			return aFolderPath.setLastModified(aTimeStamp);			
		} catch (Exception  e) {
			throw new CFacilitiesException(CFacilitiesException.CANT_SETLASTMOFIFIED, e.getMessage());
		}
	}
	/**
	 * Changer la date de derniere modidfication de son fichier.
	 * @param aFolderPath  le nom du fichier.
	 * @param aTimeStamp   le TimeStamp.
	 * @return			   une liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> setFilesLastModified(String aFolderPath, long aTimeStamp) throws CFacilitiesException {
		return setFilesLastModified(new File(aFolderPath), null, aTimeStamp, null);
	}
	/**
	 * Changer la date de derniere modidfication de son fichier.
	 * @param aFolderPath  le nom du fichier.
	 * @param aFileFilter  le filtre de fichier.
	 * @param aTimeStamp   le TimeStamp.
	 * @return			   une liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> setFilesLastModified(String aFolderPath, String aFileFilter, long aTimeStamp) throws CFacilitiesException {
		return setFilesLastModified(new File(aFolderPath), aFileFilter, aTimeStamp, null);
	}
	/**
	 * Changer la date de derniere modidfication de son fichier.
	 * @param aFolderPath  le nom du fichier.
	 * @param aFileFilter  le filtre de fichier.
	 * @param aTimeStamp   le TimeStamp.
	 * @param aDisplay	   le mode d'affichage.
	 * @return			   une liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> setFilesLastModified(String aFolderPath, String aFileFilter, long aTimeStamp, IFileFilterDisplay aDisplay) throws CFacilitiesException {
		return setFilesLastModified(new File(aFolderPath), aFileFilter, aTimeStamp, aDisplay);
	}
	/**
	 * Changer la date de derniere modidfication de son fichier.
	 * @param aFolder	  le nom du fichier complet.
	 * @param aFileFilter le filtre de fichier.
	 * @param aTimeStamp  le TimeStamp.
	 * @param aDisplay	  le mode d'affichage.
	 * @return			  une liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> setFilesLastModified(File aFolder, String aFileFilter, long aTimeStamp, IFileFilterDisplay aDisplay) throws CFacilitiesException {
		CFileFilter wFileFilter = null;
		if ((aFileFilter != null) && (aFileFilter.length() > 0))
			wFileFilter = new CFileFilter(aFileFilter, aDisplay);
		return setFilesLastModifiedRecursive(aFolder, false, wFileFilter, aTimeStamp);
	}
	/**
	 * Changer la date de derniere modidfication de son fichier.
	 * @param aFolderPath le nom du fichier complet.
	 * @param aTimeStamp  le TimeStamp.
	 * @return			  une liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> setFilesLastModifiedRecursive(String aFolderPath, long aTimeStamp) throws CFacilitiesException {
		return setFilesLastModifiedRecursive(new File(aFolderPath), null , aTimeStamp, null);
	}
	/**
	 * Changer la date de derniere modidfication de son fichier.
	 * @param aFolderPath le nom du fichier complet.
	 * @param aFileFilter le filtre de fichier.
	 * @param aTimeStamp  le TimeStamp.
	 * @return			  une liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> setFilesLastModifiedRecursive(String aFolderPath, String aFileFilter, long aTimeStamp) throws CFacilitiesException {
		return setFilesLastModifiedRecursive(new File(aFolderPath), aFileFilter , aTimeStamp, null);
	}
	/**
	 * Changer la date de derniere modidfication de son fichier.
	 * @param aFolderPath le nom du fichier complet.
	 * @param aFileFilter le filtre de fichier.
	 * @param aTimeStamp  le TimeStamp.
	 * @param aDisplay	  le mode d'affichage.
	 * @return			  une liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> setFilesLastModifiedRecursive(String aFolderPath, String aFileFilter, long aTimeStamp, IFileFilterDisplay aDisplay) throws CFacilitiesException {
		return setFilesLastModifiedRecursive(new File(aFolderPath), aFileFilter , aTimeStamp, aDisplay);
	}
	/**
	 * Changer la date de derniere modidfication de son fichier.
	 * @param aFolder	   le nom du fichier complet.
	 * @param aFileFilter  le filtre de fichier.
	 * @param aTimeStamp   le TimeStamp.
	 * @param aDisplay	   le mode d'affichage.
	 * @return			   une liste des fichiers.
	 * @throws CFacilitiesException
	 */
	public static ArrayList<File> setFilesLastModifiedRecursive(File aFolder, String aFileFilter, long aTimeStamp, IFileFilterDisplay aDisplay) throws CFacilitiesException {
		CFileFilter wFileFilter = null;
		if ((aFileFilter != null) && (aFileFilter.length() > 0))
			wFileFilter = new CFileFilter(aFileFilter, aDisplay);
		return setFilesLastModifiedRecursive(aFolder, true, wFileFilter, aTimeStamp);
	}
	/**
	 * Changer la date de derniere modification de son fichier.
	 * @param aFolderPath le nom du fichier complet.
	 * @param aRecursive  si true alors parcours des sous-repertoires.
	 * @param aFileFilter le filtre de fichier.
	 * @param aTimeStamp  le TimeStamp.
	 * @return			  une liste des fichiers.
	 * @throws CFacilitiesException
	 */
	private static ArrayList<File> setFilesLastModifiedRecursive(File aFolderPath, boolean aRecursive, CFileFilter aFileFilter, long aTimeStamp) throws CFacilitiesException {
		try {
			ArrayList<File> wArrayList = new ArrayList<File>();
			File[] wFiles = aFolderPath.listFiles(aFileFilter);
			int wMaxFiles = wFiles.length;
			for (int wI = 0; wI < wMaxFiles; wI++) {
				File wFile = wFiles[wI];
				if (!wFile.isDirectory()) {
					// Only files whose timestamp change succeeded are added, so the list holds
					// what was actually touched.
					if (wFile.setLastModified(aTimeStamp))
						wArrayList.add(wFile);
				} else if (aRecursive) {
					ArrayList<File> wSubArrayList = setFilesLastModifiedRecursive(wFile,  aRecursive, aFileFilter, aTimeStamp);
					// A folder's timestamp is set only when at least one file below it was
					// updated. Its entry is added ahead of its children's entries.
					if (wSubArrayList.size() > 0) { // si fichier enfants alors modification du folder fils
						if (wFile.setLastModified(aTimeStamp)) 
							wArrayList.add(wFile);
						wArrayList.addAll(wSubArrayList);
					}
				}
			}
			return wArrayList;
		} catch (Exception e) {
			throw new CFacilitiesException(CFacilitiesException.CANT_SETLASTMOFIFIED, e.getMessage());
		}
	}
	/**
	 * Stocker les donnees d'un fichier BINAIRE.
	 * @param aFileOut	le nom du fichier.
	 * @param aBuffer	le tampon de donnees.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static void putFileData(File aFileOut, byte [] aBuffer) throws CFacilitiesException {
		try {
			// Deleting first means the new content fully replaces the old. A null buffer still
			// leaves an empty file behind.
			if (aFileOut.exists())
				aFileOut.delete();
			FileOutputStream wFileOutputStream = getFileOutputStream(aFileOut);
				if (aBuffer != null)
				wFileOutputStream.write(aBuffer);
				wFileOutputStream.close();
		} catch (Exception  e) {
			throw new CFacilitiesException(CFacilitiesException.CANT_WRITE, e.getMessage());
		}
	}
	/**
	 * Stocker les donnees d'un fichier avec l'encodage courant.
	 * @param aFileOut	le nom du fichier.
	 * @param aBuffer	le tampon de donnees.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static void putFileData(File aFileOut, char [] aBuffer) throws CFacilitiesException	{
		putFileData(aFileOut, aBuffer, sCurrentCharset);
	}
	/**
	 * Stocker les donnees d'un fichier avec l'encodage donne.
	 * @param aFileOut	le nom du fichier.
	 * @param aBuffer	le tampon de donnees.
	 * @param aCharset  l'encodage du fichier.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static void putFileData(File aFileOut, char [] aBuffer, String aCharset) throws CFacilitiesException	{
		try {
			// The char array is turned into a String only so it can be encoded with the chosen
			// charset.
			putFileData(aFileOut, new String(aBuffer).getBytes(aCharset));
		} catch (Exception  e)
		{
			throw new CFacilitiesException(CFacilitiesException.CANT_WRITE, e.getLocalizedMessage());
		}
	}
	/**
	 * Stocker les donnees dans un fichier avec l'encodage courant.
	 * @param aFileOut	le nom du fichier.
	 * @param aBuffer	le tampon de donnees.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static void putFileData(File aFileOut, String aBuffer) throws CFacilitiesException {
		putFileData(aFileOut, aBuffer, sCurrentCharset);
	}
	/**
	 * Stocke les donnees
	 * @param aFileOut	le nom du fichier.
	 * @param aBuffer	le tampon de donnees.
	 * @param aCharset	l'encodage utilise pour les donnees.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static void putFileData(File aFileOut, String aBuffer, String aCharset) throws CFacilitiesException {
		try {
			putFileData(aFileOut, aBuffer.getBytes(aCharset));
		} catch (Exception e) {
			String wClassName = CStringFacilities.getClasseName(e.getClass());
			throw new CFacilitiesException(CFacilitiesException.CANT_WRITE, wClassName + ' ' + e.getLocalizedMessage());
		}			
	}
	/**
	 * Stocke les donnees BINAIRE dans un fichier.
	 * @param aFilePath	le nom du fichier.
	 * @param aBuffer	le tampon de donnees.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static void putFileData(String aFilePath, byte [] aBuffer) throws CFacilitiesException {
		putFileData(new File(aFilePath), aBuffer);
	}
	/**
	 * Stocke un fichier.
	 * @param aFilePath	le nom du fichier complet.
	 * @param aBuffer	le tampon de donnees.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static void putFileData(String aFilePath, char [] aBuffer) throws CFacilitiesException {
		putFileData(new File(aFilePath), aBuffer, sCurrentCharset);
	}
	/**
	 * Stocke un fichier.
	 * @param aFilePath	le nom du fichier complet.
	 * @param aBuffer	le tampon de donnees.
	 * @param aCharset	l'encodage utilise.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static void putFileData(String aFilePath, char [] aBuffer, String aCharset) throws CFacilitiesException {
		putFileData(new File(aFilePath), aBuffer, aCharset);
	}
	/**
	 * Stocke un fichier.
	 * @param aFilePath	le nom du fichier complet.
	 * @param aBuffer	le tampon de donnees.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static void putFileData(String aFilePath, String aBuffer) throws CFacilitiesException {
		putFileData(new File(aFilePath), aBuffer, sCurrentCharset);
	}
	/**
	 * Stocke un fichier.
	 * @param aFilePath	le nom du fichier complet.
	 * @param aBuffer	le tampon de donnees.
	 * @param aCharset	l'encodage utilise.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static void putFileData(String aFilePath, String aBuffer, String aCharset) throws CFacilitiesException {
		putFileData(new File(aFilePath), aBuffer, aCharset);
	}
	/**
	 * Recupere les donnees STRING a la fin d'un fichier en utilisant l'encodage courant.
	 * @param aFilePath	le nom du fichier source.
	 * @param aSize		le nombre de donnees a recuperer.
	 * @return			les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static String tailFileDataString(String aFilePath, int aSize) throws CFacilitiesException {
		return tailFileDataString(new File(aFilePath), aSize, sCurrentCharset);
	}
	/**
	 * Recupere les donnees STRING a la fin d'un fichier en utilisant l'encodage donne.
	 * @param aFilePath	le nom du fichier source.
	 * @param aSize		le nombre de donnees a recuperer.
	 * @param aCharset	l'encodage a utiliser.
	 * @return			les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static String tailFileDataString(String aFilePath, int aSize, String aCharset) throws CFacilitiesException {
		return tailFileDataString(new File(aFilePath), aSize, aCharset);
	}
	/**
	 * Recupere les donnees STRING a la fin d'un fichier.
	 * @param aFileIn	le nom du fichier source.
	 * @param aSize		le nombre de donnees a recuperer.
	 * @return			les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static String tailFileDataString(File aFileIn, int aSize) throws CFacilitiesException {
		return tailFileDataString(aFileIn, aSize, sCurrentCharset);
	}
	/**
	 * Recupere les donnees STRING a la fin d'un fichier.
	 * @param aFileIn	le nom du fichier source.
	 * @param aSize		le nombre de donnees a recuperer.
	 * @param aCharset	le type d'encodage a utiliser.
	 * @return			les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static String tailFileDataString(File aFileIn, int aSize, String aCharset) throws CFacilitiesException {
		try {
			// Tail bytes are decoded as a whole, so a multi-byte character cut at the start of the
			// window may decode as a replacement character.
			return new String(tailFileData(aFileIn, aSize), aCharset);
		} catch (Exception  e) {
			throw new CFacilitiesException(CFacilitiesException.CANT_CONVERT_BUFFER, e.toString());			
		}
	}
	/**
	 * Recupere les donnees BINAIRE a la fin d'un fichier.
	 * @param aFileIn	le nom de fichier source.
	 * @param aSize	    le nombre de donnees a recuperer.
	 * @return		    les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static byte[] tailFileData(File aFileIn, int aSize) throws CFacilitiesException {
		// A size of zero or less is replaced by a default of 32000 bytes.
		if (aSize  <= 0) aSize = 32 * 1000;
		try
		{
			RandomAccessFile wRAF = new RandomAccessFile(aFileIn, "r");
			long wLen = wRAF.length();
			long wPos  = 0;
			// Only the last aSize bytes are read. Example: a 50000-byte file with a size of 32000
			// starts reading at position 18000. A shorter file is read whole from position 0.
			if (wLen > aSize) {
				wPos = wLen - aSize;
				wRAF.seek(wPos);
			} else {
				// When the file is not longer than the requested size, the array shrinks to the
				// file length, so an empty file gives an empty array.
				aSize = new Long(wLen).intValue();
			}
			byte [] wData = new byte[aSize];
			// readFully is used so the array is filled completely or an exception is raised,
			// rather than a partial read passing unnoticed.
			wRAF.readFully(wData);
			wRAF.close();
			return wData;
		} catch (Exception  e) {
			throw new CFacilitiesException(CFacilitiesException.CANT_GET, e.toString());			
		}
	}
	/**
	 * Recupere les donnees BINAIRE a la fin d'un fichier.
	 * @param aFilePath	le nom du fichier.
	 * @param aSize	 	le nombre de donnees a recuperer.
	 * @return			les données.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static byte[] tailFileData(String aFilePath, int aSize) throws CFacilitiesException {
		return tailFileData(new File(aFilePath), aSize) ;
	}
	/**
	 * Creer un fichier vide (si il existe deja, il est detruit puis recree).
	 * @param aFileOut le fichier.
	 * @return	   	   false si le fichier existe.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static boolean createNewEmptyFile(File aFileOut) throws CFacilitiesException {
		return  createEmptyFile(aFileOut, true);
	}
	/**
	 * Creer un fichier vide si il n'existe pas.
	 * @param aFileOut	  le fichier.
	 * @param aForceNewFile si true alors détruit le fichier si il existe puis le creer. 
	 * @return			  false si le fichier existe.
	 * @throws CFacilitiesException Une erreur est survenue.
	 */
	public static boolean createEmptyFile(File aFileOut, boolean aForceNewFile) throws CFacilitiesException {
		try {
			// createNewFile returns false when the file already exists. The returned value reports
			// only this first attempt, even when the file is then recreated.
			boolean	wNewFile = aFileOut.createNewFile();
			// On a forced recreation the existing file is deleted and created again empty, so its
			// old content is dropped.
			if (!wNewFile && aForceNewFile) {
				delFile(aFileOut); 
				aFileOut.createNewFile(); 
			}
			return wNewFile;
		} catch (CFacilitiesException  wFE) {
			throw wFE;
		} catch (Exception  e) {
			throw new CFacilitiesException(CFacilitiesException.CANT_WRITE, e.getLocalizedMessage());			
		}
	}
	/**
	 * Ecriture d'un flux de caractere unicode donne dans un fichier texte avec l'encodage courant.
	 * @param aFileOut	le fichier.
	 * @param aBuffer	le flux.
	 * @throws CFacilitiesException
	 */
	public static void writeInFile(File aFileOut, String aBuffer) throws CFacilitiesException {
		writeInFile(aFileOut, aBuffer, sCurrentCharset);
	}
	/**
	 * Ecriture d'un flux de caractere donne dans un fichier texte.
	 * @param aFileOut	le fichier.
	 * @param aBuffer	le flux.
	 * @param aCharset  l'encoding a utiliser.
	 * @throws CFacilitiesException
	 */
	public static void writeInFile(File aFileOut, String aBuffer, String aCharset) throws CFacilitiesException {
		try {
			writeInFile(aFileOut, aBuffer.getBytes(aCharset));			
		} catch (Exception e) {
			String wClassName = CStringFacilities.getClasseName(e.getClass());
			throw new CFacilitiesException(CFacilitiesException.CANT_WRITE, wClassName + ' ' + e.getLocalizedMessage());			
		}			
	}
	/**
	 * Ecriture d'une liste de donnees dans un fichier.
	 * @param aFileOut	le fichier.
	 * @param aBuffer	le tableau de donnees.
	 * @throws CFacilitiesException
	 */
	public static void writeInFile(File aFileOut, byte[] aBuffer) throws CFacilitiesException {
		// Passing -1 as the position makes this overload append to the end of the file instead of
		// overwriting from the start.
		writeInFile(aFileOut, -1, aBuffer, 0, aBuffer.length);
	}
	/**
	 * Ecriture d'un tableau de donnees dans un fichier a la posiiton donnee.
	 * @param aFileOut	le fichier.
	 * @param aPos		la position dans le fichier.
	 * @param aBuffer	le tableau de donnees
	 * @throws CFacilitiesException
	 */
	public static void writeInFile(File aFileOut, long aPos, byte[] aBuffer) throws CFacilitiesException {
		writeInFile(aFileOut, aPos, aBuffer, 0, aBuffer.length);
	}
	/**
	 * Ecriture d'un tableau de donnees dans un fichier a la posiiton donnee.
	 * @param aFileOut	le fichier.
	 * @param aPos		la position dans le fichier.
	 * @param aBuffer	le tableau de donnees.
	 * @param aOffset	offset du tableau de donnees.
	 * @param aLen		le nombre de données à ecrire.
	 * @throws CFacilitiesException
	 */
	public static void writeInFile(File aFileOut, long aPos, byte[] aBuffer, int aOffset, int aLen) throws CFacilitiesException {
		// A null or empty buffer makes this a no-op: the file is neither opened nor created.
		if ((aBuffer != null) && (aBuffer.length > 0)) {
			try	{
				RandomAccessFile wRAF = new RandomAccessFile(aFileOut, "rw");
				// A negative position means append. It is replaced by the current file length, so
				// the data goes at the end.
				if (aPos < 0)
					aPos = wRAF.length();
				// Position 0 needs no seek, because a freshly opened RandomAccessFile already
				// starts at offset 0.
				if (aPos > 0)
					wRAF.seek(aPos);
				wRAF.write(aBuffer, aOffset, aLen);
				// The file descriptor is synced before closing so the written bytes reach the
				// device before the method returns.
				wRAF.getFD().sync();
				wRAF.close();
			} catch (Exception  e) {
				throw new CFacilitiesException(CFacilitiesException.CANT_WRITE, e.getLocalizedMessage());			
			}
		}
	}
}
