/*
 * Fetches one feed URL, works out its format, parses its items with a handler for that format, and
 * writes the outcome into the urls table. run downloads with CommonParser.getFeed and parses once
 * with a VersionHandler to learn the version. It then picks a handler in getCommonHandler and
 * parses the same bytes again with it. updateUrl then builds one UPDATE whose SET part comes from
 * noErrorJDBC or onErrorJDBC. errorCode and version are instance fields written during run and
 * read by those builders, so they must be final before updateUrl runs.
 */
package roses.feedExtractor;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import roses.catalog.Catalog;
import roses.constants.Constants;
import roses.constants.Errors;
import roses.db.JDBCQuery;
import roses.exception.FatalException;
import roses.feedExtractor.parser.CommonParser;
import roses.feedExtractor.parser.UrlInfo;
import roses.feedExtractor.parser.handler.ATOM0_3Handler;
import roses.feedExtractor.parser.handler.ATOM1_0Handler;
import roses.feedExtractor.parser.handler.CommonHandler;
import roses.feedExtractor.parser.handler.RDF1_0Handler;
import roses.feedExtractor.parser.handler.RSS2_0Handler;
import roses.feedExtractor.parser.handler.VersionHandler;
import roses.freshness.FeedFreshness;
import roses.freshness.FeedFreshnessDefault;

/**
 * roses.feedExtractor.UrlThread
 * 
 * This object process an url
 * 
 */
public class UrlThread implements Runnable {
	private static final Logger LOG = Constants.LOG;
	
	// Constant for version name

	/**
	 * RSS2.0
	 */
	public final static String RSS2_0 = "RSS2.0";

	/**
	 * RSS0.93
	 */
	public final static String RSS0_93 = "RSS0.93";

	/**
	 * RSS0.92
	 */
	public final static String RSS0_92 = "RSS0.92";

	/**
	 * RSS0.91
	 */
	public final static String RSS0_91 = "RSS0.91";

	/**
	 * RSS
	 */
	public final static String RSS = "RSS";

	/**
	 * RDF1.0
	 */
	public final static String RDF1_0 = "RDF1.0";

	/**
	 * RDF0.9
	 */
	public final static String RDF0_9 = "RDF0.9";

	/**
	 * RDF
	 */
	public final static String RDF = "RDF";

	/**
	 * ATOM1.0
	 */
	public final static String ATOM1_0 = "ATOM1.0";

	/**
	 * ATOM0.3
	 */
	public final static String ATOM0_3 = "ATOM0.3";

	/**
	 * Kept per instance rather than static because SimpleDateFormat holds mutable state, so
	 * threads running different UrlThreads do not share a formatter.
	 */
	private SimpleDateFormat SQLDATEFORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Must be assigned before any run, since run always calls unlockUrl on it in finally and calls
	 * stopAnalyser on a FatalException.
	 */
	protected static FeedExtractor extractor;

	private UrlInfo lastUrl;
	/**
	 * 0 means success. Otherwise it holds the code from getFeed, parse, getCommonHandler or
	 * UNKNOWN_ERROR, and it chooses the SET branch in updateUrl.
	 */
	private int errorCode = 0;
	private String version;
	/**
	 * The freshness is the technique for determining the next get of an URL.
	 */
	public static FeedFreshness freshness = Constants.feedFreshness;

	/**
	 * roses.feedExtractor.UrlThread
	 * 
	 * This object process an url
	 * 
	 * @param lastUrl
	 *            lastUrl to process
	 */
	public UrlThread(UrlInfo lastUrl) {
		this.lastUrl = lastUrl;

		// Only replaces a null Constants.feedFreshness. The field is static, so the first instance
		// installs the default and every later instance shares it.
		if (freshness == null) {
			freshness = new FeedFreshnessDefault();
		}

	}

	/**
	 * roses.feedExtractor.UrlThread.run()
	 * 
	 * process the data
	 * 
	 */
	public void run() {
		CommonHandler commonHandler = null;
		try {

			LOG.debug("Crawling url : " + lastUrl.feedId);
			// Parse url
			CommonParser parser = new CommonParser();
			// Get version
			VersionHandler versionHandler = new VersionHandler();
			commonHandler = null;
			// Starts as "Error" so a failure before the version is known stores that text in the
			// version column through onErrorJDBC.
			version = "Error";

			/* Get XML feed */
			errorCode = parser.getFeed(lastUrl.url);
			/* parse feed */
			if (errorCode == 0 && (errorCode = parser.parse(versionHandler)) == 0) {
				version = versionHandler.getVersion();

				commonHandler = getCommonHandler(version, versionHandler.getHeader());
				if (commonHandler != null) {
					/* parse each feed data */
					errorCode = parser.parse(commonHandler);
					int itemsAdded = commonHandler.finalizePack();
					LOG.debug("Number of items added : " + itemsAdded);
				} else {
					// errorCode was already set to ERROR_FEED_NO_SUCH_VERSION inside
					// getCommonHandler, so updateUrl takes the error branch.
					version = "No version";
				}

			}
			// Reached on both success and parse failure, so callCount is bumped on every crawl
			// that does not throw.
			updateUrl(commonHandler);

		} catch (FatalException ex) {
			// A fatal error stops the whole analyser and skips the row update, but finally still
			// unlocks the url.
			LOG.fatal(ex.getMessage(), ex);
			extractor.stopAnalyser();
			return;
		} catch (Exception ex) {
			// Any other exception is recorded as unknown and the row is still updated, so
			// errorCount grows. The handler may be non-null here, but the nonzero code forces
			// onErrorJDBC.
			errorCode = Errors.UNKNOWN_ERROR;
			LOG.error(Errors.printError(errorCode, lastUrl.url), ex);

			try {
				updateUrl(commonHandler);
			} catch (FatalException ex2) {
				LOG.fatal(ex2.getMessage(), ex2);
				extractor.stopAnalyser();
				return;
			}
		} finally {
			// in all event, we unlock the url
			extractor.unlockUrl(lastUrl.urlId);
		}
	}

	/**
	 * roses.feedExtractor.UrlThread.getCommonHandler()
	 * 
	 * Get the current common handler
	 * 
	 * @param version
	 *            version of the rss
	 * @param rssHeader
	 *            rss header
	 * @return CommonHandler
	 */
	private CommonHandler getCommonHandler(String version, String rssHeader) {
		// A bare "2.0" is also handled as RSS 2. "RSS" and "RDF" are accepted with a
		// partial-version warning. Anything else sets errorCode and returns null.
		if (version.equals(RSS2_0) || version.equals(RSS0_93)
				|| version.equals(RSS0_92) || version.equals(RSS0_91)
				|| version.equals("2.0")) {
			return new RSS2_0Handler(lastUrl, version);
		} else if (version.equals(RSS)) {
			LOG.warn(Errors.printError(Errors.WARN_FEED_PARTIAL_VERSION, lastUrl.url));
			return new RSS2_0Handler(lastUrl, version);

		} else if (version.equals(RDF1_0) || version.equals(RDF0_9)) {
			return new RDF1_0Handler(lastUrl, version);

		} else if (version.equals(RDF)) {
			LOG.warn(Errors.printError(Errors.WARN_FEED_PARTIAL_VERSION, lastUrl.url));
			return new RDF1_0Handler(lastUrl, version);

		} else if (version.equals(ATOM1_0)) {
			return new ATOM1_0Handler(lastUrl, version);

		} else if (version.equals(ATOM0_3)) {
			return new ATOM0_3Handler(lastUrl, version);
		} else {
			errorCode = Errors.ERROR_FEED_NO_SUCH_VERSION;
			LOG.error(Errors.printError(errorCode, lastUrl.url));
			return null;

		}
	}

	/**
	 * roses.feedExtractor.UrlThread.updateUrl()
	 * 
	 * to update a URL based on his error code or previous state
	 * 
	 * @param commonHandler
	 *            handler used to parse the feed, or null
	 * @throws FatalException
	 *             if fatal exception occurs
	 */
	private void updateUrl(CommonHandler commonHandler) throws FatalException {
		LOG.debug("Update URL : " + lastUrl.url);
		JDBCQuery myQuery = null;
		try {
			myQuery = new JDBCQuery();
			// Each branch appends ", column = ?" fragments to this SET clause, so the WHERE part
			// must be added last, after the branch.
			myQuery.addQuery("UPDATE urls SET callCount = callCount+1");

			if (errorCode == 0 && commonHandler != null) {
				noErrorJDBC(myQuery, commonHandler);
			} else {
				onErrorJDBC(myQuery);
			}
			myQuery.addField(" WHERE feedId = ?", (long) lastUrl.feedId);

			int nbUpdate = FeedExtractor.myCon.executeUpdate(myQuery);
			// Zero rows means no urls row has this feedId. It is only logged, and the tracks
			// delete still runs.
			if (nbUpdate == 0) {
				errorCode = Errors.ERROR_JDBC_NO_UPDATE;
				LOG.warn(Errors.printError(errorCode, lastUrl.url));
			}
			// -- clean tracks
			FeedExtractor.myCon.executeUpdate("DELETE FROM tracks where FeedId = " + lastUrl.feedId);
		} catch (SQLException e) {
			// no exception here, we continue
			LOG.error(Errors.printError(Errors.ERROR_JDBC_UNKNOWN, lastUrl.url), e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats pubDate for SQL. If the text contains the zero date "0000-00-00", the current time
	 * is stored instead, and the feed's details are logged.
	 */
	private String getCorrectPubDateSQLFormat(Date pubDate) {
		String result = SQLDATEFORMAT.format(pubDate);
		if (result.indexOf("0000-00-00") >= 0) {
			LOG.warn("Invalid sql date format'" + result
					+ "' for the pubdate '" + pubDate.toString()
					+ "' with time : " + pubDate.getTime());
			result = SQLDATEFORMAT.format(new Date());
			LOG.warn("The following date format will be used instead : "
					+ result);
			LOG.warn("feedid : " + lastUrl.feedId);
			LOG.warn("Item pub Date : " + lastUrl.pubDate);
		}
		return result;
	}

	/**
	 * Add the jdbc statement if there is some error
	 * @param myQuery
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws ClassNotFoundException 
	 */
	private void onErrorJDBC(JDBCQuery myQuery) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		// Called before the fields below are read, so any change it makes to lastUrl's averages is
		// what gets written.
		freshness.nextAvgError(lastUrl);// we update the average
											// get

		myQuery.addQuery(", errorCount = errorCount+1");
		myQuery.addField(", lastError = ?", new Integer(errorCode));
		myQuery.addField(", version = ?", version);

		myQuery.addField(", maxAvgPubDate = ?", lastUrl.maxAvgPubDate);
		myQuery.addField(", minAvgPubDate = ?", lastUrl.minAvgPubDate);
		// An error resets typeAvg to 0, while the min, max and average values are carried over
		// from lastUrl.
		myQuery.addField(", typeAvg = ?", 0);
		myQuery.addField(", lastPackNum = ?", lastUrl.lastPackNum);

		myQuery.addField(", avgPubDate = ?", lastUrl.avgPubDate);

		// nextPubDate becomes now plus avgPubDate seconds; for example, 3600 schedules the next
		// fetch one hour later. Only mysql and h2 get a clause, so for any other DBMS nextPubDate
		// is left unchanged.
		String dbms = Catalog.getInstance().getDBMS();
		if (dbms.equals("mysql")) {
			myQuery
					.addField(
							", nextPubDate = DATE_ADD(UTC_TIMESTAMP(), INTERVAL ? SECOND)",
							lastUrl.avgPubDate);
		} else if (dbms.equals("h2")) {
			myQuery
					.addField(
							", nextPubDate = DATEADD('SECOND',?,CURRENT_TIMESTAMP())",
							lastUrl.avgPubDate);
		}

	}

	/**
	 * Add the jdbc statement if no error occurs
	 * @param myQuery 
	 * @param commonHandler
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	private void noErrorJDBC(JDBCQuery myQuery, CommonHandler commonHandler) throws IllegalAccessException,
			InstantiationException, ClassNotFoundException {
		/* query to retrieve data */
		UrlInfo nextUrl = commonHandler.nextPubDate(freshness);

		// Falls back to the previous item id when the handler reported none. The value is only
		// written when items were added.
		if (nextUrl.lastItemId == null) {
			nextUrl.lastItemId = lastUrl.lastItemId;
		}

		myQuery.addQuery(", lastError = 0");
		myQuery.addField(", version = ?", version);

		if (nextUrl.itemAdd > 0) {
			// The count is concatenated into the SQL text as an integer instead of bound, adding
			// to the stored total.
			myQuery.addQuery(", itemCount = itemCount+" + nextUrl.itemAdd);
			myQuery.addField(", lastItemId = ?", nextUrl.lastItemId);
		}
		// lastPackNum comes from lastUrl, not from the handler's result, in both branches.
		myQuery.addField(", lastPackNum = ?", lastUrl.lastPackNum);
		myQuery.addField(", avgPubDate = ?", nextUrl.avgPubDate);

		String dbms = Catalog.getInstance().getDBMS();
		if (dbms.equals("mysql")) {
			myQuery.addField(", nextPubDate = DATE_ADD(UTC_TIMESTAMP(), INTERVAL ? SECOND)",
					nextUrl.avgPubDate);
		} else if (dbms.equals("h2")) {
			myQuery
					.addField(
							", nextPubDate = DATEADD('SECOND',?,CURRENT_TIMESTAMP())",
							nextUrl.avgPubDate);
		}
		myQuery.addField(", maxAvgPubDate = ?", nextUrl.maxAvgPubDate);
		myQuery.addField(", minAvgPubDate = ?", nextUrl.minAvgPubDate);
		myQuery.addField(", typeAvg = ?", nextUrl.typeAvg);
		// lastPubDate is only overwritten when the handler supplied a date, so the stored one
		// survives a crawl without dates.
		if (nextUrl.pubDate != null) {
			myQuery.addField(", lastPubDate = ?",
					getCorrectPubDateSQLFormat(nextUrl.pubDate));
		}

	}

}
