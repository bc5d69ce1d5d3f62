// Stand-in for the tokeniser type of SimMetrics (uk.ac.shef.wit.simmetrics), which no registry serves.
package uk.ac.shef.wit.simmetrics.tokenisers;

import java.util.List;

/**
 * Cuts a text into tokens, in order and with repeats.
 */
public interface Tokeniser {
	List<String> tokenize(String input);
}
