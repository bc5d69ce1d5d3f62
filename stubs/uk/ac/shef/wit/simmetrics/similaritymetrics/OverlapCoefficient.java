// Stand-in for OverlapCoefficient of SimMetrics (uk.ac.shef.wit.simmetrics), which no registry serves.
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import java.util.HashSet;
import java.util.Set;

import uk.ac.shef.wit.simmetrics.tokenisers.Tokeniser;

/**
 * |A∩B| / min(|A|, |B|) on the sets of tokens.
 */
public class OverlapCoefficient extends AbstractStringMetric {
	private final Tokeniser tokeniser;

	public OverlapCoefficient(Tokeniser tokeniser) {
		this.tokeniser = tokeniser;
	}

	public float getSimilarity(String string1, String string2) {
		Set<String> tokens1 = new HashSet<String>(tokeniser.tokenize(string1));
		Set<String> tokens2 = new HashSet<String>(tokeniser.tokenize(string2));
		int min = Math.min(tokens1.size(), tokens2.size());
		tokens1.retainAll(tokens2);
		return (float) tokens1.size() / min;
	}
}
