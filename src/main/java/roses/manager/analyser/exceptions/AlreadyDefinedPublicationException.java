/*
 * Analysis error whose message names a publication whose name is already taken.
 */
package roses.manager.analyser.exceptions;

public class AlreadyDefinedPublicationException extends AnalyseException {
	
	public AlreadyDefinedPublicationException(String publicationName) {
		super("There is already a Publication with this name! (" + publicationName + ")");
	}
}
