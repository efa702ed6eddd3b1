/*
 * Interactive console tester for the shared utility library: monitorCommand routes each command
 * word typed at the prompt to one display method. That method runs a fixed scenario, optionally
 * shaped by the remaining tokens, and writes its results through the inherited addLine family
 * before prompting again. The scenarios cover character classification, charset round trips,
 * byte-buffer loading and removal with timings, exception rendering, regular expressions, locale
 * and language tables, font listings, argument tokenizing and rolling activity logs. The log and
 * findlog commands use the same basic logger name and file pattern, so findlog reads back the
 * files that log wrote and needs a log run first to find anything. Most commands catch their own
 * failures and print them as text, so a failing scenario does not end the session.
 */
package com.ixvodex.testers.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CArgsTokenizer;
import com.ixvodex.util.CBytesBuffer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFindRules;
import com.ixvodex.util.CFormatedLog;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IBytesBuffer;
import com.ixvodex.util.logging.CActivityLoggerBasic;
import com.ixvodex.util.logging.CActivityLoggerStd;
import com.ixvodex.util.logging.CActivityLoggerXml;
import com.ixvodex.util.logging.CActivityRequestRecord;
import com.ixvodex.util.logging.CActivityRequestReply;
import com.ixvodex.util.logging.CActivityRequesterBasic;
import com.ixvodex.util.logging.IActivityLogger;
import com.ixvodex.util.logging.IActivityRequester;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlFormater;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Plugs its commands into the CConsoleTester shell by overriding buildHelp for the help text and
 * monitorCommand for dispatch; the static main builds an instance from the process arguments and
 * hands it to CConsoleTester.main.
 */
public class CTesterUtil extends CConsoleTester {

	// ************************************************************************
	// PRIVEES
	// ------------------------------------------------------------------------
	// manipulation de caractères
	private static final String CMDE_CHAR_KIND = "charskind";
	/**
	 * Each constant is both the word buildHelp lists and the key monitorCommand tests, so renaming
	 * one changes what the user must type at the prompt.
	 */
	private static final String CMDE_CHARSETS_DUMP = "charsetslist";
	private static final String CMDE_CHARSETS_TEST = "charsets";
	private static final String CMDE_CHINESE = "chinese";
	private static final String CMDE_CONV = "conv";
	private static final String CMDE_EXCEPTION = "exception";
	private static final String CMDE_FIND = "find";
	private static final String CMDE_FONTS = "fonts";
	private static final String CMDE_FORMATEDLOG = "flog";
	private static final String CMDE_LANGS = "langues";
	private static final String CMDE_LANGS_DUMP = "languesdump";
	private static final String CMDE_LANGSLIBS = "langueslibs";
	private static final String CMDE_LANGS_XML = "languesxml";
	private static final String CMDE_LOCALES = "locales";
	private static final String CMDE_STREAM = "stream";
	private static final String CMDE_STRING = "string";
	private static final String CMDE_REG = "reg";
	private static final String CMDE_STRIP = "strip";
	private static final String CMDE_TOKARGS = "tokargs";
	private static final String CMDE_LOG = "log";
	private static final String CMDE_FINDLOG = "findlog";
	private static final String CMDE_BBUFFMEM = "bbuff";
	// ------------------------------------------------------------------------

	// ************************************************************************
	// CONSTANTES
	// ------------------------------------------------------------------------
	private static final String[] CORRECTIONS = { "2001/09/10: Création", };

	// ------------------------------------------------------------------------
	static final String STR_ACCENT = "&éèàùïäëöüâêîûô";

	/**
	 * First block of STR_TEST, the default input of the charskind command: ASCII letters and
	 * digits, followed there by accented letters, punctuation and finally the whitespace controls.
	 */
	static final String STR_ALPHA = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * Tab, line feed, carriage return and space; being last in STR_TEST, they make the charskind
	 * listing end with the control and whitespace cases.
	 */
	static final String STR_CONTROL = "\t\n\r ";

	static final String STR_PONCT = ",;:!?./§*µ$£%^¨~#{[|`\\^@]}=)_-('\"";

	/**
	 * Concatenated in the order letters and digits, accents, punctuation, controls; charskind
	 * prints one classification line per char of this string when it gets no token.
	 */
	static final String STR_TEST = STR_ALPHA + STR_ACCENT + STR_PONCT
			+ STR_CONTROL;

	// ------------------------------------------------------------------------
	private static final String VERSION = "2001/04/10,12:00:00,000";
	// ------------------------------------------------------------------------
	static final String TEXT = "Le moins que l\u0092on puisse dire c\u0092est que la France n\u0092est pas encore à la hauteur des Etats-Unis ou même de la Chine ou de la Corée pour l\u0092innovation internet. Sans peur de me tromper, je pense qu\u0092on peut clairement dire que l\u0092essentiel de l\u0092innovation internet vient des Etats-Unis même si l\u0092Europe a donné naissance à quelques belles réussites (dont Skype et le prometteur FON ). Alors où en est la France ?";
	// ------------------------------------------------------------------------
	private static final String LOG_BASIC_PATTERN = "FILES/test/CTesterUtil_log_%g.txt";

	// ......................................................................
	public static String dumpSupportedEncodings() {
		// Joins the canonical charset names with commas, adding the separator only once the
		// builder already holds text, so there is neither a leading nor a trailing comma: names A,
		// B, C give "A,B,C".
		Iterator<String> wEncodings = getSupportedEncodings();

		StringBuilder wSB = new StringBuilder(256);
		while (wEncodings.hasNext()) {
			if (wSB.length() > 0) {
				wSB.append(',');
			}
			wSB.append(wEncodings.next());
		}
		return wSB.toString();
	}

	// ......................................................................
	public static Iterator<String> getSupportedEncodings() {
		// Charset.availableCharsets returns a sorted map keyed by canonical name, so the iterator
		// yields the names in sorted order; the map is rebuilt on each call.
		return Charset.availableCharsets().keySet().iterator();
	}

	// ************************************************************************
	// PUBLIQUES
	// ------------------------------------------------------------------------
	// ......................................................................
	public static void main(String[] args) {
		// Any Throwable from construction or from the console loop is printed with its full
		// description, and the process exits with status 1 so a calling script can detect the
		// failed run.
		try {
			CConsoleTester.main(new CTesterUtil(args));
		} catch (Throwable e) {
			System.out.println("main(): EXCEPTION\n");
			System.out.println(CException.eInString(e));
			System.exit(1);
		}
	}

	// ......................................................................
	public CTesterUtil(String[] aArgs) throws CTesterException {
		// Passes the arguments to CConsoleTester unchanged; a CTesterException raised there
		// propagates to main, which reports it and exits with status 1.
		super(aArgs);
	}

	// ......................................................................
	@Override
	protected void buildHelp(StringBuilder aHelp) {
		// The base help is appended first and this tester's sections after it; the order of the
		// addHelpLine calls is the order the user sees.
		super.buildHelp(aHelp);

		addHelpTitle(aHelp, "manipulation de caractères");
		addHelpLine(aHelp, CMDE_CHAR_KIND + " [aString]");
		addHelpLine(aHelp, CMDE_STRIP + " [aString]");

		addHelpTitle(aHelp, "locales");
		addHelpLine(aHelp, CMDE_LOCALES);
		addHelpLine(aHelp, CMDE_LANGS);
		addHelpLine(aHelp, CMDE_LANGS_DUMP);
		addHelpLine(aHelp, CMDE_LANGSLIBS);
		addHelpLine(aHelp, CMDE_LANGS_XML);

		addHelpTitle(aHelp, "locales");
		addHelpLine(aHelp, CMDE_CHARSETS_DUMP);
		addHelpLine(aHelp, CMDE_CHARSETS_TEST);

		addHelpLine(aHelp, CMDE_CHINESE);

		addHelpLine(aHelp, CMDE_CONV);
		addHelpLine(aHelp, CMDE_EXCEPTION);
		addHelpLine(aHelp, CMDE_FIND);
		addHelpLine(aHelp, CMDE_FONTS);
		addHelpLine(aHelp, CMDE_FORMATEDLOG);

		addHelpLine(aHelp, CMDE_LANGS_XML);

		addHelpLine(aHelp, CMDE_FIND);
		addHelpLine(aHelp, CMDE_STREAM);
		addHelpLine(aHelp, CMDE_STRING);

		addHelpLine(aHelp, CMDE_REG);
		addHelpLine(aHelp, CMDE_STRIP);

		addHelpLine(aHelp, CMDE_TOKARGS);

		addHelpTitle(aHelp, "Logging");
		// The optional arguments are positional: FileSize can only be given after NbLog, and
		// FileCount only after both, which matches the order in which displayLog reads its tokens.
		addHelpLine(aHelp, CMDE_LOG, "[NbLog [ FileSize [ FileCount ]]]");
		addHelpSubLine(
				aHelp,
				"log 'NbLog' ligne dans une log de 'FileCount' fichiers d'un taille max de 'FileSize'.");

		// Also positional: the level comes first and MaxResult only after it, as displayLogFind
		// reads them.
		addHelpLine(aHelp, CMDE_FINDLOG, "[ Level [ MaxResult] ]");
		addHelpSubLine(aHelp,
				"recherche d'au plus 'MaxResult' log de niveau 'Level'.");

		addHelpLine(aHelp, CMDE_FORMATEDLOG, " formatedLog");
	}

	// ......................................................................
	private void displayByteBuffer(String aCommandLine, StringTokenizer aST) {
		// Runs three families of buffer tests in sequence: four file-backed buffers, four buffers
		// built through the long-argument factory, then plain byte arrays grown by
		// CBytesFacilities. Only the two small first cases, with 50-byte packets, are dumped as
		// text; the later ones load thousands of 1024-byte packets. A failure anywhere skips the
		// remaining tests and prints KO.
		addLine(1, "bbuff START");
		try {
			addLine("Creation d'un buffer fichier ");
			// Small case: 50-byte packets loaded 3 times, then 7 times after a full clear, then a
			// removal of 3.4 packets (170 bytes) from offset 110 and a final load of 5 packets;
			// testOneBuffer shows how each argument is used.
			IBytesBuffer wBufferFile = testOneBufferFile("buffer01.txt", 100,
					50, 3, 7, 3.4, 5);
			addLine("dump:");
			addLine(new String(wBufferFile.getBytes()));

			// Same file scenario with 1024-byte packets, 10 packets first and 5000 on the second
			// load, under block sizes 256 KiB, 128 KiB and -1, each passed unchanged to
			// CBytesBuffer; the two trailing zeros skip the partial removal and the last load.
			wBufferFile = testOneBufferFile("buffer02.txt", 1024 * 256, 1 * 1024, //
					10, 5000, 0, 0);
			wBufferFile = testOneBufferFile("buffer03.txt", 1024 * 128, 1 * 1024, //
					10, 5000, 0, 0);
			wBufferFile = testOneBufferFile("buffer04.txt", -1, 1 * 1024, //
					10, 5000, 0, 0);

			IBytesBuffer wBufferMemory = testOneBufferMemory(100, 50, 3, 7,
					3.4, 5);
			addLine("dump:");
			addLine(new String(wBufferMemory.getBytes()));

			// Larger cases: 2000, 1000 and then 5000 packets of 1024 bytes; aNb3 of 0.0 skips the
			// partial removal, so the final load follows the second one directly.
			wBufferMemory = testOneBufferMemory(1024 * 256, 1 * 1024, 2000,
					1000, 0.0, 5000);
			wBufferMemory = testOneBufferMemory(1024 * 128, 1 * 1024, 2000,
					1000, 0.0, 5000);
			wBufferMemory = testOneBufferMemory(-1, 1 * 1024, 2000, 1000, 0.0,
					5000);

			addLine("=== test buffer avec réallocation ====");
			// Baseline without IBytesBuffer: 5000, 2000 and then 1000 packets of 1024 bytes
			// appended to a growing plain array, timed the same way so the durations can be
			// compared with the buffer tests.
			testOldBuffer(1024, 5000);
			testOldBuffer(1024, 2000);
			testOldBuffer(1024, 1000);

			addLine("OK");
		} catch (Throwable e) {
			addLine(e);
			addLine("KO");
		}
		addLineAndPrompt("bbuff END");
	}

	// ......................................................................
	private void testOldBuffer(int aSize, int aNb1) {
		addLine("* Chargement avec " + aNb1 + " paquets de " + aSize
				+ " octets");
		// This scratch array is refilled on each pass; buidBytesData writes in place and returns
		// the same array, so the reassignment below keeps the same object.
		byte[] wAddedBuffer = new byte[aSize];

		long wNanoStart = System.nanoTime();

		byte[] wDestBuffer = new byte[aSize];
		int wDestOffset = 0;
		for (int wI = 0; wI < aNb1; wI++) {
			wAddedBuffer = buidBytesData(wAddedBuffer, aSize, getByteData(wI));
			// The destination starts one packet long, and appendInExpendableBuffer may return a
			// different, larger array, so its return value must replace wDestBuffer. wDestOffset
			// counts the bytes already written: after 3 packets of 1024 it is 3072, where the
			// fourth packet goes.
			wDestBuffer = CBytesFacilities.appendInExpendableBuffer(
					wDestBuffer, wDestOffset, wAddedBuffer, 0, aSize);
			wDestOffset = wDestOffset + aSize;
		}

		addLineDuration(wNanoStart);
	}

	// ......................................................................
	private IBytesBuffer testOneBufferMemory(int aDefaultBlocSize, int aSize,
			int aNb1, int aNb2, double aNb3, int aNb4) throws Exception {
		// Builds the buffer through the newBytesBuffer overload taking -1L instead of a File,
		// always with the tester's tracer whatever the packet counts, then runs the shared
		// scenario.
		addLine("=== test buffer mémoire. Taille des bloc=["
				+ aDefaultBlocSize + "] octets");
		IBytesBuffer wBufferMemory = CBytesBuffer.newBytesBuffer(getTracer(),
				-1L, aDefaultBlocSize);

		testOneBuffer(wBufferMemory, aSize, aNb1, aNb2, aNb3, aNb4);
		return wBufferMemory;
	}

	// ......................................................................
	private IBytesBuffer testOneBufferFile(String aFileName,
			int aDefaultBlocSize, int aSize, int aNb1, int aNb2, double aNb3,
			int aNb4) throws Exception {

		addLine("=== test=[" + aFileName + "]. Taille du buffer tempon=["
				+ aDefaultBlocSize + "] octets");

		// Any file left by an earlier run is deleted first, so each scenario starts from an empty
		// file.
		File wFile03 = new File("FILES/buffer/" + aFileName);
		if (wFile03.exists()) {
			wFile03.delete();
		}

		// Tracing is kept only when the first load has fewer than 1000 packets; otherwise
		// CTracerNull's instance receives the buffer's traces.
		ITracer wTracer = (aNb1 < 1000 ? getTracer() : CTracerNull
				.getInstance());

		IBytesBuffer wBufferFile = CBytesBuffer.newBytesBuffer(wTracer,
				wFile03, aDefaultBlocSize);

		testOneBuffer(wBufferFile, aSize, aNb1, aNb2, aNb3, aNb4);
		return wBufferFile;
	}

	// ......................................................................
	private void testOneBuffer(IBytesBuffer aBuffer, int aSize, int aNb1,
			int aNb2, double aNb3, int aNb4) throws Exception {

		// --- buffer de travail ---------------------------------------
		byte[] wWorkBuff = new byte[aSize - 1];

		// --- charge une suite de "AA..\n BB..\n" etc ------------------
		addLine("* Chargement avec " + aNb1 + " paquets de " + aSize
				+ " octets");

		// Each packet is aSize bytes: the scratch array holds aSize - 1 copies of one letter and
		// putInBuffer adds a newline. So 3 packets of 50 give 150 bytes: 49 'A' and '\n', 49 'B'
		// and '\n', 49 'C' and '\n'.
		long wNanoStart = System.nanoTime();
		putInBuffer(aBuffer, wWorkBuff, aNb1, aSize);
		addLine(aBuffer.toStringDescr());
		addLineDuration(wNanoStart);

		// --- vide le buffert ------------------------------------------
		addLine("* Vidage complet");
		wNanoStart = System.nanoTime();
		// delete() with no arguments empties the buffer before the second load; each phase is
		// timed separately, starting from its own nanoTime.
		aBuffer.delete();
		addLine(aBuffer.toStringDescr());
		addLineDuration(wNanoStart);

		// --- charge une suite de "AA..\n BB..\n" etc ------------------
		addLine("* Chargement avec " + aNb2 + " paquets de " + aSize
				+ " octets");

		wNanoStart = System.nanoTime();
		putInBuffer(aBuffer, wWorkBuff, aNb2, aSize);
		addLine(aBuffer.toStringDescr());
		addLineDuration(wNanoStart);

		if (aNb3 > 0) {

			// --- vide une partie du tempon --------------------------------
			wNanoStart = System.nanoTime();
			// The removal range is derived from the packet size: offset 2.2 x aSize and length
			// aNb3 x aSize, both truncated by intValue. With aSize 50 and aNb3 3.4 that is 170
			// bytes from offset 110, which starts inside the third packet (bytes 100 to 149).
			int wDeletedOffset = new Double(2.2 * aSize).intValue();
			int wDeletedSize = new Double(aNb3 * aSize).intValue();
			addLine("* Vidage partiel: supression de " + wDeletedSize
					+ " octets à partir du " + wDeletedOffset + " eme");
			aBuffer.delete(wDeletedOffset, wDeletedSize);
			addLine(aBuffer.toStringDescr());
			addLineDuration(wNanoStart);
		}

		// A non-positive aNb4 skips the final load; the larger file cases pass 0 here.
		if (aNb4 > 0) {
			// --- charge une suite de "AA..\n BB..\n" etc ----------------
			wNanoStart = System.nanoTime();
			addLine("* Chargement avec " + aNb4 + " paquets de " + aSize
					+ " octets");
			putInBuffer(aBuffer, wWorkBuff, aNb4, aSize);
			addLine(aBuffer.toStringDescr());
			addLineDuration(wNanoStart);
		}

		// The final size is read through getBytes after close, so it reports what the buffer
		// returns once closed.
		aBuffer.close();
		
		addLineFormated(" Final size=[%,d]", aBuffer.getBytes().length);
	}

	// ......................................................................
	private void addLineDuration(long aNanoStart) {
		// Elapsed nanoseconds become milliseconds through an exact BigDecimal division, which
		// never needs a rounding mode because dividing by 1,000,000 always terminates: 2,500,000
		// ns gives 2.5, printed by %,f as 2.500000.
		BigDecimal wDuration = new BigDecimal(System.nanoTime() - aNanoStart);
		wDuration = wDuration.divide(new BigDecimal(1000000));
		addLineFormated(" Duration=[%,f]millisecs", wDuration);
	}

	// ......................................................................
	private void putInBuffer(IBytesBuffer aBuffer, byte[] aWorkBuff,
			int aNbPacket, int aPacketSize) throws Exception {
		// Writes aNbPacket packets, each aPacketSize - 1 copies of one letter followed by '\n'.
		// The letter cycles with the packet index, so packet 26 repeats 'A'.
		for (int wI = 0; wI < aNbPacket; wI++) {
			aBuffer.addBytes(buidBytesData(aWorkBuff, aPacketSize - 1,
					getByteData(wI)));
			aBuffer.addByte('\n');
		}
	}

	// ......................................................................
	private byte getByteData(int aIdx) {
		// Maps an index to an upper-case letter, cycling every 26: 0 gives 'A', 25 gives 'Z', 27
		// gives 'B'.
		return new Integer('A' + aIdx % 26).byteValue();
	}

	// ......................................................................
	private byte[] buidBytesData(byte[] aWorkBuff, int aLen, byte aByte) {
		// Fills the first aLen slots in place and returns the same array; an aLen above the array
		// length would throw ArrayIndexOutOfBoundsException, and both callers pass exactly the
		// array's length.
		for (int wI = 0; wI < aLen; wI++) {
			aWorkBuff[wI] = aByte;
		}
		return aWorkBuff;
	}

	// ......................................................................
	private void displayCharsKind(String aCommandLine, StringTokenizer aST) {
		StringBuilder wSB = new StringBuilder(1024);
		try {
			// Only the first token is analysed; without one the mixed STR_TEST set is used. Each
			// char gets one line with its java.lang.Character flags, its Unicode block name and
			// the char itself. A char in no defined block makes UnicodeBlock.of return null, and
			// the resulting exception ends the listing through the catch.
			String wS = STR_TEST;
			if (aST.hasMoreTokens()) {
				wS = aST.nextToken();
			}
			CStringFacilities.addInStringDescr(wSB, "String", wS);
			wSB.append('\n');

			int wMax = wS.length();
			for (int wI = 0; wI < wMax; wI++) {
				char wChar = wS.charAt(wI);
				CStringFacilities.addInStringDescr(wSB, "char", String
						.valueOf(wChar));
				CStringFacilities.addInStringDescr(wSB, "LetterOrDigit",
						Character.isLetterOrDigit(wChar));
				CStringFacilities.addInStringDescr(wSB, "IdentifierIgnorable",
						Character.isIdentifierIgnorable(wChar));
				CStringFacilities.addInStringDescr(wSB, "IdentifierStart",
						Character.isJavaIdentifierStart(wChar));

				CStringFacilities.addInStringDescr(wSB, "IdentifierPart",
						Character.isJavaIdentifierPart(wChar));
				CStringFacilities.addInStringDescr(wSB, "ISOControl",
						Character.isISOControl(wChar));
				wSB.append(' ').append(
						Character.UnicodeBlock.of(wChar).toString());
				CStringFacilities.addInStringDescr(wSB, "ascii", wChar);
				wSB.append('\n');
			}

			wSB.append("OK");
		} catch (Throwable e) {
			wSB.append(CException.eInString(e));
		}
		super.addLineAndPrompt(1, wSB.toString());
	}

	// ......................................................................
	private void displayChineseFonts(String aCommandLine, StringTokenizer aST) {
		StringBuilder wSB = new StringBuilder(1024);

		// Every installed font instance is counted in the first line, while the list below keeps
		// only those that pass the test on one Chinese character.
		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAllFonts();
		int wMax = fonts.length;

		wSB.append("NbFonts [" + wMax + "] \n");
		wSB.append("Fonts that support Chinese: \n");
		for (int i = 0; i < wMax; i++) {
			// canDisplayUpTo returns -1 when the whole string can be shown and 0 when the first
			// character cannot. For this one-character string, a font is selected when it returns
			// -1.
			if (fonts[i].canDisplayUpTo("一") < 0) {
				wSB.append(fonts[i].getFamily());
				wSB.append("\n");
			}
		}
		super.addLineAndPrompt(1, wSB.toString());
	}

	// ......................................................................
	private void displayConv(String aCommandLine, StringTokenizer aST) {
		StringBuilder wSB = new StringBuilder(1024).append("Convert:");
		try {
			// The first token picks the conversion, compared ignoring case: LTB turns a long into
			// bytes, ITB an int; the next token is the number, 999 when absent. Each case prints
			// the number, the bytes in hex and the value rebuilt from those bytes, so the first
			// and last values can be compared. Any other kind only echoes Kind. A non-numeric
			// token makes parsing throw NumberFormatException, which the catch appends.
			String wKind = "";
			long wLong = 999;
			int wInt = 999;
			if (aST.hasMoreTokens()) {
				wKind = aST.nextToken();
			}
			CStringFacilities.addInStringDescr(wSB, "Kind", wKind);
			if (wKind.equalsIgnoreCase("LTB")) {
				if (aST.hasMoreTokens()) {
					wLong = Long.parseLong(aST.nextToken());
				}
				CStringFacilities.addInStringDescr(wSB, "Long", wLong);
				byte[] wBuffer = CBytesFacilities.longToBytes(wLong);
				CStringFacilities.addInStringDescr(wSB, "buffer",
						CBytesFacilities.byteBufferBin2Hexa(wBuffer));
				CStringFacilities.addInStringDescr(wSB, "contrôle",
						CBytesFacilities.bytesToLong(wBuffer));
			} else if (wKind.equalsIgnoreCase("ITB")) {
				if (aST.hasMoreTokens()) {
					wInt = Integer.parseInt(aST.nextToken());
				}
				CStringFacilities.addInStringDescr(wSB, "Int", wInt);
				byte[] wBuffer = CBytesFacilities.intToBytes(wInt);
				CStringFacilities.addInStringDescr(wSB, "buffer",
						CBytesFacilities.byteBufferBin2Hexa(wBuffer));
				CStringFacilities.addInStringDescr(wSB, "contrôle",
						CBytesFacilities.bytesToInt(wBuffer));
			}
		} catch (Throwable e) {
			wSB.append(CException.eInString(e));
		}
		super.addLineAndPrompt(1, wSB.toString());
	}

	// ......................................................................
	private void displayDumpCharSet(String aCommandLine, StringTokenizer aST) {
		// Prints every canonical charset name known to the JVM on one comma-separated line.
		addLine(1, dumpSupportedEncodings());
		addLineAndPrompt(1, "OK");
	}

	// ......................................................................
	private void displayException(String aCommandLine, StringTokenizer aST) {
		addLine("exception START");
		try {

			// Builds a tree of errors around wE1: text complements, the CException wE20 (built
			// with wE21 in its argument array, wE21 itself built with the plain wE22), and two
			// plain exceptions, one with a real cause. The same wE1 is then rendered five ways, so
			// the outputs can be compared side by side.
			CException wE1 = new CException(888, "message exception 1");
			wE1.addComplement("message complémentaire A ");

			Exception wE22 = new Exception("exception complémentaire e2.2");
			CException wE21 = new CException(666, wE22, "exception comp. 2.1");
			wE21.addComplement("message complémentaire dans e2.1");

			CException wE20 = new CException(777, "exception comp. 2.0",
					new Object[] { wE21 });
			wE20.addComplement("message comp. dans e2.0");

			wE1.addComplement(wE20);

			wE1.addComplement("message complémentaire B");

			// substring(10) on a 3-character string throws StringIndexOutOfBoundsException, giving
			// complement 3 a genuine cause with a stack trace.
			try {
				"123".substring(10);
			} catch (Throwable e) {
				wE1.addComplement(new Exception("exception complémentaire 3", e));
			}
			wE1.addComplement(new Exception("exception complémentaire 4"));

			addLineSep();
			addLine("CException.toStringDescr()\n");
			addLine(wE1.toStringDescr());
			addLineSep();
			addLine("CException.toStringDescr('\\n')\n");
			addLine(wE1.toStringDescr('\n'));
			addLineSep();
			addLine("CTraceBuffer.appendThrowableDescr(wE1)\n");
			CTraceBuffer wTB = new CTraceBuffer(512);
			wTB.appendThrowableDescr(wE1);
			addLine(wTB.toString());
			addLineSep();
			addLine("CException.eInString()\n");
			addLine(wE1.eInString());
			addLineSep();
			addLine("CException.eInXml()\n");
			CXmlFormater wXmlFormater = new CXmlFormater();
			addLine(wXmlFormater.format(wE1.eInXml()));
			addLineSep();

			Exception wE2 = null;
			// wE2 is a plain Exception, rendered through the static CException helpers and
			// CTraceBuffer; since substring(10) always throws here, wE2 is always set and the
			// block below always runs.
			try {
				"123".substring(10);
			} catch (Throwable e) {
				wE2 = new Exception("Debordement de taille de chaine", e);
			}

			if (wE2 != null) {
				addLine("CException.eMiniInString( Exception )\n");
				addLine(CException.eMiniInString(wE2));
				addLineSep();
				addLine("CException.eInString( Exception )\n");
				addLine(CException.eInString(wE2));
				addLineSep();
				addLine("CTraceBuffer.appendThrowableDescr( Exception )\n");
				CTraceBuffer wTB2 = new CTraceBuffer(512);
				wTB2.appendThrowableDescr(wE2);
				addLine(wTB2.toString());
				addLineSep();
				addLine("CException.eInXml( Exception )\n");
				CXmlFormater wXmlFormater2 = new CXmlFormater();
				addLine(wXmlFormater2.format(CException.eInXml(wE2)));
				addLineSep();
			}
			addLine("exception OK");
		} catch (Throwable e) {
			addLine(1, CException.eInString(e));
			addLine("exception KO");
		}
	}

	// ......................................................................
	private void displayFind(String aCommandLine, StringTokenizer aST) {
		addLine(1, "find START");
		try {
			// Without tokens the built-in query is used; otherwise all remaining tokens are
			// joined, each preceded by a space, so the tokens a, or, b become " a or b" with a
			// leading space. The printed description shows the parsed rules, and Find shows
			// whether they match the fixed French sentence.
			String wStr = "moins or France and nocase chine and hauteur";
			if (aST.hasMoreTokens()) {
				StringBuilder wSB = new StringBuilder();
				while (aST.hasMoreTokens()) {
					wSB.append(' ').append(aST.nextToken());
				}
				wStr = wSB.toString();
			}
			CFindRules wFindRules = new CFindRules(pTracer, null, wStr, false);
			addLine(wFindRules.toStringDescr());
			boolean wFind = wFindRules
					.match("Le moins que l\u0092on puisse dire c\u0092est que la France n\u0092est pas encore à la hauteur des Etats-Unis ou même de la Chine ou de la Corée pour l\u0092innovation internet. Sans peur de me tromper, je pense qu\u0092on peut clairement dire que l\u0092essentiel de l\u0092innovation internet vient des Etats-Unis même si l\u0092Europe a donné naissance à quelques belles réussites (dont Skype et le prometteur FON ). Alors où en est la France ?");
			addLineDescr("Find", wFind);
		} catch (Throwable e) {
			addLine(e);
			addLine("KO");
		}
		addLineAndPrompt(1, "find END");
	}

	// ......................................................................
	private void displayFonts(String aCommandLine, StringTokenizer aST) {
		StringBuilder wSB = new StringBuilder(1024);

		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAllFonts();
		// One row per installed font, built by dumpFontInfo, after the total count.
		int wMax = fonts.length;

		wSB.append("NbFonts [" + wMax + "] \n");
		wSB.append("All Fonts : \n");
		for (int i = 0; i < wMax; i++) {
			wSB.append(dumpFontInfo(fonts[i]));
			wSB.append("\n");
		}

		super.addLineAndPrompt(1, wSB.toString());
	}

	// ......................................................................
	private void displayFormatedLog(String aCommandLine, StringTokenizer aST) {
		StringBuilder wSB = new StringBuilder(1024);
		try {
			// The optional token is passed as the file id to CFormatedLog along with a fixed
			// directory. Only the resulting file path is shown on the console; the output of the
			// log calls below is not echoed here.
			String wFileId = "";
			if (aST.hasMoreTokens()) {
				wFileId = aST.nextToken();
			}

			CFormatedLog wFormatedLog = new CFormatedLog(wFileId, "d:\\temp");
			wSB.append('\n');
			wSB.append(wFormatedLog.getFilePath());

			wFormatedLog.logLine(this, "Test addLine A");
			wFormatedLog.logLine(this, "Test addLine B", "Texte 1.");
			wFormatedLog.logText("Ligne 1 - texte 2 - ligne B.\nLigne 2.\nLigne 3.");
			
			wFormatedLog.logLine(this, "Test addLine C", new Exception("Exception 1 - ligne C"));
			wFormatedLog.logLine(this, "Test addLine D§Texte 1 - ligne D");
			
			wFormatedLog.logDescr("id1", "value1");
			wFormatedLog.logDescr("id2", 1236);
			wFormatedLog.logDescr("id3", 99999999);
			wFormatedLog.logDescr("id4", true);

			wFormatedLog.logLine(this, "Test addLine E");
			wFormatedLog.logErr(new Exception("Exception associé à la ligne E"));
			wFormatedLog.logText("Ligne 1 - texte 1 - ligne E.\nLigne 2.\n\t\t  \nLigne 3.\n\n");
			wFormatedLog.logDescr("id5", "value5");

			wFormatedLog.logLine(this, "Test addLine F");
		} catch (Throwable e) {
			wSB.append(CException.eInString(e));
		}
		super.addLineAndPrompt(1, wSB.toString());
	}

	// ......................................................................
	private void displayInputStream(String aCommandLine, StringTokenizer aST) {
		try {

			// The first token names the decoding charset and the second the encoding one, both
			// Cp858 by default. The sample is encoded with wCSE and decoded with wCSD, so
			// different names show how the accented letters come back. An unknown name throws
			// UnsupportedEncodingException, reported as KO.
			String wCSD = "Cp858";
			if (aST.hasMoreTokens()) {
				wCSD = aST.nextToken();
			}

			String wCSE = "Cp858";
			if (aST.hasMoreTokens()) {
				wCSE = aST.nextToken();
			}

			String wS1 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&éèàùïäëöüâêîûô";
			byte[] wB1 = wS1.getBytes(wCSE);

			InputStream wI = new ByteArrayInputStream(wB1);
			BufferedInputStream wBIS = new BufferedInputStream(wI);

			addLine(1, CStringFacilities.toStringDescr("S1", wS1));
			addLine(1, CStringFacilities.toStringDescr(
					"Charset encoding", wCSE));
			addLine(1, CStringFacilities.toStringDescr("wB1.length",
					wB1.length));
			addLine(1, CStringFacilities.toStringDescr(
					"Charset decoding", wCSD));

			// For a stream over a byte array, available() reports all the remaining bytes, so a
			// single read of that size fetches the whole encoded sample.
			int wSize = wBIS.available();

			byte[] wReadBuffer = new byte[wSize];

			wBIS.read(wReadBuffer, 0, wSize);

			String wS2 = new String(wReadBuffer, wCSD);

			addLine(1, CStringFacilities.toStringDescr("S2", wS2));
			addLineAndPrompt(1, "OK");
		} catch (Throwable e) {
			addLine(1, CException.eInString(e));
			addLineAndPrompt(1, "KO");
		}
	}

	// ......................................................................
	private void displayLangs(String aCommandLine, StringTokenizer aST) {
		StringBuilder wSB = new StringBuilder(1024);
		try {
			wSB.append(CResources.getLangsIdsInString());
		} catch (Throwable e) {
			wSB.append(CException.eInString(e));
		}
		super.addLineAndPrompt(1, wSB.toString());
	}

	// ......................................................................
	private void displayLangsDump(String aCommandLine, StringTokenizer aST) {
		addLine(1, "languesdump START");
		try {
			// Splits the locales into groups of five and prints one table per group, stopping
			// after four groups, so at most 20 locales appear. With 12 locales the groups hold 5,
			// 5 and 2, and the short last group triggers the break. With exactly 10, a third group
			// of size 0 is still printed as a table without locale columns before the break.
			Locale[] wLocales = CResources.getLocales();

			int wMaxLocale = wLocales.length;
			int wNbCol = 5;
			for (int wI = 0; wI < 4; wI++) {

				int wMaxSubSet = Math.min(wMaxLocale - wI * wNbCol, wNbCol);

				Locale[] wLocalesSubSet = new Locale[wMaxSubSet];
				for (int wJ = 0; wJ < wMaxSubSet; wJ++) {
					wLocalesSubSet[wJ] = wLocales[wI * wNbCol + wJ];
				}

				languesdump(wLocalesSubSet);

				if (wMaxSubSet < wNbCol) {
					break;
				}
			}
			super.addLineAndPrompt(1, "languesdump END OK");
		} catch (Throwable e) {
			super.addLine(e);
			super.addLineAndPrompt(1, "languesdump END NOTOK");
		}
	}

	// ......................................................................
	private void displayLangsLibs(String aCommandLine, StringTokenizer aST) {
		StringBuilder wSB = new StringBuilder(1024);
		try {
			// The optional token is a language id that CResources turns into a Locale; otherwise
			// the JVM default locale is used, and the language labels are requested for that
			// locale.
			Locale wLocale = Locale.getDefault();
			if (aST.hasMoreElements()) {
				wLocale = CResources.getLocaleFromLangId(aST.nextToken());
			}
			wSB.append(CResources.getLangsLibsInString(wLocale));
		} catch (Throwable e) {
			wSB.append(CException.eInString(e));
		}
		super.addLineAndPrompt(1, wSB.toString());
	}

	// ......................................................................
	private void displayLangsXml(String aCommandLine, StringTokenizer aST) {
		addLine(1, "languesxml START");
		try {
			// Builds ixvodex, then cnxlangs, then one lang element per language id carrying its
			// index, id and Locale. The index and id arrays are read position by position, so the
			// index array must be at least as long as the id array.
			Document wDoc = CDomFacilities.getEmptyDocument();
			Element wRootElmt = CDomFacilities.addMainElmt(wDoc, "ixvodex");

			Element wCnxElmt = CDomFacilities.addNewChildElmt(wRootElmt, "cnxlangs");
			wCnxElmt.setAttribute("lib", "connection languages");

			int wIdx = 0;

			String wLangDef = CResources.getDefaultCnxLangId();

			int[] wIdxs = CResources.getLangsIdxs();
			String[] wLangs = CResources.getLangsIds();

			int wMaxLang = wLangs.length;
			for (int wI = 0; wI < wMaxLang; wI++) {
				wIdx = wIdxs[wI];
				String wLang = wLangs[wI];
				Locale wLocale = CResources.getLocaleFromLangId(wLangs[wI]);

				Element wLangElmt = CDomFacilities.addNewChildElmt(wCnxElmt, "lang");
				wLangElmt.setAttribute("idx", String.valueOf(wIdx));
				wLangElmt.setAttribute("id", wLang);
				wLangElmt.setAttribute("locale", wLocale.toString());

				// Only the entry whose id equals the default connection language, ignoring case,
				// gets default="yes"; the other entries carry no default attribute.
				if (wLangDef.equalsIgnoreCase(wLang)) {
					wLangElmt.setAttribute("default", "yes");
				}
			}
			CXmlFormater wXmlFormater = new CXmlFormater();
			// The document passes through CDomFacilities.toXmlSecure before CXmlFormater lays it
			// out for display.
			addLine(wXmlFormater.format(CDomFacilities.toXmlSecure(wDoc)));

			super.addLineAndPrompt(1, "languesxml END OK");
		} catch (Throwable e) {
			super.addLine(e);
			super.addLineAndPrompt(1, "languesxml END NOTOK");
		}
	}

	// ......................................................................
	private void displayLocales(String aCommandLine, StringTokenizer aST) {
		StringBuilder wSB = new StringBuilder(1024);
		try {
			wSB.append(CResources.getLocalesInString());
		} catch (Throwable e) {
			wSB.append(CException.eInString(e));
		}
		super.addLineAndPrompt(1, wSB.toString());
	}

	// ......................................................................
	private static final String LOG_BASIC_NAME = CTesterUtil.class
			.getSimpleName() + "_BASIC";

	// ......................................................................
	private static final int LOG_BASIC_COUNT = 10;

	// ......................................................................
	private static final int MAXRESULT = 20;

	// ......................................................................
	private void displayLogFind(String aCommandLine, StringTokenizer aST) {
		addLine("START findlog");
		try {
			// Arguments are positional: a level name, WARNING by default, then the maximum record
			// count, MAXRESULT (20) by default. A non-numeric count fails in parseInt and ends as
			// END KO.
			String wLevel = "WARNING";
			if (aST.hasMoreTokens()) {
				wLevel = aST.nextToken();
			}
			addLineDescr("Level", wLevel);

			int wMaxResult = MAXRESULT;
			if (aST.hasMoreTokens()) {
				wMaxResult = Integer.parseInt(aST.nextToken());
			}
			addLineDescr("MaxResult", wMaxResult);

			addLineDescr("LoggerName", LOG_BASIC_NAME);
			addLineDescr("FilePathPattern", LOG_BASIC_PATTERN);
			addLineDescr("FileCount", LOG_BASIC_COUNT);
			// Opened on the logger name, file pattern and count of 10 that displayLog uses for its
			// basic logger with default arguments, so it reads the files that command wrote.
			// displayLog builds that name from getClass(), which equals LOG_BASIC_NAME only while
			// the running class is CTesterUtil itself.
			IActivityRequester wRequester = CActivityRequesterBasic
					.newRequester(getTracer(), LOG_BASIC_NAME, LOG_BASIC_PATTERN,
							LOG_BASIC_COUNT);

			addLine(wRequester.toStringDescr());

			CActivityRequestReply wReply = wRequester.getLogLevelRecords(
					wLevel, wMaxResult);
			addLine(wReply.toStringDescr());
			// Records are listed only when the reply reports success; otherwise only the reply's
			// description is shown.
			if (wReply.isOk()) {
				Iterator<CActivityRequestRecord> wRecordsIT = wReply
						.getLogRecords().iterator();
				while (wRecordsIT.hasNext()) {
					addLine(wRecordsIT.next().toStringDescr());
				}
			}
			wRequester.close();
			wRequester = null;
			addLineAndPrompt("END OK");
		} catch (Throwable e) {
			addLine(e);
			addLineAndPrompt("END KO");
		}
	}

	// ......................................................................
	private void displayLog(String aCommandLine, StringTokenizer aST) {
		addLine("START log");
		try {
			// Arguments are positional: record count (1000), file size text (1m) and file count
			// (10). sizeToLimit turns the size text into a limit before any logger is built.
			int wNbLog = 1000;
			if (aST.hasMoreTokens()) {
				wNbLog = Integer.parseInt(aST.nextToken());
			}
			addLine("NbLog=[" + wNbLog + "]");

			String wFileSize = "1m";
			if (aST.hasMoreTokens()) {
				wFileSize = aST.nextToken();
			}
			addLine("FileSize=[" + wFileSize + "]");

			int wFileLimit = sizeToLimit(wFileSize);
			addLine("FileLimit=[" + wFileLimit + "]");

			int wFileCount = 10;
			if (aST.hasMoreTokens()) {
				wFileCount = Integer.parseInt(aST.nextToken());
			}
			addLine("FileCount=[" + wFileCount + "]");

			// The same records go to three loggers in turn, XML, standard and then basic, each
			// with its own name and file pattern but the same level, limit and count; each logger
			// is closed before the next one is created.
			String wLoggerNameXml = getClass().getSimpleName() + "_XML";
			addLineDescr("LoggerName", wLoggerNameXml);

			String wFilePathPatternXml = "FILES/test/CTesterUtil_log_%g.xml";
			addLine("FilePathPattern=[" + wFilePathPatternXml + "]");

			IActivityLogger wLoggerXml = CActivityLoggerXml.newLogger(
					wLoggerNameXml, wFilePathPatternXml, IActivityLogger.ALL,
					wFileLimit, wFileCount);
			addLine(wLoggerXml.toStringDescr());

			useLogger(wLoggerXml, wNbLog);
			wLoggerXml.close();

			String wLoggerNameStd = getClass().getSimpleName() + "_STD";
			addLineDescr("LoggerName", wLoggerNameStd);

			String wFilePathPatternStd = "FILES/test/CTesterUtil_log_%g.log";
			addLine("FilePathPattern=[" + wFilePathPatternStd + "]");

			IActivityLogger wLoggerStd = CActivityLoggerStd.newLogger(
					wLoggerNameStd, wFilePathPatternStd, IActivityLogger.ALL,
					wFileLimit, wFileCount);
			addLine(wLoggerStd.toStringDescr());

			useLogger(wLoggerStd, wNbLog);
			wLoggerStd.close();

			// This name and LOG_BASIC_PATTERN are exactly what displayLogFind reads back.
			String wLoggerNameBasic = getClass().getSimpleName() + "_BASIC";
			addLineDescr("LoggerName", wLoggerNameBasic);

			String wFilePathPatternBasic = LOG_BASIC_PATTERN;
			addLine("FilePathPattern=[" + wFilePathPatternBasic + "]");
			IActivityLogger wLoggerBasic = CActivityLoggerBasic.newLogger(
					wLoggerNameBasic, wFilePathPatternBasic,
					IActivityLogger.ALL, wFileLimit, wFileCount);
			addLine(wLoggerBasic.toStringDescr());

			useLogger(wLoggerBasic, wNbLog);
			wLoggerBasic.close();

			addLineAndPrompt("END OK");
		} catch (Throwable e) {
			addLine(e);
			addLineAndPrompt("END KO");
		}
	}

	// ......................................................................
	private void useLogger(IActivityLogger aLogger, int aNbLogs) {
		// Writes records in groups of three (info, warning, then an error carrying an Exception),
		// numbered consecutively, and tests the bound only between groups, so the count is rounded
		// up to a multiple of three. For example, 1000 gives 334 groups with records 0 to 1001;
		// zero or a negative count writes nothing. The sleeps add at least 4 ms per group, so 1000
		// records take about 1.3 s at least.
		String wFormat = "Test le log numéro [%s]";
		int wI = 0;
		while (wI < aNbLogs) {
			String wLine = CStringFacilities.sprintf(wFormat, String.valueOf(wI));
			aLogger.logInfo(this, "logInfo", wLine);
			wI++;

			tempo(2);

			wLine = CStringFacilities.sprintf(wFormat, String.valueOf(wI));
			aLogger.logWarn(this, "logWarn", wLine);
			wI++;

			tempo(1);

			wLine = CStringFacilities.sprintf(wFormat, String.valueOf(wI));
			aLogger.logError(this, "logError", wLine, new Exception(wLine));
			wI++;

			tempo(1);
		}
	}

	// ......................................................................
	private void tempo(long aSleepTime) {
		// Any exception from the sleep, interruption included, is ignored, so the logging loop
		// carries on.
		try {
			Thread.sleep(aSleepTime);
		} catch (Throwable e) {
		}
	}

	// ......................................................................
	private int sizeToLimit(String aFileSize) throws Exception {
		// Lower-cases the text, cuts it at the first 'm' (factor 1,000,000) or 'k' (factor 1,000)
		// and parses what precedes: "1m" gives 1,000,000, "512K" gives 512,000, "2000" gives 2000.
		// An empty or non-numeric part makes parseInt throw, and displayLog reports END KO. The
		// product is an int, so results above Integer.MAX_VALUE, such as "3000m", wrap around.
		aFileSize = aFileSize.toLowerCase();
		int wFileLimit = 100000;
		int wMultiplicateur = 1;

		int wPos = aFileSize.indexOf('m');
		if (wPos > -1) {
			aFileSize = aFileSize.substring(0, wPos);
			wMultiplicateur = 1000000;
		}

		wPos = aFileSize.indexOf('k');
		if (wPos > -1) {
			aFileSize = aFileSize.substring(0, wPos);
			wMultiplicateur = 1000;
		}

		int wNb = Integer.parseInt(aFileSize);
		wFileLimit = wNb * wMultiplicateur;
		return wFileLimit;
	}

	// ......................................................................
	private void displayReg(String aCommandLine, StringTokenizer aST) {
		addLine("reg START");
		try {
			StringBuilder wSB = new StringBuilder();

			// The first sample is an XML reply with one element per line; none of the patterns use
			// DOTALL, so '.' stops at line ends and a match stays within one line unless \s is
			// written explicitly.
			wSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			wSB.append("<RP A=\"2,1077,3,1,\" C=\"B,AH,A\" ID=\"3\" server_duration=\"128.7398887218045\" >\n");
			wSB.append("<D I=\"_SELBOX\" X=\"B\" >\n");
			wSB.append("<dsAHA llType=\"1\" >\n");
			wSB.append("<r I=\"1\" >\n");
			wSB.append("<A1>RAP     Saisie rapide</A1>\n");
			wSB.append("</r>\n");
			wSB.append("<r I=\"2\" >\n");
			wSB.append("<A1>STD     Tout saisi</A1>\n");
			wSB.append("</r>\n");
			wSB.append("</dsAHA>\n");
			wSB.append("</D>\n");
			wSB.append("<gui I=\"_SELBOX\" X=\"B\" >\n");
			wSB.append("<scr I=\"_SCRNLEFT\" X=\"AH\" >\n");
			wSB.append("<ds I=\"dsAHA\" >\n");
			wSB.append("<r I=\"0\" >\n");
			wSB.append("<A1 t=\"\" ></A1>\n");
			wSB.append("</r>\n");
			wSB.append("<r I=\"1\" s=\"19\" ></r>\n");
			wSB.append("</ds>\n");
			wSB.append("</scr>\n");
			wSB.append("</gui>\n");
			wSB.append("<R I=\"Choix transaction;16;84\" O=\"1\" W=\"_SELBOX\" function=\"\" num_screen_to_show=\"-3\" window_model=\"5\" window_nco=\"84\" window_nli=\"16\" window_stamp=\"\" window_type=\"1\" ></R>\n");
			wSB.append("<ENDR exec_duration=\"131.01937443609023\" ></ENDR>\n");
			wSB.append("</RP>");

			// -----------------------------------------------------------------
			String wText = wSB.toString();
			addLineSep();
			addLine(wText);
			StringBuilder wSBA = new StringBuilder();
			// Patterns are stored one per line and split back on '\n' below, so a pattern must not
			// itself contain a newline character. The first pattern's greedy .*> also takes the r
			// element carrying s="19", up to the last '>' on its line; the second pattern's [ ]*>
			// allows only spaces before '>', which excludes that element.
			wSBA.append("<r I=\"([0-9]*)\".*>").append('\n');
			wSBA.append("<r I=\"([0-9]*)\"[ ]*>").append('\n');
			// On the first sample this matches twice: groups RAP, five spaces and "Saisie rapide",
			// then STD, five spaces and "Tout saisi".
			wSBA.append("<A1>([A-Z]*)([ ]+)(.*)</A1>").append('\n');
			// Spans one line break: the greedy .* cannot cross the newline, so \s must match it,
			// joining the r I="1" line with the A1 line below into one match with four groups.
			wSBA.append("(?m)<r I=\"([0-9]*)\".*\\s.*<A1>([A-Z]*)([ ]+)(.*)</A1>");
			String wRegExpA = wSBA.toString();

			StringTokenizer wRexExpAs = new StringTokenizer(wRegExpA, "\n");
			while (wRexExpAs.hasMoreTokens()) {
				displayRegMatches(wText, wRexExpAs.nextToken());
			}

			// -----------------------------------------------------------------
			String wText2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RP A=\"2,1077,3,1,\" C=\"B,AH,A\" ID=\"3\" server_duration=\"597.1758526315789\"><D I=\"_SELBOX\" X=\"B\"><dsAHA llType=\"1\"><r I=\"1\"><A1>RAP     Saisie rapide</A1></r><r I=\"2\"><A1>STD     Tout saisi</A1></r></dsAHA></D><gui I=\"_SELBOX\" X=\"B\"><scr I=\"_SCRNLEFT\" X=\"AH\"><ds I=\"dsAHA\"><r I=\"0\"><A1 t=\"\"/></r><r I=\"1\" s=\"19\"/></ds></scr></gui><R I=\"Choix transaction;16;84\" O=\"1\" W=\"_SELBOX\" function=\"\" num_screen_to_show=\"-3\" window_model=\"5\" window_nco=\"84\" window_nli=\"16\" window_stamp=\"\" window_type=\"1\"/><ENDR exec_duration=\"599.4826676691729\"/></RP>";

			addLineSep();
			addLine(wText2);
			StringBuilder wSBB = new StringBuilder();
			// The second sample is the same reply on a single line with self-closing tags. Here
			// the first pattern matches the r elements with I="1", "2" and "0" but not the one
			// with s="19". The last pattern matches twice, giving 1, RAP, "Saisie rapide" and 2,
			// STD, "Tout saisi", because [ \w]* accepts only spaces and word characters and so
			// cannot run past the closing A1 tag.
			wSBB.append("<r I=\"([0-9]*)\"[ ]*>").append('\n');
			wSBB.append("<A1>([A-Z]*)([ ]+)([ \\w]*)</A1>").append('\n');
			wSBB.append("<r I=\"([0-9]*)\"[ ]*><A1>([A-Z]*)[ ]+([ \\w]*)</A1></r>");
			String wRegExpB = wSBB.toString();

			StringTokenizer wRexExpBs = new StringTokenizer(wRegExpB, "\n");
			while (wRexExpBs.hasMoreTokens()) {
				displayRegMatches(wText2, wRexExpBs.nextToken());
			}

			// --- fin
			addLineSep();
		} catch (Throwable e) {
			addLine("string NOTOK\n" + CException.eInString(e));
		}
		addLineAndPrompt("reg END");
	}

	// ......................................................................
	private void displayRegMatches(String aText, String aRegExp) {
		// Lists each successive non-overlapping match with its start, exclusive end and text, then
		// every group. An invalid pattern throws PatternSyntaxException, which ends the whole reg
		// command through its catch.
		addLineFormated("RegExp=[%s]", aRegExp);
		Pattern wPattern = Pattern.compile(aRegExp);
		Matcher wMatcher = wPattern.matcher(aText);

		int wI = 0;
		while (wMatcher.find()) {
			int wStart = wMatcher.start();
			int wEnd = wMatcher.end();
			addLineFormated(//
					" - matching[%d] Start=[%d] End=[%d] => [%s]",// format
					wI, wStart, wEnd, aText.substring(wStart, wEnd));

			// groupCount excludes group 0, the whole match, so the bound is raised by one: a
			// pattern with three groups prints groups 0 to 3.
			int wMax = wMatcher.toMatchResult().groupCount();
			addLineFormated(" - nbGroup[%d]", wMax);

			// group 0 is the whole match
			wMax++;
			for (int wJ = 0; wJ < wMax; wJ++) {
				String wGroup = wMatcher.toMatchResult().group(wJ);
				addLineFormated("  . group[%d] => [%s]", wJ, wGroup);
			}
			wI++;
		}
	}

	// ......................................................................
	private void displayString(String aCommandLine, StringTokenizer aST) {
		addLine(1, "string START");
		try {

			String wMess = "toto<br/>tata";

			addLine(1,
					CStringFacilities.toStringDescr("String", wMess));

			// replaceAll treats its first argument as a regular expression; "<br/>" contains no
			// special characters, so it is replaced literally, giving toto, a newline, then tata.
			wMess = wMess.replaceAll("<br/>", "\n");

			addLine(1,
					CStringFacilities.toStringDescr("String", wMess));
		} catch (Throwable e) {
			addLine(1, "string NOTOK\n" + CException.eInString(e));
		}
		addLineAndPrompt(1, "string END");
	}

	// ......................................................................
	private void displayStripRightWhiteAndControl(String aCommandLine,
			StringTokenizer aST) {
		StringBuilder wSB = new StringBuilder(1024);
		try {
			// The default input ends with spaces, a tab, a line feed and a carriage return, so the
			// after line shows what stripRightWhiteAndControl removes from the right. A user
			// string replaces it only as a single token.
			String wS = "456789,;:!?./§*µ$£%^¨~#{[|`\\^@]}=)_-('\"|  \t \n  \r  ";
			if (aST.hasMoreTokens()) {
				wS = aST.nextToken();
			}
			CStringFacilities.addInStringDescr(wSB, "before", wS);
			wSB.append('\n');
			CStringFacilities.addInStringDescr(wSB, "after",
					CStringFacilities.stripRightWhiteAndControl(wS));
			wSB.append('\n');
			wSB.append("OK");
		} catch (Throwable e) {
			wSB.append(CException.eInString(e));
		}
		super.addLineAndPrompt(1, wSB.toString());
	}

	// ......................................................................
	private void displayTestCharSet(String aCommandLine, StringTokenizer aST) {
		try {

			// Same round trip as the stream command but without streams: the bytes from
			// getBytes(wCSE) are decoded directly; the first token is again the decoding charset
			// and the second the encoding one.
			String wCSD = "Cp858";
			if (aST.hasMoreTokens()) {
				wCSD = aST.nextToken();
			}

			String wCSE = "Cp858";
			if (aST.hasMoreTokens()) {
				wCSE = aST.nextToken();
			}

			String wS1 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&éèàùïäëöüâêîûô";
			byte[] wB1 = wS1.getBytes(wCSE);

			addLine(1, CStringFacilities.toStringDescr("S1", wS1));
			addLine(1, CStringFacilities.toStringDescr(
					"Charset encoding", wCSE));
			addLine(1, CStringFacilities.toStringDescr("wB1.length",
					wB1.length));
			addLine(1, CStringFacilities.toStringDescr(
					"Charset decoding", wCSD));
			String wS2 = new String(wB1, wCSD);
			addLine(1, CStringFacilities.toStringDescr("S2", wS2));

			addLineAndPrompt(1, "OK");
		} catch (Throwable e) {
			addLine(e);
			addLineAndPrompt(1, "KO");
		}
	}

	// ......................................................................
	private void displayTokeniseArgs(String aCommandLine, StringTokenizer aST) {
		addLine(1, "tokargs START");
		try {
			// The built-in line mixes CR, tab, newline and runs of spaces with a quoted path
			// containing a space, so the output shows how CArgsTokenizer splits them. Any extra
			// token, whatever its value, switches to tokenizing an array of two lines, the second
			// one fixed here.
			String wStr = "-verbose\r\t-file\n \"c:\\program files\\myProg\"   \t      -end";
			String wStr2 = null;
			if (aST.hasMoreTokens()) {
				wStr2 = "-traceon \"yes\" -tracefile \"c:\\temp\\myTrace.txt\" ";
			}
			CArgsTokenizer wAT = new CArgsTokenizer(pTracer);

			List<String> wArgs;
			if (wStr2 == null) {
				wArgs = wAT.tokenize(wStr);
			} else {
				String[] wStrs = new String[2];
				wStrs[0] = wStr;
				wStrs[1] = wStr2;
				wArgs = wAT.tokenize(wStrs);
			}

			int wMax = wArgs.size();
			addLineDescr("Args.size", wMax);
			for (int wI = 0; wI < wMax; wI++) {
				addLineDescr("Args(" + wI + ")", wArgs.get(wI));
			}
		} catch (Throwable e) {
			addLine(e);
			addLineAndPrompt(1, "KO");
		}
		addLineAndPrompt(1, "tokargs END");
	}

	// ------------------------------------------------------------------------
	@Override
	public void disposeTester() {
		super.disposeTester();
	}

	// ......................................................................
	@Override
	protected String getTraceClientName() {
		return "UTIL";
	}

	// ......................................................................
	private String dumpFontInfo(Font aFont) {
		StringBuilder wSB = new StringBuilder(1024);
		// One fixed-width row: family, font name and logical name, each in a 25-character
		// left-aligned column, then the point size in a 10-character column.
		CStringFacilities.addAlignStringToLeftInSB(wSB, aFont.getFamily(), 25);
		CStringFacilities.addAlignStringToLeftInSB(wSB, aFont.getFontName(), 25);
		CStringFacilities.addAlignStringToLeftInSB(wSB, aFont.getName(), 25);
		CStringFacilities.addAlignStringToLeftInSB(wSB, String.valueOf(aFont
				.getSize()), 10);
		return wSB.toString();
	}

	// ------------------------------------------------------------------------
	@Override
	public String[] getCorrections() {
		return CORRECTIONS;
	}

	// ------------------------------------------------------------------------
	@Override
	public String getVersion() {
		return VERSION;
	}

	// ......................................................................
	@Override
	public String[] initArgs(String[] args) {
		// Returns the array it is given, adding no arguments of its own.
		return args;
	}

	// ------------------------------------------------------------------------
	@Override
	public void initTester() throws CException {
		super.initTester();
	}

	// ......................................................................
	private void languesdump(Locale[] aLocales) {
		// Prints a text table for the given locales: three leading cells of widths 2, 3 and 5
		// closed by a doubled separator, then one 10-character column per locale. The header row
		// names the locale columns. Each language then gets a row with its index padded to two,
		// its id and its Locale, written at their own lengths, followed by its label from
		// CResources.getLangLib for each column locale.
		int wColSize = 10;
		char wSep = '|';
		char wCroix = '+';

		int wMaxLocale = aLocales.length;

		StringBuilder wSB = new StringBuilder();
		wSB.append(wCroix + "--" + wCroix + "---" + wCroix + "-----" + wCroix
				+ wCroix);
		for (int wJ = 0; wJ < wMaxLocale; wJ++) {
			wSB.append(CStringFacilities.buildStringFromChar('-', wColSize))
					.append(wCroix);
		}
		addLine(wSB.toString());

		wSB = new StringBuilder();
		wSB.append(wSep + "  " + wSep + "   " + wSep + "     " + wSep + wSep);
		for (int wJ = 0; wJ < wMaxLocale; wJ++) {
			wSB
					.append(CStringFacilities.alignStringToLeft(aLocales[wJ]
							.toString(), wColSize)).append(wSep);
		}
		addLine(wSB.toString());

		wSB = new StringBuilder();
		wSB.append(wCroix + "--" + wCroix + "---" + wCroix + "-----" + wCroix
				+ wCroix);
		for (int wJ = 0; wJ < wMaxLocale; wJ++) {
			wSB.append(CStringFacilities.buildStringFromChar('-', wColSize))
					.append(wCroix);
		}
		addLine(wSB.toString());

		// Indexes and ids are read as parallel arrays, as in displayLangsXml, and fetched again
		// for each table.
		int[] wIdxs = CResources.getLangsIdxs();
		String[] wLangs = CResources.getLangsIds();

		int wMaxLang = wLangs.length;

		for (int wI = 0; wI < wMaxLang; wI++) {
			wSB = new StringBuilder();
			wSB.append(wSep);
			wSB.append(CStringFacilities.padNumString(wIdxs[wI], 2));
			wSB.append(wSep);

			wSB.append(wLangs[wI]);
			wSB.append(wSep);
			wSB.append(CResources.getLocaleFromLangId(wLangs[wI]));
			wSB.append(wSep);
			wSB.append(wSep);
			for (int wJ = 0; wJ < wMaxLocale; wJ++) {
				wSB.append(CStringFacilities.alignStringToLeft(CResources
						.getLangLib(wLangs[wI], aLocales[wJ]), wColSize));
				wSB.append(wSep);
			}
			addLine(wSB.toString());
		}
	}

	// ......................................................................
	@Override
	public boolean monitorCommand(String aCommand, //
			String aLine, //
			StringTokenizer aST) {

		boolean wKnownCommand = true;

		// Returns true when the word was handled here and false otherwise. reg, bbuff, findlog and
		// log are compared ignoring case, and every other word must match its constant exactly.
		// Each handler gets the whole line and the tokenizer and takes its optional arguments as
		// the next tokens.
		if (CMDE_REG.equalsIgnoreCase(aCommand)) {
			displayReg(aLine, aST);
		} else if (CMDE_BBUFFMEM.equalsIgnoreCase(aCommand)) {
			displayByteBuffer(aLine, aST);
		} else if (CMDE_FINDLOG.equalsIgnoreCase(aCommand)) {
			displayLogFind(aLine, aST);
		} else if (CMDE_LOG.equalsIgnoreCase(aCommand)) {
			displayLog(aLine, aST);
		} else if (aCommand.equals(CMDE_STREAM)) {
			displayInputStream(aLine, aST);
		} else if (aCommand.equals(CMDE_CHARSETS_DUMP)) {
			displayDumpCharSet(aLine, aST);
		} else if (aCommand.equals(CMDE_CHARSETS_TEST)) {
			displayTestCharSet(aLine, aST);
		} else if (aCommand.equals(CMDE_CHAR_KIND)) {
			displayCharsKind(aLine, aST);
		} else if (aCommand.equals(CMDE_STRIP)) {
			displayStripRightWhiteAndControl(aLine, aST);
		} else if (aCommand.equals(CMDE_TOKARGS)) {
			displayTokeniseArgs(aLine, aST);
		} else if (aCommand.equals(CMDE_CONV)) {
			displayConv(aLine, aST);
		} else if (aCommand.equals(CMDE_LOCALES)) {
			displayLocales(aLine, aST);
		} else if (aCommand.equals(CMDE_CHINESE)) {
			displayChineseFonts(aLine, aST);
		} else if (aCommand.equals(CMDE_FIND)) {
			displayFind(aLine, aST);
		} else if (aCommand.equals(CMDE_FONTS)) {
			displayFonts(aLine, aST);
		} else if (aCommand.equals(CMDE_LANGS)) {
			displayLangs(aLine, aST);
		} else if (aCommand.equals(CMDE_LANGSLIBS)) {
			displayLangsLibs(aLine, aST);
		} else if (aCommand.equals(CMDE_LANGS_DUMP)) {
			displayLangsDump(aLine, aST);
		} else if (aCommand.equals(CMDE_LANGS_XML)) {
			displayLangsXml(aLine, aST);
		} else if (aCommand.equals(CMDE_EXCEPTION)) {
			displayException(aLine, aST);
		} else if (aCommand.equals(CMDE_FORMATEDLOG)) {
			displayFormatedLog(aLine, aST);
		} else if (aCommand.equals(CMDE_STRING)) {
			displayString(aLine, aST);
		} else {
			wKnownCommand = false;
		}
		return wKnownCommand;
	}
}
