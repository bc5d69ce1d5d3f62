package roses.freshness;

import java.util.Random;

import org.apache.log4j.Logger;

import roses.constants.Constants;
import roses.feedExtractor.parser.UrlInfo;
import roses.structures.Pack;

/**
 * Callbacks that update a feed's avgPubDate after each extraction attempt: one for a failure, one
 * for a success.
 */
public interface FeedFreshness {

	public static final Logger LOG = Constants.LOG;
	/**
	 * Shared by implementations to randomise dates. Interface fields are implicitly static and
	 * final.
	 */
	static final Random random = new Random();

	
	/**
	 * Method called when an error occurs while extracting a feed
	 * 
	 * @param url the url of the feed
	 */
	public void nextAvgError(UrlInfo url);
	
	/**
	 * Method called when the extraction of a feed works.
	 * Need the last UrlInfo (to compute the next one) and the pack
	 * generated from the new feed
	 * 
	 * @param lastUrl the last UrlInfo used to generate the pack
	 * @param nextUrl the new UrlInfo 
	 * @param pack The pack generated
	 */
	public void nextAvgNoError(UrlInfo lastUrl, UrlInfo nextUrl, Pack pack);
	
}
