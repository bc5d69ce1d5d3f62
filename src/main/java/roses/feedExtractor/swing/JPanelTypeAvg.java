/*
 * Lists, in a table panel, one row per distinct typeAvg value in the urls table, with its feed
 * count and rounded mean avgPubDate. header() labels the three columns, query() refills the shared
 * results list and row count, and click() uses the first column of the chosen row.
 */
package roses.feedExtractor.swing;

import java.sql.SQLException;
import java.util.Date;

import javax.swing.table.TableColumnModel;

import roses.db.JDBCStatement;
import roses.feedExtractor.FeedExtractor;

public class JPanelTypeAvg extends JPanelStat {
	
	public JPanelTypeAvg(JFeedExtractor extractor) {
		super(extractor, 7, "SELECT typeAvg,count(*),round(avg(avgPubDate)) FROM urls group by typeAvg");
	}

	@Override
	protected void header() {
		TableColumnModel header = table.getTableHeader().getColumnModel();
		header.getColumn(0).setHeaderValue("Freshness Type");
		header.getColumn(1).setHeaderValue("Nb feed");
		header.getColumn(2).setHeaderValue("Avg pubDate");
	}

	@Override
	protected void query() {
        try {
			JDBCStatement myStatement = FeedExtractor.myCon.executeQuery(query);
	        results.clear();
	        int i = 0;
			Object[] row;
			while ((row = myStatement.getNextRow()) != null){
				results.add(i, row);
				i++;
			}
			// nbRows and the status time are only set once every row has been read; on
			// SQLException they keep their old values.
			nbRows = results.size();
			table.updateUI();
			status.setText("Last update : "+new Date());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void click(int rowIndex) {
		extractor.jQuery.defaultOrder = " avgPubDate ASC";
		// The type value is put into the WHERE text as it is, and the order set just before sorts
		// the matches by avgPubDate, oldest first.
		extractor.jQuery.query("typeAvg = "+results.get(rowIndex)[0]);
		extractor.tab.setSelectedComponent(extractor.jQuery);
	}

}
