// Stand-in for the Porter stemmer of KEA (kea.stemmers), which no registry serves; hands on to the
// Porter stemmer of Lucene's analyzers.
package kea.stemmers;

public class PorterStemmer {

	public String stem(String word) {
		org.tartarus.snowball.ext.PorterStemmer stemmer = new org.tartarus.snowball.ext.PorterStemmer();
		stemmer.setCurrent(word);
		stemmer.stem();
		return stemmer.getCurrent();
	}
}
