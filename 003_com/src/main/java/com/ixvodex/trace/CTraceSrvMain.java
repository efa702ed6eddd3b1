package com.ixvodex.trace;

import com.ixvodex.trace.ftp.FileInfo;
import com.ixvodex.trace.ftp.event.RemoteFileListEvent;
import com.ixvodex.trace.ftp.event.RemoteFileListListener;
import com.ixvodex.trace.ftp.event.StatusEvent;
import com.ixvodex.trace.ftp.event.StatusListener;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Accept loop for trace client sockets, run as a daemon thread so it never keeps the JVM alive.
 * Each accepted socket becomes a CTraceSrvConn kept in pConnexions until removeConnInList is
 * called.
 */
public class CTraceSrvMain extends Thread implements StatusListener, RemoteFileListListener
{
	private ITraceSrvHost pProcessHost;
	
	/**
	 * Set by the constructor to the last instance built; getMain returns it, so a second instance
	 * replaces the first.
	 */
	private static CTraceSrvMain sTraceSrvMain;

	private CTraceConfig pTraceConfig;

	// Tracing main socket.
	private ServerSocket pServerSocket = null;

	// True if the server listens the main socket.
	private boolean pContinue = false;

	// List of connections.
	private Vector<CTraceSrvConn> pConnexions = new Vector<CTraceSrvConn>();

	// tree display.
	private ITraceTree pTraceTree;

	private ITraceViewer pTraceViewer;

	private CTraceMergerView pTraceMergerView;
	
	/**
	 * Merger files keyed by merger id; an entry is removed only when its canal count drops to zero
	 * in closeMergerFile. openMergerFile and closeMergerFile hold this object's lock, so clients
	 * opening together share one merger per id.
	 */
	private Hashtable<String, CTraceMergerFile> pMergerFiles = new Hashtable<String, CTraceMergerFile>();
	 
	// Trace manager for tracing on server side.
	private ITracer pTracer;	
	
	
	/**
	 * Main constructor.
	 */
	public CTraceSrvMain(ITracer aTracer, ITraceSrvHost aProcessHost, String aServerName, ITraceViewer aTraceViewer,
			             ITraceTree aTraceTree, String aXmlConfig)
	{
		super.setDaemon(true);
		super.setName("TraceServer_" + System.nanoTime());

		pTracer = aTracer;
		// Without a tracer supplied, a local tracer named after the server is created and its file
		// output is turned on.
		if(pTracer == null)
		{
			pTracer = new CTraceLocal(aServerName);
			((CTraceLocal)pTracer).traceFileOn();
		}
		
		pProcessHost  = aProcessHost;
		pTraceTree  = aTraceTree;

		pTraceViewer = aTraceViewer;
		pTraceMergerView = new CTraceMergerView(aTraceViewer);
		
		// Published before the config is built, so getMain already returns this object during the
		// rest of construction.
		sTraceSrvMain = this;
		pTraceConfig = new CTraceConfig(pTracer, aXmlConfig);

		StringBuilder wSB = new StringBuilder(64);
		wSB.append("Version:[").append(CTraceUtil.getVersion()).append(']');
		printLn(this, 1, wSB.toString());

		wSB = new StringBuilder(512);
		wSB.append("JavaContext: ").append(CTraceUtil.getListJavaInfos());
		printLn(this, 1, wSB.toString());

		wSB = new StringBuilder(128);
		wSB.append("TraceLocal: ");
		wSB.append(pTracer.getClass().getName());

		printLn(this, 1, wSB.toString());
	}
	public void setServerStorageFilePath(String aStorageFilePath)
	{
		if(pTraceConfig != null)
		{
			pTraceConfig.setServerStorageFilePath(aStorageFilePath);
		}
	}

	/**
	 * Return the static reference of tracing server.
	 * Used for closing the server from a client socket.
	 * @return CTraceSrvMain object reference.
	 */
	public static CTraceSrvMain getMain()
	{
		return sTraceSrvMain;
	}

	/**
	 * Ask the host to stop the service.
	 **/
	public void stopService()
	{
		pTracer.trace(this, 1, ".stopService\t");
		
		pProcessHost.stopService(); // ask close all
	}
 
	CTraceConfig getTraceConfig()
	{
		return pTraceConfig;
	}

	/**
	 * Scratch state shared by the FTP listener callbacks below; wpTraceFtp must be non-null before
	 * statusReceived or remoteFileListReceived fires.
	 */
	private boolean wpStatusFtp = false;
	private StringBuilder wpTraceFtp = new StringBuilder();
	private String wpRemoteFileName = null;
	private boolean wpRemoteFileExist = false;

	
	@Override
	public void statusReceived(StatusEvent event)
	{
		String wStatus = event.getMessage();

		// Status codes starting with '2' count as success; an empty message throws here.
		wpStatusFtp = (wStatus.charAt(0) == '2');
		wpTraceFtp.append(wpStatusFtp?"Ftp: ":"Evt: ").append(wStatus);
	}
	@Override
	public void remoteFileListReceived(RemoteFileListEvent event)
	{
		Vector<FileInfo> wpRemoteFileList = event.getRemoteFileInfo();

		wpRemoteFileExist = false;
		
		int wMax = wpRemoteFileList.size();
		// Only the first match is reported; later names with the same value do not append a second
		// line.
		for(int wI=0; wI<wMax; wI++)
		{
			String wFileName = wpRemoteFileList.elementAt(wI).getName();
			if(!wpRemoteFileExist)
			{ 
				wpRemoteFileExist = wFileName.equals(wpRemoteFileName);
				if(wpRemoteFileExist)
					wpTraceFtp.append("=> Remote File ["+wFileName+"] already exists").append('\n');
			}
		}
	}

	CTraceMerger openMergerView(String aMergerId, CTraceConfig aTraceConfig)
	{
		StringBuilder wSB = new StringBuilder(".openMergerView\t");
		wSB.append(" MergerId=[").append(aMergerId).append(']');
		printLn(this, 1, wSB.toString());

		// Every caller shares the same view; each call adds one canal that closeMerger must later
		// remove.
		pTraceMergerView.addOneCanal();
		
		return pTraceMergerView;
	}
	synchronized CTraceMergerFile openMergerFile(String aFileId, String aNameSuffix, CTraceConfig aTraceConfig)
	{
		// Merging of the log files of agents
		CTraceBuffer wTB = new CTraceBuffer(128);
		wTB.appendMethodName("openMergerFile");
		wTB.appendDescr("FileId", new String[]{aFileId});
		wTB.appendDescr("Suffix", new String[]{aNameSuffix});
		printLn(this, 1, wTB);

		// When the file config does not accept multiple files, the suffix is dropped so every
		// caller gets the same merger id and shares one merger.
		if(!aTraceConfig.getTraceConfigFile(aFileId).acceptMultiple())
			aNameSuffix = null;
		
		String wMergerId = aTraceConfig.getTraceConfigServer().getMergerId(aFileId, aNameSuffix);
		
		CTraceMergerFile wMerger = pMergerFiles.get(wMergerId);
		if(wMerger == null)
		{
			wMerger = new CTraceMergerFile(this, wMergerId, aFileId, aTraceConfig);
			pMergerFiles.put(wMerger.getId(), wMerger);

			CTraceBuffer wTB2 = new CTraceBuffer(128);
			wTB2.appendMethodName("openMergerFile");
			wTB2.append(" MergerFile put in table");

			wTB2.appendDescr("MergerId", new String[]{wMerger.getId()});
			wTB2.appendDescr("nbMerger", pMergerFiles.size());

			printLn(this, 1, wTB2);
		}

		// Runs for both new and existing mergers, so each open must be balanced by one
		// closeMerger.
		wMerger.addOneCanal();

		pProcessHost.listenOpenMergerFile(wMerger, true);
		
		return wMerger;
	}
	
	public void closeMerger(CTraceMerger aMerger)
	{
		// "VIEW" is the id that routes to the shared merger view; any other id is cast to
		// CTraceMergerFile.
		if(aMerger.getId().equals("VIEW"))
		{
			pTraceMergerView.removeOneCanal();
		}
		else
		{
			pProcessHost.listenOpenMergerFile((CTraceMergerFile)aMerger, false);
			closeMergerFile(aMerger.getId());
		}
	}
	private synchronized void closeMergerFile(String aId)
	{
		StringBuilder wSB = new StringBuilder(".closeMergerFile\tbegin");
		wSB.append(" id=[").append(aId).append(']');
		printLn(this, 1, wSB.toString());

		CTraceMerger wMerger = (CTraceMerger)pMergerFiles.get(aId);
		if(wMerger != null)
		{
			wMerger.removeOneCanal();
			
			// The merger leaves the table only after its last canal is gone.
			if(!wMerger.hasCanal())
			{
				pMergerFiles.remove(aId);

				StringBuilder wSB2 = new StringBuilder();
				wSB2.append(".closeMergerFile\tremove MergerFile");
				wSB2.append(" nbMerger=[").append(pMergerFiles.size()).append(']');
				printLn(this, 1, wSB2.toString());
			}
		}			
	}	

	/**
	 * Create the ServerSocket.
	 * @param aPort
	 *            Listen port.
	 * @return True, if the method was correctly processed.
	 */
	public boolean open(int aPort)
	{
		boolean wOpen = false;
		StringBuilder wSB2 = new StringBuilder(".open\tbegin");
		wSB2.append(" Port=[").append(aPort).append(']');
		printLn(this, 1, wSB2.toString());
		try
		{
			// open the server port.
			pServerSocket = new ServerSocket(aPort);
			// The 500 ms accept timeout is what lets run notice setContinue(false) without a
			// connection arriving.
			setTimeOut(500);

			setPriority(Thread.MIN_PRIORITY + 3);

			showServerInfos();

			// Launch the thread running the server (run method).
			start();

			// open returns true only once run has set pContinue; if that takes 1 second, the
			// exception below makes it return false.
			waitStarted();
		  
			wOpen = true;
		} catch(Exception e)
		{
			// The thread may already be started at this point; only the socket reference is
			// cleared.
			pServerSocket = null;
		}
		return wOpen;
	}
	private void waitStarted() throws Exception
	{
		int wNbTry = 0;
		while(!getContinue())
		{
			// 100 tries of 10 ms each is the 1 second limit named in the message.
			if(++wNbTry >= 100)
			{
				throw new Exception("The start of the trace server thread is longer than 1 second.");
			}

			tempo(10);
		}
	}
	void tempo(long aNbMillisecs)
	{
		try
		{
			Thread.sleep(aNbMillisecs);
		}
		catch(Exception e)
		{}
	}
	/**
	 * Display server information.
	 */
	private void showServerInfos()
	{
		StringBuilder wStrBuff = new StringBuilder(".showServerInfos\tSocket_Server:[Opened]");

		try
		{
			InetAddress wInetAddress = InetAddress.getLocalHost();
			wStrBuff.append('[').append(wInetAddress.toString()).append(']');
			wStrBuff.append('[').append(wInetAddress.getHostName()).append(']');
			wStrBuff.append('[').append(Address2string(wInetAddress.getAddress())).append(']');
		}
		catch(UnknownHostException e)
		{
			wStrBuff.append('[').append(e.toString()).append(']');
		}

		printLn(this, 1, wStrBuff.toString());
	}
	private String Address2string(byte[] aAddress)
	{
		StringBuilder wStrBuff = new StringBuilder("[");
		
		for(int i=0;i<aAddress.length; i++)
		{
			// Bytes are signed in Java; adding 256 maps -64 to 192. Each octet is followed by '.',
			// including the last, e.g. "[192.168.0.1.]".
			int wOctetNonSigne = (aAddress[i]<0?aAddress[i]+256:aAddress[i]);
			wStrBuff.append(String.valueOf(wOctetNonSigne)).append(".");
		}
		wStrBuff.append("]"); 
		return wStrBuff.toString();
	}
	/**
	 * Set the server socket timeout. Used when the deamon is killed.
	 * @param aTimeOut
	 *            Timeout value in millisec.
	 */
	private void setTimeOut(int aTimeOut)
	{
		printLn(this, 9, ".setTimeOut\tbegin");
		try
		{
			pServerSocket.setSoTimeout(aTimeOut);
		}
		catch(SocketException e)
		{
			printLn(this, 0, CTraceUtil.formatMess(e, ".setTimeOut\tSOCKET EXCEPTION"));
		}
	}
	private synchronized void setContinue(boolean aContinue)
	{
		pContinue = aContinue;
	}
	private synchronized boolean getContinue()
	{
		return pContinue;
	}
	/**
	 * Socket listener. Waiting for a connection. An instance of CtraceSrvConn records the connection. Synchronized with the variable pContinue
	 */
	@Override
	public void run()
	{
		printLn(this, 1, ".run\tTrace server launched : ok.");

		setContinue(true);
		while(getContinue())
		{
			try
			{
				Socket aSocket = pServerSocket.accept(); // blocking call, limited by the socket timeout
				// Checked again after accept returns so a socket accepted while stopping is not
				// registered.
				if(getContinue())
				{
					StringBuilder wSB = new StringBuilder();
					wSB.append(".run\t");
					wSB.append("Accept Socket=[").append(aSocket.toString()).append(']');

					printLn(this, 1, wSB.toString());

					// Create d'une nouvelle connexion
					CTraceSrvConn wTraceSrvConn = new CTraceSrvConn(pTracer, this, aSocket);

					wTraceSrvConn.open();
					addConnInList(wTraceSrvConn); // add to the list of connections
				}
			}
			catch(IOException e)
			{
				// Accept timeouts arrive as SocketTimeoutException, a subclass of
				// InterruptedIOException, and are the normal idle path, so they are not traced.
				if(!(e instanceof InterruptedIOException))
					pTracer.trace(this, ".run", e);
			}
		}

		close(); // close the server socket
	}
	/**
	 * Close the server socket.
	 */
	public void close()
	{
		pTracer.trace(this, 1, ".close\tbegin");
		try
		{
			pServerSocket.close();
		}
		catch(IOException e)
		{
			System.out.println("CTraceSrvMain.close: ERR:[" + e.toString() + "]");

			StringBuilder wSB = new StringBuilder(".close\t");
			wSB.append(CException.eToString(e));

			pTracer.trace(this, 1, wSB.toString());
		}

		pServerSocket = null;
		pTracer.trace(this, 1, ".close\tend");
	}
	/**
	 * Destructor.
	 */
	public void end()
	{
		pTracer.trace(this, 1, ".end\tbegin");
		pTraceViewer = null;
		pTraceTree   = null;

		if(pConnexions.size() > 0)
		{
			printLn(this, 1, ".end\tclose connections");
			// Close the threads of client connections.
			Enumeration<CTraceSrvConn> wEnum = pConnexions.elements();
			while(wEnum.hasMoreElements())
			{
				CTraceSrvConn wConn = wEnum.nextElement();
				wConn.end();
			}
		}

		// close the server thread: the run loop stops after the next accept timeout.
		printLn(this, 1, ".end\tclose deamon");
		// run leaves its loop within one accept timeout (500 ms) and closes the socket itself;
		// join waits at most 5 seconds.
		setContinue(false);
		try
		{
			if(isAlive())
				join(5000L); // Waiting for the kill of the thread

			printLn(this, 1, ".end\tOk, deamon killed.");
		}
		catch(InterruptedException e)
		{
			printLn(this, 1, ".end\tError kill deamon");
			pTracer.trace(this, ".end\tError kill deamon", e);
		}

		printLn(this, 1, ".end\tend");
	}
	/**
	 * Connection add in list.
	 * @param aConn Connection to add.
	 */
	private synchronized void addConnInList(CTraceSrvConn aConn)
	{
		StringBuilder wSB = new StringBuilder(".addConnInList\t");
		wSB.append("NbConnexions=[").append(pConnexions.size()).append(']');
		printLn(this, 1, wSB.toString());

		pConnexions.addElement(aConn);
	}
	/**
	 * Connection deleted in list.
	 * @param aConn Connection to delete.
	 */
	public synchronized void removeConnInList(CTraceSrvConn aConn)
	{
		pConnexions.removeElement(aConn);

		StringBuilder wSB = new StringBuilder(".removeConnInList\t");
		wSB.append("NbConnexions=[").append(pConnexions.size()).append(']');
		printLn(this, 1, wSB.toString());
	}
	/**
	 * Display of all connections in the Tree
	 */
	public void updateTree()
	{
		StringBuilder wSB = new StringBuilder(".updateTree\t");
		wSB.append("NbConnexions=[").append(pConnexions.size()).append(']');
		printLn(this, 1, wSB.toString());
		if(pTraceTree != null)
		{
			pTraceTree.updateTree(pConnexions);
		}
	}
	/**
	 * String description method.
	 * @return Description
	 */
	@Override
	public String toString()
	{  
		StringBuilder wSB = new StringBuilder();

		wSB.append(" Nb Connexion(s)=[").append(pConnexions.size()).append(']').append('\n');
		Enumeration<CTraceSrvConn> wConnexions = pConnexions.elements();
		while(wConnexions.hasMoreElements())
		{
			CTraceSrvConn wConn = wConnexions.nextElement();
			wSB.append(wConn.toString()).append('\n');
		}

		return wSB.toString();
	}
	/**
	 * Description of the server socket Inet address.
	 * @return The socket inet address.
	 */
	public InetAddress getSrvInetAddresss()
	{
		return pServerSocket.getInetAddress();
	}
	/**
	 * Description of the local host name.
	 * @return The local host name.
	 */
	public String getLocalHostName()
	{
		String wStr;
		try
		{
			wStr = InetAddress.getLocalHost().getHostName();
		}
		catch(UnknownHostException e)
		{
			wStr = e.toString();
		}
		return wStr;
	}
	private long pLastTraceActionTime = System.currentTimeMillis();

	public void addListModifs()
	{
		StringBuilder wSB = new StringBuilder(128).append("MODIFICATIONS:");
		int wMax = CTraceUtil.MODIFS.length;
		for(int wI=0; wI<wMax; wI++)
			wSB.append('\n').append('\t').append(CTraceUtil.MODIFS[wI]);

		printLn(this, 1, wSB.toString());
	}
	void printLn(Object aObject, int aLevel, String aText)
	{
		execPrint(aObject, aLevel, aText, ITraceViewer.ADD_ONE_LINE);
	}
	void printLn(Object aObject, int aLevel, CTraceBuffer aTB)
	{
		execPrint(aObject, aLevel, aTB.toString(), ITraceViewer.ADD_ONE_LINE);
	}
	/**
	 * Trace method: displays the text in the merger view when the viewer is open,
	 * otherwise sends it to the local tracer.
	 * @param aObject
	 *            Calling object.
	 * @param aLevel
	 *            Trace level.
	 * @param aText
	 *            Text to display.
	 * @param aNbLine
	 *            Number of lines.
	 */
	private void execPrint(Object aObject, int aLevel, String aText, int aNbLine)
	{
		if((pTraceViewer == null) || !pTraceViewer.isOpen())
		{
			pTracer.trace(aObject, aLevel, aText);
		}
		else
		{
			// With the viewer open, trace from other objects is shown only when local trace
			// viewing is on; otherwise it is dropped and does not reach the tracer.
			if(pTraceViewer.getViewLocalTrace() || (aObject == this))
			{
				long wCurentTime = System.currentTimeMillis();
				// The delta is measured from the previous displayed line only, not from dropped
				// calls.
				long wDeltaTime = wCurentTime - pLastTraceActionTime;
				pLastTraceActionTime = wCurentTime;
	
				if(aObject != null)
					aText = traceFormat(aObject, aText);
				
				pTraceMergerView.addLine("TSERV", 1, wCurentTime, wDeltaTime, aText, 15, aNbLine);
			}
		}
	}
	public void clear()
	{
		pTraceMergerView.setText("TSERV", 15);		
	}
	public ITracer getTracer()
	{
		return pTracer;
	}
	private static String traceFormat(Object aObject, String aText)
	{
		StringBuilder wSB = new StringBuilder();
		
		wSB.append('\u00a8');

		if(aObject != null)
		{
			String wName = aObject.getClass().getName();
			int wPos = wName.lastIndexOf(".");
			if(wPos > -1)
				wName = wName.substring(wPos);

			wSB.append(wName);
			wSB.append('_').append(aObject.hashCode());
		}
		else
			wSB.append("(null)");

		wSB.append("^^").append(aText);
		
		return wSB.toString();
	}
}
