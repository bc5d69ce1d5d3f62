// Stand-in for TermChooser of the subscription generator gr.forth.ics.pubsub, which no registry
// serves.
package gr.forth.ics.pubsub.generator;

import gr.forth.ics.pubsub.stats.TermFrequencyDistribution;
import gr.forth.ics.pubsub.stats.TermFrequencyDistribution.TermFrequency;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Draws terms in proportion to their frequencies: with frequencies 1 and 3, the second term comes
 * three times out of four.
 */
public class TermChooser {
	private final List<TermFrequency> pairs = new ArrayList<TermFrequency>();
	private int total;
	private final Random rand = new Random();

	/**
	 * Reads the whole distribution once, here.
	 */
	public static TermChooser empirical(TermFrequencyDistribution distribution) {
		TermChooser chooser = new TermChooser();
		while (distribution.hasNextPair()) {
			TermFrequency pair = distribution.nextPair();
			chooser.pairs.add(pair);
			chooser.total += pair.getFrequency();
		}
		return chooser;
	}

	String nextTerm() {
		int r = rand.nextInt(total);
		int i = 0;
		while (r >= pairs.get(i).getFrequency()) {
			r -= pairs.get(i).getFrequency();
			i++;
		}
		return pairs.get(i).getTerm();
	}
}
