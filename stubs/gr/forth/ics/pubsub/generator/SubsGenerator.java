// Stand-in for SubsGenerator of the subscription generator gr.forth.ics.pubsub, which no registry
// serves.
package gr.forth.ics.pubsub.generator;

import java.util.Random;

/**
 * Makes subscriptions of subsLength terms drawn by a TermChooser, joined by spaces. newInstance,
 * the with methods and build all give back the same generator.
 */
public class SubsGenerator {
	private int subsLength;
	private TermChooser termChooser;

	public static SubsGenerator newInstance() {
		return new SubsGenerator();
	}

	public SubsGenerator withSubsLength(int subsLength) {
		this.subsLength = subsLength;
		return this;
	}

	public SubsGenerator withTermFrequencies(TermChooser termChooser) {
		this.termChooser = termChooser;
		return this;
	}

	public SubsGenerator build() {
		return this;
	}

	public String nextSub() {
		String sub = termChooser.nextTerm();
		for (int i = 1; i < subsLength; i++) {
			sub += " " + termChooser.nextTerm();
		}
		return sub;
	}

	/**
	 * Each subscription comes from one of the generators, picked in proportion to weights[i].
	 */
	public static SubsGenerator merge(final SubsGenerator[] generators, final int[] weights) {
		int sum = 0;
		for (int weight : weights) {
			sum += weight;
		}
		final int total = sum;
		final Random rand = new Random();
		return new SubsGenerator() {
			@Override
			public String nextSub() {
				int r = rand.nextInt(total);
				int i = 0;
				while (r >= weights[i]) {
					r -= weights[i];
					i++;
				}
				return generators[i].nextSub();
			}
		};
	}
}
