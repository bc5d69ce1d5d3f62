/*
 * Main window of the extractor: a menu bar and four tabs, three of them statistics tables and one
 * a list of selected feeds. At start the list tab shows feeds whose avgPubDate is under 3600. The
 * statistics panels open the list tab through the jQuery and tab fields when a row is clicked.
 * Closing the window and the Exit menu item both go through quit.
 */
package roses.feedExtractor.swing;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import roses.feedExtractor.FeedExtractor;

public class JFeedExtractor extends JFrame {

	protected FeedExtractor extractor;

	protected JMenuExtractor menu;

	protected JPanelQuery jQuery;

	protected boolean end = false;

	protected JTabbedPane tab;

	public JFeedExtractor(FeedExtractor extract) {
		super();
		extractor = extract;
		setJMenuBar (menu = new JMenuExtractor(this));
		tab = new JTabbedPane();
		tab.add("Avg pubDates", new JPanelAvg(this));
		tab.add("Errors", new JPanelErrors(this));
		tab.add("Freshness Type", new JPanelTypeAvg(this));
		// jQuery is assigned only here, after the statistics panels are built; they reach it
		// later, from their click handlers.
		tab.add("Selected Urls", jQuery = new JPanelQuery());
		jQuery.query("avgPubDate < 3600");
		addWindowListener(new WindowListener() {
			public void windowActivated(WindowEvent e) {
			}

			public void windowClosed(WindowEvent e) {
			}

			public void windowClosing(WindowEvent e) {
			    JFeedExtractor.this.quit();
			}

			public void windowDeactivated(WindowEvent e) {
			}

			public void windowDeiconified(WindowEvent e) {
			}

			public void windowIconified(WindowEvent e) {
			}

			public void windowOpened(WindowEvent e) {
			}
		});
		setContentPane(tab);
		pack();
		setVisible(true);
	}

	public void quit() {
		// Yes ends the whole process.
		if (JOptionPane.showConfirmDialog(null,
					"This action will close the window.\n" +
					"Do you wish to stop all running process either ?", 
					"Quit",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			System.exit(0);
		// On No only the window is hidden; the process and its threads keep running.
		setVisible(false);
	}
}
