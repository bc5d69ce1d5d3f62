// Stand-in for the French stopwords of KEA (kea.stopwords), which no registry serves; hands on to the
// French stop set of Lucene's analyzers.
package kea.stopwords;

import org.apache.lucene.analysis.fr.FrenchAnalyzer;

public class StopwordsFrench {

	/**
	 * The word is expected in lower case.
	 */
	public boolean isStopword(String word) {
		return FrenchAnalyzer.getDefaultStopSet().contains(word);
	}
}
