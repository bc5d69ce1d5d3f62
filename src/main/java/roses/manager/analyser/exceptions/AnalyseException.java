/*
 * Checked exception carrying a message, used as the common parent of the analyser's error types.
 */
package roses.manager.analyser.exceptions;

public class AnalyseException extends Exception {
	
	public AnalyseException(String message) {
		super(message);
	}
}
