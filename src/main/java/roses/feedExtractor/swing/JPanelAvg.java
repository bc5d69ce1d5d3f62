package roses.feedExtractor.swing;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

import javax.swing.table.TableColumnModel;

import roses.db.JDBCStatement;
import roses.feedExtractor.FeedExtractor;

public class JPanelAvg extends JPanelStat implements Runnable {

	public JPanelAvg(JFeedExtractor extractor) {
		// Buckets feeds under 23 hours by rounded hour. For example, avgPubDate 7000 gives
		// 7000/3600 ≈ 1.94, which rounds to bucket 2.
		super(
			extractor, 
			6, 
			"SELECT round(avgPubDate/3600) as TRANCHE, count(*) as NB, round(avg(itemCount)) as AvgItem, sum(itemCount) as totItem, round(avg(avgPubDate)) as AvgPubDate,round(avg(errorCount)) as errorCount FROM urls WHERE avgPubDate < 3600*23 GROUP BY TRANCHE ASC");
	}

	protected void header() {
		TableColumnModel header = table.getTableHeader().getColumnModel();
		header.getColumn(0).setHeaderValue("Hour");
		header.getColumn(1).setHeaderValue("Nb feed");
		header.getColumn(2).setHeaderValue("Avg item");
		header.getColumn(3).setHeaderValue("Sum item");
		header.getColumn(4).setHeaderValue("Avg pubDate");
		header.getColumn(5).setHeaderValue("Avg errorCount");
	}

	protected void query() {
		try {
			JDBCStatement statement = FeedExtractor.myCon.executeQuery(query);
			Object[] row;
			int i = 0;
			results.clear();
			while ((row = statement.getNextRow()) != null) {
				results.add(i, row);
				i++;
			}
			// Feeds of 23 hours or more are bucketed by whole days, scaled back to hours. For
			// example, 100000 gives 100000/86400 ≈ 1.16, then 1, then 24. These rows are appended
			// after the hour rows.
			statement =
				FeedExtractor.myCon.executeQuery(
					"SELECT round(avgPubDate/(3600*24))*24 as TRANCHE, count(*) as NB, round(avg(itemCount)) as AvgItem, sum(itemCount) as totItem, round(avg(avgPubDate)) as AvgPubDate,round(avg(errorCount)) as errorCount FROM urls WHERE avgPubDate >= 3600*23 GROUP BY TRANCHE ASC");
			while ((row = statement.getNextRow()) != null) {
				results.add(i, row);
				i++;
			}
			nbRows = results.size();
			table.updateUI();
			status.setText("Last update : " + new Date());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cast expects the driver to return the rounded bucket as BigDecimal; any other type
	 * throws ClassCastException. A row under 24 is an hour row, the others are day rows: the
	 * selection is the row's own bucket, with the bound on 23 hours of its query.
	 */
	protected void click(int row) {
		BigDecimal tranche = ((BigDecimal) results.get(row)[0]);
		long begin = tranche.longValue();
		// Must be set before query(), which reads it when building ORDER BY.
		extractor.jQuery.defaultOrder = " avgPubDate ASC";
		extractor.jQuery.query(
			(begin < 24 ? "round(avgPubDate/3600)" : "round(avgPubDate/(3600*24))*24")
				+ " = "
				+ begin
				+ (begin < 24 ? " AND avgPubDate < 3600*23" : " AND avgPubDate >= 3600*23"));
		extractor.tab.setSelectedComponent(extractor.jQuery);
	}

}
