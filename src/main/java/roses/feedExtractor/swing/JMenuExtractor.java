/*
 * Menu bar with a File menu holding two items. Reset asks for confirmation, then calls
 * Constants.itemOutput.reset(). Exit hands over to the frame's quit, so it asks the same question
 * as closing the window.
 */
package roses.feedExtractor.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import roses.constants.Constants;

public class JMenuExtractor extends JMenuBar {

	protected JFeedExtractor extractor;

	public JMenuExtractor(JFeedExtractor jextractor) {
		extractor = jextractor;

		// File
		JMenu menu = new JMenu("File");
		JMenuItem menuItem;
		menu.add(menuItem = new JMenuItem("Reset"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// On No, nothing is reset.
				if (JOptionPane.showConfirmDialog(
					null, 
					"Are-you sure to delete all the information about feed acquisition ?", 
					"Reset all database",
					JOptionPane.YES_NO_OPTION) == 
					JOptionPane.YES_OPTION)
					Constants.itemOutput.reset();
				}
		});
		menu.add(menuItem = new JMenuItem("Exit"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Goes through quit, so a No answer hides the window without exiting.
				extractor.quit();
			}
		});
		add(menu);
	}
}
