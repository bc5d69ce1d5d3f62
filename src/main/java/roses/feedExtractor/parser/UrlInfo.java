package roses.feedExtractor.parser;

import java.util.Date;

import roses.constants.Constants;

/**
 * roses.feedExtractor.parser.UrlInfo 
 * 
 * Here is all the info we can get when parsing an url
 * 
 */
public class UrlInfo {

	public String urlId;

	public int feedId;

	public String lastItemId;

	public long lastPackNum;

	public String url;

	// the last pub date we had parse
	public Date pubDate;

	// the average time between the current pack and the last
	public long avgPubDate;

	// the current version
	public String version;
	
	// min average pub date time
	public long minAvgPubDate;
	
	// max average pub date time
	public long maxAvgPubDate;
	
	// type of the average calculate
	public short typeAvg = 0;
	
	// how many times this url was called
	public int callCount = 0;

	// how many item are parsed in this url
	public int nbItem = 0;

	// how many item are stored with the current parse
	public int itemAdd = 0;
	
	
	
	/**
	 * roses.feedExtractor.parser.UrlInfo.UrlInfo() 
	 * 
	 * UrlInfo
	 * 
	 *  @param urlId id of the url
	 *  @param feedId
	 *  @param lastItemId
	 *  @param lastPackNum
	 *  @param url
	 *  @param lastPubDate
	 *  @param avgPubDate
	 *  @param version 
	 *  @param minAvgPubDate min avg pub date
	 *  @param maxAvgPubDate max avg pub date
	 *  @param typeAvg type of average
	 *  @param callCount the number of calls takes on this feed
	 *
	 */
	public UrlInfo(String urlId, long feedId, String lastItemId,
			long lastPackNum, String url, Date lastPubDate, long avgPubDate, String version
			, long minAvgPubDate, long maxAvgPubDate, short typeAvg, int callCount) {
		super();
		this.urlId = urlId;
		// The cast keeps only the low 32 bits, so ids above 2147483647 change value.
		this.feedId = (int) feedId;
		this.lastItemId = lastItemId;
		this.lastPackNum = lastPackNum;
		this.url = url;
		this.pubDate = lastPubDate;
		this.avgPubDate = avgPubDate;
		// A null version is stored as "", so callers can call equals without a null check.
		this.version = version == null ? "" : version;
		this.minAvgPubDate = minAvgPubDate;
		this.maxAvgPubDate = maxAvgPubDate;
		this.typeAvg = typeAvg;
		this.callCount = callCount;
		
	}

	/**
	 * roses.feedExtractor.parser.UrlInfo.UrlInfo() 
	 * 
	 * UrlInfo with default values for the average pub dates
	 * 
	 * @param urlId
	 *            the id of the url
	 * @param feedId
	 * @param url
	 */
	public UrlInfo(String urlId, int feedId, String url) {
		// This builds a feed with no fetch history: no pub date, zero average, and bounds from
		// Constants. lastItemId stays null, and lastPackNum, typeAvg and callCount stay 0.
		super();
		this.urlId = urlId;
		this.feedId = feedId;
		this.url = url;
		this.pubDate = null;
		this.avgPubDate = 0;
		this.itemAdd = 0;
		this.version = "";
		this.minAvgPubDate = Constants.MIN_AVG_PUB_DATE;
		this.maxAvgPubDate = Constants.MAX_AVG_PUB_DATE;
		
	}

}
