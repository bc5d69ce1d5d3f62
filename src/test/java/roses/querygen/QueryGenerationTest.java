/*
 * Covers two paths from stored words to queries. In the first, KeywordExtractor reads stored item
 * titles and the resulting selectivities must come back from both Catalog and CostEstimator. In
 * the second, ExperienceGenerator writes a script from stored keywords, and Manager must analyse
 * every query in it. Each test empties the database and registers its sources for "demo" first.
 */
package roses.querygen;

import static org.junit.Assert.assertEquals;

import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import roses.ExperienceGenerator;
import roses.TestDatabase;
import roses.catalog.Catalog;
import roses.manager.Manager;
import roses.manager.optimizer.CostEstimator;
import roses.querygen.ping.data.MotsCles;

public class QueryGenerationTest {
	private static final String[] SOURCES = {"lemonde", "liberation"};

	/**
	 * Twenty stored items a source: "sport" in two titles and 38 other words once, so "sport" alone
	 * falls within the first 5% of the words, with selectivity 2 / 20.
	 */
	@Test
	public void keywordsOfStoredItemsReachCostEstimator() throws Exception {
		TestDatabase.empty();
		Catalog catalog = Catalog.getInstance();
		catalog.connect();
		// PackNum is fixed at 1, and ItemNum i keeps the twenty rows of a source apart.
		PreparedStatement st = catalog.getConnection().prepareStatement("INSERT INTO item (FeedId, PackNum, ItemNum, Title) VALUES (?, 1, ?, ?)");
		for (String name : SOURCES) {
			// insertUserSource returns the source id, which becomes the FeedId of the rows.
			st.setInt(1, catalog.insertUserSource(name, "http://127.0.0.1:1/" + name, "", "demo"));
			for (int i = 0; i < 20; i++) {
				char c = (char) ('a' + i);
				st.setInt(2, i);
				// i = 0 gives "Sport, kaa" and i = 2 gives "kbc, kac"; the key expected below is
				// "sport", so the capital must be folded.
				st.setString(3, (i < 2 ? "Sport" : "kb" + c) + ", ka" + c);
				st.executeUpdate();
			}
		}
		KeywordExtractor.main(null);
		for (String name : SOURCES) {
			// Selectivity is 2 matching items out of 20, which is 0.1, stored under the user and
			// the source name.
			assertEquals(Collections.singletonMap("sport", 0.1f), catalog.getSelectivities("demo", name));
			assertEquals(0.1f, CostEstimator.getInstance().getSelectivity(name, "sport"), 0);
		}
	}

	@Test
	public void generatedScriptIsParsedAndResolved() throws Exception {
		TestDatabase.empty();
		Catalog catalog = Catalog.getInstance();
		catalog.connect();
		for (String name : SOURCES) {
			catalog.insertUserSource(name, "http://127.0.0.1:1/" + name, "", "demo");
			// Keywords are keyed by the same URL the source was registered with; each source gets
			// "sport" and its own name.
			catalog.insertKeywords("http://127.0.0.1:1/" + name, Arrays.asList(new MotsCles("sport", 2), new MotsCles(name, 1)));
		}
		ExperienceGenerator.main(null);
		Manager manager = Manager.getInstance();
		// The script file read here is one written by ExperienceGenerator.main.
		List<String> queries = manager.importScript("perfs/experience30/1_script_1000_3_1.roses");
		assertEquals(1000, queries.size());
		for (String query : queries) {
			manager.analyseQuery(query, false);
		}
	}
}
