/*
 * Runs the shared scheduler loop in round-robin order. Each pass sleeps, serves any pending drain
 * request, then submits a Task for the next passive operator of the RoundRobinStrategyGraph
 * singleton. Other threads request a drain of the whole graph, or of one filtering tree's
 * selection operators, and poll the matching finished methods. Both drains run on the scheduler
 * thread and block normal scheduling until no operator is active or has items left.
 */
package roses.evaluation.schedulers;

import java.util.List;

import roses.common.Properties;
import roses.evaluation.Task;
import roses.evaluation.ThreadPool;
import roses.evaluation.graphs.RoundRobinStrategyGraph;
import roses.evaluation.operators.Operator;
import roses.evaluation.operators.State;
import roses.manager.model.FilteringTree;

/**
 * A Scheduler which selects tasks in a round robin fashion. 
 */
public class RoundRobinScheduler extends Scheduler
{	
	private volatile boolean emptyGraphRequested = false;
	private volatile boolean forceFilteringTreeExecutionRequested = false;
	private FilteringTree filteringTreeToExecute;
	
	private RoundRobinScheduler()
	{
		
	}
	
	public static Scheduler getInstance()
	{
		if (scheduler == null)
		{
			scheduler = new RoundRobinScheduler();
		}
		return scheduler;
	}
	
	@Override
	public void run() 
	{
		RoundRobinStrategyGraph roundRobinStrategyGraph = (RoundRobinStrategyGraph) RoundRobinStrategyGraph.getInstance();
		ThreadPool threadPool = ThreadPool.getInstance();
		long ralentiTime = Properties.getInstance().getSchedulerRalentiTime();
		long pauseTime = Properties.getInstance().getSchedulerPauseTime();
		while (!stopRequested)
		{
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
			
			// If both requests are pending in the same pass, the whole-graph drain runs first.
			if (emptyGraphRequested)
			{
				emptyGraph(roundRobinStrategyGraph, threadPool);
			}
			
			if (forceFilteringTreeExecutionRequested)
			{
				forceFilteringTreeExecution(threadPool);
			}
			
			if (roundRobinStrategyGraph.isEmpty())
			{
				Thread.yield();
			}
			else
			{
				threadPool.execute(new Task(roundRobinStrategyGraph.getNextPassiveOperator()));
			}
		}
	}
	
	public void requestEmptyGraph()
	{
		emptyGraphRequested = true;
	}
	
	/**
	 * Also returns true if no drain was ever requested.
	 */
	public boolean emptyGraphIsFinished()
	{
		return !emptyGraphRequested;
	}
	
	public void requestForceFilteringTreeExecution(FilteringTree filteringTreeToExecute)
	{
		// The tree is stored before the volatile flag is written, so the scheduler thread that
		// sees the flag also sees the tree.
		this.filteringTreeToExecute = filteringTreeToExecute;
		forceFilteringTreeExecutionRequested = true;
	}
	
	public boolean forceFilteringTreeExecutionFinished()
	{
		return !forceFilteringTreeExecutionRequested;
	}
	
	private void emptyGraph(RoundRobinStrategyGraph roundRobinStrategyGraph, ThreadPool threadPool)
	{
		// Full sweeps repeat until one finds every operator idle with nothing to evaluate. An
		// ACTIVE operator counts as unfinished, so the sweep repeats until its task ends.
		boolean graphHasItemsToEvaluate = true;
		
		while (graphHasItemsToEvaluate)
		{
			graphHasItemsToEvaluate = false;
			// Resets the cursor, and the sweep ends when getNextOperator returns null.
			roundRobinStrategyGraph.initializeIndex();
			Operator operator = roundRobinStrategyGraph.getNextOperator();
			while (operator != null)
			{
				if (operator.getState() == State.ACTIVE)
				{
					graphHasItemsToEvaluate = true;
				}
				else if (operator.hasItemsToEvaluate()) 
				{
					threadPool.execute(new Task(operator));
					graphHasItemsToEvaluate = true;
				}
				operator = roundRobinStrategyGraph.getNextOperator();
			}
		}
		
		// Cleared only after a sweep finds nothing left, so emptyGraphIsFinished turns true only
		// then.
		emptyGraphRequested = false;
	}
	
	private void forceFilteringTreeExecution(ThreadPool threadPool)
	{
		List<Operator> operatorsToExecute = filteringTreeToExecute.getPhysicalSelectionOperators();
		boolean treeHasItemsToEvaluate = true;
		
		while (treeHasItemsToEvaluate)
		{
			treeHasItemsToEvaluate = false;
			for (Operator operator : operatorsToExecute)
			{
				if (operator.getState() == State.ACTIVE)
				{
					treeHasItemsToEvaluate = true;
				}
				else if (operator.hasItemsToEvaluate()) 
				{
					threadPool.execute(new Task(operator));
					treeHasItemsToEvaluate = true;
				}
			}
		}	
		
		// The tree reference is dropped before the flag is cleared, so a caller polling
		// forceFilteringTreeExecutionFinished sees completion only after cleanup.
		filteringTreeToExecute = null;
		forceFilteringTreeExecutionRequested = false;
	}
}
