// Stand-in for TermFrequencyDistribution of the subscription generator gr.forth.ics.pubsub, which no
// registry serves.
package gr.forth.ics.pubsub.stats;

/**
 * Hands out term and frequency pairs, one pass.
 */
public interface TermFrequencyDistribution {

	boolean hasNextPair();

	TermFrequency nextPair();

	public static class TermFrequency {
		private final String term;
		private final int frequency;

		public TermFrequency(String term, int frequency) {
			this.term = term;
			this.frequency = frequency;
		}

		public String getTerm() {
			return term;
		}

		public int getFrequency() {
			return frequency;
		}
	}
}
