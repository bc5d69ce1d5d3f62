/*
 * Recomputes the optimal filtering tree for one feed and swaps it into the running physical plan.
 * The feed's source is paused, the current filtering tree is forced to finish, its selection
 * operators are removed from the graph, operators for the new tree are generated, and the source
 * is resumed. The optimizer, scheduler, current plan, graph and tree generator are shared
 * singletons held in static fields. If optimization throws SQLException, the trace is printed and
 * the running plan is left untouched.
 */
package roses.manager.reoptimizer.dynamicTasks;

import java.sql.SQLException;
import java.util.List;

import roses.evaluation.CurrentQueryPlan;
import roses.evaluation.graphs.Graph;
import roses.evaluation.operators.Operator;
import roses.evaluation.operators.Source;
import roses.evaluation.schedulers.RoundRobinScheduler;
import roses.manager.model.FilteringTree;
import roses.manager.normalizer.Feed;
import roses.manager.optimizer.Optimizer;
import roses.manager.optimizer.generator.OptimalTreeGenerator;
import roses.manager.optimizer.selection.OptimalTree;

public class ReoptimizeFilteringTree implements DynamicTask {

	// external modules
	private static final Optimizer optimizer = Optimizer.getInstance();
	/**
	 * The scheduler singleton must be a RoundRobinScheduler; otherwise this cast fails when the
	 * class is initialized.
	 */
	private static final RoundRobinScheduler roundRobinScheduler = (RoundRobinScheduler) RoundRobinScheduler.getInstance();
	private static final CurrentQueryPlan currentQueryPlan = CurrentQueryPlan.getInstance();
	private static final Graph graph = Graph.getInstance();
	private static final OptimalTreeGenerator optimalTreeGenerator = OptimalTreeGenerator.getInstance();

	private final Feed feed;
	private final Source physicalSource;

	public ReoptimizeFilteringTree(Feed feed, Source physicalSource) {
		this.feed = feed;
		this.physicalSource = physicalSource;
	}

	@Override
	public void run() {
		try {
			System.out.print("Recomputing Best filtering tree for feed <" + feed.getName() + ">... ");
			// Optimization runs before the pause, so the feed keeps flowing while the new tree is
			// computed.
			OptimalTree optimalTree = recomputeBestFilteringTree();
			System.out.println("Done!");
			// Reached only when optimize did not throw, so a failed optimization never tears down
			// the running tree.
			replacePhysicalQueryPlan(optimalTree);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private OptimalTree recomputeBestFilteringTree() throws SQLException {
		return optimizer.optimize(feed);
	}

	private void replacePhysicalQueryPlan(OptimalTree optimalTree) {

		// 1. pause source operator
		System.out.println("Pausing <" + feed.getName() + "> source operator...");
		physicalSource.requestPause();

		// 2. wait 1 second
		System.out.println("Waiting 1 second...");
		try {
			// The fixed sleep gives the pause request time to act before the tree is drained; an
			// interrupt is printed and ignored, and the sequence goes on.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 3. force filtering tree to finish execution
		System.out.print("Forcing <" + feed.getName() + "> filtering tree execution...");
		// The tree is taken from the current plan before anything is removed; the same object
		// later supplies the operators to delete.
		FilteringTree filteringTreeToExecute = currentQueryPlan.getFilteringTree(feed);
		roundRobinScheduler.requestForceFilteringTreeExecution(filteringTreeToExecute);
		// Polls the scheduler once per second with no timeout; the do-while sleeps at least once
		// before the first check.
		do {
			 try {
				 Thread.sleep(1000);
			 } catch (InterruptedException e) {
				 e.printStackTrace();
			 }
			 System.out.print(".");
		 } while (!roundRobinScheduler.forceFilteringTreeExecutionFinished());
		System.out.println(" Done!");

		// 4. remove all filtering tree operators from graph
		System.out.print("Removing All <"+ feed.getName() + "> filtering tree operators...");
		List<Operator> filteringTreeSelectionOperators = filteringTreeToExecute.getPhysicalSelectionOperators();
		// Removal happens only after the scheduler reports that the forced execution has finished.
		graph.removeAll(filteringTreeSelectionOperators);
		System.out.println(" Done!");

		// 5. add new filtering tree operators to graph
		System.out.print("Generating optimal evaluation tree...");
		// New operators are in the graph before the resume, so the source restarts into the new
		// tree.
		optimalTreeGenerator.generate(optimalTree);
		System.out.println(" Done!");

		// 6. resume source operator
		System.out.println("Resuming <" + feed.getName() + "> source operator...");
		physicalSource.requestResume();
	}
}
