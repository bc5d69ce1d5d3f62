/*
 * Lazy singleton runnable that, once initialize has supplied a query list, loops with a configured
 * sleep on each pass. It stops when another thread calls requestStop or when the list's iterator
 * reports no more elements, and hasFinished exposes the second case. Both flags are volatile so
 * that other threads see them.
 */
package roses.manager.userSimulator;

import java.util.Iterator;
import java.util.List;

import roses.common.Properties;
import roses.manager.Manager;

public class UserSimulator implements Runnable {

	private static UserSimulator userSimulator;

	private volatile boolean stopRequested = false;
	private volatile boolean hasFinished = false;

	private List<String> queries;
	private Iterator<String> iterator;

	private UserSimulator() {}

	public static UserSimulator getInstance() {
		if (userSimulator == null) {
			userSimulator = new UserSimulator();
		}
		return userSimulator;
	}

	/**
	 * Must be called before run, which reads the iterator; calling it again restarts from the
	 * first query.
	 */
	public void initialize(List<String> queries) {
		this.queries = queries;
		this.iterator = this.queries.iterator();
	}

	@Override
	public void run() {

		// Sleep length for each pass, passed to Thread.sleep in milliseconds.
		long ralentiTime = Properties.getInstance().getUserSimulatorRalentiTime();

		Manager manager = null;
		try {
			manager = Manager.getInstance();
		} catch (IllegalAccessException | ClassNotFoundException | InstantiationException e) {
			e.printStackTrace();
		}

		// The stop flag is checked only between sleeps, so a stop can take up to one sleep period
		// to be seen.
		while (!stopRequested && !hasFinished) {
			try {
				Thread.sleep(ralentiTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// With an empty list this becomes true after the first sleep.
			if (!iterator.hasNext()) {
				hasFinished = true;
			}
		}
	}

	public void requestStop() {
		stopRequested = true;
	}

	public boolean hasFinished() {
		return hasFinished;
	}
}
