package roses.freshness;

import roses.constants.Constants;

public abstract class FeedFreshnessImpl implements FeedFreshness {
	
	/**
	 * When STAT is true, each update adds its change to SUM_PUBDATE and one to COUNT_PUBDATE. The
	 * index is 0 for errors and typeAvg 1 to 4 for successes.
	 */
	public static boolean STAT = false;
	public static long[] SUM_PUBDATE = new long[5];
	public static int[] COUNT_PUBDATE = new int[5];
	
    /**
     * Calculates the average date with a uniform distribution for a given
     * period of time.
     * The behavior of this method is not defined if averageDate <= 0.
     *
     * @param averageDate average date
     * @param randomize whether the date is randomized
     * 
     * @return random date
     */
    static public long getAverageRandomDate(long averageDate, boolean randomize) {
            // The default spread is half of MIN_AVG_PUB_DATE on either side, bounded by the global
            // MIN and MAX.
            return getAverageRandomDate(averageDate, randomize,
                            0.5, true,
                            Constants.MIN_AVG_PUB_DATE, Constants.MAX_AVG_PUB_DATE);
    }

    /**
     * Calculates the average date with a uniform distribution for a given
     * period of time, bounded by minResult and maxResult.
     * The behavior of this method is undefined for <= 0 values of
     * averageDate and delta.
     *
     * @param averageDate
     * @param delta
     * @param proportional delta is multiplied by minResult
     * @return the date between minResult and maxResult
     */
    static public long getAverageRandomDate(long averageDate, boolean randomize,
                    double delta, boolean proportional, long minResult, long maxResult) {
            if (averageDate > 0 && randomize) {
            	// With minResult 600 and delta 0.5 the spread becomes 300, so the offset falls in
            	// [-300, 300).
            	if(proportional) delta = minResult * delta;
            	delta = ((random.nextDouble() * 2.0 * delta) - delta);
                return Math.min(Math.max(averageDate + Math.round(delta), minResult), maxResult);
            } else {
                    // Without randomizing, or for a non-positive average, the value is only
                    // clamped.
                    return Math.min(Math.max(averageDate, minResult), maxResult);
            }
    }
}
