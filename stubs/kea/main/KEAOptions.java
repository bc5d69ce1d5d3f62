// Part of the stand-in for KEA (kea.main), which no registry serves: the settings and phrase
// counting shared by KEAModelBuilder and KEAKeyphraseExtractor.
package kea.main;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kea.stemmers.PorterStemmer;
import kea.stopwords.StopwordsFrench;

/**
 * A phrase is a run of minPhraseLength to maxPhraseLength words with no stopword, keyed by the
 * stems of its words. The vocabulary, its format and the document language are not used.
 */
abstract class KEAOptions {
	String dirName;
	String modelName;
	String encoding;
	PorterStemmer stemmer;
	StopwordsFrench stopwords;
	int minPhraseLength;
	int maxPhraseLength;
	int minNumOccur;

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setVocabulary(String vocabulary) {
	}

	public void setVocabularyFormat(String vocabularyFormat) {
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setDocumentLanguage(String documentLanguage) {
	}

	public void setStemmer(PorterStemmer stemmer) {
		this.stemmer = stemmer;
	}

	public void setStopwords(StopwordsFrench stopwords) {
		this.stopwords = stopwords;
	}

	/**
	 * Names of the .txt documents of dirName, without the extension.
	 */
	public List<String> collectStems() {
		List<String> stems = new ArrayList<String>();
		for (String name : new File(dirName).list()) {
			if (name.endsWith(".txt")) {
				stems.add(name.substring(0, name.length() - 4));
			}
		}
		return stems;
	}

	/**
	 * Counts the phrases of a document that occur at least minNumOccur times. forms receives the
	 * first wording seen of each phrase.
	 */
	Map<String, Integer> countPhrases(String stem, Map<String, String> forms) throws Exception {
		String text = new String(Files.readAllBytes(new File(dirName, stem + ".txt").toPath()), encoding);
		String[] words = text.toLowerCase().split("[^\\p{L}]+");
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (int i = 0; i < words.length; i++) {
			String key = "";
			String phrase = "";
			for (int j = i; j < words.length && j < i + maxPhraseLength; j++) {
				if (words[j].length() == 0 || stopwords.isStopword(words[j])) {
					break;
				}
				key += (j > i ? " " : "") + stemmer.stem(words[j]);
				phrase += (j > i ? " " : "") + words[j];
				if (j - i + 1 >= minPhraseLength) {
					counts.merge(key, 1, Integer::sum);
					forms.putIfAbsent(key, phrase);
				}
			}
		}
		counts.values().removeIf(count -> count < minNumOccur);
		return counts;
	}
}
