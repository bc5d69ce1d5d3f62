/*
 * Starts only the GUI: it accepts -nograph, which switches graph display off in Properties, and
 * -help. It runs the GUI singleton on its own thread and exits the JVM once that thread ends.
 */
package roses;

import roses.common.Properties;
import roses.gui.GUI;

public class MainGUI {
	public static void main(String[] args) throws Exception {

		int i = 0;

		Properties.getInstance().setGui(true);
		Properties.getInstance().setGraph(true);

		// Parsing stops at the first argument without a leading dash.
		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];

			if (arg.equals("-nograph")) {
				System.out.println("No graph display.");
				Properties.getInstance().setGraph(false);
			}

			if (arg.equals("-help")) {
				System.out.println("Arguments :");
				System.out.println("  -nograph : call without graph display");

				System.exit(0);
			}
		}

		System.out.println("GUI: ON");
		gui();
		System.exit(0);
	}

	private static void gui() throws InstantiationException,
			ClassNotFoundException, IllegalAccessException, Exception {
		
		GUI gui = GUI.getInstance();
		Thread thread = new Thread(gui, "GUI");
		thread.start();

		try {
			thread.join();
		} catch (InterruptedException e) {
			// do nothing
		}
	}

}
