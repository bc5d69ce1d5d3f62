/*
 * Collects crawl statistics and writes them as tab-separated lines to the STAT log. The
 * constructor prints a header, sets the freshness statistics flag and calls start(), which anchors
 * the clock to the latest pack timestamp. statItem() then adds counts for each pack and, once the
 * configured interval has passed, prints either an hourly line or an interval line. Index 0 of
 * each array, with maj[2], feeds the hourly line; index 1, with maj[3], feeds the interval line.
 */
package roses.feedExtractor;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import roses.constants.Constants;
import roses.db.JDBCQuery;
import roses.db.JDBCStatement;
import roses.freshness.FeedFreshnessDefault;
import roses.freshness.FeedFreshnessImpl;

/**
 * Stats about feeds grabbing time
 */
public class FeedStat {

	protected long start = 0;

	protected Logger STAT;
	protected long lastDiff = 0;
	/**
	 * Milliseconds in one minute; every time threshold below is a multiple of it.
	 */
	protected long minutes = 60000;
	protected long[] packets = new long[2];
	protected long[] items = new long[2];
	protected long[] maj = new long[4];
	protected long hour = 0, min = 0;

	public FeedStat() {
		STAT = Constants.STAT;
		title();
		FeedFreshnessDefault.STAT = true;
		start();
	}

	/**
	 * Needs FeedExtractor.myCon to be open already. An SQLException is swallowed, which leaves
	 * start at now and hour unchanged.
	 */
	public void start(){
		start = System.currentTimeMillis();
		JDBCQuery myQuery= new JDBCQuery();
		myQuery.addQuery("SELECT MAX(TimeStamp) from pack");		
		try {
			JDBCStatement statement = FeedExtractor.myCon.executeQuery(myQuery);
			Object[] row = statement.getNextRow();
			if(row !=null && row[0] != null){
				// This moves start back by the latest pack timestamp, for example now 10,000,000 and
				// row 4,000,000 give 6,000,000, so the elapsed time goes on from that stamp. With no
				// row or an SQL error, start stays at now.
				start -= (Long)row[0];
				// For example, a diff of 7,300,000 divided by 3,600,000 gives hour 2.
				hour = diff() / (60 * minutes);
			}
			FeedExtractor.myCon.free(statement);
		} catch (SQLException e) {
		}
	}

	protected void title(){
		STAT.info("_______________________________________________________________________________________");
		STAT.info("Packs\titems\tADD\tDEL\t|PubDate\tErrors\tNone\tFew\tAll\tMore");

	}

	protected long diff(){
		return (System.currentTimeMillis() - start);
	}

	/**
	 * Synchronized, so calls on one instance update the counters one at a time. nbItem minus
	 * nbNewItems goes into maj[2] and maj[3].
	 */
	public synchronized void statItem(long nbNewItems, long nbItem){
		items[0]+= nbNewItems;
		items[1]+= nbNewItems;
		packets[0] += 1;
		packets[1] += 1;
		maj[0] += nbNewItems;
		maj[1] += nbNewItems;
		maj[2] += (nbItem-nbNewItems);
		maj[3] += (nbItem-nbNewItems);
		// With EXTRACTOR_STAT 5 and lastDiff 3,300,000, this prints once diff passes 3,600,000.
		if(diff() > (lastDiff + Constants.EXTRACTOR_STAT*minutes)){//every XX min
			lastDiff = diff();

			// A lastDiff of 3,700,000 gives hour 1. If hour was 0, the header and the totals are
			// printed, then every counter and both freshness arrays are cleared.
			if( hour != lastDiff / (60 * minutes)){//every hour
				hour = lastDiff / (60 * minutes);
				title();
				STAT.info(packets[0]+"\t"+items[0]+"\t"
						+ "+"+maj[0]+"\t"
						+ "-"+maj[2]+"\t"
						+"|\t"
						+"\t"
						+"("+FeedFreshnessImpl.COUNT_PUBDATE[0]+")"+"\t("+FeedFreshnessImpl.COUNT_PUBDATE[1]+")\t("+FeedFreshnessImpl.COUNT_PUBDATE[2]+")\t("+FeedFreshnessImpl.COUNT_PUBDATE[3]+")\t("+FeedFreshnessImpl.COUNT_PUBDATE[4]+")"
						);
				min = 0;
				maj[0] = maj[1] = maj[2] = maj[3] = 0;
				packets[0] = packets[1] = items[0] = items[1] = 0;
				FeedFreshnessImpl.SUM_PUBDATE = new long[5];
				FeedFreshnessImpl.COUNT_PUBDATE = new int[5];}
			else{
				// For example, 3,900,000 % 3,600,000 = 300,000, and 300,000 / 60,000 gives 5.
				min = lastDiff % (60 * minutes) / minutes;
				// Math.max(1, count) keeps a zero count from dividing by zero.
				STAT.info(packets[1]+"\t+"+items[1]+"\t"
						+ "+"+maj[1]+"\t"
						+ "-"+maj[3]+"\t"
						+"|\t"
						+"\t"
						+FeedFreshnessDefault.SUM_PUBDATE[0]/Math.max(1,FeedFreshnessImpl.COUNT_PUBDATE[0])
						+"\t"+FeedFreshnessDefault.SUM_PUBDATE[1]/Math.max(1,FeedFreshnessImpl.COUNT_PUBDATE[1])
						+"\t"+FeedFreshnessDefault.SUM_PUBDATE[2]/Math.max(1,FeedFreshnessImpl.COUNT_PUBDATE[2])
						+"\t"+FeedFreshnessDefault.SUM_PUBDATE[3]/Math.max(1,FeedFreshnessImpl.COUNT_PUBDATE[3])
						+"\t"+FeedFreshnessDefault.SUM_PUBDATE[4]/Math.max(1,FeedFreshnessImpl.COUNT_PUBDATE[4])
						);
				// packets[1] and items[1] keep growing until the hourly reset.
				maj[1] = maj[3] = 0;
			}
		}
	}


}
