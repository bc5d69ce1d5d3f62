// Stand-in for QGramsDistance of SimMetrics (uk.ac.shef.wit.simmetrics), which no registry serves.
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.shef.wit.simmetrics.tokenisers.Tokeniser;

/**
 * 2 * (tokens shared, counted with repeats) / (tokens of both texts).
 */
public class QGramsDistance extends AbstractStringMetric {
	private final Tokeniser tokeniser;

	public QGramsDistance(Tokeniser tokeniser) {
		this.tokeniser = tokeniser;
	}

	public float getSimilarity(String string1, String string2) {
		List<String> tokens1 = tokeniser.tokenize(string1);
		List<String> tokens2 = tokeniser.tokenize(string2);
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (String token : tokens1) {
			counts.merge(token, 1, Integer::sum);
		}
		int shared = 0;
		for (String token : tokens2) {
			Integer count = counts.get(token);
			if (count != null && count > 0) {
				counts.put(token, count - 1);
				shared++;
			}
		}
		return 2f * shared / (tokens1.size() + tokens2.size());
	}
}
