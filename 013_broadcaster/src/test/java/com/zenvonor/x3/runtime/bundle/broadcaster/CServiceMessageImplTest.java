/*
 * Checks that the broadcaster delivers a message to every registered listener on a thread other
 * than the sender's, and that the listener list stops delivering once a listener consumes the
 * message. CListener is the probe: it records each message and the thread that delivered it in
 * blocking queues, so the test thread can wait for the deliveries with a timeout. The first test
 * needs a started service; the second drives CMessageListeners directly, with no service or
 * thread.
 */
package com.zenvonor.x3.runtime.bundle.broadcaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.zenvonor.x3.shared.bundles.CMessageBase;
import com.zenvonor.x3.shared.bundles.EMessageObject;
import com.zenvonor.x3.shared.bundles.IMessage;
import com.zenvonor.x3.shared.bundles.IMessageListener;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The broadcaster hands a message to its listeners on a thread of its own.
 */
class CServiceMessageImplTest {

	/** Records what it receives, on which thread, and lets the message go on. */
	static class CListener implements IMessageListener {
		/**
		 * Thread-safe queues: the broadcaster's thread fills them and the test thread waits on
		 * them with poll or take.
		 */
		final BlockingQueue<IMessage> pReceived = new LinkedBlockingQueue<>();
		final BlockingQueue<Thread> pThreads = new LinkedBlockingQueue<>();

		@Override
		public boolean listenMessage(IMessage aMessage) {
			// The thread is queued before the message, so once a message can be polled its thread
			// is already there and the later take() cannot block.
			pThreads.add(Thread.currentThread());
			pReceived.add(aMessage);
			// False lets the message go on to the next listener; the anonymous listener of the
			// second test returns true to stop it.
			return false;
		}

		@Override
		public StringBuilder addDescrInSB(StringBuilder xSB) {
			return xSB.append("listener");
		}

		@Override
		public int getLengthOfDescr() {
			// The length of the description "listener", 8 characters, as toStringDescr and
			// addDescrInSB give it.
			return 8;
		}

		@Override
		public String toStringDescr() {
			return "listener";
		}

		@Override
		public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
			return aTB;
		}
	}

	@Test
	void oneMessageReachesTwoListenersAsynchronously() throws Exception {
		// the bundle context that the activator's doStart hands to the woven context
		CWovenFramework.handOverNoFramework();
		CServiceMessageImpl wService = new CServiceMessageImpl(CTracerNull.getInstance(), "");
		wService.initService();
		CListener wFirst = new CListener();
		CListener wSecond = new CListener();
		wService.registerMessageListner(wFirst);
		wService.registerMessageListner(wSecond);
		// The instance initializer of this anonymous subclass adds the class-name property while
		// the message is built, before it is sent.
		IMessage wMessage = new CMessageBase(EMessageObject.NEWCLASS, "test") {
			{
				addProperty(IMessage.PROP_CLASSNAME, "net.stub.a.AStub");
			}
		};

		// The listeners may run after this returns, so the checks below wait for them instead of
		// reading the queues at once.
		assertTrue(wService.sendMessage(wMessage));

		// poll returns null after 5 seconds with nothing delivered, which fails assertSame.
		assertSame(wMessage, wFirst.pReceived.poll(5, TimeUnit.SECONDS));
		assertSame(wMessage, wSecond.pReceived.poll(5, TimeUnit.SECONDS));
		assertTrue(wFirst.pThreads.take() != Thread.currentThread());
		wService.endService();
	}

	@Test
	void aListenerThatConsumesTheMessageStopsTheDelivery() throws Exception {
		CMessageListeners wListeners = new CMessageListeners(CTracerNull.getInstance());
		CListener wLast = new CListener();
		wListeners.add(new CListener() {
			@Override
			public boolean listenMessage(IMessage aMessage) {
				return true;
			}
		});
		wListeners.add(wLast);

		// Checked right after sendMessage with no waiting: the first listener, added first,
		// returns true, so wLast must have received nothing.
		assertTrue(wListeners.sendMessage(new CMessageBase(EMessageObject.NEWCLASS, "test") {}));
		assertEquals(0, wLast.pReceived.size());
	}
}
