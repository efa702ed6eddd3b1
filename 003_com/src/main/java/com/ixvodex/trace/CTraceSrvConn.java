package com.ixvodex.trace;

import com.ixvodex.tracecli.ITracer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CTraceSrvConn extends Thread {

	private ITracer				pTracer;

	private CTraceSrvMain		pTraceSrvMain;

	// Socket which is used to receive trace
	private Socket				pSocket;

	// Receive chanel way for trace
	private BufferedReader		pBufferedReader			= null;

	// Send chanel way for trace
	private BufferedWriter		pBufferedWriter			= null;

	// Delay to update server 
	private static int			SOCKET_TIMEOUT			= 50;

	// Controle if the server must continue to work
	private boolean				pContinue				= true;

	private String				pClientName				= "?????";

	private String				pSuffix					= "";

	// Characters of the line being received, kept across read timeouts
	private StringBuilder		pLine					= new StringBuilder();

	private int					pNbCanaux;

	private Hashtable<String, CTraceSrvCanal>	pCanaux					= new Hashtable<String, CTraceSrvCanal>();
	
	private static final String STRING_FORMAT			= "Name=[%s] Address=[%s]";
	private String pStringFormat 						= STRING_FORMAT;



	public CTraceSrvConn(final ITracer aTracer, final CTraceSrvMain aServerMain, final Socket aSocket) {
		super();
		pTracer = aTracer;
		pTraceSrvMain = aServerMain;
		pSocket = aSocket;
	}

	public void open() {
		// Open socket and write and read way
		pTraceSrvMain.getTracer().trace(this, 1, ".open\tbegin");
		try {
			pBufferedReader = new BufferedReader(new InputStreamReader(pSocket.getInputStream()));
			pBufferedWriter = new BufferedWriter(new OutputStreamWriter(pSocket.getOutputStream()));
			setTimeOut(SOCKET_TIMEOUT);
			setLinger();
			setTcpDelay();
			// Slightly below normal priority
			setPriority(Thread.NORM_PRIORITY - 1);
			start(); // Start the reception thread
		} catch (IOException e) {
			pTracer.trace(this, 1, "CTraceSrvConn.open: erreur:" + e);
		}
	}

	private void setTimeOut(final int aTimeOut) {
		try {
			//Set delay for receive
			pSocket.setSoTimeout(aTimeOut);
		} catch (SocketException e) {
			pTracer.trace(this, 1, "CTraceSrvConn.setTimeOut: erreur:" + e);
		}
	}

	private void setTcpDelay() {
	}

	private void setLinger() {
	}

	private String getAddressInfos() {
		if (pSocket != null) {
			return pSocket.getInetAddress().toString();
		} else {
			return "???";
		}
	}

	public Hashtable<String, CTraceSrvCanal> getCanaux() {
		return pCanaux;
	}

	public void setStringFormat(final String aStringFormat) {
		if (aStringFormat != null && aStringFormat.length() > 0) {
			pStringFormat = aStringFormat;
		}else {
			pStringFormat = STRING_FORMAT;
		}
	}

	@Override
	public String toString() {
		// Build Connection name 
		CPrintfFormat wPrintfFormat = new CPrintfFormat(pStringFormat);
		
		Object[] wObjects = new Object[2];
		wObjects[0] = pClientName;
		wObjects[1] = getAddressInfos();
		return wPrintfFormat.sprintf(wObjects);
	}

	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(toString()).append('\n');
		wSB.append(" Nb chanel(s):[").append(pCanaux.size()).append(']').append('\n');
		Enumeration<CTraceSrvCanal> wEnum = pCanaux.elements();
		while (wEnum.hasMoreElements()) {
			CTraceSrvCanal wCanal = wEnum.nextElement();
			wSB.append(wCanal.toString()).append('\n');
		}
		return wSB.toString();
	}

	private void writeMess(final String aString) {
		try {
			// Write the string
			pBufferedWriter.write(aString);
			pBufferedWriter.newLine();
			pBufferedWriter.flush();
		} catch (IOException e) {
			pTracer.trace(this, 1, "CTraceSrvConn.writeMess:" + e.toString());
		}
	}

	private void dumpCmde(final String aString) {
		StringBuilder wSBe = new StringBuilder(".dumpCmde:\tERROR!\t");
		wSBe.append("cmde=[").append(aString).append(']');
		pTracer.trace(this, 1, wSBe.toString());
	}

	private void trDoAddText(final StringTokenizer aStringTok) {
		//Add text on left or rigth part
		CTraceSrvCanal wCanal = pCanaux.get(aStringTok.nextToken());
		wCanal.addText(aStringTok.nextToken(), aStringTok.nextToken(), aStringTok.nextToken());
	}

	private void trDoAddLine(final StringTokenizer aStringTok) {
		// Add a line (create a new line in text zones)
		CTraceSrvCanal wCanal = pCanaux.get(aStringTok.nextToken());
		wCanal.addLine(aStringTok.nextToken(), aStringTok.nextToken(), aStringTok.nextToken());
	}

	private void trDoNewLine(final StringTokenizer aStringTok) {
		// Nothing to do for a new line command
	}

	private void trDoTime(final StringTokenizer aStringTok) {
		// Send back the server time
		long wRefTime = (new Date()).getTime();
		writeMess(String.valueOf(wRefTime));
	}

	private void trDoTimeInfos(final StringTokenizer aStringTok) {
		// Display the time adjustment and the min/max deltas
		StringBuilder wStrBuff = new StringBuilder();

		CTraceSrvCanal wCanal = pCanaux.get(aStringTok.nextToken());
		String wLevel = aStringTok.nextToken();
		String wTime = aStringTok.nextToken();
		String wAdjustTime = aStringTok.nextToken();
		String wDeltaMiniAskTime = aStringTok.nextToken();
		String wDeltaMaxAskTime = aStringTok.nextToken();
		String wDeltaMiniRefTime = aStringTok.nextToken();
		String wDeltaMaxRefTime = aStringTok.nextToken();

		wStrBuff.append("TIME  ");
		wStrBuff.append("Ajust[").append(wAdjustTime).append("]");
		wStrBuff.append(" Delta req. mini[").append(wDeltaMiniAskTime).append("]");
		wStrBuff.append(" maxi[").append(wDeltaMaxAskTime).append("]");
		wStrBuff.append(" Delta ref. mini[").append(wDeltaMiniRefTime).append("]");
		wStrBuff.append(" maxi[").append(wDeltaMaxRefTime).append("]");

		wCanal.addLine(wLevel, wTime, wStrBuff.toString());
	}

	private void trDoFrom(final StringTokenizer aStringTok) {
		// Display the socket and host the trace comes from
		StringBuilder wStrBuff = new StringBuilder();

		CTraceSrvCanal wCanal = pCanaux.get(aStringTok.nextToken());
		String wLevel = aStringTok.nextToken();
		String wTime = aStringTok.nextToken();
		String wInfo = aStringTok.nextToken();

		wStrBuff.append("FROM  ");
		wStrBuff.append("Socket[").append(pSocket.toString()).append(']');
		wStrBuff.append(" Host[").append(pSocket.getInetAddress().getHostName()).append(']');
		wStrBuff.append(" Infos[").append(wInfo).append(']');

		wCanal.addLine(wLevel, wTime, wStrBuff.toString());
	}

	private void trDoTest(final StringTokenizer aStringTok) {
		// Display the current time, the time of emit and the delta between
		// them
		long wTimeLong = CTraceUtil.getTimelong();
		StringBuilder wStrBuff = new StringBuilder();

		CTraceSrvCanal wCanal = pCanaux.get(aStringTok.nextToken());
		String wLevel = aStringTok.nextToken();
		String wTime = aStringTok.nextToken();
		long wTraceTimeLong = (new Long(wTime)).longValue();
		
		String wInfos = aStringTok.nextToken();
		wStrBuff.append("TEST  ");
		wStrBuff.append("CurentTime[").append(CTraceUtil.longTime2string(wTimeLong)).append("]");
		wStrBuff.append(" TraceTime[").append(CTraceUtil.longTime2string(wTraceTimeLong)).append("]");
		wStrBuff.append(" Delta[").append(wTimeLong - wTraceTimeLong).append("]");
		wStrBuff.append(" Infos[").append(wInfos).append("]");

		wCanal.addLine(wLevel, wTime, wStrBuff.toString());
	}

	private void trDoOpen(final StringTokenizer aStringTok) throws Exception {
		// Ouvre un Canal
		pTracer.trace(this, 1, ".trDoOpen:\tBegin");
		aStringTok.nextToken() ; // HEADER_OP
		String wLevel = aStringTok.nextToken();
		String wTime = aStringTok.nextToken(); // Get time emission
		pClientName = aStringTok.nextToken(); // Get the emiter name
		
		// Separate suffix
		int wPos = pClientName.indexOf(':');
		if (wPos > -1) {
			pSuffix = pClientName.substring(wPos + 1);
			pClientName = pClientName.substring(0, wPos);
		}
		
		String wCanalName = aStringTok.nextToken();
		int wCanalId = Integer.parseInt(aStringTok.nextToken());
		String wMergerKind = aStringTok.nextToken();
		pNbCanaux = (Integer.parseInt(aStringTok.nextToken()));

		CTraceSrvCanal wCanal = new CTraceSrvCanal(pTraceSrvMain, pClientName, pSuffix, wCanalName, wCanalId, wMergerKind);
		pCanaux.put(String.valueOf(wCanalId), wCanal);

		StringBuilder wStrBuff = new StringBuilder();
		wStrBuff.append("OPEN  ");
		wStrBuff.append("SV_Time:[").append(CTraceUtil.getTimeString()).append("] ");
		wStrBuff.append("CL_Time:[").append(CTraceUtil.longTime2string((new Long(wTime)).longValue())).append("] ");
		wStrBuff.append("CL_Name:[").append(pClientName).append("] ");
		wStrBuff.append("CN_Name:[").append(wCanalName).append("] ");
		wStrBuff.append("CN_Merger:[").append(wMergerKind).append("] ");
		wStrBuff.append("CN_ID:[").append(wCanalId).append("] ");
		wStrBuff.append("CN_Nb:[").append(pNbCanaux).append("] ");
		wCanal.addLine(wLevel, wTime, wStrBuff.toString());

		// Update Tree
		pTraceSrvMain.updateTree();
	}

	private void trDoClose(final StringTokenizer aStringTok) {
		// Ferme un Canal
		pTracer.trace(this, 1, ".trDoClose:\tBegin");
		StringBuilder wStrBuff = new StringBuilder();
		
		aStringTok.nextToken(); // HEADER_CL
		String wLevel = aStringTok.nextToken();
		String wTime = aStringTok.nextToken();
		
		String wCanalId = aStringTok.nextToken();
		CTraceSrvCanal wCanal = pCanaux.get(wCanalId);
		pNbCanaux = (Integer.parseInt(aStringTok.nextToken()));

		wStrBuff.append("CLOSE ");
		wStrBuff.append("Time:[").append(CTraceUtil.getTimeString()).append("] ");
		wStrBuff.append("CN_ID:[").append(wCanalId).append("] ");
		wStrBuff.append("CN_Nb:[").append(pNbCanaux).append("] ");

		wCanal.addLine(wLevel, wTime, wStrBuff.toString());

		pCanaux.remove(wCanalId); // Remove canal from Canal list
		// Update Tree
		pTraceSrvMain.updateTree();

		// Close window
		wCanal.close();

		if (pNbCanaux == 0) {
			setContinue(false);
		}
	}

	/**
	 * Ferme le serveur
	 */
	private void trDoQuit() {
		pTracer.trace(this, 1, ".trDoQuit:\tBegin");
		pTraceSrvMain.stopService();
	}

	public void doDispatch(final String aReadString) throws Exception {
		// Dispatch the string which represent the trace command to do

		if (pTracer.traceLevelFilter(10)) {
			int wLen = aReadString.length();
			StringBuilder wSB = new StringBuilder(wLen + 32);
			wSB.append("DISPATCH COMMAND\t");
			CTraceUtil.addInStringDescr(wSB, "long", wLen);
			wSB.append('[').append(CTraceUtil.stringBin2String(aReadString)).append(']');
			pTracer.trace(this, 9, wSB.toString());
		}

		StringTokenizer wStringTok = null;
		char wVerbe;

		if (aReadString != null && aReadString.length() >= 3) {
			try {
				wStringTok = new StringTokenizer(aReadString, String.valueOf('|'));
			} catch (Exception e) {
				dumpCmde(aReadString);
			}
		} else {
			// dump
			dumpCmde(aReadString);
		}

		if (wStringTok != null) {
			int wVerbLen = wStringTok.countTokens();
			if (wVerbLen < 4) {
				dumpCmde(aReadString);
			} else {
				wVerbe = wStringTok.nextToken().charAt(0);
				switch (wVerbe) {
				case 'C': // Close
					trDoClose(wStringTok);
				break;

				case 'F': // Time Infos
					trDoTimeInfos(wStringTok);
				break;

				case 'I': // Time
					trDoTime(wStringTok);
				break;

				case 'L': // Add line
					trDoAddLine(wStringTok);
				break;

				case 'N': // New line
					trDoNewLine(wStringTok);
				break;

				case 'O': // Open
					trDoOpen(wStringTok);
				break;

				case 'Q': // Quit
					trDoQuit();
				break;

				case 'R': // From
					trDoFrom(wStringTok);
				break;

				case 'T': // Add text
					trDoAddText(wStringTok);
				break;

				case 'Z': // Test
					trDoTest(wStringTok);
				break;

				default:
					dumpCmde(aReadString);
				break;
				} // fin du switch
			}

			wStringTok = null;
		}
	}

	synchronized private void setContinue(final boolean aContinue) {
		pContinue = aContinue;
	}

	synchronized private boolean getContinue() {
		return pContinue;
	}

	/**
	 * Reads a line as BufferedReader.readLine does, but a read timeout leaves the characters of the
	 * line already received in pLine, so the next call completes the line.
	 */
	private String readLine() throws IOException {
		int wChar = pBufferedReader.read();
		for (; wChar != '\n' && wChar != -1; wChar = pBufferedReader.read()) {
			if (wChar != '\r') {
				pLine.append((char) wChar);
			}
		}
		if (wChar == -1 && pLine.length() == 0) {
			return null;
		}
		String wLine = pLine.toString();
		pLine.setLength(0);
		return wLine;
	}

	@Override
	public void run() {
		// Socket reception loop
		pTracer.trace(this, 1, ".run\tbegin");

		// Object which was read
		String wBuffer = null;
		while (getContinue()) {
			try {
				// Wait message from socket
				wBuffer = readLine();
				
				if (getContinue()) {

					if (wBuffer == null) {
						pTracer.trace(this, 1, ".run\tREMOTE CLOSE");
						setContinue(false);
					} else {
						doDispatch(wBuffer);
					}
				}
			} catch (InterruptedIOException ioE) {
				// Read timeout: loop again, the part of the line already received is kept
			} catch (IOException e) {
				StringBuilder wSB = new StringBuilder(".run\t");
				wSB.append(CException.eToString(e));
				pTracer.trace(this, 1, wSB.toString());
				setContinue(false);
			} catch (Exception e) {
				// Error
				StringBuilder wSB = new StringBuilder(".run\tERROR\t");
				wSB.append("buffer=[").append(wBuffer).append(']');
				wSB.append(CException.eToString(e));
				pTracer.trace(this, 1, wSB.toString());
				setContinue(false);
			}
		}

		// Force close to set all flag and close socket if it is not done
		close();

	}

	/**
	 * Ferme la connexion et la retire de la liste des connexions
	 */
	public void close() {
		// Close channel

		pTracer.trace(this, 1, ".close\tbegin");
		try {
			// Close Socket
			if (pSocket != null) {
				pSocket.close();
			}
		} catch (IOException e) {
			StringBuilder wSB = new StringBuilder(".close\t");
			wSB.append(CException.eToString(e));
			pTracer.trace(this, 1, wSB.toString());
		}

		pSocket = null;
		pBufferedReader = null;
		pBufferedWriter = null;

		// Remove server from the list
		pTraceSrvMain.removeConnInList(this);
		// Update Tree
		pTraceSrvMain.updateTree();
		pTracer.trace(this, 1, ".close\tend");
	}

	/**
	 * Arret de la connexion et fin du thread associé
	 * 
	 * Synchronise avec le thread, atend la fin de celui-ci
	 */
	public void end() {
		// Close connection and the thread
		pTracer.trace(this, 1, ".end\tbegin");
		setContinue(false);
		try {
			// Wait end of thread
			if (isAlive()) {
				join(5000);
			}
			pTraceSrvMain.printLn(this, 1, ".end\tOk, conn thread killed.");	}
		catch (InterruptedException e) {
			pTracer.trace(this, ".end\t", e);
		}
		pTracer.trace(this, 1, ".end\tend");
	}
}
