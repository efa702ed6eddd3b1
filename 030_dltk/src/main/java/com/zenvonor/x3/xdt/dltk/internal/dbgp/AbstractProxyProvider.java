package com.zenvonor.x3.xdt.dltk.internal.dbgp;

import com.zenvonor.x3.xdt.common.core.diagnostics.DataCollector;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Collects the bytes of one dbgp command and hands the whole command to submit() on flush();
 * subclasses only decide how the bytes are sent.
 */
public abstract class AbstractProxyProvider implements IProxyProvider {
	
	protected URI uri;
	/**
	 * Internal used stream to prepare a message string. At the end
	 * when a complete dbgp command is written, it will be submitted to the 
	 * server.
	 *  
	 */
	private ByteArrayOutputStream buf = new ByteArrayOutputStream();

	protected String sid;
	
	
	/* Synchronization support */
	private Object monitor = new Object(); 
	private boolean wasSignalled = false;
	private ReentrantLock lock = new ReentrantLock();

	
	public AbstractProxyProvider(URI uri) {
		this.uri = uri;
		// A fresh random session id per provider; it is appended to the URI as "?sid=" by
		// getFullUriString().
		this.sid = UUID.randomUUID().toString();
	}
	
	@Override
	public final void write(byte[] bytes) throws Exception{
		buf.write(bytes);
	}

	@Override
	public final void write(byte[] bytes, int offset, int count) throws Exception{
		buf.write(bytes, offset, count);
	}
	
	@Override
	public final void flush() throws Exception {
		// Snapshot first, then reset, so that the bytes sent are exactly those written since the
		// previous flush.
		byte[] bytes = buf.toByteArray();
		/* 
		 * Don't use buf.close() here since it will effectively close
		 * the buffer output stream. Later on the stream can then no longer
		 * be used. Resetting the buffer just initalize a new empty buffer with the
		 * same stream as before
		 */
		buf.reset();
		if (DataCollector.getInstance().isEnabled()) {
			DataCollector.getInstance().append("dbgp", "write to proxy: "+new String(bytes, "UTF-8"));
		}
		// Runs after the reset, so if submit throws, the command is lost and the buffer is already
		// empty for the next write.
		submit(bytes);
	}
	
	/**
	 * Submits the given bytes immediately to the source
	 * @param bytes
	 * @throws Exception
	 */
	protected abstract void submit(byte[] bytes) throws Exception;	


	@Override
	public final String getName() {
		return "Dbgp-Client-Proxy "+this.getFullUriString();
	}

	public final String getSid() {
		return this.sid;
	}
	
	public final String getUriString() {
		return this.uri.toString();
	}
	
	public final String getFullUriString() {
		return this.uri.toString()+"?sid="+this.sid;
	}
	
	public void doWait() {
		synchronized (monitor) {
			// The flag records a doNotify() that came before this wait, so that signal is not
			// lost; one signal releases at most one wait.
			if(!wasSignalled) {
				try {
					monitor.wait();
				} catch(InterruptedException e) {
					X3CommonCore.logInfo(Thread.currentThread().getName()+" ("+Thread.currentThread().getId()+") has been interupted");
					// Restores the interrupt status so callers can still see the interruption; the
					// flag is cleared below even when no signal came.
					Thread.currentThread().interrupt();
				}
			}
			wasSignalled = false;
		}
	}
	
	public void doNotify() {
		synchronized(monitor) {
			wasSignalled = true;
			monitor.notify();
		}
	}
	
	@Override
	public final void close() {
		// Serializes close() so internalClose() never runs on two threads at once.
		this.lock.lock();
		try {
			this.internalClose();
		} finally {
			this.lock.unlock();
		}
	}
	
	protected void internalClose() { }
	
}
