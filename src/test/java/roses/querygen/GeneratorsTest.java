/*
 * Tests two query generators. RosesQueriesGenerator draws title CONTAINS literals weighted by the
 * keyword frequencies of its sources. GenererRequeteKea builds queries from keyphrases it extracts
 * from text files written here. Each test builds its own inputs, and the queries from
 * GenererRequeteKea must parse.
 */
package roses.querygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import roses.manager.parser.Parser;
import roses.querygen.nelly.RosesQueriesGenerator;
import roses.querygen.ping.data.MotsCles;
import roses.querygen.ping.data.Requete;
import roses.querygen.ping.data.Source;
import roses.querygen.ping.genererRequete.GenererRequeteKea;

public class GeneratorsTest {

	private static Source source(MotsCles... keywords) {
		Source source = new Source();
		source.addAllKeyWords(new ArrayList<MotsCles>(Arrays.asList(keywords)));
		return source;
	}

	@Test
	public void literalsAreDrawnInProportionToFrequencies() throws Exception {
		// Frequencies 30, 10 and 10 add up to 50, so over 5000 draws the expected counts are 3000,
		// 1000 and 1000. The terms are pooled across both sources, and each count may be off by up
		// to 200.
		RosesQueriesGenerator generator = new RosesQueriesGenerator(Arrays.asList(
				source(new MotsCles("sport", 30), new MotsCles("rugby", 10)), source(new MotsCles("budget", 10))));
		generator.updateSources(2);
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (int i = 0; i < 5000; i++) {
			// nextBlock(1) gives an array holding one literal, which is tallied by its exact text.
			counts.merge(generator.nextBlock(1)[0], 1, Integer::sum);
		}
		assertEquals(3000, counts.get("title CONTAINS \"sport\""), 200);
		assertEquals(1000, counts.get("title CONTAINS \"rugby\""), 200);
		assertEquals(1000, counts.get("title CONTAINS \"budget\""), 200);
	}

	/**
	 * The timeout fails the test if the generator keeps drawing for a second term that the single
	 * source cannot give.
	 */
	@Test(timeout = 10000)
	public void blockIsShorterWhenTheSourcesLackTerms() throws Exception {
		RosesQueriesGenerator generator = new RosesQueriesGenerator(Arrays.asList(source(new MotsCles("sport", 3))));
		generator.updateSources(1);
		// Asking for two literals when only one term exists gives a block of one, not a repeat.
		assertEquals("[title CONTAINS \"sport\"]", Arrays.toString(generator.nextBlock(2)));
	}

	private static void write(String path, String text) throws Exception {
		// getAbsoluteFile is needed first, because a bare name such as "urls.txt" has a null
		// parent otherwise.
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void keyphrasesMakeQueries() throws Exception {
		// Repeated words such as rugby, match and budget let phrases recur within a document.
		String sport = "Le match de rugby au stade. Le rugby de France gagne le match au stade de Paris.\n";
		String budget = "Le budget de la ville. Le budget vote par le conseil de la ville pour les impots.\n";
		write("testdocs/fr/train/a.txt", sport);
		write("testdocs/fr/train/b.txt", budget);
		write("RSS/sourceTXT_KEY/lemonde.txt", sport);
		write("RSS/sourceTXT_KEY/liberation.txt", budget);
		new File("RSS/sourceXML").mkdirs();
		// One "name url" line per source, matching the .txt names under RSS/sourceTXT_KEY.
		write("urls.txt", "lemonde http://127.0.0.1:1/lemonde\nliberation http://127.0.0.1:1/liberation\n");
		GenererRequeteKea kea = new GenererRequeteKea("querygen/parametres.xml", "urls.txt");
		assertEquals(10, kea.getRequetes().size());
		// The extractor must write lemonde.key next to lemonde.txt, with "rugby" as one of its
		// phrases.
		assertTrue(Files.readAllLines(new File("RSS/sourceTXT_KEY/lemonde.key").toPath()).contains("rugby"));
		for (Requete requete : kea.getRequetes()) {
			// parseQuery throws on a syntax error, which fails the test.
			Parser.getInstance().parseQuery(requete.getRequete());
		}
	}
}
