/*
 * Polls the session in a background job that reschedules itself, reading the locked-object list
 * for the current project and telling listeners which workspace files changed lock state.
 * ensureStart creates and schedules one shared instance; each run fetches the project on the UI
 * thread, waits for it on lock, diffs the new list against the previous run's and maps changed
 * codes to files. Matching unlock listeners are called first, then every change listener. stop,
 * reset and canceling steer rescheduling through the shared job and stopping fields.
 */
package com.zenvonor.x3.xdt.internal.common.ui.utils;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtFileInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;
import com.zenvonor.x3.xdt.internal.common.ui.views.ILockedFilesListener;
import com.zenvonor.x3.xdt.internal.common.ui.views.IUnlockingFilesListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * @description     Class whose role is to inspect the files of the current project in background with a specific rate to update the Locked  view.
 */ 
@SuppressWarnings("restriction")
public class X3LockedFileJob extends Job 
{
	/**
	 * Lower bound in milliseconds for the polling delay, whatever the preference says.
	 */
	private static final int RATE_MIN 				= 1000;
	private static final String JOB_NAME 			= "Check files locked status";
	private static Set<ILockedFilesListener> 		changeListeners;
	private static Set<IUnlockingFilesListener> unlockListeners;
	/**
	 * The single active instance; volatile because ensureStart, reset and stop test it before
	 * taking jobMutex.
	 */
	private static volatile X3LockedFileJob	job;
	private static volatile boolean 		stopping;
	private static volatile boolean 		retrieved;
	/**
	 * Locked list from the previous run; null before the first successful query.
	 */
	private XdtObjectInfo[] oldFilesList = null; 
	private IProject project;
	/**
	 * Monitor the job thread waits on while the UI thread looks up the project.
	 */
	private final Object lock = new Object();
	private static final Object jobMutex	 		= new Object();
	
	static
	{
		changeListeners = new HashSet<ILockedFilesListener>();
		unlockListeners = new HashSet<IUnlockingFilesListener>();
	}

	private X3LockedFileJob(String name) 
	{
		super(name);
	}
	
	public static boolean isStarted()
	{
		return (job != null) ? true : false;
	}
	
	private static void setRetrieved(boolean retrieved)
	{
		X3LockedFileJob.retrieved = retrieved;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) 
	{
		// Clears a stop flag left by the cancel in reset, so this run may reschedule itself.
		setStopping(false);
		internalRun(monitor);
		return Status.OK_STATUS;
	}

	private IStatus internalRun(IProgressMonitor monitor) 
	{
		try
		{
			if (!PlatformUI.isWorkbenchRunning())
				return Status.CANCEL_STATUS;
						
			ArrayList<IResource> updatedFiles = new ArrayList<IResource>();
			retrieveCurrentProject();
			
			// Waits at most 500 ms; if the UI runnable already finished, the wait just times out
			// and the retrieved check below still passes.
			synchronized (lock) {
				lock.wait(500);
			}
			
			// The UI thread did not answer in time; the finally block still reschedules.
			if (!retrieved)
				return Status.CANCEL_STATUS;

			IFile file;
			if (project != null) 
			{	
				X3ProjectContext  projectCtx = X3CommonCore.getContext(project);
				X3SessionHandler session = projectCtx.getSessionHandler(false);
					if (!session.isValid())
						return Status.OK_STATUS;
					session.getX3Session().updateLockedFilesList();
					ArrayList<XdtObjectInfo> allFiles 	= new ArrayList<XdtObjectInfo>();
					ArrayList<XdtObjectInfo> oldFiles 	= new ArrayList<XdtObjectInfo>();
					if (oldFilesList != null)
						for (XdtObjectInfo info : oldFilesList)
							oldFiles.add(info);
					
					XdtObjectInfo[] lockedFilesList 	= session.getX3Session().getLockedFilesList();
					ArrayList<XdtObjectInfo> newFiles 	= new ArrayList<XdtObjectInfo>();
					if (lockedFilesList != null)
						for (XdtObjectInfo info : lockedFilesList)
							newFiles.add(info);
					
					// Objects only in the old list, then objects only in the new one, compared
					// with equals, so allFiles is the symmetric difference. Example: old A,B and
					// new B,C give A then C.
					ArrayList<XdtObjectInfo> updateOldFiles = new ArrayList<XdtObjectInfo>();
					updateOldFiles.addAll(oldFiles);
					updateOldFiles.removeAll(newFiles);
					allFiles.addAll(updateOldFiles);
					
					ArrayList<XdtObjectInfo> updateNewFiles = new ArrayList<XdtObjectInfo>();
					updateNewFiles.addAll(newFiles);
					updateNewFiles.removeAll(oldFiles);
					allFiles.addAll(updateNewFiles);
					
					for (XdtObjectInfo info : allFiles) 
					{	
						String fileName = info.getCode();
						file = XdtResourceHelper.getFile(project, fileName, false);
						if (file != null)
							if (!updatedFiles.contains(file))
								updatedFiles.add(file);
					}
					// The array is kept as returned, possibly null, which the next run treats as
					// an empty old list.
					oldFilesList = lockedFilesList;
				}
			
				lockedFilesListChanged(updatedFiles);
						
				return Status.OK_STATUS;
			}
		catch (InterruptedException exc) 
		{
			X3CommonCore.logInfo("Locked files job interupted: stopping=" + stopping);
			return Status.CANCEL_STATUS;
		} 
		finally 
		{
			// Reschedules unless cancel() was called or this job is no longer the current one,
			// so the job keeps polling at least every RATE_MIN ms.
			if (!stopping && job == this)
				schedule(getMinRate());
		}
	}
	
	/**
	 * Retrieves the minimum rate to schedule
	 */
	private int getMinRate()
	{
		// Example: a preference of 300 gives 1000 ms, one of 5000 gives 5000 ms.
		int rate = X3CommonCore.getDefault().getIntegerOption("preferences.connection.lock_refresh_rate");
		return Math.max(rate, RATE_MIN);
	}

	private void retrieveCurrentProject() 
	{
		setRetrieved(false);
		
		// Runs on the UI thread; setting retrieved and notifyAll happen under lock so the waiting
		// job wakes once project is set, to null if the lookup threw.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() 
			{
				try
				{
					project = EditorHelper.getCurrentProject();
				}
				catch(Exception exc)
				{
					project = null;
				}
				
				synchronized(lock) 
				{
					X3LockedFileJob.setRetrieved(true);
					lock.notifyAll();
				}
			}
		});		
	}
	
	@Override
	protected void canceling()
	{
		// Makes the finally block of a running internalRun skip rescheduling.
		setStopping(true);
		super.canceling();
	}
	
	public static void setStopping(boolean value)
	{
		X3LockedFileJob.stopping = value;
	}
	
	public static void ensureStart()
	{
		// Double-checked start: the first test avoids jobMutex once started, the second keeps two
		// callers from both creating a job.
		if (job != null) 
			return;
		
		synchronized (jobMutex) 
		{	
			if (job != null) 
				return;
			job = new X3LockedFileJob(JOB_NAME);
			job.setSystem(true);
			job.schedule();		
		}

	}

	public static void reset()
	{
		if (job == null)
			return;
		
		synchronized (jobMutex) 
		{
			if (job == null)
				return;
			
			// Cancels the current run and schedules the same instance at once; run clears
			// stopping, so polling resumes.
			job.cancel();
			job.schedule();
		}
	}
	
	public static void stop() 
	{
		if (job == null)
			return;
		
		synchronized (jobMutex) 
		{
			if (job == null) 
				return;
			
			job.cancel();
			
			synchronized (job.lock) 
			{
				job.lock.notify();
			}
			
			// A run finishing after this no longer passes job == this, so the instance stops
			// rescheduling and ensureStart may create a new one.
			job = null;
		}
	}
	
	public static void removeChangeListener(ILockedFilesListener lstnr)
	{	
		synchronized (changeListeners) 
		{
			changeListeners.remove(lstnr);
		}
	}
	
	public static void addChangeListener(ILockedFilesListener lstnr)
	{	
		synchronized (changeListeners) 
		{
			changeListeners.add(lstnr);
		}
	}
	
	public static boolean  removeUnlockListener(IUnlockingFilesListener lstnr)
	{	
		synchronized (unlockListeners) 
		{
			return unlockListeners.remove(lstnr);
		}
	}
	
	public static void addUnlockListener(IUnlockingFilesListener lstnr)
	{
		synchronized (unlockListeners) 
		{
			unlockListeners.add(lstnr);
		}
	}
	
	private void lockedFilesListChanged(ArrayList<IResource> list)
	{	
		if (list != null)
			if (!list.isEmpty())
			{
				IUnlockingFilesListener[] unlockListenersArray;
				synchronized(unlockListeners)
				{
					// Listeners are copied under the lock and called outside it, so a callback may
					// add or remove listeners without disturbing the iteration.
					unlockListenersArray = unlockListeners.toArray(new IUnlockingFilesListener[unlockListeners.size()]);
				}
				for (IUnlockingFilesListener listener : unlockListenersArray)
				{
					IFile file = listener.getFile();
					if (list.contains(file))
					{	
						listener.onFileUnlocked();
					}
				}

			}
		
		ILockedFilesListener[] changeListenersArray;
		
		synchronized (changeListeners) 
		{
			changeListenersArray = changeListeners.toArray(new ILockedFilesListener[changeListeners.size()]);
		}
		
		// Every change listener is called, even when the list is empty.
		for (ILockedFilesListener listener : changeListenersArray)
			listener.updateFilesList(list);
	}

}
