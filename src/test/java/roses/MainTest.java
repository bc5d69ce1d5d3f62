/*
 * Drives the whole program end to end. start runs Main on a background thread, rss builds an RSS
 * 2.0 feed, and results polls a publication's TXT output until the expected texts appear. The test
 * serves two feeds, registers them as sources and loads three queries, one of which reads
 * another's output, then checks each output file.
 */
package roses;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

import roses.catalog.Catalog;

public class MainTest {

	/**
	 * Runs Main without its window, as its users do; it never returns (nor exits) on its own.
	 */
	public static void start(String... args) {
		Thread main = new Thread(() -> {
			try {
				Main.main(args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread, so the test JVM can exit while Main is still running.
		main.setDaemon(true);
		main.start();
	}

	/**
	 * The TXT results of a publication once they hold all the texts, or what they hold after a minute.
	 */
	public static String results(String publication, String... texts) throws Exception {
		Path file = Paths.get("output", publication + ".txt");
		long deadline = System.currentTimeMillis() + 60000;
		String content = "";
		// The condition is checked before any read, so a call with no texts returns "" at once.
		// Otherwise the file is reread every 500 ms, a missing file counting as empty, until it
		// holds every text or 60 s have passed.
		while (!Arrays.stream(texts).allMatch(content::contains) && System.currentTimeMillis() < deadline) {
			Thread.sleep(500);
			content = Files.exists(file) ? Files.readString(file) : "";
		}
		return content;
	}

	public static String rss(String... items) {
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>t</title>"
				+ "<link>http://127.0.0.1/</link><description>d</description>");
		for (int i = 0; i < items.length; i += 2) {
			rss.append("<item><title>" + items[i] + "</title><link>http://127.0.0.1/" + i + items[i].length()
					+ "</link><description>" + items[i + 1] + "</description><pubDate>Mon, 02 Jan 2023 10:00:00 GMT</pubDate></item>");
		}
		return rss.append("</channel></rss>").toString();
	}

	@Test
	public void crawledItemsArePublishedByTheStoredQueries() throws Exception {
		TestDatabase.empty();
		FeedServer server = new FeedServer();
		Catalog.getInstance().insertUserSource("news", server.put("/news.xml", rss("Football final tonight", "The sport event of the year",
				"Election results", "Politics today", "Tennis open begins", "Another sport story")), "news", "demo");
		Catalog.getInstance().insertUserSource("tech", server.put("/tech.xml", rss("Football final streamed", "Streaming",
				"New phone released", "Hardware")), "tech", "demo");
		// Outputs of an earlier run are removed so that results cannot match their text.
		for (String name : new String[] {"e2e_pick", "e2e_both", "e2e_over"}) Files.deleteIfExists(Paths.get("output", name + ".txt"));
		Files.writeString(Paths.get("e2e.roses"),
				"CREATE FEED e2e_pick AS RETURN news AS $n\n"
				+ "WHERE $n[(title CONTAINS \"Football\" OR description CONTAINS \"sport\") AND NOT title CONTAINS \"Tennis\"];\n\n"
				+ "CREATE FEED e2e_both AS RETURN (news | tech) AS $a WHERE $a[title CONTAINS \"Football\"];\n\n"
				+ "CREATE FEED e2e_over AS RETURN e2e_pick AS $p WHERE $p[description CONTAINS \"year\"];\n");

		start("-nogui", "-load", "e2e.roses");

		String pick = results("e2e_pick", "TITLE: Football final tonight");
		assertTrue(pick, pick.contains("TITLE: Football final tonight"));
		// The Tennis item has "sport" in its description but is excluded by NOT. The Election item
		// matches neither condition.
		assertFalse(pick, pick.contains("Tennis") || pick.contains("Election"));
		String both = results("e2e_both", "TITLE: Football final tonight", "TITLE: Football final streamed");
		assertTrue(both, both.contains("TITLE: Football final tonight") && both.contains("TITLE: Football final streamed"));
		assertFalse(both, both.contains("phone"));
		// e2e_over reads e2e_pick's output. Of those items only "Football final tonight" has
		// "year" in its description.
		assertTrue(results("e2e_over", "TITLE: Football final tonight").contains("TITLE: Football final tonight"));
		server.stop();
	}
}
