/*
 * An end-to-end run with the OVCA optimiser: four queries over one local RSS feed are stored, the
 * program is started without a GUI, and each feed's output must list exactly the matching items.
 * o_open narrows o_tennis, which narrows o_sport, and o_other takes the items o_sport leaves out.
 * This nesting gives the optimised plan selections to share.
 */
package roses.manager;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

import roses.FeedServer;
import roses.MainTest;
import roses.TestDatabase;
import roses.catalog.Catalog;
import roses.common.Properties;

public class OptimizedRestoreTest {

	@Test
	public void theOptimizedVCAPlanPublishesWhatTheQueriesSelect() throws Exception {
		// this JVM reads the settings with the optimised VCA; the file stays as it was for the other tests
		Path settings = Paths.get("properties.xml");
		String original = Files.readString(settings);
		// If properties.xml does not hold that exact key and value text, replace changes nothing
		// and the run keeps whatever algorithm the file sets.
		Files.writeString(settings, original.replace("\"Optimizer.algorithm\">None", "\"Optimizer.algorithm\">OVCA"));
		// Must come between the two writes, so the instance reads the OVCA text before the
		// original is put back.
		Properties.getInstance();
		Files.writeString(settings, original);

		TestDatabase.empty();
		FeedServer server = new FeedServer();
		// Three items, given as title then description; two of the descriptions contain "sport".
		Catalog.getInstance().insertUserSource("news", server.put("/news.xml", MainTest.rss("Football final", "sport event",
				"Election results", "Politics", "Tennis open", "sport story")), "news", "demo");
		Manager manager = Manager.getInstance();
		for (String query : new String[] {"CREATE FEED o_sport AS RETURN news AS $n WHERE $n[description CONTAINS \"sport\"]",
				"CREATE FEED o_tennis AS RETURN news AS $n WHERE $n[description CONTAINS \"sport\" AND title CONTAINS \"Tennis\"]",
				// refines o_tennis: the plan's selection for o_tennis then has nothing left to check, and is drawn all the same
				"CREATE FEED o_open AS RETURN news AS $n WHERE $n[description CONTAINS \"sport\" AND title CONTAINS \"Tennis\" AND title CONTAINS \"open\"]",
				"CREATE FEED o_other AS RETURN news AS $n WHERE $n[NOT description CONTAINS \"sport\"]"}) {
			// true stores each query, so the started program has them to run.
			manager.analyseQuery(query, true);
		}
		// Old output files are removed so the results checked come only from this run.
		for (String name : new String[] {"o_sport", "o_tennis", "o_open", "o_other"}) Files.deleteIfExists(Paths.get("output", name + ".txt"));

		MainTest.start("-nogui");

		String sport = MainTest.results("o_sport", "TITLE: Football final", "TITLE: Tennis open");
		// Counts the items: splitting "TITLE: Football final … TITLE: Tennis open …" on the marker
		// gives 3 pieces, since the leading empty piece is kept, and 3 - 1 = 2. Passing the text
		// as the message shows the file when the count is wrong.
		assertEquals(sport, 2, sport.split("TITLE:").length - 1);
		String tennis = MainTest.results("o_tennis", "TITLE: Tennis open");
		assertEquals(tennis, 1, tennis.split("TITLE:").length - 1);
		String open = MainTest.results("o_open", "TITLE: Tennis open");
		assertEquals(open, 1, open.split("TITLE:").length - 1);
		// Exactly one item, the only description without "sport", so no item is published twice.
		String other = MainTest.results("o_other", "TITLE: Election results");
		assertEquals(other, 1, other.split("TITLE:").length - 1);
		server.stop();
	}
}
