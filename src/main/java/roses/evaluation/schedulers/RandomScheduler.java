/*
 * Lazily creates the shared scheduler as a RandomScheduler. Its run loop sleeps for the configured
 * slow-down time on each pass, then hands the ThreadPool a Task for a random passive operator of
 * the RandomStrategyGraph singleton. When the graph is empty it yields instead. Stop and pause
 * come from the volatile flags inherited from Scheduler.
 */
package roses.evaluation.schedulers;

import roses.common.Properties;
import roses.evaluation.Task;
import roses.evaluation.ThreadPool;
import roses.evaluation.graphs.RandomStrategyGraph;

/**
 * A Scheduler which randomly selects an operator to evaluate.
 */
public class RandomScheduler extends Scheduler
{
	private RandomScheduler()
	{
		
	}
	
	public static Scheduler getInstance()
	{
		if (scheduler == null)
		{
			scheduler = new RandomScheduler();
		}
		return scheduler;
	}

	@Override
	public void run() 
	{
		RandomStrategyGraph randomStrategyGraph = (RandomStrategyGraph) RandomStrategyGraph.getInstance();
		ThreadPool threadPool = ThreadPool.getInstance();
		long ralentiTime = Properties.getInstance().getSchedulerRalentiTime();
		long pauseTime = Properties.getInstance().getSchedulerPauseTime();
		while (!stopRequested)
		{
			// While paused, the loop only sleeps in steps of pauseTime, so a resume takes effect
			// within one step.
			while (pauseRequested)
			{
				try
				{
					Thread.sleep(pauseTime);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
			try
			{
				Thread.sleep(ralentiTime);
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			if (randomStrategyGraph.isEmpty())
			{
				Thread.yield();
			}
			else
			{
				threadPool.execute(new Task(randomStrategyGraph.getRandomPassiveOperator()));
			}
		}
	}
}
