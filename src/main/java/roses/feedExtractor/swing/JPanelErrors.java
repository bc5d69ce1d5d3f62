/*
 * Statistics tab grouping the feeds in urls by lastError. Each row gives the number of feeds, the
 * average and maximum error and call counts, and the average avgPubDate. Clicking a row lists the
 * feeds that share that error in the query tab, with the most errors first.
 */
package roses.feedExtractor.swing;

import java.sql.SQLException;
import java.util.Date;

import javax.swing.table.TableColumnModel;

import roses.db.JDBCStatement;
import roses.feedExtractor.FeedExtractor;

public class JPanelErrors extends JPanelStat {

	public JPanelErrors(JFeedExtractor extractor) {
		super(extractor, 7, "SELECT lastError,count(*) as NB,round(avg(errorCount)),max(errorCount),round(avg(callCount)),max(callCount),round(avg(avgPubDate)) FROM urls group by lastError");
		// run sleeps this many seconds between refreshes, here 300 rather than the base class's
		// 60.
		delta = 300;
	}

	protected void header() {
		TableColumnModel header = table.getTableHeader().getColumnModel();
		header.getColumn(0).setHeaderValue("Error");
		header.getColumn(1).setHeaderValue("Nb feed");
		header.getColumn(2).setHeaderValue("Avg nb Error");
		header.getColumn(3).setHeaderValue("Max nb Error");
		header.getColumn(4).setHeaderValue("Avg count call");
		header.getColumn(5).setHeaderValue("Max count call");
		header.getColumn(6).setHeaderValue("Avg pubDate");
	}

	protected void query() {
		try {
			JDBCStatement statement = FeedExtractor.myCon.executeQuery(query);
			Object[] row;
			int i = 0;
			// Cleared before the refill, so groups that have vanished do not linger.
			results.clear();
			while ((row = statement.getNextRow()) != null) {
				results.add(i, row);
				i++;
			}
			// getRowCount in the base class returns nbRows, so the table shows exactly the rows
			// just read.
			nbRows = results.size();
			table.updateUI();
			status.setText("Last update : " + new Date());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected void click(int row) {
		// The cast expects the driver to return lastError as Long; a null value in that column
		// throws NullPointerException on longValue.
		long errorCode = ((Long) results.get(row)[0]).longValue();
		extractor.jQuery.defaultOrder = " errorCount DESC";
		extractor.jQuery.query("lastError = " + errorCode);
		extractor.tab.setSelectedComponent(extractor.jQuery);
	}

}
