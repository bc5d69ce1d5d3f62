/*
 * Analysis error whose message names a query source that is not recognised.
 */
package roses.manager.analyser.exceptions;

public class UnknownQuerySourceException extends AnalyseException {
	
	public UnknownQuerySourceException(String querySource) {
		super("Unknown query source " + querySource + "!");
	}
}
