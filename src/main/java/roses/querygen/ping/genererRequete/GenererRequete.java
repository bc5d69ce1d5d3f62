/*
 * Builds keyword lists for each source listed in the URL file and then draws a random set of those
 * sources. It reads the parameters and URLs, runs the XML extraction, and creates one
 * text-cleaning chain from the stop-word list. For each source, the cleaning chain turns that
 * source's text file into a dictionary, which is then ordered and split into probability groups.
 * The keyword level in the parameters decides which groups the source keeps. The full ordered
 * dictionary and the kept subset are written to separate files per source.
 */
package roses.querygen.ping.genererRequete;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import roses.querygen.ping.data.MotsCles;
import roses.querygen.ping.data.Parametre;
import roses.querygen.ping.data.Requete;
import roses.querygen.ping.data.Source;
import roses.querygen.ping.data.Urls;
import roses.querygen.ping.genererMotsCles.ExtraireInfoParSourceXML;
import roses.querygen.ping.genererMotsCles.MotsClesProbabilite;
import roses.querygen.ping.genererMotsCles.OrdreElements;
import roses.querygen.ping.io.BuilderCommonWords;
import roses.querygen.ping.io.BuilderDictionnary;
import roses.querygen.ping.io.InputParametres;
import roses.querygen.ping.io.InputUrls;
import roses.querygen.ping.io.OutputResultat;
import roses.querygen.ping.preprocessing.StringProcessor;
import roses.querygen.ping.preprocessing.StringProcessor_LowerCase;
import roses.querygen.ping.preprocessing.StringProcessor_RemoveCommonWords;
import roses.querygen.ping.preprocessing.StringProcessor_RemoveDigit;
import roses.querygen.ping.preprocessing.StringProcessor_RemoveLineAndSpace;
import roses.querygen.ping.preprocessing.StringProcessor_RemoveTags;
import roses.querygen.ping.preprocessing.StringProcessor_Rules;

public class GenererRequete {
	private ArrayList<Requete> requetes = new ArrayList<Requete>();
	
	public GenererRequete(String fileParametre, String fileUrl, int  queryNumber) throws IOException {
		//read parameters file
		InputParametres inputP = new InputParametres(fileParametre);
		Parametre parametre = inputP.build();
		
		//read urls file
		InputUrls inputUrl = new InputUrls(fileUrl);
		ArrayList<Urls> urls = inputUrl.build();
		
		// Extract information from the source XML files
		new ExtraireInfoParSourceXML("/home/user/workspace/query_gen/input/rss");
		
		// Stop Words
		String filename_commonWords = "/home/user/workspace/query_gen/ping/common_words.txt";
		// Loads the stop-word list that the last step of the cleaning chain removes from text.
		BuilderCommonWords cW = new BuilderCommonWords(filename_commonWords);
		ArrayList<String> commonWords = cW.build();
		
		// process string
		StringProcessor sp = this.standardStringProcessor(commonWords);
		
		// get keywords
		ArrayList<Source> sources = new ArrayList<Source>();
		// Decides how many probability groups of keywords each source keeps. The branch below maps
		// each value to its groups.
		int niveauMotsCles = parametre.getNiveauMotCles();
		for (int i=0; i<urls.size(); i++) {
			Source sou = new Source();
			sou.setID(i);
			sou.setURL(urls.get(i).getUrl());
			String sourceName = urls.get(i).getSourceName();
			sou.setName(sourceName);
			
			// The path is relative, so it resolves against the working directory. For example, a
			// source named X is read from querygen/output/txt/X.txt.
			String fileName = "querygen/output/txt/" + sourceName +".txt";
			
			BuilderDictionnary dico = new BuilderDictionnary(sp, fileName);
			ArrayList<MotsCles> dictionnary = dico.getDico();
			
			// The dictionary is ordered before the probability split. The full keyword file below
			// also receives this ordered list.
			OrdreElements ordre = new OrdreElements(dictionnary);
			ArrayList<MotsCles> dictionnaryOrdre = ordre.getDictionnaryOrdre();
			
			MotsClesProbabilite proba = new MotsClesProbabilite(dictionnaryOrdre, 0.3, 0.6);
			// Level 1 keeps only the first group and level 2 adds the second. Any other value,
			// including 0 or 3, keeps all three groups.
			if (niveauMotsCles == 1) {
				sou.addAllKeyWords(proba.getNiveau1());
			}
			else {
				if (niveauMotsCles == 2) {
					sou.addAllKeyWords(proba.getNiveau1());
					sou.addAllKeyWords(proba.getNiveau2());
				}
				else {
					sou.addAllKeyWords(proba.getNiveau1());
					sou.addAllKeyWords(proba.getNiveau2());
					sou.addAllKeyWords(proba.getNiveau3());
				}
			}
			
			
			// Each source gets two files: the whole ordered dictionary, then only the keywords
			// kept for its level.
			OutputResultat output = new OutputResultat();
			// all key words
			output.write("/home/user/workspace/query_gen/output/keywords/"+sourceName+".txt", dictionnaryOrdre);
			
			// subset of all key words
			output.write("/home/user/workspace/query_gen/output/keywords_subset/"+sourceName+".txt", sou.getKeyWords());
			
			sources.add(sou);
		}
		
		
		Random random = new Random();
		
		// Sources des requetes
		ArrayList<Source> sourceRequete = new ArrayList<Source>();
		// Draws getNombreSource sources at random. Each pick is removed from sources, which
		// shrinks the pool so later draws cannot return it. If more sources are requested than
		// were read, the pool empties and nextInt(0) throws IllegalArgumentException.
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
		
	}

	public ArrayList<Requete> getRequetes() {
		return requetes;
	}
	
	
	/**
	 * Builds the cleaning chain that every dictionary in the constructor uses. Common-word removal
	 * is added last, after lower-casing and tag removal, and uses the caller's list.
	 */
	public StringProcessor standardStringProcessor(ArrayList<String> commonWords) {
		StringProcessor_Rules sp = new StringProcessor_Rules();
		sp.add(new StringProcessor_RemoveLineAndSpace());
		sp.add(new StringProcessor_LowerCase());
		sp.add(new StringProcessor_RemoveDigit());
		sp.add(new StringProcessor_RemoveTags());
		sp.add(new StringProcessor_RemoveCommonWords(commonWords));
		return sp;
	}
	
	

}
