package roses.tools;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regex-based URL checks and normalisation, plus hex and CDATA helpers.
 */
public class Format{

  
   /****************************************
    * Some URI related regexes
    ****************************************/  
    public final static String DIGIT = "\\p{Digit}" ;
    public final static String XDIGIT = "\\p{XDigit}" ;
    public final static String ALPHA = "\\p{Alpha}" ;
    public final static String ALNUM = "\\p{Alnum}" ;
    public final static String SAFE = "[$_\\.\\+-]" ;
    public final static String EXTRA = "[!\\*'\\(\\),]" ;
    public final static String DIGITS = "(" + DIGIT + "{1,3})" ;
    public final static String ESCAPE = "(%(" + XDIGIT + "){2})" ;
    public final static String UNRESERVED = "(" + ALPHA + "|" + DIGIT + "|" + SAFE + "|" + EXTRA + ")" ;
    public final static String UCHAR = "(" + UNRESERVED + "|" + ESCAPE + ")" ;
    public final static String HSEGMENT = "(" + UCHAR + "|[;:@&=])*" ;
    public final static String AL_NUM = "(" + ALNUM + "|[-])" ;
    public final static String AL_NUMS = "(" + AL_NUM + "*" + ALNUM + ")?" ;
    public final static String TOPLABEL = "(" + ALPHA + AL_NUMS + ")" ;
    public final static String DOMAINLABEL = "(" + ALNUM + AL_NUMS + ")" ;
    public final static String DOMAINLABELS = "(" + DOMAINLABEL + "\\.)*" ;
    public final static String HOSTNAME = "(" + DOMAINLABELS + TOPLABEL + ")" ;
    public final static String HOSTNUMBER = "((" + DIGITS + "\\.){3}" + DIGITS + "*" +")" ;
    public final static String HOST = "(" + HOSTNAME + "|" + HOSTNUMBER + ")" ;
    public final static String PORT = "(:" + DIGIT + "+)?" ;
    public final static String HOSTPORT = "(" + HOST + PORT + ")" ;
    public final static String HPATH = "(" + HSEGMENT + "(/" + HSEGMENT + ")*)" ;
    public final static String HTTPURL = "http://" + HOSTPORT + "(/" + HPATH + "(" + "[?]" + HSEGMENT + ")?)?" ;
    
  	/****************************************
  	 * Other constants
  	 ****************************************/
  	public final static String PROTOCOL = "[a-z]+:.+" ;
  	/**
  	 * Index 0 is tested only by isHttpProtocol, because isKnownProtocol starts at 1. So "http" is
  	 * not a known protocol.
  	 */
  	public final static String[] PROTOCOLS = {"http", "ftp", "news", "nntp", "telnet", "gopher", "wais", "file", "prospero"} ;

	
	/**************************************************
	 * 
	 * @param str - The string to validate
	 * @return
	 * true if string is a host with an optional port
	 **************************************************/
	public static boolean isHost(String str){
	    // String.matches requires the whole string to match.
	    if (str.matches(HOSTPORT)) return true ;
	    return false ;
	}
	
	/**************************************************
	 * 
	 * @param str - The URI to validate
	 * @return
	 * true if string is a valid HTTP URL
	 **************************************************/
	public static boolean isHttpUrl(String str){
		if (str.matches(HTTPURL)) return true ;
		return false ;
	}

	
	/*********************
	 * Tests if the given url is valid using{@link URI} methods 
	 **************************/
	public static boolean isValidURL(String url){
		try{
			// Only syntax is checked; relative references also pass.
			new URI(url) ;
			return true ;
		}catch(URISyntaxException ex){
			return false ;
		}
	}
	
	public static boolean isKnownProtocol(String protocol){
	    for (int i=1; i < PROTOCOLS.length; i++){
	        if (protocol.equals(PROTOCOLS[i])) return true ;
	    }
	    return false ;
	}
	
	public static boolean isHttpProtocol(String protocol){
        if (protocol.equals(PROTOCOLS[0])) return true ;
        return false ;
	}
	
	public static String getProtocol(String url){
        if (!url.matches(PROTOCOL)) return null ;
        // Everything before the first colon.
        return url.substring(0, url.indexOf(':')) ;
	}
	
    public static String toFormatedUrl(String oldUrl){
      
        if (isHttpUrl(oldUrl)) return oldUrl ;        
        
        String protocol = getProtocol(oldUrl) ;
        if (protocol == null || protocol.equals("")) return toFormatedUrl("http://"+oldUrl) ;
        if (!isKnownProtocol(protocol)) {
            return null ;
        }

        String newUrl = "" ;
        int index = oldUrl.indexOf(':')+1 ;
        while (index < oldUrl.length() && oldUrl.charAt(index) == '/') index ++ ;
        if (index == oldUrl.length()) return null ;
        newUrl = protocol+"://"+oldUrl.substring(index).replaceAll("/+", "/") ;
        
        if (newUrl.lastIndexOf("/") == newUrl.length()-1) newUrl = newUrl.substring(0, newUrl.length()-1) ;
        if (isValidURL(newUrl))  return newUrl ;
        return null ;
    }

    
    /**
     * Define a HEX String
     */
    public final static String HEX = "0123456789abcdef" ;
    
    
    /**
     * Convert a byte array to a hexadecimal String
     * @param buf the array of byte
     * @param off the offset position into the byte array
     * @param len the number of bytes to convert
     * @return the String
     */
    public static String toHexString(byte [] buf, int off, int len){
      StringBuffer str = new StringBuffer() ;
      // Reads buf[off] through buf[off+len-1]; each byte gives two lowercase digits.
      for (int i=0; i<len; i++) {
        // The byte widens with sign extension before the shift, and the mask keeps only the high
        // nibble. Byte -1 gives "ff".
        str.append(HEX.charAt((buf[i+off]>>>4) & 0x0F)) ;
        str.append(HEX.charAt(buf[i+off] & 0x0F)) ;
      }
      return str.toString() ;
    }
    
    /**
     * Convert a byte array to a hexadecimal String
     * @param buf the array of byte
     * @return the String
     */
    public static String toHexString(byte [] buf){
      return toHexString(buf, 0, buf.length) ;
    }
    

      /**
       * The closing "]]>" is optional, so "<![CDATA[abc" yields "abc". DOTALL is not set, so
       * content containing a line break does not match and is returned unchanged.
       */
      private static final Pattern CDATA_PATTERN = Pattern
          .compile("^\\s*<!\\[CDATA\\[(.*?)(:?\\]\\]>)?\\s*$");
    
      /**
       * Removes any cdata wrapping tags (&lt;![CDATA[...]]&gt;)
       * @param input input buffer
       * @return input buffer with its external cdata tags removed (if any)
       */
      public static String removeCDATA(String input) {
        // Input that does not match is returned unchanged.
        String result = input ;
        Matcher matcher = CDATA_PATTERN.matcher(input);
        if (matcher.matches()) {
          result = matcher.group(1);
          if (result == null) {
              result = "";
          }
        }
        return result;
      }

}
