package roses.exception;

import roses.constants.Errors;

/**
 * Extend exception
 * This two-arguments exceptions represent errors which can't be ignored to continue.
 */
public class FatalException extends Exception {
	/**
	 * Extension of Exception class , that manage autoMessage display
	 * It's a base exception for fatal error.
	 * @param errorCode error code defined in Errors.class . Each unique error has an unique code.
	 * @param ex exception triggering the throw.
	 */
	public FatalException( int errorCode , Throwable ex ) {
		// The message is the error text for the code followed by the cause's message in
		// parentheses, and the cause stays chained for its stack trace.
		super( Errors.printError( errorCode ) + "(" + ex.getMessage()+")", ex );
	}

	
	/**
	 * Extension of Exception class , that manage auto message display
	 * It's a base exception for fatal error.
	 * @param errorCode error code defined in Errors.class . Each unique error has an unique code.
	 * @param msg error message completing error code to explicite the throws.
	 */
	public FatalException( int errorCode , String msg ) {
		// Same message format as above, but no cause is chained.
		super( Errors.printError( errorCode ) + "(" + msg +")" );
	}
}
