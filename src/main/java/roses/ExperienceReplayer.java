/*
 * Drives performance experiments on the query evaluation system. Query scripts are loaded and
 * analysed through the Manager and turned into an evaluation graph, either directly or after
 * normalization and factorization. The feed emulator is then run, the dispatcher queue and graph
 * are drained, and cost and graph statistics are written as text rows. The static fields hold
 * state shared by every driver: the result writer, the service singletons and the current
 * emulator. startServices must run before realCost, emptyDispatcherQueueAndGraph or stopServices,
 * because those methods dereference the service fields it sets.
 */
package roses;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import roses.common.Properties;
import roses.common.TimeGetter;
import roses.diffusion.Outputter;
import roses.emulator.FeedEmulator;
import roses.evaluation.Dispatcher;
import roses.evaluation.ThreadPool;
import roses.evaluation.graphs.Graph;
import roses.evaluation.schedulers.RoundRobinScheduler;
import roses.evaluation.schedulers.Scheduler;
import roses.manager.Manager;
import roses.manager.analyser.Publication;
import roses.manager.generator.Generator;
import roses.manager.normalizer.NormalFormGraph;
import roses.manager.optimizer.Optimizer;
import roses.manager.optimizer.generator.OptimalGraphGenerator;
import roses.manager.optimizer.selection.OptimalTree;
import roses.manager.optimizer.selection.vca.VCATree;
import roses.manager.reoptimizer.DynamicTaskExecutor;
import roses.manager.userSimulator.UserSimulator;

public class ExperienceReplayer {
	private static Manager manager;
	/**
	 * Every driver writes its result rows here; the replay drivers replace it with an appending
	 * writer on their own output file.
	 */
	public static PrintWriter printWriter;

	private static Generator generator;
	private static OptimalGraphGenerator optimalGraphGenerator;
	private static FeedEmulator feedEmulator;

	private static Dispatcher dispatcher;
	private static Scheduler scheduler;
	private static Outputter outputter;
	private static DynamicTaskExecutor dynamicTaskExecutor;
	private static UserSimulator userSimulator;

	/**
	 * Read once at class load; realCost uses it to choose between building the graph straight from
	 * publications and building it from factorized trees.
	 */
	private static final int OPTIMIZER_ALGORITHM = Properties.getInstance()
			.getOptimizerAlgorithm();

	static {
		// Opens perfs.txt, truncating it, as the default result file. A failure here is only
		// printed, which leaves the fields after the failing step unset.
		try {
			ExperienceReplayer.printWriter = new PrintWriter(new BufferedWriter(
					new FileWriter(new File("perfs.txt"))));
			ExperienceReplayer.generator = Generator.getInstance();
			ExperienceReplayer.optimalGraphGenerator = OptimalGraphGenerator
					.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only starts the feed emulator with the "emulator" settings.
	 */
	public static void main(String[] args) throws Exception {
		emulation();
	}

	/**
	 * Replays scripts cumulatively: run k evaluates scripts 1 to k together. The services start
	 * paused, so the dispatcher and scheduler stay idle until realCost has restored the system and
	 * resumes them.
	 */
	private static void replay() throws Exception {
		manager = Manager.getInstance();
		manager.deletePublications();

		int[] queryNumbers = { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200,
				300, 400, 500, 600, 700, 800, 900, 1000, 2000, 3000, 4000,
				5000, 6000, 7000, 8000, 9000, 10000
		};
		int minQueryNumber = 300;
		int maxQueryNumber = 300;
		int incQueryNumber = 100;
		int queryNumber = 100000;
		int maxConjunctionNumber = 3;
		int maxDisjunctionNumber = 1;
		String experienceRelativePath = "perfs/experience17/";
		String output = "perfs/experience17/real_cost_vca.txt";

		System.out.println("output: " + output);
		// The writer is opened in append mode, so rows accumulate across runs instead of replacing
		// earlier results.
		printWriter = new PrintWriter(new BufferedWriter(new FileWriter(
				new File(output), true)));

		int nbScripts = 100;
		startServices(true);
		for (int numScript = 1; numScript <= nbScripts; numScript++) {
			realCost(experienceRelativePath, queryNumber, maxConjunctionNumber,
					maxDisjunctionNumber, numScript);
		}
		stopServices(true);
		printWriter.close();
	}

	/**
	 * Runs one script with the services unpaused. The queries are not compiled beforehand; they
	 * are handed to the user simulator while the emulator runs.
	 */
	private static void replayRuntimeOptimization() throws Exception {
		System.out.println("Runtime Optimization");

		manager = Manager.getInstance();
		manager.deletePublications();

		int queryNumber = 1000;
		int maxConjunctionNumber = 3;
		int maxDisjunctionNumber = 1;
		String experienceRelativePath = "perfs/experience30/";
		String output = "perfs/experience30/reoptim.txt";

		System.out.println("output: " + output);
		printWriter = new PrintWriter(new BufferedWriter(new FileWriter(
				new File(output), true)));

		int numScript = 1;
		startServices(false);
		runtimeOptimization(experienceRelativePath, queryNumber,
				maxConjunctionNumber, maxDisjunctionNumber, numScript);
		stopServices(false);
		printWriter.close();
	}

	/**
	 * Writes five fields per row; the NaN entries fill the columns that this measurement does not
	 * produce, and the total VCA tree cost goes in the middle column.
	 */
	private static void treeCost(String scriptRelativePath, int queryNumber,
			int maxConjunctionNumber) throws Exception {
		System.out.println("script: " + scriptRelativePath);

		List<String> queries = manager.importScript(scriptRelativePath);
		List<Publication> publications = manager.analyseQueries(queries, false);
		System.out.println("queries parsed and internal rep created!");

		NormalFormGraph normalFormGraph = manager.normalize(publications);

		List<VCATree> vcaTrees = manager.vcaFactorization(normalFormGraph);
		float vcaCost = 0;
		for (VCATree vcaTree : vcaTrees)
			vcaCost += vcaTree.cost();

		ExperienceReplayer.printWriter.println(queryNumber + " "
				+ maxConjunctionNumber + " " + "NaN" + " " + vcaCost + " "
				+ "NaN");
		ExperienceReplayer.printWriter.flush();
		System.out.println("----------");
	}

	/**
	 * Times only steinerFactorization; parsing and normalization happen before the first time
	 * stamp. The row has eight fields, and the last four are NaN.
	 */
	private static void cpuCost(String scriptRelativePath, int queryNumber,
			int maxConjunctionNumber) throws Exception {
		System.out.println("script: " + scriptRelativePath);

		List<String> queries = manager.importScript(scriptRelativePath);
		List<Publication> publications = manager.analyseQueries(queries, false);
		System.out.println("queries parsed and internal rep created!");

		NormalFormGraph normalFormGraph = manager.normalize(publications);

		long startSteinerUserTime, steinerUserTime, startSteinerSystemTime, steinerSystemTime;

		// The stamps are nested: system time is taken first and last, so its interval encloses the
		// user-time interval around the call.
		startSteinerSystemTime = TimeGetter.getSystemTime();
		startSteinerUserTime = TimeGetter.getUserTime();
		manager.steinerFactorization(normalFormGraph);
		steinerUserTime = TimeGetter.getUserTime() - startSteinerUserTime;
		steinerSystemTime = TimeGetter.getSystemTime() - startSteinerSystemTime;

		ExperienceReplayer.printWriter.println(queryNumber + " "
				+ maxConjunctionNumber + " " + steinerUserTime + " "
				+ steinerSystemTime + " " + "NaN" + " "
				+ "NaN" + " " + "NaN"
				+ " " + "NaN");
		ExperienceReplayer.printWriter.flush();
		System.out.println("----------");
	}

	/**
	 * Same timing scheme as cpuCost, applied to normalize; the normalized graph itself is
	 * discarded.
	 */
	private static void normalizeCPUCost(String scriptRelativePath,
			int queryNumber, int maxConjunctionNumber) throws Exception {
		System.out.println("script: " + scriptRelativePath);

		List<String> queries = manager.importScript(scriptRelativePath);
		List<Publication> publications = manager.analyseQueries(queries, false);
		System.out.println("queries parsed and internal rep created!");

		long startNormalizeSystemTime, startNormalizeUserTime, normalizeUserTime, normalizeSystemTime;
		startNormalizeSystemTime = TimeGetter.getSystemTime();
		startNormalizeUserTime = TimeGetter.getUserTime();
		manager.normalize(publications);
		normalizeUserTime = TimeGetter.getUserTime() - startNormalizeUserTime;
		normalizeSystemTime = TimeGetter.getSystemTime() - startNormalizeSystemTime;

		ExperienceReplayer.printWriter.println(queryNumber + " "
				+ maxConjunctionNumber + " " + normalizeUserTime + " "
				+ normalizeSystemTime);
		ExperienceReplayer.printWriter.flush();
		System.out.println("----------");
	}

	/**
	 * Four rounds, each of which repeats GC until used memory stops falling.
	 */
	public static void collectGarbage() throws Exception {
		for (int j = 0; j < 4; j++) {
			collectGarbageUntilStable();
		}
	}

	/**
	 * Shared by the GC helpers and memoryUsed.
	 */
	final static Runtime runtime = Runtime.getRuntime();

	/**
	 * Repeats finalization and GC until used memory stops falling, or for at most 500 rounds. previousUsedMemory
	 * starts at Long.MAX_VALUE so the first round always runs.
	 */
	static void collectGarbageUntilStable() throws Exception {
		long usedMemory = 0, previousUsedMemory = Long.MAX_VALUE;
		usedMemory = memoryUsed();
		// Example: readings of 50, 40 and then 40 MB give two GC rounds, because 40 is not below
		// 40.
		for (int i = 0; ((usedMemory < previousUsedMemory) && (i < 500)); i++) {
			runtime.runFinalization();
			runtime.gc();
			Thread.yield();
			previousUsedMemory = usedMemory;
			usedMemory = memoryUsed();
		}
	}

	/**
	 * Heap bytes in use, meaning allocated minus free; heap the JVM has not yet allocated is not
	 * counted.
	 */
	public static long memoryUsed() {
		return runtime.totalMemory() - runtime.freeMemory();
	}

	/**
	 * Prints the first two fields of the row without a line end, then flushes after
	 * ovcaFactorization. No line end is written here.
	 */
	private static void memoryCost(String scriptRelativePath, int queryNumber,
			int maxConjunctionNumber) throws Exception {
		System.out.println("script: " + scriptRelativePath);

		List<String> queries = manager.importScript(scriptRelativePath);
		List<Publication> publications = manager.analyseQueries(queries, false);
		System.out.println("queries parsed and internal rep created!");

		NormalFormGraph normalFormGraph = manager.normalize(publications);

		ExperienceReplayer.printWriter.print(queryNumber + " "
				+ maxConjunctionNumber);
		manager.ovcaFactorization(normalFormGraph);
		ExperienceReplayer.printWriter.flush();
		System.out.println("----------");
	}

	/**
	 * Prints only queryNumber, with no line end, then flushes after steinerFactorization.
	 */
	private static void prefactorisation(String scriptRelativePath,
			int queryNumber) throws Exception {
		System.out.println("script: " + scriptRelativePath);

		List<String> queries = manager.importScript(scriptRelativePath);
		List<Publication> publications = manager.analyseQueries(queries, false);
		System.out.println("queries parsed and internal rep created!");

		NormalFormGraph normalFormGraph = manager.normalize(publications);

		ExperienceReplayer.printWriter.print(queryNumber);
		manager.steinerFactorization(normalFormGraph);
		ExperienceReplayer.printWriter.flush();
		System.out.println("----------");
	}

	/**
	 * Main experiment step. It restores the system, loads scripts 1 to numScript, builds the
	 * graph, runs the emulator until it finishes, and drains the dispatcher and graph. It then
	 * appends one tab-separated row of 22 fields: 3 setup values, 3 structure counts, 4 operator
	 * counts, 6 item counters and 6 time totals. Finally it clears the graph and publications so
	 * that the next call starts empty.
	 */
	private static void realCost(String experienceRelativePath,
			int queryNumber, int maxConjunctionNumber, int maxDisjunctionNumber,
			int numScript) throws Exception {
		// Example: "perfs/experience17/", numScript 2, queryNumber 100000, and limits 3 and 1 give
		// perfs/experience17/2_script_100000_3_1.roses. This value is only printed here; the loop
		// below rebuilds the name for each script.
		String scriptRelativePath = experienceRelativePath + numScript
				+ "_script_" + queryNumber + "_" + maxConjunctionNumber + "_"
				+ maxDisjunctionNumber + ".roses";
		System.out.println("script: " + scriptRelativePath);

		manager.restoreSystem();
		System.out.println("Reset Sources: Done!");
		System.out.println("Graph restoring: Done!");
		// The dispatcher and scheduler are paused either by startServices(true) or by the drain at
		// the end of the previous call, and must run while the emulator feeds items.
		dispatcher.requestResume();
		scheduler.requestResume();

		// Queries of all scripts up to numScript are replayed together
		List<String> queries = new ArrayList<String>();
		for (int i = 1; i <= numScript; i++) {
			scriptRelativePath = experienceRelativePath + i + "_script_"
					+ queryNumber + "_" + maxConjunctionNumber + "_"
					+ maxDisjunctionNumber + ".roses";
			queries.addAll(manager.importScript(scriptRelativePath));
		}

		List<Publication> publications = manager.analyseQueries(queries, true);
		System.out.println("queries parsed and internal rep created!");

		// With no optimizer, the cost column is 0 and the graph is generated from the
		// publications. Otherwise the publications are normalized and factorized, the tree costs
		// are summed, and the graph is generated from the trees together with the normal form
		// graph.
		if (OPTIMIZER_ALGORITHM == Optimizer.NONE_ALGORITHM) {
			ExperienceReplayer.printWriter.print(queryNumber + "\t"
					+ maxConjunctionNumber + "\t" + 0);
			ExperienceReplayer.printWriter.flush();
			generator.generate(publications);
		} else {
			NormalFormGraph normalFormGraph = manager.normalize(publications);
			List<? extends OptimalTree> optimalTrees = manager
					.factorize(normalFormGraph);

			float cost = 0;
			for (OptimalTree optimalTree : optimalTrees)
				cost += optimalTree.cost();

			ExperienceReplayer.printWriter.print(queryNumber + "\t"
					+ maxConjunctionNumber + "\t" + cost);
			ExperienceReplayer.printWriter.flush();

			optimalGraphGenerator.generate(optimalTrees, normalFormGraph);
		}
		System.out.println("----------");

		// Replaces feedEmulator with a fresh instance. The loop below polls it once per second and
		// ends only when it reports finished.
		emulation();
		System.out.println("Emulator: ON");
		while (true) {
			Thread.sleep(1000);
			if (feedEmulator.hasFinished())
				break;
		}
		System.out.println("emulation finished!");

		// Drains with pausing enabled, so both services stay idle until the next realCost resumes
		// them.
		emptyDispatcherQueueAndGraph(true);

		// These prints continue the row started by the cost prefix; the statistics are read before
		// clearGraph resets the graph.
		Graph graph = Properties.getInstance().getGraph();
		ExperienceReplayer.printWriter.print("\t"
				+ graph.getFirstSourceQueuesNumber() + "\t"
				+ graph.getOperatorsNumber() + "\t"
				+ graph.getPublicationQueuesNumber());
		ExperienceReplayer.printWriter.print("\t"
				+ graph.getIntermediateSelectionCount() + "\t"
				+ graph.getSelectionCount() + "\t" + graph.getUnionCount()
				+ "\t" + graph.getPublicationCount());
		ExperienceReplayer.printWriter.print("\t" + graph.getReceivedItems()
				+ "\t" + graph.getTotalReadItems() + "\t"
				+ graph.getTotalEvaluatedItems() + "\t"
				+ graph.getTotalWrittenItems() + "\t"
				+ graph.getTotalDiscardedItems() + "\t"
				+ graph.getTotalPublishedItems());
		ExperienceReplayer.printWriter.print("\t"
				+ graph.getTotalSelectionCpuTime() + "\t"
				+ graph.getTotalSelectionUserTime() + "\t"
				+ graph.getTotalUnionCpuTime() + "\t"
				+ graph.getTotalUnionUserTime() + "\t"
				+ graph.getTotalPublicationCpuTime() + "\t"
				+ graph.getTotalPublicationUserTime());
		ExperienceReplayer.printWriter.println();
		ExperienceReplayer.printWriter.flush();

		System.out.println("#sources:                "
				+ graph.getFirstSourceQueuesNumber());
		System.out.println("#operators:              "
				+ graph.getOperatorsNumber());
		System.out.println("#publications:           "
				+ graph.getPublicationQueuesNumber());
		System.out.println("#intermediateSelections: "
				+ graph.getIntermediateSelectionCount());
		System.out.println("#selections:             "
				+ graph.getSelectionCount());
		System.out.println("#unions:                 " + graph.getUnionCount());
		System.out.println("#publications:           "
				+ graph.getPublicationCount());

		System.out.println("received:                "
				+ graph.getReceivedItems());
		System.out
				.println("read:                    " + graph.getTotalReadItems());
		System.out.println("evaluated:               "
				+ graph.getTotalEvaluatedItems());
		System.out.println("written:                 "
				+ graph.getTotalWrittenItems());
		System.out.println("discarded:               "
				+ graph.getTotalDiscardedItems());
		System.out.println("published:               "
				+ graph.getTotalPublishedItems());

		System.out.println("cpu time selections:     "
				+ graph.getTotalSelectionCpuTime());
		System.out.println("user time selections:    "
				+ graph.getTotalSelectionUserTime());
		System.out.println("cpu time unions:         "
				+ graph.getTotalUnionCpuTime());
		System.out.println("user time unions:        "
				+ graph.getTotalUnionUserTime());
		System.out.println("cpu time publications:   "
				+ graph.getTotalPublicationCpuTime());
		System.out.println("user time publications:  "
				+ graph.getTotalPublicationUserTime());
		graph.clearGraph();
		System.out.println("physical graph is cleared!");

		// Removes this run's publications so the next cumulative run does not find them already
		// present.
		manager.deletePublications();
	}

	/**
	 * Writes no result row itself. The simulator is stopped once emulation ends and before
	 * draining. The drain runs without pausing, because these services were started unpaused.
	 */
	private static void runtimeOptimization(String experienceRelativePath,
			int queryNumber, int maxConjunctionNumber, int maxDisjunctionNumber,
			int numScript) throws Exception {
		String scriptRelativePath = experienceRelativePath + numScript
				+ "_script_" + queryNumber + "_" + maxConjunctionNumber + "_"
				+ maxDisjunctionNumber + ".roses";
		System.out.println("script: " + scriptRelativePath);

		manager.restoreSystem();
		System.out.println("Reset Sources: Done!");
		System.out.println("Graph restoring: Done!");

		List<String> queries = manager.importScript(scriptRelativePath);
		startUserSimulator(queries);

		emulation();
		System.out.println("Emulator: ON");
		while (true) {
			Thread.sleep(1000);
			if (feedEmulator.hasFinished())
				break;
		}
		System.out.println("emulation finished!");
		stopUserSimulator();

		emptyDispatcherQueueAndGraph(false);
	}

	/**
	 * Starts the dispatcher, scheduler, outputter and dynamic task executor threads, and creates
	 * the thread pool. When requestPause is true, the dispatcher and scheduler are paused right
	 * after they start.
	 */
	private static void startServices(boolean requestPause) throws Exception {
		ExperienceReplayer.dispatcher = Dispatcher.getInstance();
		Thread dispatcherThread = new Thread(ExperienceReplayer.dispatcher,
				"Dispatcher");
		dispatcherThread.start();
		dispatcherThread.setPriority(Thread.MIN_PRIORITY);
		System.out.println("Dispatcher: ON");
		if (requestPause)
			ExperienceReplayer.dispatcher.requestPause();

		// Only creates the pool; stopServices fetches the instance again to shut it down.
		ThreadPool.getInstance();
		System.out.println("ThreadPool: ON");

		ExperienceReplayer.scheduler = Scheduler.getInstance();
		Thread schedulerThread = new Thread(ExperienceReplayer.scheduler,
				"Scheduler");
		schedulerThread.start();
		schedulerThread.setPriority(Thread.MIN_PRIORITY);
		System.out.println("Scheduler: ON");
		if (requestPause)
			ExperienceReplayer.scheduler.requestPause();

		ExperienceReplayer.outputter = Outputter.getInstance();
		Thread outputterThread = new Thread(ExperienceReplayer.outputter,
				"Outputter");
		outputterThread.start();
		outputterThread.setPriority(Thread.MIN_PRIORITY);
		System.out.println("Outputter: ON");

		ExperienceReplayer.dynamicTaskExecutor = DynamicTaskExecutor
				.getInstance();
		Thread dynamicTaskExecutorThread = new Thread(
				ExperienceReplayer.dynamicTaskExecutor, "DynamicTaskExecutor");
		dynamicTaskExecutorThread.start();
		dynamicTaskExecutorThread.setPriority(Thread.NORM_PRIORITY);
		System.out.println("DynamicTaskExecutor: ON");
	}

	private static void startUserSimulator(List<String> queries)
			throws Exception {
		ExperienceReplayer.userSimulator = UserSimulator.getInstance();
		// Queries are passed in before the thread starts, so the simulator begins with its full
		// list.
		ExperienceReplayer.userSimulator.initialize(queries);
		Thread userSimulatorThread = new Thread(
				ExperienceReplayer.userSimulator, "UserSimulator");
		userSimulatorThread.start();
		userSimulatorThread.setPriority(Thread.NORM_PRIORITY);
		System.out.println("UserSimulator: ON");
	}

	/**
	 * Drains in two stages, each polled once per second: first the dispatcher queue, then the
	 * scheduler's graph. The dispatcher is drained, and optionally paused, before the graph is
	 * emptied.
	 */
	private static void emptyDispatcherQueueAndGraph(boolean requestPause)
			throws Exception {
		ExperienceReplayer.dispatcher.requestEmptyQueue();
		while (true) {
			Thread.sleep(1000);
			if (ExperienceReplayer.dispatcher.emptyQueueIsFinished())
				break;
		}
		System.out.println("dispatching finished!");
		if (requestPause)
			ExperienceReplayer.dispatcher.requestPause();

		// Emptying the graph is available only on RoundRobinScheduler; any other scheduler type
		// throws ClassCastException here.
		RoundRobinScheduler roundRobinScheduler = (RoundRobinScheduler) ExperienceReplayer.scheduler;
		roundRobinScheduler.requestEmptyGraph();
		while (true) {
			Thread.sleep(1000);
			if (roundRobinScheduler.emptyGraphIsFinished())
				break;
		}
		System.out.println("physical graph is empty!");
		if (requestPause)
			ExperienceReplayer.scheduler.requestPause();
	}

	/**
	 * When requestResume is true, the dispatcher and scheduler are each resumed before their stop
	 * request, matching startServices(true). The user simulator is not stopped here.
	 */
	private static void stopServices(boolean requestResume) throws Exception {
		if (requestResume)
			ExperienceReplayer.dispatcher.requestResume();
		ExperienceReplayer.dispatcher.requestStop();
		if (requestResume)
			ExperienceReplayer.scheduler.requestResume();
		ExperienceReplayer.scheduler.requestStop();
		// shutdownNow interrupts running tasks and drops queued ones instead of waiting for them.
		ThreadPool.getInstance().shutdownNow();
		ExperienceReplayer.outputter.requestStop();
		ExperienceReplayer.dynamicTaskExecutor.requestStop();
		System.out.println("Dispatcher: OFF");
		System.out.println("Scheduler: OFF");
		System.out.println("ThreadPool: OFF");
		System.out.println("Outputter: OFF");
		System.out.println("DynamicTaskExecutor: OFF");
	}

	private static void stopUserSimulator() throws Exception {
		ExperienceReplayer.userSimulator.requestStop();
		System.out.println("UserSimulator: OFF");
	}

	/**
	 * Each call creates a new emulator. If loading or starting fails after construction, the
	 * exception is only printed and the field still points to the new instance that the wait loops
	 * poll.
	 */
	private static void emulation() {
		try {
			feedEmulator = new FeedEmulator();
			feedEmulator.loadSettings("emulator");
			feedEmulator.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
