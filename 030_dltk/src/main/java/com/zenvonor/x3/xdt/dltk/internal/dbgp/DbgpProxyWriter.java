package com.zenvonor.x3.xdt.dltk.internal.dbgp;

import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Reads the commands from the Dbgp Service and submits them to the remote proxy
 *
 */
class DbgpProxyWriter implements Runnable {
	private Socket dbgp;
	private IProxyProvider proxy;
	private byte[] buf = new byte[1000];

	DbgpProxyWriter(Socket dbgp, IProxyProvider proxyProvider) {
		this.dbgp = dbgp;
		this.proxy = proxyProvider;
	}

	@Override
	public void run() {
		try {
			while (!Thread.interrupted() && !dbgp.isClosed() && !proxy.isClosed()) {
				readCommand();
			}
			System.out.println("Exit DbgpProxyWriter");
		} catch (Exception e) {
			X3CommonCore.logException("DbgpClient exit abnormaly",e);
		} finally {
			proxy.close();
			proxy.doNotify();
		}
	}

	private void readCommand() {
		try {
			int len = readSegment();
			proxy.write(buf, 0, len);
			proxy.flush();
		} catch (Exception e) {
			proxy.close();
			throw new RuntimeException("Dbgp read command aborted", e);
		} finally {
			proxy.doNotify();
		}
	}

	private int readSegment() throws IOException {
		InputStream in = dbgp.getInputStream();
		int i = 0;
		int len = buf.length;
		int c = 0;
		while (i < len && (c = in.read()) != -1) {
			buf[i++] = (byte)c;
			if (c == '\u0000') {
				break;
			}
		}
		if (c == -1) {
			throw new IOException("Socket closed");
		}
		return i;
	}
}
