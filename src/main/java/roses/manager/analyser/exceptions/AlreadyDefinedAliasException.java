/*
 * Analysis error whose message names an alias that is already used.
 */
package roses.manager.analyser.exceptions;

public class AlreadyDefinedAliasException extends AnalyseException {
	
	public AlreadyDefinedAliasException(String alias) {
		super("The alias " + alias + " is already used!");
	}
}
