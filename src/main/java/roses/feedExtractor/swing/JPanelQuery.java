/*
 * Lists feeds from the urls table as bordered panels, one per row, showing at most maxRows of
 * them. Callers set defaultOrder, then call query with a WHERE condition; query appends both to
 * the fixed column list, reads every row into resultSet and rebuilds the visible panels. Each Url
 * panel reads its row by position, so the column order in the SELECT and the indexes used in Url
 * must change together.
 */
package roses.feedExtractor.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import roses.db.JDBCStatement;
import roses.feedExtractor.FeedExtractor;

public class JPanelQuery extends JPanel {

	/**
	 * Ends with a space so that "WHERE " can be appended directly.
	 */
	protected String query =
		"SELECT "
			+ "feedId, "
			+ "url, "
			+ "lastPubDate, "
			+ "nextPubDate, "
			+ "avgPubDate, "
			+ "minAvgPubDate, "
			+ "maxAvgPubDate, "
			+ "typeAvg, "
			+ "ItemCount, "
			+ "callCount, "
			+ "errorCount, "
			+ "lastError, "
			+ "version, "
			+ "lastPackNum "
			+ "FROM urls ";

	/**
	 * Other panels overwrite this before calling query, and the value stays in force for every
	 * later query.
	 */
	protected String defaultOrder = "avgPubDate ASC";

	protected JPanel results;

	protected Vector<Object[]> resultSet;

	protected int nbRows;
	protected int maxRows = 8;

	public JPanelQuery() {
		super();
		results = new JPanel(new GridLayout(maxRows, 1));
		resultSet = new Vector<Object[]>();
		setLayout(new BorderLayout());
		add(new JScrollPane(results), BorderLayout.CENTER);
	}

	protected void query(String where) {
		try {
			String query = this.query;
			// A null or empty condition lists every feed. query("avgPubDate < 3600") gives "...
			// FROM urls WHERE avgPubDate < 3600 ORDER BY avgPubDate ASC".
			if ((where != null) && (where.length() > 0))
				query += "WHERE " + where;
			query += " ORDER BY " + defaultOrder;
			JDBCStatement statement = FeedExtractor.myCon.executeQuery(query);
			Object[] row;
			int i = 0;
			results.removeAll();
			resultSet.clear();
			while ((row = statement.getNextRow()) != null) {
				resultSet.add(i, row);
				i++;
			}
			nbRows = resultSet.size();
			// The grid has as many rows as there are panels, up to 8; with 12 rows read, 8 panels
			// are shown, while resultSet keeps all 12.
			if (nbRows < maxRows)
				results.setLayout(new GridLayout(nbRows, 1));
			else
				results.setLayout(new GridLayout(maxRows, 1));

			for (i = 0; i < Math.min(nbRows, maxRows); i++) {
				results.add(new Url(resultSet.get(i)));
			}
			// Needed after removeAll and add so the panel redraws its new children.
			results.updateUI();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The casts expect these exact driver types for each column; any other type throws
	 * ClassCastException while the panel is being built.
	 */
	protected class Url extends JPanel {
		Object[] url;
		protected Url(Object[] row) {
			super();
			url = row;
			setLayout(new BorderLayout());
			setBorder(
				BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray));
			add(new JPanel() {
				{
					// Filled row by row: the first column holds dates, the middle holds avgPubDate
					// with its min and max, and the right holds the counts.
					setLayout(new GridLayout(3, 3));
					add(new JLabel("  Publication date"));
					add(new JLabel("  AvgPubDate : " + (BigInteger) url[4]));
					add(new JLabel("  ItemCount : " + (Long) url[8]));
					add(new JLabel("  Last : " + (Timestamp) url[2]));
					add(new JLabel("  Min :" + (Long) url[5]));
					add(new JLabel("  CallCount : " + (Long) url[9]));
					add(new JLabel("  Next : " + (Timestamp) url[3]));
					add(new JLabel("  Max :" + (BigInteger) url[6]));
					add(new JLabel("  ErrorCount : " + (Long) url[10]));
					setBorder(
						BorderFactory.createMatteBorder(
							1,
							1,
							1,
							1,
							Color.lightGray));
				}
			}, BorderLayout.CENTER);
			// Index 12 is the version column.
			add(new JLabel("  " + ((String) url[12]) + "   ") {
				{
					setBorder(
						BorderFactory.createMatteBorder(
							1,
							1,
							1,
							1,
							Color.lightGray));
				}
			}, BorderLayout.WEST);
			add(new JPanel() {
				{
					add(
						new JLabel(
							"FeeId : " + (Long) url[0] + ", Url : "),
						BorderLayout.WEST);
					// Index 1 is the url, shown in a read-only field so it can be selected and
					// copied.
					add(new JTextField(((String) url[1])) {
							{setEditable(false);}
						},
						BorderLayout.CENTER);
					setBorder(
						BorderFactory.createMatteBorder(
							1,
							1,
							1,
							1,
							Color.lightGray));
				}
			}, BorderLayout.NORTH);
		}
	}
}
