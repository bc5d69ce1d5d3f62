/*
 * Maps numeric status codes to short English texts and formats them into one-line messages. Codes
 * are int constants grouped by range: fatal 10–41, errors 110–170, HTTP statuses 400–505 plus 510
 * and 771, and warnings 910–992. The static block fills errorTexts, and printError looks codes up
 * there.
 */
package roses.constants;

import java.util.Hashtable;

public class Errors {

	/**
	 * Delegates with a null url, so the message has no " at : " suffix.
	 */
	public static String printError(int errorCode) {
		return printError(errorCode, null);
	}
	
	public static String printError(int errorCode, String url) {
		StringBuffer errorText = new StringBuffer();
		
		// NO_ERROR yields an empty string, even though the table holds a text for it.
		if (errorCode != Errors.NO_ERROR) {
			errorText.append("ERROR-CODE ");
			errorText.append(errorCode);
			errorText.append(": ");
			
			// The int is autoboxed to Integer, matching the keys stored by the static block. Codes
			// with no entry fall back to "New Error Code", for example 2, 40, 41, 160 and 915:
			// printError(2) gives "ERROR-CODE 2: New Error Code".
			String text = (String)Errors.errorTexts.get(errorCode);
			if (text == null) {
				text = "New Error Code";
			}
			errorText.append(text);
			if (url != null) {
				errorText.append(" at : ");
				errorText.append(url);
			}
			
		}
		
		return errorText.toString();
	}
	
	/**
	 * The reference is final, but the public table can still be changed by any caller. Hashtable
	 * methods are synchronized. It must be declared before the static block that fills it.
	 */
	public static final Hashtable errorTexts = new Hashtable();
	
	/**
	 * Zero marks success, and printError returns empty text for it.
	 */
	public static final int NO_ERROR = 0;
	public static final int UNKNOWN_ERROR = 1;
	public static final int UNSUPPORTED_ENCODING = 2;
	
	/**
	 * Fatal codes start at 10; codes 40 and 41 have no text in the table.
	 */
	public static final int FATAL_XYLEME_BAD_SERVER = 10;
	public static final int FATAL_XYLEME_BAD_CLUSTER = 11;
	public static final int FATAL_XYLEME_BAD_LOGIN = 12;
	public static final int FATAL_XYLEME_UNKNOWN = 13; 
	public static final int FATAL_XYLEME_REFRESH = 14; 	
	
	public static final int FATAL_JDBC_DATASOURCE = 20;
	
	public static final int FATAL_SAX_INIT_FEATURE = 30;

	public static final int FATAL_SAX_SET_PROPERTY = 32;

	public static final int FATAL_XYLEME_NOT_INITIALIZED = 40;
	public static final int FATAL_ROLLSENSE_NOT_INITIALIZED = 41;
	
	/**
	 * Non-fatal error codes are numbered from 110 to 170.
	 */
	public static final int ERROR_XYLEME_PARSE = 110;
	public static final int ERROR_XYLEME_NO_OBJECT = 111;
	
	public static final int ERROR_JDBC_CONNECTION = 120;
	public static final int ERROR_JDBC_QUERY_SYNTAX = 121;
	public static final int ERROR_JDBC_QUERY_VALUES = 122;
	public static final int ERROR_JDBC_METADATA = 123;
	public static final int ERROR_JDBC_NO_UPDATE = 124;
	public static final int ERROR_JDBC_UNKNOWN = 125;

	
	public static final int ERROR_SAX_GET_FEED = 130;
	public static final int ERROR_CONNECTION_TIMED_OUT = 131;
	public static final int ERROR_CONNECTION_MALFORMED_URL = 132;
		
	public static final int ERROR_FEED_IO = 140;
	public static final int ERROR_FEED_PARSE = 141;
	public static final int ERROR_FEED_NO_SUCH_VERSION = 142;
	
	public static final int ERROR_ROLLSENSE_LOADER = 160;
	
	public static final int ERROR_URLPOST_LOADER = 170;


	//Erreurs http
	public static final int ERROR_HTTP_CODE_400 = 400;
	public static final int ERROR_HTTP_CODE_401 = 401;
	public static final int ERROR_HTTP_CODE_402 = 402;
	public static final int ERROR_HTTP_CODE_403 = 403;
	public static final int ERROR_HTTP_CODE_404 = 404;
	public static final int ERROR_HTTP_CODE_405 = 405;
	public static final int ERROR_HTTP_CODE_406 = 406;
	public static final int ERROR_HTTP_CODE_407 = 407;
	public static final int ERROR_HTTP_CODE_408 = 408;
	public static final int ERROR_HTTP_CODE_409 = 409;
	public static final int ERROR_HTTP_CODE_410 = 410;
	public static final int ERROR_HTTP_CODE_411 = 411;
	public static final int ERROR_HTTP_CODE_412 = 412;
	public static final int ERROR_HTTP_CODE_413 = 413;
	public static final int ERROR_HTTP_CODE_414 = 414;
	public static final int ERROR_HTTP_CODE_415 = 415;
	public static final int ERROR_HTTP_CODE_416 = 416;
	public static final int ERROR_HTTP_CODE_417 = 417;
	
	/**
	 * Each HTTP constant equals the status number it names, so a response status maps directly
	 * onto a table entry.
	 */
	public static final int ERROR_HTTP_CODE_500 = 500;
	public static final int ERROR_HTTP_CODE_501 = 501;
	public static final int ERROR_HTTP_CODE_502 = 502;
	public static final int ERROR_HTTP_CODE_503 = 503;
	public static final int ERROR_HTTP_CODE_504 = 504;
	public static final int ERROR_HTTP_CODE_505 = 505;
	
	public static final int ERROR_HTTP_CODE_510 = 510; // server not found
	
	public static final int ERROR_HTTP_CODE_771 = 771; // connection failed
	
	/**
	 * Warning codes use the 900 range; 915 has no text in the table.
	 */
	public static final int WARN_XYLEME_ALREADY_STOPPED = 910;
	public static final int WARN_XYLEME_REFRESH = 911; 
	public static final int WARN_XYLEME_CLUSTER_CREATED = 912; 
	public static final int WARN_XYLEME_CLUSTER_EXISTS = 913; 
	public static final int WARN_XYLEME_UNKNOWN = 914; 
	
	public static final int WARN_XYLEME_DOCUMENT_EXISTS = 915;
	
	public static final int WARN_JDBC_ALREADY_STOPPED = 920;
	
	public static final int WARN_FEED_NO_DATE = 940;
	public static final int WARN_FEED_PARTIAL_VERSION = 941;
	
	/**
	 * These codes cover settings that fail to load or save.
	 */
	public static final int WARN_SETTING_COULDNT_BE_LOADED = 980; 
	public static final int WARN_SETTING_COULDNT_BE_SAVED = 981; 
	
	/**
	 * These codes cover the analyser: a duplicated url, or failing to sleep or stop.
	 */
	public static final int WARN_ANALYSER_DUPLICATED_URL = 990; 
	public static final int WARN_ANALYSER_COULDNT_SLEEP = 991; 
	public static final int WARN_ANALYSER_COULDNT_STOP = 992; 
	
	static {
		// A later put with the same code would replace the earlier text, since keys are compared
		// as Integer values.
		Errors.errorTexts.put(NO_ERROR, "No error");
		Errors.errorTexts.put(UNKNOWN_ERROR, "Unknown error");

		Errors.errorTexts.put(FATAL_XYLEME_BAD_SERVER, "Bad Xyleme Server");
		Errors.errorTexts.put(FATAL_XYLEME_BAD_CLUSTER, "Bad Xyleme Cluster");
		Errors.errorTexts.put(FATAL_XYLEME_BAD_LOGIN, "Bad Xyleme Login/Pass");
		Errors.errorTexts.put(FATAL_XYLEME_UNKNOWN, "Bad Xyleme Init");
		Errors.errorTexts.put(FATAL_XYLEME_REFRESH, "Couldn't refresh Xyleme Server after 3 trys");
		
		// Code 20 is the only JDBC entry in the fatal range.
		Errors.errorTexts.put(FATAL_JDBC_DATASOURCE, "Couldn't find JDBC DataSource");
		
		// Code 31 is unused, so the SAX fatal codes are 30 and 32.
		Errors.errorTexts.put(FATAL_SAX_INIT_FEATURE, "SAX Parser init or setFeature Failed");
		Errors.errorTexts.put(FATAL_SAX_SET_PROPERTY, "SAX Parser setPropriety Failed");

		//Xyleme get Error
		Errors.errorTexts.put(ERROR_XYLEME_PARSE, "Error While parsing document by Xyleme Server");
		Errors.errorTexts.put(ERROR_XYLEME_NO_OBJECT, "Couldn't send item to Xyleme server");
		
		//Jdbc errors
		Errors.errorTexts.put(ERROR_JDBC_CONNECTION, "Couldn't get a JDBC Connection");
		Errors.errorTexts.put(ERROR_JDBC_QUERY_SYNTAX, "Bad SQL syntax in query");
		Errors.errorTexts.put(ERROR_JDBC_QUERY_VALUES, "Bad SQL values in query");
		Errors.errorTexts.put(ERROR_JDBC_METADATA, "Couldn't retreive metadata informations");
		Errors.errorTexts.put(ERROR_JDBC_NO_UPDATE, "JDBC no line updated");
		Errors.errorTexts.put(ERROR_JDBC_UNKNOWN, "JDBC Unknown error");

		//Erreurs de connexion
		Errors.errorTexts.put(ERROR_SAX_GET_FEED, "GetFeed I/O error");
		Errors.errorTexts.put(ERROR_CONNECTION_TIMED_OUT, "Connection timed out");
		Errors.errorTexts.put(ERROR_CONNECTION_MALFORMED_URL, "Malformed url");
		
		//Erreurs plus relatives aux sax parser
		Errors.errorTexts.put(ERROR_FEED_IO, "I/O error found in the feed");
		Errors.errorTexts.put(ERROR_FEED_PARSE, "Sax parse error found");
		Errors.errorTexts.put(ERROR_FEED_NO_SUCH_VERSION, "No such feed version detected");		

		//Erreur liées à l'output
		Errors.errorTexts.put(ERROR_URLPOST_LOADER, "Error posting item to url");
				
		
		//Code http
		errorTexts.put(ERROR_HTTP_CODE_400, "HTTP Bad Request");
		errorTexts.put(ERROR_HTTP_CODE_401, "HTTP Unauthorized");
		errorTexts.put(ERROR_HTTP_CODE_402, "HTTP Payment Required");
		errorTexts.put(ERROR_HTTP_CODE_403, "HTTP Forbidden");
		errorTexts.put(ERROR_HTTP_CODE_404, "HTTP Not Found");
		errorTexts.put(ERROR_HTTP_CODE_405, "HTTP Method Not Allowed");
		errorTexts.put(ERROR_HTTP_CODE_406, "HTTP Not Acceptable");
		errorTexts.put(ERROR_HTTP_CODE_407, "HTTP Proxy Authentication Required");
		errorTexts.put(ERROR_HTTP_CODE_408, "HTTP Request Timeout");
		errorTexts.put(ERROR_HTTP_CODE_409, "HTTP Conflict");
		errorTexts.put(ERROR_HTTP_CODE_410, "HTTP Gone");
		errorTexts.put(ERROR_HTTP_CODE_411, "HTTP Length Required");
		errorTexts.put(ERROR_HTTP_CODE_412, "HTTP Precondition Failed");
		errorTexts.put(ERROR_HTTP_CODE_413, "HTTP Request Entity Too Large");
		errorTexts.put(ERROR_HTTP_CODE_414, "HTTP Request-URI Too Long");
		errorTexts.put(ERROR_HTTP_CODE_415, "HTTP Unsupported Media Type");
		errorTexts.put(ERROR_HTTP_CODE_416, "HTTP Requested Range Not Satisfiable");
		errorTexts.put(ERROR_HTTP_CODE_417, "HTTP Expectation Failed");
		
		errorTexts.put(ERROR_HTTP_CODE_500, "HTTP Internal Server Error");
		errorTexts.put(ERROR_HTTP_CODE_501, "HTTP Not Implemented");
		errorTexts.put(ERROR_HTTP_CODE_502, "HTTP Bad Gateway");
		errorTexts.put(ERROR_HTTP_CODE_503, "HTTP Service Unavailable");
		errorTexts.put(ERROR_HTTP_CODE_504, "HTTP Gateway Timeout");
		errorTexts.put(ERROR_HTTP_CODE_505, "HTTP Version Not Supported");
		
		// 510 and 771 fall outside the standard HTTP ranges but share this table with the real
		// statuses.
		errorTexts.put(ERROR_HTTP_CODE_510, "HTTP server not found");
		
		errorTexts.put(ERROR_HTTP_CODE_771, "HTTP connection failed");

		//Warnings
		Errors.errorTexts.put(WARN_XYLEME_ALREADY_STOPPED, "Xyleme Server already stopped");
		Errors.errorTexts.put(WARN_XYLEME_REFRESH, "Xyleme Server refreshing");
		Errors.errorTexts.put(WARN_XYLEME_CLUSTER_CREATED, "Xyleme Cluster created");
		Errors.errorTexts.put(WARN_XYLEME_CLUSTER_EXISTS, "Xyleme Cluster already created");
		Errors.errorTexts.put(WARN_XYLEME_UNKNOWN, "Xyleme unknown error");
		
		Errors.errorTexts.put(WARN_JDBC_ALREADY_STOPPED, "JDBC connection already stopped");

		// The feed warnings are 940 and 941.
		Errors.errorTexts.put(WARN_FEED_NO_DATE, "No date format detected");
		Errors.errorTexts.put(WARN_FEED_PARTIAL_VERSION, "Partial feed version detected");
		
		Errors.errorTexts.put(WARN_SETTING_COULDNT_BE_LOADED, "Setting couldn't be loaded");
		Errors.errorTexts.put(WARN_SETTING_COULDNT_BE_SAVED, "Setting couldn't be saved");
		
		//Warnings analyser
		Errors.errorTexts.put(WARN_ANALYSER_DUPLICATED_URL, "Analyser duplicated url");
		// These texts are returned exactly as written by printError.
		Errors.errorTexts.put(WARN_ANALYSER_COULDNT_SLEEP, "Analyser could't sleep");
		Errors.errorTexts.put(WARN_ANALYSER_COULDNT_STOP, "Analyser could't stop");
	}
	
}
