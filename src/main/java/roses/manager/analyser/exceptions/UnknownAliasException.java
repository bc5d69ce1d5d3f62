/*
 * Analysis error whose message names an alias that has not been defined.
 */
package roses.manager.analyser.exceptions;

public class UnknownAliasException extends AnalyseException {
	
	public UnknownAliasException(String alias) {
		super("The alias " + alias + " is not defined!");
	}
}
