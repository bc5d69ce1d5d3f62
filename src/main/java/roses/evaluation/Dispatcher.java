/*
 * Runs a loop, meant for its own thread, that takes packets from the shared ItemsToEvaluate queue
 * and pushes their items into the evaluation Graph under the packet's source id. Each update is
 * logged with the source name looked up in the Catalog. Other threads steer the loop through
 * volatile flags. A stop request ends the loop, and a pause holds it in sleep slices. An
 * empty-queue request is cleared when a poll first finds nothing, which emptyQueueIsFinished then
 * reports. The catalog's dispatcher connection is opened before the loop and closed after it.
 */
package roses.evaluation;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import roses.catalog.Catalog;
import roses.common.Properties;
import roses.constants.Constants;
import roses.evaluation.graphs.Graph;
import roses.interfaceAcquisitionEvaluation.ItemsToEvaluate;
import roses.interfaceAcquisitionEvaluation.Packet;

public class Dispatcher implements Runnable {
	private static Dispatcher dispatcher;
	/**
	 * The flags are volatile so that writes from controlling threads are seen by the running loop
	 * without locking.
	 */
	private volatile boolean stopRequested;
	private volatile boolean pauseRequested;
	/**
	 * Set by requestEmptyQueue and cleared by run when poll returns no packet, so
	 * emptyQueueIsFinished turns true once the queue has been seen empty.
	 */
	private volatile boolean emptyQueueRequested;
	public static final Logger LOG = Constants.LOG;
	
	private Dispatcher() {
		stopRequested = false;
		pauseRequested = false;
		emptyQueueRequested = false;
	}
	
	public static Dispatcher getInstance() {
		if (dispatcher == null) {
			dispatcher = new Dispatcher();
		}
		return dispatcher;
	}

	@Override
	public void run() {
		ItemsToEvaluate itemsToEvaluate = ItemsToEvaluate.getInstance();
		Graph graph = Graph.getInstance();
		Catalog catalog = null;
		try {
			catalog = Catalog.getInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			catalog.connectDispatcher();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		long pauseTime = Properties.getInstance().getDispatcherPauseTime();
		// Stop is checked only between packets, so a packet already taken is fully pushed and
		// logged before the loop exits.
		while (!stopRequested) {
			// tant qu'une pause est demandée : mettre en pause le thread par tranches de pauseTime ms
			while (pauseRequested) {
				try {
					Thread.sleep(pauseTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				Packet packet = itemsToEvaluate.poll();
				// A null packet means nothing was available; the loop goes straight back to check
				// the flags and poll again.
				if (packet == null) {
					if (emptyQueueRequested) {
						emptyQueueRequested = false;
					}
					continue;
				}
				int sourceId = packet.getSourceId();
				// Graph.push drops the items when no first source queue is registered for this
				// source id.
				graph.push(sourceId, packet.getItems());
				try {
					// setting default time zone
					TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
	
					// getting default date time for the current locale
					Date date = Calendar.getInstance().getTime();
					LOG.info(date + " : Source " + sourceId + " (" + catalog.getSourceName(sourceId, "demo") + ") mise a jour :)");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			// Reached only after requestStop has ended the loop.
			catalog.closeDispatcher();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void requestStop() {
		stopRequested = true;
	}

	public void requestPause() {
		pauseRequested = true;
	}

	public void requestResume() {
		pauseRequested = false;
	}
	
	public void requestEmptyQueue() {
		emptyQueueRequested = true;
	}
	
	public boolean emptyQueueIsFinished() {
		return !emptyQueueRequested;
	}
	
}
