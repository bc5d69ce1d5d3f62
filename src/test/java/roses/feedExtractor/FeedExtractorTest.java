/*
 * Runs the crawler with its storage settings against feeds served by a shared FeedServer, then
 * checks the catalog tables. It looks at the items stored for each syndication format, the new
 * pack made by a second crawl, and a feed version saved anew. It also checks that a setting
 * switches validation on, and that FeedEmulator replays stored packs into ItemsToEvaluate. Every
 * test starts from emptied tables.
 */
package roses.feedExtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import roses.FeedServer;
import roses.TestDatabase;
import roses.catalog.Catalog;
import roses.common.Item;
import roses.constants.Constants;
import roses.emulator.FeedEmulator;
import roses.interfaceAcquisitionEvaluation.ItemsToEvaluate;
import roses.interfaceAcquisitionEvaluation.Packet;

/**
 * The crawler alone (storage settings) over feeds served from this machine, and the replay of the stored packs.
 */
public class FeedExtractorTest {

	/**
	 * RSS 2.0, RSS 0.91, RDF 1.0, Atom 1.0 and Atom 0.3: the feed around its items, and one item (%1$s its title).
	 */
	private static final String[][] FORMATS = {
		{"<rss version=\"2.0\"><channel><title>f</title><link>http://127.0.0.1/</link><description>f</description><managingEditor>e</managingEditor>%s</channel></rss>",
			"<item><title>%1$s</title><link>http://127.0.0.1/%1$s</link><pubDate>Tue, 02 Jan 2024 12:00:00 +0200</pubDate></item>"},
		{"<rss version=\"0.91\"><channel><title>f</title><link>http://127.0.0.1/</link><description>f</description><language>en</language>%s</channel></rss>",
			"<item><title>%1$s</title><link>http://127.0.0.1/%1$s</link></item>"},
		{"<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns=\"http://purl.org/rss/1.0/\"><channel rdf:about=\"http://127.0.0.1/\"><title>f</title><link>http://127.0.0.1/</link><description>f</description><dc:date>2024-01-02T10:00:00Z</dc:date></channel>%s</rdf:RDF>",
			"<item rdf:about=\"http://127.0.0.1/%1$s\"><title>%1$s</title><link>http://127.0.0.1/%1$s</link></item>"},
		{"<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>f</title><link href=\"http://127.0.0.1/\"/><id>urn:f</id><updated>2024-01-02T10:00:00Z</updated>%s</feed>",
			"<entry><title>%1$s</title><link href=\"http://127.0.0.1/%1$s\"/><id>urn:%1$s</id><updated>2024-01-02T10:00:00Z</updated></entry>"},
		{"<feed version=\"0.3\" xmlns=\"http://purl.org/atom/ns#\"><title>f</title><link rel=\"alternate\" type=\"text/html\" href=\"http://127.0.0.1/\"/><modified>2024-01-02T10:00:00Z</modified>%s</feed>",
			"<entry><title>%1$s</title><link rel=\"alternate\" type=\"text/html\" href=\"http://127.0.0.1/%1$s\"/><id>urn:%1$s</id><modified>2024-01-02T10:00:00Z</modified></entry>"}};

	private static FeedServer server;

	@BeforeClass
	public static void serve() throws Exception {
		server = new FeedServer();
		// The catalog connection is opened once for the class. empty, update and rows all work
		// through getConnection.
		Catalog.getInstance().connect();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Before
	public void empty() throws Exception {
		TestDatabase.empty();
	}

	/**
	 * The feed of the given format with these items, newest first.
	 */
	private static String feed(int format, String... titles) {
		StringBuilder items = new StringBuilder();
		for (String title : titles)
			items.append(String.format(FORMATS[format][1], title));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + String.format(FORMATS[format][0], items);
	}

	/**
	 * Serves the feed, registers it as a source and marks it for crawling.
	 */
	private static void register(String name, String feed) throws Exception {
		Catalog.getInstance().insertUserSource(name, server.put("/" + name, feed), "", "demo");
		// This marks every row of urls, so a source inserted after the last register call stays at
		// crawlIt = 0.
		update("UPDATE urls SET crawlIt = 1");
	}

	private static void update(String sql) throws Exception {
		Statement st = Catalog.getInstance().getConnection().createStatement();
		st.executeUpdate(sql);
		st.close();
	}

	/**
	 * The rows of the query, a line each, columns separated by spaces.
	 */
	private static String rows(String sql) throws Exception {
		Statement st = Catalog.getInstance().getConnection().createStatement();
		ResultSet rs = st.executeQuery(sql);
		StringBuilder rows = new StringBuilder();
		while (rs.next())
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				rows.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? " " : "\n");
		st.close();
		return rows.toString();
	}

	/**
	 * Runs the crawler as its command does (-settings storage) until every feed has been polled that many times.
	 */
	private static void crawl(int calls) throws Exception {
		// The loop waits until the least polled marked source reaches calls, or until 20 s have
		// passed.
		FeedExtractor.main(new String[] {"-settings", "storage"});
		long deadline = System.currentTimeMillis() + 20000;
		while (Integer.parseInt(rows("SELECT MIN(callCount) FROM urls WHERE crawlIt = 1").trim()) < calls && System.currentTimeMillis() < deadline)
			Thread.sleep(100);
		// Stops the crawler and waits at most 10 s for it, so a later crawl call starts a fresh
		// run.
		FeedExtractor.getInstance().stopThread();
		FeedExtractor.getInstance().join(10000);
	}

	@Test
	public void crawlStoresTheItemsOfEachFormat() throws Exception {
		// Each format gets its own source with two items, b listed before a.
		for (int i = 0; i < FORMATS.length; i++)
			register("f" + i, feed(i, "f" + i + "b", "f" + i + "a"));
		// no query reads this source: it is left at crawlIt = 0
		Catalog.getInstance().insertUserSource("idle", server.put("/idle", feed(0, "i")), "", "demo");
		crawl(1);
		StringBuilder expected = new StringBuilder();
		for (int i = 0; i < FORMATS.length; i++)
			expected.append("f" + i + "b http://127.0.0.1/f" + i + "b\nf" + i + "a http://127.0.0.1/f" + i + "a\n");
		assertEquals(expected.toString(), rows("SELECT Title, Link FROM item WHERE PubDate IS NOT NULL ORDER BY FeedId, ItemNum"));
		// f0's items are dated 12:00:00 +0200, and they are expected as 10:00:00, that is, in UTC.
		assertEquals("2\n", rows("SELECT COUNT(*) FROM item WHERE Title LIKE 'f0%' AND PubDate = '2024-01-02 10:00:00'"));
		// the channel author's text, the RDF channel date
		assertEquals("<author>e</author> 0\n 0\n 1\n 1\n 0\n", rows("SELECT Author, LastPubDate FROM feed ORDER BY FeedId"));
		// All five marked sources were polled without error and given a next poll date.
		assertEquals("5 5\n", rows("SELECT COUNT(*), COUNT(nextPubDate) FROM urls WHERE lastError = 0 AND crawlIt = 1"));
		// The unmarked idle source must get no pack.
		assertEquals("0\n", rows("SELECT COUNT(*) FROM pack WHERE FeedId IN (SELECT feedId FROM urls WHERE crawlIt = 0)"));
	}

	@Test
	public void secondCrawlAddsOnlyTheNewItems() throws Exception {
		register("same", feed(0, "s2", "s1"));
		register("changed", feed(3, "c2", "c1"));
		crawl(1);
		// changed gains c3 at its head, while same is left as it was.
		server.put("/changed", feed(3, "c3", "c2", "c1"));
		// Cleared so that the second crawl is not held back by the poll dates the first crawl
		// stored.
		update("UPDATE urls SET nextPubDate = NULL");
		// a new run: the storage goes on from the stored packs' time stamps, without dumping them
		crawl(2);
		// The first crawl stores both items of each source in pack 1. The second adds only c3, in
		// pack 2 of changed, and nothing for same.
		assertEquals("s2 1\ns1 1\nc2 1\nc1 1\nc3 2\n", rows("SELECT Title, PackNum FROM item ORDER BY FeedId, PackNum, ItemNum"));
		// The 1 means every TimeStamp is below 86,400,000, one day in milliseconds, so the stored
		// time stamps are not epoch clock times.
		assertEquals("4 1\n", rows("SELECT COUNT(*), MAX(TimeStamp) < 86400000 FROM pack"));
	}

	@Test
	public void feedSavedLongAgoIsSavedAgainWithItsVersion() throws Exception {
		register("old", feed(4, "o1"));
		// Gives every source a feed row whose last update lies well in the past.
		update("INSERT INTO feed (FeedId, lastUpdate) SELECT feedId, '2024-01-01 00:00:00' FROM urls");
		// a version the table does not hold yet
		update("DELETE FROM syndicationversion WHERE VERSION = 'atom0.3'");
		crawl(1);
		assertEquals("f atom0.3\n", rows("SELECT Title, v.VERSION FROM feed f JOIN syndicationversion v ON VERSIONID = f.Version"));
	}

	@Test
	public void settingsSwitchSyntaxValidationOn() {
		Properties settings = new Properties();
		settings.setProperty("SAX_VALIDATE", "true");
		Constants.setConstants(settings);
		// The flag is read, then reset before the assertion, so validation stays off for later
		// tests even if this one fails.
		boolean validate = Constants.SAX_VALIDATE;
		Constants.SAX_VALIDATE = false;
		assertTrue(validate);
	}

	@Test
	public void emulatorReplaysTheStoredPacks() throws Exception {
		update("INSERT INTO pack VALUES (1, 1, 10, 2, 2), (2, 1, 20, 1, 1)");
		// Feed 1's pack 1 holds items a and b, and feed 2's pack 1 holds c.
		update("INSERT INTO item (FeedId, PackNum, ItemNum, PubDate, Title, Link) VALUES (1, 1, 0, NOW(), 'a', 'http://127.0.0.1/a'), "
				+ "(1, 1, 1, NOW(), 'b', 'http://127.0.0.1/b'), (2, 1, 0, NOW(), 'c', 'http://127.0.0.1/c')");
		FeedEmulator emulator = new FeedEmulator();
		emulator.loadSettings("emulator");
		emulator.start();
		long deadline = System.currentTimeMillis() + 10000;
		while (!emulator.hasFinished() && System.currentTimeMillis() < deadline)
			Thread.sleep(100);
		assertTrue(emulator.hasFinished());
		StringBuilder replayed = new StringBuilder();
		Packet packet;
		// Drains the queue, writing each item as its source id followed by its title: feed 1's a
		// gives "1a".
		while ((packet = ItemsToEvaluate.getInstance().poll()) != null)
			for (Item item : packet.getItems())
				replayed.append(packet.getSourceId() + item.getTitle() + " ");
		assertEquals("1a 1b 2c ", replayed.toString());
	}
}
