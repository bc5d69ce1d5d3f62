package roses.freshness;

import java.sql.SQLException;

import roses.catalog.Catalog;
import roses.constants.Constants;
import roses.db.JDBCQuery;
import roses.db.JDBCStatement;
import roses.feedExtractor.FeedExtractor;
import roses.feedExtractor.parser.UrlInfo;
import roses.structures.Pack;

/**
 * Basic implementation of FeedFreshness. Basically, if an error occurs,
 * increase avgPubDate. If pack is not empty, check if there is new items :
 * if there is many, then decrease avgPubDate, if there is few increase
 * slightly the change.
 * If pack is empty, drastically increase avgPubDate.
 */
public class FeedFreshnessDefault extends FeedFreshnessImpl {
	
	/**
	 * Counts the feeds whose avgPubDate is below the bound supplied as the last average of the
	 * current feed.
	 */
	protected static String query = "SELECT COUNT(*) FROM urls WHERE avgPubDate < ?";
	protected JDBCQuery myQuery;
	/**
	 * Total number of feeds, read once in the constructor. It stays 0 if the count fails or the
	 * DBMS is not mysql, h2 or sqlite.
	 */
	protected long nbFeeds = 0;
	
	
	/**
	 * Constructor, do a "select count(*)" on table "urls" to get the number of feeds
	 */
	public FeedFreshnessDefault() {
		super();
		JDBCStatement myStatement = null;
		try {
			myStatement = FeedExtractor.myCon.executeQuery("SELECT count(*) from urls");
			Object[] row = myStatement.getNextRow();
			// The count comes back as a Long on mysql and h2 and as an Integer on sqlite, so each
			// needs its own cast.
			if(Catalog.getInstance().getDBMS().equals("mysql")
				| Catalog.getInstance().getDBMS().equals("h2")){
				nbFeeds = (int) (long) row[0];
			} else if(Catalog.getInstance().getDBMS().equals("sqlite")){
				nbFeeds = (int) row[0];
			}
			FeedExtractor.myCon.free(myStatement);
		} catch (SQLException e) {
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void nextAvgError(UrlInfo url) {
		long newAvg;
		// A feed with no average yet starts at ERROR_TIME. Otherwise the average grows by
		// PERCENT_ERROR_TIME percent: at 20, 1000 becomes 1200.
		if (url.avgPubDate == 0){
			newAvg = Constants.ERROR_TIME;
		} else {
			newAvg = url.avgPubDate + Math.round(url.avgPubDate * Constants.PERCENT_ERROR_TIME / 100);
		}
		// After an error the lower bound moves to 1% above the current average, so 1000 gives
		// 1010. If it was below MIN_AVG_PUB_DATE, it is reset to that minimum instead.
		if (url.minAvgPubDate < Constants.MIN_AVG_PUB_DATE){
			url.minAvgPubDate = Constants.MIN_AVG_PUB_DATE;
		} else {
			url.minAvgPubDate = (101 * url.avgPubDate) / 100; 
		}
		// The upper bound grows by 10% per error until it reaches MAX_AVG_PUB_DATE. A zero bound
		// counts as unset and jumps straight to the maximum.
		if (url.maxAvgPubDate < Constants.MAX_AVG_PUB_DATE && url.maxAvgPubDate != 0){
			url.maxAvgPubDate = (long) (url.maxAvgPubDate * 1.1);
		} else {
			url.maxAvgPubDate = Constants.MAX_AVG_PUB_DATE;
		}
		// The lower bound is checked first, so it wins if the bounds have crossed.
		if (newAvg < url.minAvgPubDate){
			newAvg = url.minAvgPubDate;
		} else if (newAvg > url.maxAvgPubDate){
			newAvg = url.maxAvgPubDate;
		} else if (newAvg > Constants.MAX_AVG_PUB_DATE){
			newAvg = Constants.MAX_AVG_PUB_DATE;
		}
		// Error adjustments are tallied in slot 0. Successes use slots 1 to 4, indexed by typeAvg.
		if (STAT){
			SUM_PUBDATE[0] += newAvg - url.avgPubDate;
			COUNT_PUBDATE[0]++;
		}
		url.avgPubDate = newAvg;
	}

	@Override
	public void nextAvgNoError(UrlInfo lastUrl, UrlInfo url, Pack pack) {
		short typeAvg =0;
		// On a feed's first success, lastUrl itself is seeded at twice MIN_AVG_PUB_DATE with the
		// global bounds. Later successes carry the bounds over from lastUrl.
		if (lastUrl.avgPubDate == 0){
			lastUrl.avgPubDate = Constants.MIN_AVG_PUB_DATE * 2;
			url.maxAvgPubDate = Constants.MAX_AVG_PUB_DATE;
			url.minAvgPubDate = Constants.MIN_AVG_PUB_DATE;
		} else {
			url.maxAvgPubDate = lastUrl.maxAvgPubDate;
			url.minAvgPubDate = lastUrl.minAvgPubDate;
		}
		// typeAvg values: 1 for no pack or no new items, 2 for few new items, 3 when every item is
		// new, 4 for many new items.
		if (pack != null && pack.getNbNewItems() != 0){
			// Tested before the all-new case, so a pack whose single item is new still counts as
			// type 2 and grows the average by 1%.
			if (pack.getNbNewItems() == 1){
				url.minAvgPubDate = modifMinAvgPubDate(url.minAvgPubDate, url.maxAvgPubDate, 99);
				url.maxAvgPubDate = modifMaxAvgPubDate(url.maxAvgPubDate, url.minAvgPubDate, 101);
				url.avgPubDate = modifAvgPubDate(lastUrl.avgPubDate, url.minAvgPubDate, url.maxAvgPubDate, 101);
				typeAvg = 2;
			} else if (pack.getNbItems() == pack.getNbNewItems()){ // Every item is new
				url.minAvgPubDate = modifMinAvgPubDate(url.minAvgPubDate, url.maxAvgPubDate, 75);
				url.maxAvgPubDate = modifMaxAvgPubDate(url.maxAvgPubDate, url.minAvgPubDate, 95);
				url.avgPubDate = modifAvgPubDate(lastUrl.avgPubDate, url.minAvgPubDate, url.maxAvgPubDate, 33);
				typeAvg = 3;
			} else if (pack.getNbNewItems() <= 5){ // Small amount, few chance to miss
				url.minAvgPubDate = modifMinAvgPubDate(url.minAvgPubDate, url.maxAvgPubDate, 99);
				url.maxAvgPubDate = modifMaxAvgPubDate(url.maxAvgPubDate, url.minAvgPubDate, 101);
				url.avgPubDate = modifAvgPubDate(lastUrl.avgPubDate, url.minAvgPubDate, url.maxAvgPubDate, 100);
				typeAvg = 2;
			} else { // Big amount, possibly miss
				myQuery = new JDBCQuery();
				myQuery.addField(query, lastUrl.avgPubDate);
				url.minAvgPubDate = modifMinAvgPubDate(url.minAvgPubDate, url.maxAvgPubDate, 95);
				url.maxAvgPubDate = modifMaxAvgPubDate(url.maxAvgPubDate, url.minAvgPubDate, 99);
				long oldest = 0;
				JDBCStatement myStatement = null;
				try {
					myStatement = FeedExtractor.myCon.executeQuery(myQuery);
					Object[] row = myStatement.getNextRow();
					long nbSubFeeds = 1;
					if ( row != null && row.length == 1){
						nbSubFeeds = (long) row[0];
					}
					// Inverse rule...
					oldest = 	(long) pack.getNbNewItems()
								/ (pack.getNbItems() - pack.getNbNewItems())
								// This is % of "being in our loop" (i.e. a place to find)
								* (lastUrl.avgPubDate / 100) 
								// This is % of having an item into something that can find
								* ((nbFeeds - nbSubFeeds) / Math.max(nbSubFeeds, 1));
								
				} catch (SQLException e) {}
				// Freed outside the try, so it runs whether or not the query failed.
				FeedExtractor.myCon.free(myStatement);
				// The extra reduction oldest uses integer division at each step. With 8 new of 10
				// items, a last average of 5000, 100 feeds and 20 sub-feeds: 8/2 * 50 * 80/20 =
				// 800, so 4200 goes in. If the query throws, oldest stays 0.
				url.avgPubDate = modifAvgPubDate(lastUrl.avgPubDate - oldest, url.minAvgPubDate, url.maxAvgPubDate, 100);
				typeAvg = 4;
			}
		} else {
			// With no new items, the lower bound moves halfway to the last average, the upper
			// bound grows 10%, and the average grows by PERCENT_SLEEP_TIME percent.
			url.minAvgPubDate = (url.minAvgPubDate + lastUrl.avgPubDate) / 2;
			url.maxAvgPubDate = modifMaxAvgPubDate(url.maxAvgPubDate, url.minAvgPubDate, 110);
			url.avgPubDate = modifAvgPubDate(lastUrl.avgPubDate, url.minAvgPubDate, url.maxAvgPubDate, Constants.PERCENT_SLEEP_TIME + 100);
			typeAvg = 1;
		}
		url.typeAvg = typeAvg;
		if (STAT){
			SUM_PUBDATE[typeAvg] += url.avgPubDate - lastUrl.avgPubDate;
			COUNT_PUBDATE[typeAvg]++;
		}
	}
	
	/**
	 * Computation of the minAvgPubDate, with percentage.
	 * If the percentage is over 100, the result is capped at max,
	 * otherwise it is kept at least at Constants.MIN_AVG_PUB_DATE.
	 * 
	 * @param minAvgPubDate the old minAvgPubDate
	 * @param maxAvgPubDate the maxAvgPubDate
	 * @param percent the percentage
	 * @return the new minAvgPubDate
	 */
	protected long modifMinAvgPubDate(long minAvgPubDate, long maxAvgPubDate, long percent){
		// The product is divided as a long, so the fraction is dropped before rounding: 999 at 99%
		// gives 989.
		minAvgPubDate = Math.round(minAvgPubDate * percent / 100);
		if (percent > 100){
			minAvgPubDate = Math.min(maxAvgPubDate, minAvgPubDate);
		} else {
			minAvgPubDate = Math.max(Constants.MIN_AVG_PUB_DATE, minAvgPubDate);
		}
		// Falls back to the global minimum for a zero or negative result.
		if (minAvgPubDate <= 0){
			minAvgPubDate = Constants.MIN_AVG_PUB_DATE;
		}
		return minAvgPubDate;
	}
	
	/**
	 * Computation of the maxAvgPubDate, with percentage.
	 * If the percentage is under 100, the result is kept at least at min,
	 * otherwise it is capped at Constants.MAX_AVG_PUB_DATE.
	 * 
	 * @param maxAvgPubDate the old maxAvgPubDate
	 * @param minAvgPubDate the minAvgPubDate
	 * @param percent the percentage
	 * @return the new maxAvgPubDate
	 */
	protected long modifMaxAvgPubDate(long maxAvgPubDate, long minAvgPubDate, long percent){
		maxAvgPubDate = Math.round(maxAvgPubDate * percent / 100);
		if (percent < 100){
			maxAvgPubDate = Math.max(minAvgPubDate, maxAvgPubDate);
		} else {
			maxAvgPubDate = Math.min(Constants.MAX_AVG_PUB_DATE, maxAvgPubDate);
		}
		if (maxAvgPubDate <= 0){
			maxAvgPubDate = Constants.MAX_AVG_PUB_DATE;
		}
		return maxAvgPubDate;
	}
	
	/**
	 * Computation of the avgPubDate, with percentage.
	 * If the computation goes under min, then it's changed to min 
	 * If the computation goes over max, then it's changed to max
	 * 
	 * @param avgPubDate the old avgPubDate
	 * @param minAvgPubDate the minAvgPubDate
	 * @param maxAvgPubDate the maxAvgPubDate
	 * @param percent the percentage
	 * @return newAvgPubDate between max and min
	 */
	protected long modifAvgPubDate(long avgPubDate, long minAvgPubDate, long maxAvgPubDate, long percent){
		// With randomize false, this call only clamps to the global MIN and MAX. The per-feed
		// bounds are applied after it.
		avgPubDate = Math.round(avgPubDate * percent / 100);
		avgPubDate = getAverageRandomDate(avgPubDate, false);
		if (avgPubDate < minAvgPubDate){
			avgPubDate = minAvgPubDate;
		} else if (avgPubDate > maxAvgPubDate){
			avgPubDate = maxAvgPubDate;
		}
		return avgPubDate;
	}

}
