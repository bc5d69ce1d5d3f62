/*
 * Runs the crawl headless. Dash-flags set switches on the Properties singleton, and the Manager
 * restores saved state. When crawling is on, the feed extractor plus the dispatcher, scheduler and
 * outputter threads are started. The main thread then sleeps in an endless loop, and only an
 * interrupt of that thread reaches the shutdown path. That path shuts the thread pool down, asks
 * each component to stop and exits the JVM.
 */
package roses;

import roses.common.Properties;
import roses.constants.Constants;
import roses.diffusion.Outputter;
import roses.evaluation.Dispatcher;
import roses.evaluation.ThreadPool;
import roses.evaluation.schedulers.Scheduler;
import roses.feedExtractor.FeedExtractor;
import roses.freshness.FeedFreshness;
import roses.gui.GUI;
import roses.manager.Manager;
import roses.structures.output.ItemOutput;

public class MainProcess {
	public static void main(String[] args) throws Exception {

		int i = 0;

		Properties.getInstance().setGui(true);
		Properties.getInstance().setGraph(true);

		// Only leading dash arguments are read; -help prints usage and exits before any later flag
		// is read.
		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];

			if (arg.equals("-nogui")) {
				System.out.println("No graphical interface.");
				Properties.getInstance().setGui(false);
				Properties.getInstance().setGraph(false);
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

		// Reset the system
		Manager manager = Manager.getInstance();
		manager.restoreSystem();
	
		System.out.println("Reset Sources: Done!");

		System.out.println("Graph restoring: Done!");
		FeedExtractor extractor = null;
		Dispatcher dispatcher = null;
		Scheduler scheduler = null;
		// These references stay null with crawling off; the interrupt handler uses them only under
		// the same withCrawl() test.
		Outputter outputter = null;
		// Set up the threads for the crawl
		if (Properties.getInstance().withCrawl()) {
			extractor = new FeedExtractor("default");
			acquisition(extractor);
			System.out.println("Acquisition: ON");

			dispatcher = Dispatcher.getInstance();
			Thread dispatcherThread = new Thread(dispatcher, "Dispatcher");
			// Priority 1 (Thread.MIN_PRIORITY) is set after start(), as for the scheduler and
			// outputter threads.
			dispatcherThread.start();
			// Lower priority to the Dispatcher
			dispatcherThread.setPriority(1);
			System.out.println("Dispatcher: ON");

			// The pool instance is not kept here; the shutdown path fetches it again through
			// getInstance().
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

		}else {
			System.out.println("Acquisition: OFF");
			System.out.println("Dispatcher: OFF");
			System.out.println("ThreadPool: OFF");
			System.out.println("Scheduler: OFF");
			System.out.println("Outputter: OFF");
		}
		try {
			// Sleeps in 10-second steps with no exit condition, so the loop is left only through
			// an InterruptedException.
			while (true) {
				Thread.sleep(10000);
			}
		} catch (InterruptedException e) {
			// Without crawl the handler goes straight to System.exit, since the component
			// references are null.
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
			}
			// Exit ends the JVM without waiting for the component threads to finish.
			System.exit(0);
		}
	}

	// launch the configuration extractions
	public static void acquisition(FeedExtractor extractor) {
		// A failure here is printed and swallowed; the Constants fields are set, and the extractor
		// started, only if both instances were created and the output started.
		try {
			// Output initialization
			ItemOutput output = (ItemOutput) Class.forName(Constants.OUTPUT)
				.newInstance();
			// FeedFreshness
			FeedFreshness freshness = (FeedFreshness) Class.forName(
					Constants.FRESHNESS).newInstance();

			// output.start() runs before the two static fields are set, and those are set before
			// extractor.start() is called.
			output.start();

			Constants.itemOutput = output;
			Constants.feedFreshness = freshness;
			// Starting the crawling

			extractor.start();
		} catch (Exception e) {
			e.printStackTrace();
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
				// Interrupts are printed and the loop continues, so this thread never ends and the
				// join below returns only when the joining thread is interrupted.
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
		// Blocks the caller until the GUI thread's run method returns; an interrupt during join is
		// ignored.
		GUI gui = GUI.getInstance();
		Thread thread = new Thread(gui, "GUI");
		thread.start();

		try {
			thread.join();
		} catch (InterruptedException e) {
			// do nothing
		}
	}

}
