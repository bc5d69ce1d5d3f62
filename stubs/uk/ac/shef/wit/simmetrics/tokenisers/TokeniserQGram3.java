// Stand-in for TokeniserQGram3 of SimMetrics (uk.ac.shef.wit.simmetrics), which no registry serves.
package uk.ac.shef.wit.simmetrics.tokenisers;

import java.util.ArrayList;
import java.util.List;

/**
 * Tokens are the overlapping 3-character grams: "abcd" gives "abc" and "bcd", and a text under
 * three characters gives none.
 */
public class TokeniserQGram3 implements Tokeniser {

	public List<String> tokenize(String input) {
		List<String> tokens = new ArrayList<String>();
		for (int i = 0; i + 3 <= input.length(); i++) {
			tokens.add(input.substring(i, i + 3));
		}
		return tokens;
	}
}
