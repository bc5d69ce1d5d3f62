/*
 * Base for the statistics tabs: a JTable whose model reads the shared results vector and nbRows,
 * which each subclass's query fills. A subclass gives the column count and the SQL, names the
 * headers in header, and maps a clicked row to an action in click. Clicks pass the selected row
 * index straight to click.
 */
package roses.feedExtractor.swing;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Base for the stat tabs. It runs the query once while being built, then its own thread re-runs it
 * on the event thread every delta seconds until extractor.end is true.
 */
public abstract class JPanelStat extends JPanel implements Runnable {

	protected JFeedExtractor extractor;

	protected int nbCols = 6;

	/**
	 * Until query sets it, the model reports this many rows; any cell with no data shows 0.
	 */
	protected int nbRows = 10;

	protected Vector<Object[]> results;

	protected String query;

	protected JTable table;

	protected TableModel dataModel;

	protected JLabel status;
	
	protected long delta = 60;

	public JPanelStat(JFeedExtractor extractor, int givenCols, String query) {
		super();
		this.extractor = extractor;
		nbCols = givenCols;
		this.query = query;
		dataModel = new AbstractTableModel() {
			public int getColumnCount() {
				return nbCols;
			}
			public int getRowCount() {
				return nbRows;
			}
			public Object getValueAt(int row, int col) {
				try {
					// Any exception, such as a row past the end of results or a short row, shows 0
					// instead of failing.
					return results.get(row)[col];
				} catch (Exception e) {
					return 0;
				}
			}
		};
		table = new JTable(dataModel);
		table.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				// getSelectedRow returns -1 when no row is selected, and that value goes to click
				// unchanged.
				JPanelStat.this.click(table.getSelectedRow());
			}

			public void mouseEntered(MouseEvent e) {
				
			}

			public void mouseExited(MouseEvent e) {
				
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
				
			}
		});
		results = new Vector<Object[]>();
		status = new JLabel("Last update : " + new Date());
		// header needs the table built above, and query needs results and status, so these calls
		// must stay after those assignments.
		header();
		query();
		setLayout(new BorderLayout());
		add(new JScrollPane(table),BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		// The thread starts before any subclass constructor body has run.
		Thread t = new Thread(this);
		t.start();
	}

	protected abstract void header();

	protected abstract void query();

	protected abstract void click(int row);

	public void run() {
		// end is checked only after each sleep and refresh, so a stop takes effect up to delta
		// seconds later.
		while(!extractor.end) {
			try {
				Thread.sleep(delta*1000);
				// invokeAndWait runs query on the event thread and blocks this thread until it
				// finishes; exceptions, such as an interrupt, are ignored and the loop goes on.
				SwingUtilities.invokeAndWait(this::query);
			} catch (Exception e) {
			}
		}
	}

}
