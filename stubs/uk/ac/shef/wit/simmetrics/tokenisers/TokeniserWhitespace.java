// Stand-in for TokeniserWhitespace of SimMetrics (uk.ac.shef.wit.simmetrics), which no registry serves.
package uk.ac.shef.wit.simmetrics.tokenisers;

import java.util.ArrayList;
import java.util.List;

/**
 * Tokens are the words between runs of whitespace.
 */
public class TokeniserWhitespace implements Tokeniser {

	public List<String> tokenize(String input) {
		List<String> tokens = new ArrayList<String>();
		for (String token : input.split("\\s+")) {
			if (token.length() > 0) {
				tokens.add(token);
			}
		}
		return tokens;
	}
}
