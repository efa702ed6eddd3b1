/*
 * Reports application startup progress to a service wrapper through a WrapperConnector found among
 * the current thread group's threads. The constructor locates the connector, then init registers
 * this object for wrapper events (only when launched as a service) and sends a first start signal.
 * A start signal becomes signalStarting with a duration sized by the number of services still
 * unregistered, or signalStarted once the counter reports all registered. Until started, every
 * core event re-sends the start signal with the current remaining count. destroy undoes the
 * registration, and stopAndReturn asks the connector to stop.
 */
package com.zenvonor.x3.runtime.bundle.main;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.zenvonor.x3.shared.bundles.CObjectBase;

import org.tanukisoftware.wrapper.WrapperConnector;
import org.tanukisoftware.wrapper.event.WrapperCoreEvent;
import org.tanukisoftware.wrapper.event.WrapperEvent;
import org.tanukisoftware.wrapper.event.WrapperEventListener;
import org.tanukisoftware.wrapper.event.WrapperPingEvent;

//==========================================================================================
public class CWrapperListener extends CObjectBase implements WrapperEventListener
	{
	//------------------------------------------------------------------------------------------
	private final static long ALL_EVENTS = 0xF000000000000003L;

	private final static String FORMAT_UEF = "Unknon event flag [%d]";

	private static final String LIB_EVENT_FLAG_CONTROL = "EVENT_FLAG_CONTROL";
	private static final String LIB_EVENT_FLAG_CORE = "EVENT_FLAG_CORE";
	private static final String LIB_EVENT_FLAG_SERVICE = "EVENT_FLAG_SERVICE";

	private static final String LIB_FLAG = "Flag";
	private static final String LIB_WHO = "Who";

	//------------------------------------------------------------------------------------------
	private static String eventFlagToString(long aFlag)
		{
		// Only exact single-flag values are named; a combined value such as 3 falls through to the
		// formatted unknown-flag text.
		if (aFlag == 2L) return LIB_EVENT_FLAG_CONTROL;
		if (aFlag == 0xF000000000000000L) return LIB_EVENT_FLAG_CORE;
		if (aFlag == 1L) return LIB_EVENT_FLAG_SERVICE;
		return String.format(FORMAT_UEF, aFlag);
		}

	//------------------------------------------------------------------------------------------
	private boolean pStarted = false;
	private CRegisteredServicesCounter pRegisteredServicesCounter;
	private WrapperConnector pWrapperConnector;

	//------------------------------------------------------------------------------------------
	CWrapperListener(CRegisteredServicesCounter aRegisteredServicesCounter)
		{
		super();
		pRegisteredServicesCounter = aRegisteredServicesCounter;

		// The connector must be looked up before init, which uses it; if none is found, init only
		// logs and no signal reaches the wrapper.
		pWrapperConnector = findWrapperConnector();
		init();
		}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
		{
		return aSB;
		}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
		{
		return aTB;
		}

	private StringBuilder addWrapperEventInfoInSB(StringBuilder aSB, WrapperEvent aWrapperEvent)
		{
		//Event Flags
		CStringFacilities.addInStringDescr(aSB, LIB_FLAG, eventFlagToString(aWrapperEvent.getFlags()));
		//WrapperEvent.toString()
		CStringFacilities.addInStringDescr(aSB, LIB_WHO, aWrapperEvent.toString());
		return aSB;
		}

	//------------------------------------------------------------------------------------------
	private int calcStartingDuration(int aNbRemainedServices)
		{
		// Each remaining service adds 1000, so 3 remaining gives 3000; zero or a negative count
		// gives 0.
		return aNbRemainedServices > 0 ? 1000*aNbRemainedServices : 0;
		}

	//------------------------------------------------------------------------------------------
	void destroy()
		{
		if (haspWrapperConnector())
			{
			boolean wIsLaunchedAsService = pWrapperConnector.isLaunchedAsService();
			log("destroy : isLaunchedAsService=[%b]", wIsLaunchedAsService);
			// Removal happens only in the service case, matching init, which adds the listener
			// only then.
			if (wIsLaunchedAsService) pWrapperConnector.removeWrapperEventListener(this);
			pRegisteredServicesCounter = null;
			}
		else
			{
			log("destroy : no WrapperConnector available");
			}
		}

	//------------------------------------------------------------------------------------------
	private String dumpWrapperEvent(WrapperEvent aWrapperEvent)
		{
		StringBuilder wSB = new StringBuilder(512);
		addWrapperEventInfoInSB(wSB, aWrapperEvent);
		return wSB.toString();
		}

	//------------------------------------------------------------------------------------------
	private WrapperConnector findWrapperConnector()
		{
		ThreadGroup wCurrentThreadGroup = Thread.currentThread().getThreadGroup(); 
		log("CurrentThreadGroup=[%s] [%s]", wCurrentThreadGroup.getName(), wCurrentThreadGroup.toString());

		// enumerate with true also walks subgroups but stores at most 30 threads, so threads
		// beyond that are never checked.
		Thread[] wThreads = new Thread[30];
		int wNbThreads = wCurrentThreadGroup.enumerate(wThreads, true);
		log("ThreadGroup.enumerate=[%d]", wNbThreads);

		for (int wI = 0; wI < wNbThreads; wI++)
			{
			// The first matching thread is returned; later matches are ignored.
			if (WrapperConnector.isWrapperConnector(wThreads[wI])) return (WrapperConnector)wThreads[wI];
			}//for

		return null;
		}

	//------------------------------------------------------------------------------------------
	@Override
	public void fired(WrapperEvent aEvent)
		{
		//Les evenements attendus ne respectent pas la hierarchie de classes
		//	il convient donc de les traiter en premier
		if (aEvent instanceof WrapperPingEvent)
			{
			firedPingEvent((WrapperPingEvent)aEvent);
			}
		else if (aEvent instanceof WrapperCoreEvent)
			{
			firedCoreEvent((WrapperCoreEvent)aEvent);
			}
		else
			{
			// Events of any other type are only logged and have no effect on startup state.
			log("fired : Event:[%s]", dumpWrapperEvent(aEvent));
			}
		}

	//------------------------------------------------------------------------------------------
	private void firedCoreEvent(WrapperCoreEvent aCoreEvent)
		{
		// After signalStarted has been sent, core events are ignored; before that, each one
		// refreshes the starting signal with the current remaining count.
		if (!isStarted())
			{
			log("firedCoreEvent : Event:[%s]", dumpWrapperEvent(aCoreEvent));
			sendSignalStart();
			}
		}

	//------------------------------------------------------------------------------------------
	private void firedPingEvent(WrapperPingEvent aPingEvent)
		{
		//Ping events are ignored
		}

	//------------------------------------------------------------------------------------------
	private boolean haspWrapperConnector()
		{
		return pWrapperConnector != null;
		}

	//------------------------------------------------------------------------------------------
	private void init()
		{
		if (haspWrapperConnector())
			{
			boolean wIsLaunchedAsService = pWrapperConnector.isLaunchedAsService();
			log("init : WrapperConnector loaded by=[%s]", pWrapperConnector.getClass().getClassLoader().toString());
			log("init : isLaunchedAsService=[%b]", wIsLaunchedAsService);
			if (wIsLaunchedAsService)
				{
				// Registers for the core, control and service flag groups together.
				pWrapperConnector.addWrapperEventListener(this, ALL_EVENTS);
				}

			log(pWrapperConnector.dumpWrapperInfos());
			log(pWrapperConnector.dumpWrapperProperties());

			// Runs even when not launched as a service, so the wrapper gets an initial starting or
			// started signal in both cases.
			sendSignalStart();
			}
		else
			{
			log("init : no WrapperConnector available");
			}
		}

	//------------------------------------------------------------------------------------------
	private boolean isStarted()
		{
		return pStarted;
		}

	//------------------------------------------------------------------------------------------
	private void sendSignalStart()
		{
		// Requires the counter to be set; it is set in the constructor.
		if (!pRegisteredServicesCounter.isAllServicesRegistered())
			{
			int wNbRemainedServices = pRegisteredServicesCounter.getNbRemainedServices();
			sendSignalStarting(wNbRemainedServices);
			}
		else
			{
			sendSignalStarted();
			}
		}

	//------------------------------------------------------------------------------------------
	private void sendSignalStarted()
		{
		log("sendSignalStarted");
		// The flag is set before signaling so that any later core event no longer re-sends a start
		// signal.
		setStarted();
		if (haspWrapperConnector()) pWrapperConnector.signalStarted();
		}

	//------------------------------------------------------------------------------------------
	private void sendSignalStarting(int aNbRemainedServices)
		{
		log("sendSignalStarting : aNbRemainedServices=[%d]", aNbRemainedServices);
		if (haspWrapperConnector()) pWrapperConnector.signalStarting(calcStartingDuration(aNbRemainedServices));
		}

	//------------------------------------------------------------------------------------------
	private void setStarted()
		{
		pStarted = true;
		}

	//------------------------------------------------------------------------------------------
	void stopAndReturn(int exitCode)
		{
		// Does nothing when no connector was found at construction.
		if (haspWrapperConnector())
			{
			pWrapperConnector.stopAndReturn(10*1000);
			}
		}
	}//class
//==========================================================================================
