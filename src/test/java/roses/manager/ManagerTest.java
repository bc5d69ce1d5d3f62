/*
 * Exercises Manager on query analysis, script import and drawing, and also checks the subsumption
 * graph writer and CandidateComparator. The database is emptied once for the class, then four
 * sources are registered for user "demo", so queries can name them. All tests share the Catalog
 * and Manager instances and the database. A source inserted by one test, such as "theirs",
 * therefore stays for the tests that follow. Graph files are written under dot/, relative to the
 * working directory.
 */
package roses.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import roses.TestDatabase;
import roses.catalog.Catalog;
import roses.evaluation.operators.predicates.Attribute;
import roses.evaluation.operators.predicates.AttributeGetter;
import roses.evaluation.operators.predicates.Contains;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.manager.analyser.Publication;
import roses.manager.dotGenerator.DotSubsumptionGraph;
import roses.manager.optimizer.selection.vca.CandidateComparator;
import roses.manager.parser.ParseException;

public class ManagerTest {

	/**
	 * Runs once before every test in the class, so the four sources exist before any query names
	 * them.
	 */
	@BeforeClass
	public static void registerSources() throws Exception {
		TestDatabase.empty();
		Catalog catalog = Catalog.getInstance();
		catalog.connect();
		// as the window registers them
		for (String name : new String[] {"lemonde", "liberation", "lefigaro", "slate"}) {
			// The last argument is the owning user, and later lookups use getSourceId(name,
			// "demo") with the same user.
			catalog.insertUserSource(name, "http://127.0.0.1:1/" + name + ".xml", "", "demo");
		}
	}

	@Test
	public void queriesOverRegisteredSourcesAreAnalysed() throws Exception {
		Manager manager = Manager.getInstance();
		Publication q1 = manager.analyseQuery("CREATE FEED Q1 AS RETURN lemonde", false);
		assertEquals("Q1", q1.getName());
		// The query's only source must resolve to the catalog id of demo's "lemonde", so a bare
		// name is looked up among demo's sources.
		assertEquals(Catalog.getInstance().getSourceId("lemonde", "demo"), q1.querySourcesIterator().next().getId());
		// Passes as long as no exception is thrown; this query covers a union of sources, a
		// variable, nested OR, AND NOT and a trailing semicolon.
		manager.analyseQuery("CREATE FEED Query1 AS RETURN (lemonde | liberation) AS $var WHERE $var[(title CONTAINS \"a\" OR "
				+ "description CONTAINS \"b\") AND NOT title CONTAINS \"c\"];", false);
		// Lower-case keywords, a quoted URL as source, chained filters, a time-window join and
		// SIMILAR against window attributes must all be accepted.
		manager.analyseQuery("create feed J as return \"http://x.org/rss\" [title contains \"foot\"][author contains \"bob\"] as $a "
				+ "join last 10 hours on (lefigaro | slate) as $b with $a[title similar window.title or window.description similar description] "
				+ "where $b[category contains \"x\"]", false);
	}

	@Test
	public void storedQueryIsAnalysedAgainWithoutStoringIt() throws Exception {
		Manager manager = Manager.getInstance();
		// The first call stores Kept, and the second, with false, must still analyse the same name
		// without refusing it.
		manager.analyseQuery("CREATE FEED Kept AS RETURN lemonde", true);
		assertEquals("Kept", manager.analyseQuery("CREATE FEED Kept AS RETURN lemonde", false).getName());
	}

	@Test
	public void queryOverTheUrlOfAnotherUsersSourceSharesItsFeed() throws Exception {
		// This source belongs to another user, alice, while the query runs as demo.
		Catalog.getInstance().insertUserSource("theirs", "http://127.0.0.1:1/shared.xml", "", "alice");
		Publication shared = Manager.getInstance().analyseQuery("CREATE FEED Shared AS RETURN \"http://127.0.0.1:1/shared.xml\"", false);
		// The query gives only the URL, yet it resolves to alice's source id, so a URL already
		// registered reuses that feed whatever its owner.
		assertEquals(Catalog.getInstance().getSourceId("theirs", "alice"), shared.querySourcesIterator().next().getId());
	}

	@Test(expected = ParseException.class)
	public void syntaxErrorIsRefused() throws Exception {
		// WHERE with nothing after it must make the parser throw.
		Manager.getInstance().analyseQuery("CREATE FEED Q2 AS RETURN lemonde WHERE", false);
	}

	@Test
	public void scriptGivesItsQueries() throws Exception {
		File script = File.createTempFile("two", ".roses");
		FileWriter writer = new FileWriter(script);
		// Two statements, each ended by ";", with a blank line between them; the ";" inside the
		// quoted literal "x;y" must not split the first.
		writer.write("CREATE FEED A AS RETURN lemonde AS $a\n\tWHERE $a[title CONTAINS \"x;y\"];\n\nCREATE FEED B AS RETURN A;\n");
		writer.close();
		// Statements come back without their closing ";" and the trailing newlines, but keep the
		// inner newline and tab.
		assertEquals(Arrays.asList("CREATE FEED A AS RETURN lemonde AS $a\n\tWHERE $a[title CONTAINS \"x;y\"]", "CREATE FEED B AS RETURN A"),
				Manager.getInstance().importScript(script.getPath()));
	}

	@Test
	public void addedQueryIsDrawn() throws Exception {
		// The png is removed first, and File.length gives 0 for a missing file, so the check below
		// cannot pass on an image left by an earlier run.
		new File("dot/publications/Drawn.png").delete();
		Manager.getInstance().addPublicationWithoutOptimization("CREATE FEED Drawn AS RETURN lemonde AS $l WHERE $l[title CONTAINS \"a\"]");
		assertTrue(new File("dot/publications/Drawn.dot").length() > 0);
		assertTrue(new File("dot/publications/Drawn.png").length() > 0);
		assertTrue(new File("dot/physical_graph.png").length() > 0);
	}

	@Test
	public void subsumptionGraphOfAFeedQueriedByItsUrlIsWritten() throws Exception {
		// nanoTime makes the URL new on each run, so the file checked cannot be left over from an
		// earlier run.
		String url = "http://127.0.0.1:1/" + System.nanoTime() + "/x.xml";
		new DotSubsumptionGraph().generateDotFile(url);
		// The file is expected at the URL's own text under dot/subsumption_graphs, with its
		// slashes giving nested folders.
		assertTrue(new File("dot/subsumption_graphs/" + url + ".dot").length() > 0);
	}

	@Test
	public void candidatesOfEqualSelectivityAreKeptAndFound() throws Exception {
		SelectionPredicate title = new Contains(new AttributeGetter(Attribute.TITLE), "a");
		SelectionPredicate description = new Contains(new AttributeGetter(Attribute.DESCRIPTION), "a");
		// A TreeSet drops an element that its comparator ranks 0 against one it already holds, and
		// it finds members only through that comparator.
		TreeSet<SelectionPredicate> candidates = new TreeSet<SelectionPredicate>(new CandidateComparator("lemonde"));
		candidates.addAll(Arrays.asList(title, description));
		// Both predicates test the literal "a" on one source, so this checks that the comparator
		// still separates them and can find each again.
		assertTrue(candidates.remove(title));
		assertTrue(candidates.contains(description));
	}
}
