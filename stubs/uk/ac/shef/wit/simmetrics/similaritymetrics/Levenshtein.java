// Stand-in for Levenshtein of SimMetrics (uk.ac.shef.wit.simmetrics), which no registry serves.
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * 1 - edit distance / length of the longer text.
 */
public class Levenshtein extends AbstractStringMetric {

	public float getSimilarity(String string1, String string2) {
		int distance = LevenshteinDistance.getDefaultInstance().apply(string1, string2);
		return 1 - (float) distance / Math.max(string1.length(), string2.length());
	}
}
