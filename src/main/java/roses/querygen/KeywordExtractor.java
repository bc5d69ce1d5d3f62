/*
 * Command-line tool that builds keyword lists for the catalog's "demo" sources and stores them in
 * the database. It loads source URLs from the catalog and runs title and description extraction
 * for them. Each source's text file is then passed through a shared string-processing chain into a
 * word dictionary. The dictionary is ordered, keywords are picked by level, and each keyword gets
 * a selectivity before the list is written to the database under the source URL.
 */
package roses.querygen;

import java.util.ArrayList;

import roses.catalog.Catalog;
import roses.querygen.ping.data.MotsCles;
import roses.querygen.ping.data.Source;
import roses.querygen.ping.data.Urls;
import roses.querygen.ping.genererMotsCles.ExtraireInfoParSourceXML;
import roses.querygen.ping.genererMotsCles.MotsClesProbabilite;
import roses.querygen.ping.genererMotsCles.OrdreElements;
import roses.querygen.ping.io.BuilderCommonWords;
import roses.querygen.ping.io.BuilderDictionnary;
import roses.querygen.ping.io.OutputResultat;
import roses.querygen.ping.preprocessing.StringProcessor;
import roses.querygen.ping.preprocessing.StringProcessor_LowerCase;
import roses.querygen.ping.preprocessing.StringProcessor_RemoveCommonWords;
import roses.querygen.ping.preprocessing.StringProcessor_RemoveDigit;
import roses.querygen.ping.preprocessing.StringProcessor_RemoveLineAndSpace;
import roses.querygen.ping.preprocessing.StringProcessor_RemoveTags;
import roses.querygen.ping.preprocessing.StringProcessor_Rules;


public class KeywordExtractor {

	public static void main(String[] args) throws Exception {
		// Level 1 keeps only the first tier of keywords; see the branches in extract.
		int niveau = 1;
		extract(niveau);
	}
	
	private static void extract(int niveau) throws Exception {
		ArrayList<Urls> urls = getUrls();
	    //for sources in the catalog file, get the content of its description and title 
		System.out.println("title and description extraction from rss files:");
		// Constructed before the keyword loop, which reads per-source files from
		// querygen/output/txt.
		new ExtraireInfoParSourceXML(urls);

		String filename_commonWords = "querygen/common_words.txt";
		BuilderCommonWords cW = new BuilderCommonWords(filename_commonWords);
		ArrayList<String> commonWords = cW.build(); 
		
		// Built once and reused for every source's dictionary.
		StringProcessor sp = standardStringProcessor(commonWords); 
		
		//Read infor from source files
		//calculate frequency for any word
		//calculate probability & eliminate words having high rate on probability
		//inser the keywords list in a DB with the ID sources
		
		//each source a file
		
		System.out.println("keyword extraction:");
		ArrayList<Source> sources = new ArrayList<Source>();
		for(int i=0;i<urls.size();i++)
		{
			Source sou = new Source();
			// A source's ID is its index in the URL list.
			sou.setID(i);	
			sou.setURL(urls.get(i).getUrl());
			String sourceName = urls.get(i).getSourceName();
			sou.setName(sourceName);
			String fileName = "querygen/output/txt/"+ sourceName +".txt";
			BuilderDictionnary dico = new BuilderDictionnary(sp, fileName);
			ArrayList<MotsCles> dictionnary = dico.getDico();
			int lineNumber = dico.getLineNumber();
			OrdreElements ordre = new OrdreElements(dictionnary);
			ArrayList<MotsCles> dictionnaryOrdre = ordre.getDictionnaryOrdre();
			
			MotsClesProbabilite proba = new MotsClesProbabilite(dictionnaryOrdre,0.05,0.6);
			
			// Level 1 adds tier 1, level 2 adds tiers 1 and 2, and any other value, including 0 or
			// negatives, adds all three tiers.
			if (niveau == 1) {
				sou.addAllKeyWords(proba.getNiveau1());
			} else {
				if (niveau ==2) {
					sou.addAllKeyWords(proba.getNiveau1());
					sou.addAllKeyWords(proba.getNiveau2());
				}
				else {
					sou.addAllKeyWords(proba.getNiveau1());
					sou.addAllKeyWords(proba.getNiveau2());
					sou.addAllKeyWords(proba.getNiveau3());	
				}					
			}
			 
			//selectivity calculation 
			for (MotsCles motsCles : sou.getKeyWords()) {
				// Frequency over line count, capped at 1: frequency 3 in 12 lines gives 0.25, and
				// frequency 15 in 12 lines gives 1. With 0 lines, any non-negative frequency gives
				// 1, so no division happens.
				float selectivity = motsCles.getFrequence() < lineNumber ? (float) motsCles.getFrequence() / lineNumber : 1;
				motsCles.setSelectivity(selectivity);
				System.out.println("selectivity for " + motsCles.getWord() + " = " + motsCles.getFrequence() + " / " + lineNumber + " = " + motsCles.getSelectivity());
				// Prints the raw ratio before capping, which can exceed 1 or be Infinity or NaN
				// when the line count is 0.
				System.out.println(((float) motsCles.getFrequence()/lineNumber) + " -> " + selectivity);
			}
			OutputResultat output = new OutputResultat();
			
			// Each source's keywords are written keyed by its URL.
			output.writeInDB(sou.getURL(), sou.getKeyWords());
			sources.add(sou);
			System.out.println("keywords for " + sourceName + " inserted into db!");
		}
		
		
	}
	
	private static StringProcessor standardStringProcessor(ArrayList<String> commonWords) {
		StringProcessor_Rules sp_rules = new StringProcessor_Rules();
		sp_rules.add(new StringProcessor_RemoveLineAndSpace());
		sp_rules.add(new StringProcessor_LowerCase());
		sp_rules.add(new StringProcessor_RemoveDigit());
		sp_rules.add(new StringProcessor_RemoveTags());
		sp_rules.add(new StringProcessor_RemoveCommonWords(commonWords));
		return sp_rules;
	}
	
	/**
	 * Opens a catalog connection, reads the "demo" URLs and closes it before returning.
	 */
	public static ArrayList<Urls> getUrls() throws Exception {
		Catalog catalog = Catalog.getInstance();
		catalog.connect();
		ArrayList<Urls> urls = catalog.getAllQuerygenUrls("demo");
		catalog.close();
		return urls;
	}

}
