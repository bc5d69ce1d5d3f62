/*
 * Generates random keyword queries over catalog sources and writes them to script files.
 * initialize must run first. It reads parameters from querygen/parametres.xml and picks
 * getNombreSource() distinct random "demo" sources that have keywords in the catalog. It then
 * loads their keywords and builds the query generator, all kept in static fields. generate builds
 * queryNumber queries, each a union over sources chosen by the generator filtered by an AND of
 * OR-blocks of keywords, and writes them in groups to .roses files.
 */
package roses.querygen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import roses.catalog.Catalog;
import roses.querygen.nelly.RosesQueriesGenerator;
import roses.querygen.ping.data.MotsCles;
import roses.querygen.ping.data.Parametre;
import roses.querygen.ping.data.Requete;
import roses.querygen.ping.data.Source;
import roses.querygen.ping.data.Urls;
import roses.querygen.ping.io.InputParametres;
import roses.querygen.ping.io.OutputRequete;
import roses.querygen.ping.tools.CreateRequete;
import roses.querygen.ping.tools.SelectionOperation;
import roses.querygen.ping.tools.UnionElement;
import roses.querygen.ping.tools.UnionFeed;


public class QueryGenerator {

	/**
	 * The static fields are set by initialize and read by generate, which fails with
	 * NullPointerException if initialize has not run.
	 */
	private static Catalog catalog;
	private static RosesQueriesGenerator gen;
	private static Parametre parametre;
	private static Random random;
	
	public static void main(String[] args) throws Exception {

	}

	public static void initialize() throws Exception {
		catalog = Catalog.getInstance();
		
		InputParametres inputP = new InputParametres("querygen/parametres.xml");
		parametre = inputP.build();
		
		catalog.connect();
		ArrayList<Urls> urls = catalog.getAllQuerygenUrls("demo");
		catalog.close();
		//build Source Elements from the urls
		ArrayList<Source> sources = new ArrayList<Source>();
		for(int i=0;i<urls.size();i++)
		{
			Source sou = new Source();
			sou.setID(i);	
			sou.setURL(urls.get(i).getUrl());
			String sourceName = urls.get(i).getSourceName();
			sou.setName(sourceName);
			sources.add(sou);

		}
		
		// Unseeded, so each run picks different sources and predicates.
		random = new Random();
		
		//pick random sources among the ones having keywords
		ArrayList<Source> sourceRequete = new ArrayList<Source>();
		int p = 0;
		catalog.connect();
		// Requires at least getNombreSource() sources with keywords; sources without keywords stay
		// in the pool and can be drawn again, and an empty pool makes nextInt(0) throw
		// IllegalArgumentException.
		while (p < parametre.getNombreSource()) {
			Source source;
			do {
				int sourceID = random.nextInt(sources.size());
				source = sources.get(sourceID);
			} while (sourceRequete.contains(source));
			List<MotsCles> keywords = catalog.getKeywords(source.getURL());
			if (!keywords.isEmpty()) {
				sourceRequete.add(source);
				// Accepted sources leave the pool, so later draws cannot pick them again.
				sources.remove(source);
				p++;
				System.out.println("used source: " + source.getName());
			}
		}
		catalog.close();
		
		//load the keywords of the picked sources
		catalog.connect();
		for (Source source : sourceRequete) {
			List<MotsCles> keywords = catalog.getKeywords(source.getURL());
			// The cast needs the catalog to return an ArrayList.
			source.setKeyWords((ArrayList<MotsCles>) keywords);
		}
		catalog.close();
		
		//build Generator
		gen = new RosesQueriesGenerator(sourceRequete);
	}

	public static void generate(int queryNumber, int maxConjunctionNumber, int maxDisjunctionNumber, String experienceRelativePath, int nbRequetesParScript) throws Exception {
		//just run generate after initialize!!
				//build Requete
				ArrayList<Requete> requetes = new ArrayList<Requete>();
				
				//set parametres
				parametre.setNombreRequete(queryNumber);
				// These overwrite the shared parameter object, so later calls start from the last
				// values set.
				parametre.setConj_max(maxConjunctionNumber);
				parametre.setDisj_max(maxDisjunctionNumber);
				
				
				for(int instance = 1; instance <= parametre.getNombreRequete(); instance++) {
					
					//reqName N
					Requete requete = new Requete();
					String reqName = "Query"+instance;
					requete.setNom(reqName);
					
					//query N
					String myQuery = "";
					

					//get sourcesColections[]
					List<Source> currentQuerySources = gen.updateSources(parametre.getQs_min(),parametre.getQs_max());
					
					
					// Uniform in [conj_min, conj_max]: min 1 and max 3 gives nextInt(3)+1, that is
					// 1 to 3. A max below the min makes nextInt throw IllegalArgumentException.
					int conjNumber = random.nextInt(parametre.getConj_max() - parametre.getConj_min() + 1) + parametre.getConj_min();
					
					int disjNumber = random.nextInt(parametre.getDisj_max() - parametre.getDisj_min() + 1) + parametre.getDisj_min();
					// Each block becomes one OR group; an empty block makes the later
					// pickedKeywords[0] throw ArrayIndexOutOfBoundsException.
					String[] pickedKeywords = gen.nextBlock(disjNumber); 
					// a block may be shorter when the sources offer fewer terms
					disjNumber = pickedKeywords.length;
					
					String selectionPredicate;
					
					// Example: 1 conjunct and 3 keywords gives "a OR b OR c" with no parentheses,
					// while 2 conjuncts with a first block of 2 gives "(a OR b)" and then " AND c"
					// or " AND (c OR d)" from the loop below.
					if (conjNumber == 1 && disjNumber == 1) { // a simple predicate
						selectionPredicate = pickedKeywords[0];
					} else 
					if (conjNumber == 1 && disjNumber != 1)  { // only disjunctions
						selectionPredicate = pickedKeywords[0];
						for (int i = 1; i < disjNumber; i++) {
							selectionPredicate += " OR " + pickedKeywords[i];
						}
					} else 
					if (conjNumber != 1 && disjNumber == 1) { // only conjunctions
						// Only the first single-keyword conjunct is placed here; the other
						// conjuncts are appended by the loop below.
						selectionPredicate = pickedKeywords[0];
					} else { // disjunctions and conjunctions
						selectionPredicate = "(" + pickedKeywords[0]; // start with a disjunction;
						for (int i = 1; i < disjNumber; i++) {
							selectionPredicate += " OR " + pickedKeywords[i];
						}
						selectionPredicate += ")";
					}
					
					if (conjNumber != 1) {
						for (int i = 1; i < conjNumber; i++) {
							// Each extra conjunct draws its own block size, so OR groups in one
							// query can differ in length.
							disjNumber = random.nextInt(parametre.getDisj_max() - parametre.getDisj_min() + 1) + parametre.getDisj_min();
							pickedKeywords = gen.nextBlock(disjNumber); 
							disjNumber = pickedKeywords.length;
							if (disjNumber == 1) {
								selectionPredicate += " AND " + pickedKeywords[0];
							} else {
								selectionPredicate += " AND (" + pickedKeywords[0];
								for (int j = 1; j < disjNumber; j++) {
									selectionPredicate += " OR " + pickedKeywords[j];
								}
								selectionPredicate += ")";
							}
						}
					}

					// The same "var" name is given to the union feed and to the selection, which
					// links the selection to that feed.
					SelectionOperation selectionOperation = new SelectionOperation("var", selectionPredicate);
					// The cast needs updateSources to return an ArrayList.
					UnionElement unionElement = new UnionElement((ArrayList<Source>) currentQuerySources);
					UnionFeed unionFeed = new UnionFeed(unionElement, "var");
					myQuery = new CreateRequete(reqName, unionFeed, selectionOperation).getRequete();
					
					
					requete.setRequete(myQuery);
					requetes.add(requete);
				}		
		 		//output file
				OutputRequete output = new OutputRequete();
				// Integer division: 10 queries at 3 per script gives 3 script files. A per-script
				// count of 0 throws ArithmeticException.
				int nbScripts = parametre.getNombreRequete() / nbRequetesParScript;
				for (int numScript = 1; numScript <= nbScripts; numScript++) {
					// Names follow path + script number + "_script_" + queryNumber + "_" + max
					// conjunctions + "_" + max disjunctions + ".roses", for example
					// "exp/1_script_10_3_2.roses".
					output.write(experienceRelativePath + numScript + "_script_" + queryNumber + "_" + maxConjunctionNumber + "_" + maxDisjunctionNumber + ".roses", requetes, numScript, nbRequetesParScript);
					System.out.println(experienceRelativePath + numScript + "_script_" + queryNumber + "_" + maxConjunctionNumber + "_" + maxDisjunctionNumber + ".roses" + " file generated!");
				}
		
	}
}
