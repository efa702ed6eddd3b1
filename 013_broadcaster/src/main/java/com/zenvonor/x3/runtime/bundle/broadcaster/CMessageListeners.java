/*
 * Holds message listeners and offers a message to each one in insertion order until one accepts
 * it. add and clear are synchronized on the list itself and are traced at debug level. sendMessage
 * copies the list under that same lock and then calls the listeners outside it. A listener that
 * adds or clears during a dispatch therefore does not change the current pass, and a slow listener
 * does not block registration.
 */
package com.zenvonor.x3.runtime.bundle.broadcaster;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.IMessage;
import com.zenvonor.x3.shared.bundles.IMessageListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Duplicates are kept: a listener added twice is offered each message twice unless its first copy
 * accepts it.
 */
public class CMessageListeners extends ArrayList<IMessageListener> {

	private static final long serialVersionUID = 4793333756815392572L;
	
	static final String LIB_METHOD_SEND = "sendMessage";
	static final String LIB_LISTENER= "Listener";
	static final String LIB_LISTENER_IDX = "ListenerIdx";
	static final String LIB_LISTEN = "Listen";
	static final String LIB_NB_LISTENERS = "NbListeners";
	static final String LIB_MESSAGE = "Message";
	
	static final String LIB_METHOD_ADD = "add";
	static final String LIB_ADDED = "Added";
	static final String LIB_METHOD_CLEAR = "clear";

	private ITracer	pTracer;
	
	CMessageListeners(final ITracer aTracer){
		pTracer = aTracer;
	}

	@Override
	public synchronized boolean add(IMessageListener aMessageListener) {
		// ArrayList.add returns true, so the Added value traced below is true.
		boolean wAdded = super.add(aMessageListener);
		if(pTracer.isTraceDebugOn()){
			traceAdd(aMessageListener, wAdded);
		}
		return wAdded;
	}

	@Override
	public synchronized void clear() {
		// Traced before clearing so that the event is recorded.
		if(pTracer.isTraceDebugOn()){
			traceClear();
		}
		super.clear();
	}

	/**
	 * Send message to listeners.
	 * <br>When listener true stop send message.
	 * @param aMessage message
	 * @return true when a listener listen the message.
	 */
	boolean sendMessage(IMessage aMessage) {
		if(pTracer.isTraceDebugOn()){
			traceSendMessage(size(), aMessage);
		}
		Iterator<IMessageListener> wListners;
		synchronized (this) {
			// Snapshot taken under the lock; later changes to the list do not affect this
			// iteration.
			wListners = new ArrayList<IMessageListener>(this).iterator();
		}
		// With no listeners the loop never runs and false is returned.
		boolean wListen = false;
		int wIdx = 0;
		//Dispatch the message
		while(wListners.hasNext()){
			IMessageListener wListener = wListners.next();
			wListen = wListener.listenMessage(aMessage);
			if(pTracer.isTraceDebugOn()){
				traceSendMessage(wIdx, wListen, wListener);
			}
			// Stops at the first listener that returns true, e.g. with three listeners where the
			// second accepts, the third is never called, the result is true and the last trace
			// shows index 1.
			if(wListen){
				break;
			}
			// Next listener
			wIdx++;
		}
		return wListen;
	}	
	

	private void traceAdd(IMessageListener aMessageListener, boolean aAdded) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_ADD);
		wTB.appendDescr(LIB_ADDED, aAdded);
		wTB.appendDescr(LIB_LISTENER, new String[]{aMessageListener.getClass().getSimpleName()});
		wTB.appendDescr(LIB_NB_LISTENERS, size());
		// Lets the listener append its own description to the same trace buffer.
		aMessageListener.addDescrInTB(wTB);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceClear() {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_CLEAR);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceSendMessage(int aIdx, boolean aMessageListen, IMessageListener aMessageListener) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_SEND);
		wTB.appendDescr(LIB_LISTENER_IDX, aIdx);
		wTB.appendDescr(LIB_LISTEN, aMessageListen);
		wTB.appendDescr(LIB_LISTENER, aMessageListener);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceSendMessage(int aNbListners, IMessage aMessage) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_SEND);
		wTB.appendDescr(LIB_NB_LISTENERS, aNbListners);
		wTB.appendDescr(LIB_MESSAGE, aMessage);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}
}
