package roses.exception;

import org.xml.sax.SAXException;

/**
 * Feed warning. 
 * While the feed is large , parsers waste resources to parse items. So , this exception is a method to warn the parser to stop items parsing.
 */
public class StopParseException extends SAXException {
	
	/**
	 * Unknown raison for parser to stop parsing items
	 */
	public static final int UNKNOWN_RAISON = 0;
	
	/**
	 * Do not parse items one the hope that items will disappear during the cleaning step.
	 */
	public static final int DONT_PARSE_ITEMS = 1;
	
	/**
	 * Constructors that take no code leave it as UNKNOWN_RAISON.
	 */
	private int code = UNKNOWN_RAISON;

	/**
	 * @see org.xml.sax.SAXException
	 */
	public StopParseException() {}

	/**
	 * @see org.xml.sax.SAXException
	 */
	public StopParseException(String message) 
	{
		// Being a SAXException, this can be thrown from SAX handler callbacks, which ends the
		// parse; getCode tells the catcher why it stopped.
		super(message);
	}

	/**
	 * @see org.xml.sax.SAXException
	 */
	public StopParseException(Exception cause)
	{
		super(cause);
	}

	/**
	 * @see org.xml.sax.SAXException
	 */
	public StopParseException(String message, Exception cause)
	{
		super(message, cause);
	}
	
	/**
	 * 
	 * @see org.xml.sax.SAXException
	 * @param code code of the SAXException 
	 */
	public StopParseException(int code)
	{
		super();
		// The code is stored as given; it is not checked against UNKNOWN_RAISON or
		// DONT_PARSE_ITEMS.
		this.code = code;
	}
	
	/**
	 * 
	 * @see org.xml.sax.SAXException
	 * @param message the error message
	 * @param code code of the SAXException
	 */
	public StopParseException(String message, int code) 
	{
		super(message);
		this.code = code;
	}
	
	/**
	 * 
	 * @param cause the wrapped exception
	 * @param code code of the SAXException
	 */
	public StopParseException(Exception cause, int code)
	{
		super(cause);
		this.code = code;
	}
	
	/**
	 * 
	 * @param message the error message
	 * @param cause the wrapped exception
	 * @param code code of the SAXException
	 */
	public StopParseException(String message, Exception cause, int code)
	{
		super(message, cause);
		this.code = code;
	}

	/**
	 * @return the code of the exception
	 */
	public int getCode()
	{
		return code;
	}
}
