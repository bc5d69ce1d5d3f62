/*
 * Generates experiment query scripts: it obtains the manager, initializes the query generator,
 * then requests 1000 queries of up to 3 conjunctions and 1 disjunction, written under
 * perfs/experience30/ at 1000 queries per script.
 */
package roses;

import roses.manager.Manager;
import roses.querygen.QueryGenerator;

public class ExperienceGenerator {
	private static Manager manager;

	public static void main(String[] args) throws Exception {
		generate();
	}

	private static void generate() throws Exception {
		manager = Manager.getInstance();
		
		int[] queryNumbers = {};
		int minQueryNumber = 100;
		int maxQueryNumber = 10000;
		int incQueryNumber = 100;
		int queryNumber = 1000;
		int maxConjunctionNumber = 3;
		int maxDisjunctionNumber = 1;
		String experienceRelativePath = "perfs/experience30/";
		int nbRequetesParScript = 1000;
		
		QueryGenerator.initialize();
		QueryGenerator.generate(queryNumber, maxConjunctionNumber, maxDisjunctionNumber, experienceRelativePath, nbRequetesParScript);
	}

}
