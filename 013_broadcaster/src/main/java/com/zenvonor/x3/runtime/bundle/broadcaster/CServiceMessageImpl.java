/*
 * Message service that keeps registered listeners and broadcasts each message on its own thread.
 * initService creates the listener list, so it must run before registerMessageListner or
 * sendMessage; endService clears that list. sendMessage starts a CMessageSender, which passes the
 * message to CMessageListeners.sendMessage and records whether a listener accepted it. Any failure
 * during dispatch is logged to the service console and the tracer instead of reaching the caller.
 */
package com.zenvonor.x3.runtime.bundle.broadcaster;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.IMessage;
import com.zenvonor.x3.shared.bundles.IMessageListener;
import com.zenvonor.x3.shared.bundles.services.IServiceMessage;

public class CServiceMessageImpl extends CServiceBase implements IServiceMessage {

	class CMessageSender extends Thread {
		
		static final String LIB_METHOD_RUN = "run";
		static final String LIB_STATE = "state";
		
		private IMessage	pMessage;
		/**
		 * Stays false until the dispatch ends with a listener accepting the message.
		 */
		private boolean pUsed = false;

		CMessageSender(final IMessage aMessage){
			pMessage=aMessage;
		}

		boolean isMessageUsed(){
			return pUsed;
		}

		@Override
		public void run() {
			try {
				if (pTracer.isTraceDebugOn()) {
					traceRun();
				}
				// Send the message to the listeners
				pUsed = pMessageListeners.sendMessage(pMessage);
			}catch(Throwable e){
				// A Throwable from a listener ends the dispatch of this message, so later
				// listeners are not called.
				getServiceConsole().logFrom(this, CException.eInString(e));
				pTracer.trace(this, e);
			}
		}

		private void traceRun() {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RUN);
			// Reports this sender thread's own state, read from inside run.
			wTB.appendDescr(LIB_STATE, new String[]{getState().toString()});
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	
	private CMessageListeners pMessageListeners;
	private ITracer pTracer;
	
	public CServiceMessageImpl(final ITracer aTracer, final String aInstallDataPath){
		super(aInstallDataPath);
		pTracer = aTracer;
	}
	
	
	public void endService() throws Exception {
		logStepBegin("endService");
		// Afterwards, sends still start a thread and return true, but no listener is called.
		pMessageListeners.clear();
		logStepEnd("endService");
	}

	public String getId() {
		return this.getClass().getName();
	}


	public void initService() throws Exception {
		logStepBegin("initService");
		pMessageListeners = new CMessageListeners(pTracer);
		logStepEnd("initService");
	}

	public void registerMessageListner(IMessageListener aMessageListener) throws Exception {
		pMessageListeners.add(aMessageListener);
	}

	public boolean sendMessage(IMessage aMessage) {
		//Send the message to listeners in a thread
		CMessageSender wMessageSender = new CMessageSender(aMessage);
		// Each message gets a new thread, so two messages sent in a row may reach listeners in
		// either order.
		wMessageSender.start();
		// Returns true at once, whatever the listeners do and even when none are registered.
		return true;
	}

}
