/*
 * Boots the application from the command line. Leading dash-flags set switches on the shared
 * Properties singleton, and the Manager restores saved state. When crawling is on, the feed
 * extractor and the dispatcher, scheduler, outputter and dynamic task executor threads are
 * started. The main thread then blocks, either on the GUI thread or on an idle thread that never
 * ends. Once it resumes, it stops the crawl components, prints the evaluated and discarded item
 * counts from the shared graph, and exits the JVM. Graph display is switched off after parsing
 * whatever the flags say.
 */
package roses;

import java.util.ArrayList;
import java.util.List;

import roses.common.Properties;
import roses.constants.Constants;
import roses.diffusion.Outputter;
import roses.emulator.FeedEmulator;
import roses.evaluation.Dispatcher;
import roses.evaluation.ThreadPool;
import roses.evaluation.graphs.Graph;
import roses.evaluation.schedulers.Scheduler;
import roses.feedExtractor.FeedExtractor;
import roses.freshness.FeedFreshness;
import roses.gui.GUI;
import roses.manager.Manager;
import roses.manager.analyser.Publication;
import roses.manager.reoptimizer.DynamicTaskExecutor;
import roses.structures.output.ItemOutput;

public class Main {
	public static void main(String[] args) throws Exception {

		int i = 0;

		Properties.getInstance().setGui(true);
		Properties.getInstance().setGraph(true);

		// Flags are read only while arguments begin with a dash, so the first other argument ends
		// parsing and it and all later ones are ignored. Each argument is tested against every if
		// in turn; -load runs its script at once, and -help exits before any later flag is read.
		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];

			if (arg.equals("-nogui")) {
				System.out.println("No graphical interface.");
				Properties.getInstance().setGui(false);
				Properties.getInstance().setGraph(false);
			}

			if (arg.equals("-load")) {
				System.out.print("Load script ");
				// -load consumes the following argument as the script name; for "-load s -nogui",
				// i goes 0 to 1 to 2, arg becomes "s" so no later test matches, and the next pass
				// reads -nogui.
				arg = args[i++];
				System.out.println(arg);
				loadScript(arg);
			}
			
			if (arg.equals("-nograph")) {
				System.out.println("No graph display.");
				Properties.getInstance().setGraph(false);
			}

			if (arg.equals("-nocrawl")) {
				System.out.println("No crawl.");
				Properties.getInstance().setCrawl(false);
			}

			if (arg.equals("-help")) {
				System.out.println("Arguments :");
				System.out.println("  -nogui : call without gui");
				System.out.println("  -nograph : call without graph display");
				System.out.println("  -nocrawl : call without crawling");

				System.exit(0);
			}
		}
		// The graph display is always disabled here
		Properties.getInstance().setGraph(false);

		// Reset the system
		Manager manager = Manager.getInstance();
		// Runs before any component thread is created.
		manager.restoreSystem();
	
		System.out.println("Reset Sources: Done!");

		System.out.println("Graph restoring: Done!");
		// These stay null when crawling is off; the stop block below touches them only under the
		// same withCrawl() test.
		FeedExtractor extractor = null;
		Dispatcher dispatcher = null;
		Scheduler scheduler = null;
		Outputter outputter = null;
		DynamicTaskExecutor dynamicTaskExecutor = null;
		// Set up the threads for the crawl
		if (Properties.getInstance().withCrawl()) {
			extractor = new FeedExtractor("default");
			acquisition(extractor);
			System.out.println("Acquisition: ON");

			dispatcher = Dispatcher.getInstance();
			Thread dispatcherThread = new Thread(dispatcher, "Dispatcher");
			// Priority 1 is Thread.MIN_PRIORITY and is applied just after start(), so the thread
			// can run briefly at its initial priority.
			dispatcherThread.start();
			// Lower priority to the Dispatcher
			dispatcherThread.setPriority(1);
			System.out.println("Dispatcher: ON");

			// The result is not kept; the call only obtains the pool singleton before the
			// scheduler thread starts, and shutdown later fetches it again.
			ThreadPool.getInstance();
			System.out.println("ThreadPool: ON");

			scheduler = Scheduler.getInstance();
			Thread schedulerThread = new Thread(scheduler, "Scheduler");
			schedulerThread.start();
			// Lower priority to the Scheduler
			schedulerThread.setPriority(1);
			System.out.println("Scheduler: ON");

			outputter = Outputter.getInstance();
			Thread outputterThread = new Thread(outputter, "Outputter");
			outputterThread.start();
			// Lower priority to the Outputter
			outputterThread.setPriority(1);
			System.out.println("Outputter: ON");
			
			dynamicTaskExecutor = DynamicTaskExecutor.getInstance();
			Thread dynamicTaskExecutorThread = new Thread(dynamicTaskExecutor, "DynamicTaskExecutor");
			dynamicTaskExecutorThread.start();
			// 5 is Thread.NORM_PRIORITY, above the priority 1 given to the dispatcher, scheduler
			// and outputter threads.
			dynamicTaskExecutorThread.setPriority(5);
			System.out.println("DynamicTaskExecutor: ON");
		}else {
			System.out.println("Acquisition: OFF");
			System.out.println("Dispatcher: OFF");
			System.out.println("ThreadPool: OFF");
			System.out.println("Scheduler: OFF");
			System.out.println("Outputter: OFF");
			System.out.println("DynamicTaskExecutor: OFF");
		}
		// Run the GUI
		if (Properties.getInstance().withGui()) {
			System.out.println("GUI: ON");
			// Blocks until the GUI thread ends.
			gui();
		} else {
			System.out.println("GUI: OFF");
			// nogui() waits on a thread whose loop never ends, so execution goes past here only if
			// the main thread is interrupted.
			nogui();
		}
		// The pool is shut down first, then each component is asked to stop in start order;
		// nothing here joins their threads.
		if (Properties.getInstance().withCrawl()) {
			// Properly stop the pool of threads
			ThreadPool.getInstance().shutdownNow();
			System.out.println("ThreadPool: OFF");
			// Properly stop the thread for the feed extraction
			extractor.stopThread();
			System.out.println("Acquisition: OFF");
			// Properly stop the Dispatcher thread
			dispatcher.requestStop();
			System.out.println("Dispatcher: OFF");
			// Properly stop the Scheduler thread
			scheduler.requestStop();
			System.out.println("Scheduler: OFF");
			// Properly stop the Outputter thread
			outputter.requestStop();
			System.out.println("Outputter: OFF");
			// Properly stop the DynamicTaskExecutor thread
			dynamicTaskExecutor.requestStop();
			System.out.println("DynamicTaskExecutor: OFF");
		}

		Graph graph = Properties.getInstance().getGraph();
		System.out.println("resultat: " + graph.getTotalEvaluatedItems());
		System.out.println("discarded: " + graph.getTotalDiscardedItems());
		// System.exit ends the JVM even if component threads started above are still alive.
		System.exit(0);
	}

	// launch the configuration extractions
	public static void acquisition(FeedExtractor extractor) {
		// Both classes are created by name with a no-argument constructor; any failure is only
		// printed, leaving extractor unstarted.
		try {
			// Output initialization
			ItemOutput output = (ItemOutput) Class.forName(Constants.OUTPUT)
				.newInstance();
			// FeedFreshness
			FeedFreshness freshness = (FeedFreshness) Class.forName(
					Constants.FRESHNESS).newInstance();

			// The output is started before it is published in Constants, and both static fields
			// are set before extractor.start() is called.
			output.start();

			Constants.itemOutput = output;
			Constants.feedFreshness = freshness;
			// Starting the crawling

			extractor.start();
		} catch (Exception e) {
			// On any failure, such as an unknown class name or a class of the wrong type, the
			// trace is printed and main carries on as though acquisition had started.
			e.printStackTrace();
		}
	}

	// launch the emulation
	private static void emulation() {

		try {
			FeedEmulator feedEmu;

			// Settings are loaded under the name "emulator" before start(); any error is only
			// printed.
			feedEmu = new FeedEmulator();
			feedEmu.loadSettings("emulator");
			feedEmu.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadScript(String scriptName) throws Exception {
		Manager manager = Manager.getInstance();
		// Each imported query is analysed in script order with the flag true; an exception leaves
		// main, since both methods rethrow.
		List<String> queries= manager.importScript(scriptName);
		List<Publication> publications = new ArrayList<Publication>();
		for (String query : queries) {
			publications.add(manager.analyseQuery(query, true));
		}

	}

	// Lancement sans gui : le thread courant attend un thread qui ne se termine pas
	private static void nogui() throws InstantiationException,
			ClassNotFoundException, IllegalAccessException, Exception {
		class Interruption extends Thread {
			public Interruption() {
			}

			@Override
			public void run() {
				// The loop has no exit: an interrupt of this thread is printed and sleeping
				// resumes, so the join below returns only if the waiting thread itself is
				// interrupted.
				while (true) {
					try {
						sleep(10000);
					} catch (InterruptedException e) {
						System.out.println("Interruption du thread utilisateur !");
					}
				}
			}
		}
		Interruption thread = new Interruption();
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			System.out.println("EXIT");
		}
	}

	private static void gui() throws InstantiationException,
			ClassNotFoundException, IllegalAccessException, Exception {
		GUI gui = GUI.getInstance();
		Thread thread = new Thread(gui, "GUI");
		thread.start();

		try {
			// An interrupt of the main thread ends the wait early and main goes on to the shutdown
			// steps.
			thread.join();
		} catch (InterruptedException e) {
			// do nothing
		}
	}

}
