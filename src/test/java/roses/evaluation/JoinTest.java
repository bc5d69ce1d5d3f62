/*
 * Runs Main with a query that joins each tech item to the news items of the last hour whose title
 * is similar. The test feeds the crawler's item output directly with packs instead of crawling. It
 * checks that the matching tech item is published with the news item as its annotation and that
 * the other tech item is not.
 */
package roses.evaluation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.Test;

import roses.MainTest;
import roses.TestDatabase;
import roses.catalog.Catalog;
import roses.constants.Constants;
import roses.structures.Item;
import roses.structures.Pack;

public class JoinTest {

	/**
	 * A pack of items as the crawler hands it to its output.
	 */
	private static Pack pack(int feedId, String... titles) {
		Pack pack = new Pack(feedId, 1);
		for (String title : titles) {
			Item item = new Item(feedId);
			item.title = title;
			// The link comes from the title's length, so the two tech titles, of different
			// lengths, get distinct links.
			item.link = "http://127.0.0.1/" + title.length();
			item.pubDate = new Date();
			pack.addItem(item);
		}
		return pack;
	}

	@Test
	public void itemsJoinTheSimilarItemsOfTheWindow() throws Exception {
		TestDatabase.empty();
		int news = Catalog.getInstance().insertUserSource("news", "http://127.0.0.1:1/news.xml", "news", "demo");
		int tech = Catalog.getInstance().insertUserSource("tech", "http://127.0.0.1:1/tech.xml", "tech", "demo");
		Files.deleteIfExists(Paths.get("output", "j_similar.txt"));
		Files.writeString(Paths.get("join.roses"), "CREATE FEED j_similar AS RETURN tech AS $t\n"
				+ "JOIN LAST 1 HOURS ON news AS $n WITH $t[title SIMILAR window.title];\n");
		MainTest.start("-nogui", "-load", "join.roses");
		// Waits up to 30 s (300 × 100 ms) for Main to set itemOutput. If it is still null, the
		// next line throws NullPointerException.
		for (int i = 0; Constants.itemOutput == null && i < 300; i++) Thread.sleep(100);

		Constants.itemOutput.putItem(pack(news, "Football cup final tonight"));
		// the window holds the news before the tech items arrive
		Thread.sleep(2000);
		Constants.itemOutput.putItem(pack(tech, "Football cup final tonight streamed online", "New phone released"));

		String joined = MainTest.results("j_similar", "TITLE: Football cup final tonight streamed online");
		assertTrue(joined, joined.contains("ANNOTATIONS:\n\t\tTITLE: Football cup final tonight\n\t\tSCORE: 1.0"));
		assertFalse(joined, joined.contains("phone"));
	}
}
