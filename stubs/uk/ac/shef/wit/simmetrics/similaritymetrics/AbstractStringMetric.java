// Stand-in for AbstractStringMetric of SimMetrics (uk.ac.shef.wit.simmetrics), which no registry serves.
package uk.ac.shef.wit.simmetrics.similaritymetrics;

/**
 * A similarity between two texts, from 0 (nothing alike) to 1 (alike).
 */
public abstract class AbstractStringMetric {

	public abstract float getSimilarity(String string1, String string2);
}
