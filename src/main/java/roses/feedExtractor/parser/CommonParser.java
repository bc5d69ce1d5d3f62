package roses.feedExtractor.parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import roses.constants.Constants;
import roses.constants.Errors;
import roses.exception.FatalException;
import roses.exception.StopParseException;

/**
 * CommonParser
 * 
 * Object use to parse URL
 * 
 */
public class CommonParser {

	private static final Logger LOG = Constants.LOG;

	/**
	 * Stays empty until getFeed(String) runs. parse() then logs without a URL.
	 */
	private String url = ""; // URL to parse

	private SAXParser saxParser = null;

	/**
	 * The whole feed is held in memory so it can be parsed more than once: first the version pass,
	 * then the content pass.
	 */
	private byte[] byteArray;

	/**
	 * CommonParser.CommonParser()
	 * 
	 * Create the SAX parser used to parse the feeds
	 * 
	 * @throws FatalException
	 *             if the SAX parser cannot be created
	 */
	public CommonParser() throws FatalException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// feeds come from the network: never resolve external entities
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
			// Namespace awareness and prefixes are only turned on with validation. Otherwise
			// handlers get element names as written, prefix included.
			if (Constants.SAX_VALIDATE) {
				factory.setNamespaceAware(true);
				factory.setFeature(
						"http://xml.org/sax/features/namespace-prefixes", true);
				factory.setValidating(true);
			} else {
				factory.setNamespaceAware(false);
				factory.setValidating(false);
			}
			saxParser = factory.newSAXParser();
		} catch (ParserConfigurationException ex) {
			// A parser that cannot be built is fatal (code 30).
			throw new FatalException(Errors.FATAL_SAX_INIT_FEATURE, ex);
		} catch (SAXException ex) {
			throw new FatalException(Errors.FATAL_SAX_INIT_FEATURE, ex);
		}
	}

	/**
	 * CommonParser.getFeed()
	 * 
	 * Download the feed located at the given URL
	 * 
	 * @param url
	 *            URL to parse
	 * @return 0 if there is no error, or the error code
	 */
	public int getFeed(String url) {
		// This returns 0 or an error code. An HTTP failure returns the HTTP status itself, for
		// example 404.
		int errorCode = 0;
		this.url = url;
		URLConnection urlCon = null;
		try {
			URL urlObj = new URL(url);

			// Set the time out for getting the resource
			urlCon = urlObj.openConnection(Proxy.NO_PROXY);
			// READ_TIMEOUT is in seconds. Example: 30 gives 30000 ms for the connect and for each
			// read.
			urlCon.setConnectTimeout(Constants.READ_TIMEOUT * 1000);
			urlCon.setReadTimeout(Constants.READ_TIMEOUT * 1000);

			errorCode = getFeed(urlCon.getInputStream());
		} catch (MalformedURLException ex) {
			errorCode = Errors.ERROR_CONNECTION_MALFORMED_URL;
			LOG.warn(Errors.printError(errorCode, url));
		} catch (UnknownHostException ex) {
			errorCode = Errors.ERROR_HTTP_CODE_510; // feed unreachable
			LOG.warn(Errors.printError(errorCode, url));
		} catch (SocketTimeoutException ex) {
			errorCode = Errors.ERROR_CONNECTION_TIMED_OUT;
			LOG.warn(Errors.printError(errorCode, url));
		} catch (ConnectException ex) {
			errorCode = Errors.ERROR_HTTP_CODE_771;
			LOG.warn(Errors.printError(errorCode, url));
		} catch (IOException ex) {
			// The specific IOException subclasses are caught above. Only other I/O failures reach
			// this branch.
			if (urlCon != null && urlCon instanceof HttpURLConnection) {
				try {
					// Reading the status can itself fail, which falls back to 130.
					errorCode = ((HttpURLConnection) urlCon).getResponseCode();
				} catch (IOException ex2) {
					errorCode = Errors.ERROR_SAX_GET_FEED;
				}
			} else {
				errorCode = Errors.ERROR_SAX_GET_FEED;
			}

			// Code 130 has no HTTP status, so the exception message is added.
			if (errorCode != Errors.ERROR_SAX_GET_FEED) {
				LOG.warn(Errors.printError(errorCode, url));
			} else {
				LOG.warn(Errors.printError(errorCode, url) + " : "
						+ ex.getMessage());
			}
		}
		return errorCode;
	}

	/**
	 * CommonParser.getFeed()
	 * 
	 * Read the whole feed from the given stream and keep it for parsing
	 * 
	 * @param is
	 *            stream containing the feed
	 * @return 0 if there is no error, or the error code
	 */
	public int getFeed(InputStream is) {
		int errorCode = 0;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int readSize = 0;
			byte[] tmp = new byte[Constants.PACKET_SIZE];
			// Reads PACKET_SIZE chunks until the end of the stream. On failure byteArray is not
			// assigned.
			while ((readSize = is.read(tmp, 0, Constants.PACKET_SIZE)) != -1) {
				baos.write(tmp, 0, readSize);
			}
			is.close();
			byteArray = baos.toByteArray();
			baos.close();
		} catch (IOException ex) {
			errorCode = Errors.ERROR_SAX_GET_FEED;
			LOG.error(Errors.printError(errorCode) + " : " + ex.getMessage());
		}
		return errorCode;
	}

	/**
	 * Allow to parse the content retrieved
	 * 
	 * @param handler
	 *            the handler use by the SAX Parser
	 * @return error code if an error occurred else 0
	 */
	public int parse(DefaultHandler2 handler) throws FatalException {
		int errorCode = 0;
		// A fresh stream on each call lets the same bytes be parsed again. A successful getFeed
		// must come first.
		ByteArrayInputStream feed = new ByteArrayInputStream(byteArray);
		InputSource iso = new InputSource(feed);

		// Now the SAX Parser is created we can parse the content
		try {
			saxParser.parse(iso, handler);

		} catch (SocketTimeoutException ex) {
			errorCode = Errors.ERROR_CONNECTION_TIMED_OUT;
			LOG.error(Errors.printError(errorCode, url));
		} catch (IOException ex) {
			errorCode = Errors.ERROR_FEED_IO;
			LOG.error(Errors.printError(errorCode, url));
		} catch (StopParseException ex) {
			LOG.debug("Feed Parsing stopped for the following raison : "
					+ ex.getCode());
		} catch (SAXException ex) {
			// A SAXException with the message "STOP NOW" also counts as a deliberate stop.
			if (!ex.getMessage().equals(Constants.STOP)) {
				errorCode = Errors.ERROR_FEED_PARSE;
				if (url.equals("")) {
					LOG.error(Errors.printError(errorCode) + "\nmessage : "
							+ ex.getMessage());
				} else {
					LOG.error(Errors.printError(errorCode, url)
							+ "\nmessage : " + ex.getMessage());
				}

			}
		}
		return errorCode;
	}

}
