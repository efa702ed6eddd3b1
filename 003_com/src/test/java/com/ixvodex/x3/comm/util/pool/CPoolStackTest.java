/*
 * Checks the hand-off between a pool stack and its worker threads. A worker taken from an empty
 * stack is built by the stack's newActionElem, runs on its own thread while hasExecution holds,
 * and then returns to the stack to be handed out again. For each start the test thread sets the
 * work count and a latch, starts the worker and waits on the latch. It then polls the stack's free
 * count, since the return to the stack comes after the last run.
 */
package com.ixvodex.x3.comm.util.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolThreadLock;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Worker threads of a pool run their work while some remains, then come back to their stack.
 */
class CPoolStackTest {

	/** A worker that runs its work a given number of times per start. */
	static class CWorker extends CPoolThreadLock {
		final AtomicInteger pRuns = new AtomicInteger();
		/**
		 * Volatile as the test thread writes these and the worker thread reads them.
		 */
		volatile int pToRun;
		volatile CountDownLatch pDone;

		CWorker(CPoolObjectBase aFather, int aIdx, CPoolStack aStack) throws CCommException {
			super(aFather, aFather.getId() + "_T" + aIdx, aStack);
		}

		@Override
		protected void doExecute() {
			pRuns.incrementAndGet();
			// Only the run that brings the count to zero releases the latch.
			if (--pToRun == 0) {
				pDone.countDown();
			}
		}

		@Override
		protected boolean hasExecution() {
			return pToRun > 0;
		}
	}

	@Test
	void aWorkerRunsWhileWorkRemainsThenComesBackToItsStack() throws Exception {
		CPoolCore wCore = new CPoolCore(CTracerNull.getInstance());
		CPoolStack wStack = new CPoolStack(wCore) {
			@Override
			protected CPoolObjectBase newActionElem() throws CCommException {
				return new CWorker(getFather(), getNexElemIdx(), this);
			}
		};
		// The stack starts empty, so this builds the worker and counts one empty pop.
		CWorker wWorker = (CWorker) wStack.getElem();
		runUntilBackOnStack(wStack, wWorker, 3);
		assertEquals(3, wWorker.pRuns.get());
		assertEquals(1, wStack.getNbEmptyWhenPop());
		assertSame(wWorker, wStack.getElem());
		assertEquals("POOL_T1", wWorker.getId());
	}

	@Test
	void aWorkerRunsAgainAfterItsWorkThrew() throws Exception {
		CPoolCore wCore = new CPoolCore(CTracerNull.getInstance());
		CPoolStack wStack = new CPoolStack(wCore) {
			@Override
			protected CPoolObjectBase newActionElem() throws CCommException {
				return new CWorker(getFather(), getNexElemIdx(), this) {
					@Override
					protected void doExecute() {
						super.doExecute();
						// The count and latch are handled before this throw, so the first start
						// still ends.
						if (pRuns.get() == 1) {
							throw new IllegalStateException("first run fails");
						}
					}
				};
			}
		};
		CWorker wWorker = (CWorker) wStack.getElem();
		runUntilBackOnStack(wStack, wWorker, 1);
		// The failed run did not keep the worker off its stack.
		assertSame(wWorker, wStack.getElem());

		runUntilBackOnStack(wStack, wWorker, 1);
		assertEquals(2, wWorker.pRuns.get());
	}

	/** Starts the worker for aToRun runs and waits until it has ended them and is back on its stack. */
	private static void runUntilBackOnStack(CPoolStack aStack, CWorker aWorker, int aToRun) throws Exception {
		aWorker.pToRun = aToRun;
		aWorker.pDone = new CountDownLatch(1);
		aWorker.startPoolThread();
		assertTrue(aWorker.pDone.await(5, TimeUnit.SECONDS));
		long wEnd = System.currentTimeMillis() + 5000;
		// This loop only waits; the assertions after it show whether the worker came back.
		while (aStack.getNbFree() == 0 && System.currentTimeMillis() < wEnd) {
			Thread.sleep(10);
		}
	}
}
