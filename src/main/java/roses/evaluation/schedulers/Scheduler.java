/*
 * Keeps one static scheduler instance, set by whichever subclass getInstance runs first, and
 * volatile stop and pause flags polled by its run loop.
 */
package roses.evaluation.schedulers;

import roses.common.Properties;

/**
 * Scheduler is an abstract scheduler. Several implementations can be designed.
 */
public abstract class Scheduler implements Runnable
{
	protected static Scheduler scheduler;
	protected volatile boolean stopRequested = false;
	protected volatile boolean pauseRequested = false; 
	
	public static Scheduler getInstance()
	{
		if (scheduler == null)
		{
			// Returns null unless a subclass already created the scheduler.
			Properties.getInstance();
		}
		return scheduler;
	}
	
	public void requestStop() 
	{
        stopRequested = true;
    }
	
	public void requestPause() 
	{
        pauseRequested = true;
    }
	
	public void requestResume() 
	{
        pauseRequested = false;
    }
}
