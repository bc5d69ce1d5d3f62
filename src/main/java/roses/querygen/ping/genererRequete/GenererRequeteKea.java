/*
 * Generates random keyword queries over news sources, using KEA keyphrases as the keywords. The
 * constructor trains a KEA model on French training documents, saves it, and reloads it to extract
 * keyphrases from the test directory into .key files. Each source in the URL file takes its
 * keywords from the .key file named after it. A random pool of sources is drawn, and then each
 * query picks sources from that pool and combines their unique keywords with a random number of
 * AND and OR operators. The tools classes assemble the final query text, which is stored in
 * requetes.
 */
package roses.querygen.ping.genererRequete;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import kea.main.KEAKeyphraseExtractor;
import kea.main.KEAModelBuilder;
import kea.stemmers.PorterStemmer;
import kea.stopwords.StopwordsFrench;

import roses.querygen.ping.data.MotsCles;
import roses.querygen.ping.data.Parametre;
import roses.querygen.ping.data.Requete;
import roses.querygen.ping.data.Source;
import roses.querygen.ping.data.Urls;
import roses.querygen.ping.genererMotsCles.ExtraireInfoParSourceXML;
import roses.querygen.ping.io.InputParametres;
import roses.querygen.ping.io.InputUrls;
import roses.querygen.ping.tools.AjouterParenthese;
import roses.querygen.ping.tools.CreateRequete;
import roses.querygen.ping.tools.SelectionElement;
import roses.querygen.ping.tools.SelectionOperation;
import roses.querygen.ping.tools.SelectionPredicate;
import roses.querygen.ping.tools.UnionElement;
import roses.querygen.ping.tools.UnionFeed;

public class GenererRequeteKea {
	private ArrayList<Requete> requetes = new ArrayList<Requete>();
	/**
	 * Set by setOptionsTraining, which must run before createModel uses it.
	 */
	private KEAModelBuilder km;
	/**
	 * Set by setOptionsTesting, which must run before extractKeyphrases uses it.
	 */
	private KEAKeyphraseExtractor ke;
	
	/**
	 * The model name given here must match the one in setOptionsTesting, because extraction loads
	 * the model saved by this configuration.
	 */
	private void setOptionsTraining() {
		this.km = new KEAModelBuilder();
		km.setDirName("testdocs/fr/train");
	    km.setModelName("model");
		km.setVocabulary("agrovoc_fr");
	    km.setVocabularyFormat("skos");

	    // Set other arguments
	    km.setEncoding("UTF-8");
	    km.setDocumentLanguage("fr"); // fr
	    km.setStemmer(new PorterStemmer());
	    km.setStopwords(new StopwordsFrench()); // Stopwords for fr
	    // Candidate phrases are limited to one to five words and must occur at least twice.
	    km.setMaxPhraseLength(5);
	    km.setMinPhraseLength(1);
	    km.setMinNumOccur(2);
	}
	
	/**
	 * Mirrors the training language, vocabulary, stemmer and stop-words so that extracted stems
	 * line up with the trained model.
	 */
	private void setOptionsTesting(String m_testdir) {
		this.ke = new KEAKeyphraseExtractor();
		ke.setDirName(m_testdir); // Test docs

	    // Set other options
	    ke.setModelName("model");
	    ke.setVocabulary("agrovoc_fr");
	    ke.setVocabularyFormat("skos");
	    ke.setEncoding("UTF-8");
	    ke.setDocumentLanguage("fr");
	    ke.setStemmer(new PorterStemmer());
	    ke.setStopwords(new StopwordsFrench());
	    // At most 10 keyphrases per document end up in each .key file.
	    ke.setNumPhrases(10); // 10
	    ke.setBuildGlobal(false);
	}
	
	/**
	 * Any failure is only printed, so the constructor continues. In that case the later loadModel
	 * call may find no saved model.
	 */
	private void createModel() {
		try {
			km.buildModel(km.collectStems());
		    km.saveModel();
		} catch (Exception e) {
	      e.printStackTrace();
	    }
	}
	
	/**
	 * The model is loaded before stems are collected from the test documents. Any exception is
	 * printed, not rethrown.
	 */
	private void extractKeyphrases() {
		try {
			ke.loadModel();
		    ke.extractKeyphrases(ke.collectStems());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public GenererRequeteKea(String fileParametre, String fileUrl) {
        //read parameters file
		InputParametres inputP = new InputParametres(fileParametre);
		Parametre parametre = inputP.build();
		
		//read urls file
		InputUrls inputUrl = new InputUrls(fileUrl);
		ArrayList<Urls> urls = inputUrl.build();
		
		// Extract information from the source XML files
		new ExtraireInfoParSourceXML("RSS/sourceXML");
		
		// Extract keyphrases training
		System.err.println( "Creating the model... ");
		
		// Options
		setOptionsTraining();
	    // Build model
	    createModel();
	    
	    // Extract keyphrases testing
	    System.err.println( "Extracting keyphrases from test documents... ");
	    
	    // Options
	    String m_testdir = "RSS/sourceTXT_KEY";
	    setOptionsTesting(m_testdir);
	    // Extract keyphrases
	    extractKeyphrases();
	    
	    System.err.println( "Look into " + m_testdir + " to see the results");

	    // get keywords from .key of KEA
	    ArrayList<Source> sources = new ArrayList<Source>();
	    // Builds one Source per URL entry, with its index as the ID. Its keywords come from the
	    // .key file that KEA wrote for that source name.
	    for (int i=0; i<urls.size(); i++) {
			Source sou = new Source();
			sou.setID(i);
			sou.setURL(urls.get(i).getUrl());
			String sourceName = urls.get(i).getSourceName();
			sou.setName(sourceName);
			
			File file = new File("RSS/sourceTXT_KEY/" + sourceName +".key");
			ArrayList<MotsCles> motcles = new ArrayList<MotsCles>();
			// The try-with-resources closes fr. A missing or unreadable file is reported, and the
			// source is still added with an empty keyword list.
			try (FileReader fr = new FileReader(file)) {
				BufferedReader in = new BufferedReader(fr);
				
				while (true) {
						String buf = in.readLine();
						if (buf == null) {
								in.close();
								break;
						}
						
						// Each line of the .key file becomes one keyword, with 0 as its second
						// argument.
						MotsCles mc = new MotsCles(buf, 0);
						motcles.add(mc);
				}
			}
			catch (IOException e) {
				System.err.println("Can't open file "+sourceName+" for reading... Loading aborted");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			sou.setKeyWords(motcles);
			
			sources.add(sou);
		}
	    
	    // build queries
		
		Random random = new Random();
		
		// Sources des requetes
		ArrayList<Source> sourceRequete = new ArrayList<Source>();
		// Same pool draw as the keyword-only generator. Each pick is removed from sources, and
		// requesting more sources than were read ends in nextInt(0) throwing.
		for (int p=0; p<parametre.getNombreSource(); p++) {
			int sourceID = random.nextInt(sources.size());
			Source source = sources.get(sourceID);
			
			if (sourceRequete.contains(source)) {
				sourceID = random.nextInt(sources.size());
				source = sources.get(sourceID);
			}
			
			sourceRequete.add(source);
			sources.remove(source);
		}
		
		// Requetes
		for (int i=0; i<parametre.getNombreRequete(); i++) {
			Requete requete = new Requete();
			String reqName = "Requete"+i;
			requete.setNom(reqName);
			
			// nextInt(qs_max)+1 gives 1..qs_max, and the loop redraws anything below qs_min. For
			// example, with qs_min=2 and qs_max=4, a draw of 1 is rejected and 2, 3 or 4 is kept.
			int nombreSource = random.nextInt(parametre.getQs_max()) +1;
			while (nombreSource < parametre.getQs_min() || nombreSource > parametre.getQs_max()) {
				nombreSource = random.nextInt(parametre.getQs_max())+1;
			}
			
			ArrayList<Source> sourceList = new ArrayList<Source>();
			ArrayList<String> keyWords = new ArrayList<String>();
			// A raw list of boxed pool indices. contains matches an int argument through
			// autoboxing.
			ArrayList sourceExist = new ArrayList<Integer>();
			// j advances only when a new pool index is drawn. The loop ends only if nombreSource
			// is no larger than sourceRequete.size().
			for (int j=0; j<nombreSource; ) {
				int sourceID = random.nextInt(sourceRequete.size());
				if (!sourceExist.contains(sourceID)) {
					sourceExist.add(sourceID);
					Source sou = sourceRequete.get(sourceID);
					sourceList.add(sou);
					// get all keywords of current sources
					for (int k=0; k<sou.getKeyWords().size(); k++) {
						if (!keyWords.contains(sou.getKeyWords().get(k).getWord())) {
							keyWords.add(sou.getKeyWords().get(k).getWord());
						}
					}
					j++;
				}
			}
			
			// Each count is uniform in [min, max]. For example, conj_min=1 and conj_max=3 gives
			// nextInt(3)+1, which is 1, 2 or 3.
			int conj = random.nextInt(parametre.getConj_max()-parametre.getConj_min()+1) + parametre.getConj_min();
			int disj = random.nextInt(parametre.getDisj_max()-parametre.getDisj_min()+1) + parametre.getDisj_min();
			
			// A query needs conj+disj+1 distinct terms, and the larger count is reduced first,
			// with ties reducing disj. For example, conj=3, disj=2 and 4 keywords give 6, then
			// conj=2 gives 5, then disj=1 gives 4, which fits. With no keywords the counts go
			// negative and nextInt(0) below throws.
			while (conj + disj + 1 > keyWords.size()) {
				if (conj > disj){
					conj--;
				}
				else {
					disj--;
				}
			}
			
			ArrayList<String> queryList = new ArrayList<String>();
			//build query
			String terme = keyWords.get(random.nextInt(keyWords.size()));
			// Each used term is removed so it cannot be drawn again in the same query.
			keyWords.remove(terme);
			String query = (new SelectionElement(terme)).getElement();
			queryList.add(query);
			// A coin flip chooses the operator. If that operator's count is already 0, the pass
			// adds nothing and flips again until both counts reach 0.
			while (conj>0 || disj>0) {
				if (random.nextInt(2) == 0) {
					if (conj>0) {
						queryList.add("AND");
					
						terme = keyWords.get(random.nextInt(keyWords.size()));
						keyWords.remove(terme);
						SelectionElement element = new SelectionElement(terme);
						queryList.add(element.getElement());
						
						// The new element is combined with the query built so far, so query nests
						// the terms in the order they were drawn.
						SelectionPredicate predicate = new SelectionPredicate(element, query);
						predicate.Conj();
						query = predicate.getSelectionPredicateResult();
							
						conj--;
					}
				}
				else {
					if (disj>0) {
						queryList.add("OR");
					
						terme = keyWords.get(random.nextInt(keyWords.size()));
						keyWords.remove(terme);
						SelectionElement element = new SelectionElement(terme);
						queryList.add(element.getElement());
						
						SelectionPredicate predicate = new SelectionPredicate(element, query);
						predicate.Disj();
						query = predicate.getSelectionPredicateResult();
							
						disj--;
					}
				}
			}
			
			// ajouter la parenthese
			AjouterParenthese ajouterParenthese = new AjouterParenthese(queryList);
			String queryParenthese = ajouterParenthese.getQueryParenthese();
			
			// ajouter le query dans l'operation de selection
			SelectionOperation operation = new SelectionOperation("var", queryParenthese);
			
			// union feed
			UnionElement unionElement = new UnionElement(sourceList);
			// Uses the variable name "var", the same name given to the selection operation above.
			UnionFeed feed = new UnionFeed(unionElement, "var");
			
			// The final text joins the query name, the source union and the selection, and only
			// this text is stored on the Requete.
			query = new CreateRequete(reqName, feed, operation).getRequete();
			requete.setRequete(query);
			requetes.add(requete);
		}
		
	}
	
	public ArrayList<Requete> getRequetes() {
		return requetes;
	}
}
