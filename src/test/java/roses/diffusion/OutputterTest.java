/*
 * Runs one outputter kind at a time on its own thread, hands it packets through ItemsToPublish and
 * checks the files it writes under output. One scenario closes the catalog's outputter connection
 * between two publications and expects publishing to resume. Another fills an RSS publication past
 * 500 entries and expects the oldest to be dropped. The @After method stops whichever thread start
 * launched.
 */
package roses.diffusion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;

import roses.MainTest;
import roses.TestDatabase;
import roses.catalog.Catalog;
import roses.common.Item;
import roses.common.Properties;
import roses.interfaceEvaluationDiffusion.ItemsToPublish;
import roses.interfaceEvaluationDiffusion.Packet;

public class OutputterTest {
	private Outputter outputter;
	private Thread thread;

	/**
	 * A new outputter of the kind given (the settings make a TextOutputter first), running; the
	 * files are NAME.txt whatever the kind, as the settings choose TXT.
	 */
	private void start(Supplier<Outputter> kind, String... publications) throws Exception {
		TestDatabase.empty();
		for (String publication : publications) Files.deleteIfExists(Paths.get("output", publication + ".txt"));
		// Called only for its effect, so the settings are loaded before the outputter is built.
		Properties.getInstance();
		// Resetting the shared field keeps getInstance from handing back an outputter left by an
		// earlier test.
		Outputter.outputter = null;
		outputter = kind.get();
		thread = new Thread(outputter);
		thread.start();
	}

	@After
	public void stop() throws Exception {
		outputter.requestStop();
		// Waiting for run to end keeps the next test's outputter from overlapping this one.
		thread.join();
	}

	private static void publish(int publicationId, Item... items) throws Exception {
		List<Item> list = new ArrayList<Item>();
		for (Item item : items) list.add(item);
		ItemsToPublish.getInstance().put(new Packet(publicationId, list));
	}

	private static Item item(String title, long minute) {
		// The date is minutes since the epoch: minute 3 gives 180000 ms. Spaces become underscores
		// so each title gets its own link.
		return new Item(title, "http://127.0.0.1/" + title.replace(' ', '_'), "text", new Date(minute * 60000));
	}

	/**
	 * The catalog's connection is lost while a new publication's packet is taken: the outputter goes
	 * on and publishes the next packet once the connection is back.
	 */
	private void survivesADatabaseError(Supplier<Outputter> kind) throws Exception {
		start(kind, "o_first", "o_second");
		Catalog catalog = Catalog.getInstance();
		int first = catalog.insertPublication("o_first", "q");
		int second = catalog.insertPublication("o_second", "q");
		publish(first, item("first item", 1));
		// Waiting for the first item means the connection is closed only after a packet has been
		// written.
		MainTest.results("o_first", "first item");
		catalog.closeOutputter();
		publish(second, item("lost item", 2));
		// Gives the outputter time to take the packet while the connection is down. "lost item" is
		// never checked for.
		Thread.sleep(3000);
		catalog.connectOutputter();
		publish(second, item("second item", 3));
		assertTrue(MainTest.results("o_second", "second item").contains("second item"));
	}

	@Test
	public void textOutputterSurvivesADatabaseError() throws Exception {
		survivesADatabaseError(TextOutputter::getInstance);
	}

	@Test
	public void traceOutputterSurvivesADatabaseError() throws Exception {
		survivesADatabaseError(TraceOutputter::getInstance);
	}

	@Test
	public void xmlOutputterSurvivesADatabaseError() throws Exception {
		survivesADatabaseError(XMLOutputter::getInstance);
	}

	@Test
	public void rssOutputterSurvivesADatabaseError() throws Exception {
		survivesADatabaseError(RSSOutputter::getInstance);
	}

	@Test
	public void rssOutputterDropsTheOldestEntriesPast500() throws Exception {
		start(RSSOutputter::getInstance, "o_feed");
		int feed = Catalog.getInstance().insertPublication("o_feed", "q");
		Item[] items = new Item[501];
		// Items 0 to 500 are dated minutes 0 to 500, so "item 0" is the oldest. Its closing tag
		// keeps "<title>item 0</title>" from matching "item 500".
		for (int i = 0; i < items.length; i++) items[i] = item("item " + i, i);
		publish(feed, items);
		// Waiting for "</rss>" as well ensures the file is complete before the next packet.
		MainTest.results("o_feed", "<title>item 500</title>", "</rss>");
		publish(feed, item("item 501", 501));
		String rss = MainTest.results("o_feed", "<title>item 501</title>", "</rss>");
		assertTrue(rss, rss.contains("<title>item 500</title>"));
		assertFalse(rss, rss.contains("<title>item 0</title>"));
	}
}
