/*
 * Analysis error whose message names a source whose name is already taken.
 */
package roses.manager.analyser.exceptions;

public class AlreadyDefinedSourceException extends AnalyseException {
	
	public AlreadyDefinedSourceException(String sourceName) {
		super("There is already a Source with this name! (" + sourceName + ")");
	}
}
