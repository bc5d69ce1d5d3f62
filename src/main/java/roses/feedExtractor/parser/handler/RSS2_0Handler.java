/*
 * Maps RSS 0.91, 0.92 and 2.0 elements onto the path fields inherited from CommonHandler, so that
 * class's parsing code works on this format. Each path is built by joining element names with
 * slashes from the root rss element, for example rss/channel/item/title. The constructor is the
 * only code: it copies every constant into the matching inherited field. Channel paths and item
 * paths are kept apart, with every item path nested under rss/channel/item.
 */
package roses.feedExtractor.parser.handler;

import roses.feedExtractor.parser.UrlInfo;

public class RSS2_0Handler extends CommonHandler {
	// RSS-0.91-0.92-2.0: channel
	private static final String RSS2_0_CHANNEL = "rss/channel";

	// RSS-0.91-0.92-2.0: channel (title, link, description)
	private static final String RSS2_0_C_TITLE = RSS2_0_CHANNEL + "/title";

	private static final String RSS2_0_C_LINK = RSS2_0_CHANNEL + "/link";

	private static final String RSS2_0_C_DESCRIPTION = RSS2_0_CHANNEL + "/description";

	// RSS-0.91-0.92-2.0: channel (copyright, language, dc:language)
	private static final String[] RSS2_0_C_COPYRIGHT = { RSS2_0_CHANNEL + "/copyright" };

	private static final String RSS2_0_C_LANGUAGE = RSS2_0_CHANNEL + "/language";

	private static final String RSS2_0_C_DCLANGUAGE = RSS2_0_CHANNEL + "/dc:language";

	// RSS-0.91-0.92-2.0: channel (author, webMaster, category, lastBuildDate,
	// pubDate, generator, docs, cloud, image)
	private static final String[] RSS2_0_C_AUTHOR = { RSS2_0_CHANNEL + "/author",
			RSS2_0_CHANNEL + "/managingEditor" };

	/**
	 * Kept as a separate path from the author array, and assigned to C_CREATOR rather than
	 * C_AUTHOR.
	 */
	private static final String RSS2_0_C_DCCREATOR = RSS2_0_CHANNEL + "/dc:creator";

	private static final String RSS2_0_C_WEBMASTER = RSS2_0_CHANNEL + "/webMaster";

	private static final String RSS2_0_C_CATEGORY = RSS2_0_CHANNEL + "/category";

	private static final String RSS2_0_C_LASTPUBDATE = RSS2_0_CHANNEL + "/lastBuildDate";

	private static final String RSS2_0_C_PUBDATE = RSS2_0_CHANNEL + "/pubDate";

	private static final String RSS2_0_C_GENERATOR = RSS2_0_CHANNEL + "/generator";

	private static final String RSS2_0_C_DOCS = RSS2_0_CHANNEL + "/docs";

	private static final String RSS2_0_C_CLOUD = RSS2_0_CHANNEL + "/cloud";

	private static final String RSS2_0_C_TTL = RSS2_0_CHANNEL + "/ttl";

	/**
	 * Seven paths: the image element itself plus each of its six children.
	 */
	private static final String[] RSS2_0_C_LOGO = { RSS2_0_CHANNEL + "/image",
			RSS2_0_CHANNEL + "/image/url", RSS2_0_CHANNEL + "/image/link",
			RSS2_0_CHANNEL + "/image/width", RSS2_0_CHANNEL + "/image/height",
			RSS2_0_CHANNEL + "/image/title", RSS2_0_CHANNEL + "/image/description" };

	// AD channel
	private static final String RSS2_0_C_RATING = RSS2_0_CHANNEL + "/rating";

	// AD channel - for CDF
	private static final String RSS2_0_C_TEXTINPUT     = RSS2_0_CHANNEL + "/textInput";
	private static final String RSS2_0_C_SKIPHOURS     = RSS2_0_CHANNEL + "/skipHours";
	private static final String RSS2_0_C_SKIPDAYS      = RSS2_0_CHANNEL + "/skipDays";

    // <atom10:link href="http://xml.zope.org/whatsnew/feed" rel="self"
    // type="application/rss+xml" />
    protected static final String RSS2_0_C_ATOMLINK = RSS2_0_CHANNEL + "/atom10:link";

	// RSS-0.91-0.92-2.0: item
	private static final String RSS2_0_ITEM = RSS2_0_CHANNEL + "/item";

	// RSS-0.91-0.92-2.0: item (title, link, description)
	private static final String RSS2_0_I_TITLE = RSS2_0_ITEM + "/title";

	private static final String RSS2_0_I_LINK = RSS2_0_ITEM + "/link";

	private static final String RSS2_0_I_DESCRIPTION = RSS2_0_ITEM + "/description";

	// RSS-0.91-0.92-2.0: item (category, guid, pubDate, author, source, enclosure,
	// comments)
	private static final String RSS2_0_I_CATEGORY = RSS2_0_ITEM + "/category";

	private static final String RSS2_0_I_GUID = RSS2_0_ITEM + "/guid";

	private static final String RSS2_0_I_PUBDATE = RSS2_0_ITEM + "/pubDate";

	private static final String RSS2_0_I_AUTHOR = RSS2_0_ITEM + "/author";
	
	private static final String RSS2_0_I_SOURCE = RSS2_0_ITEM + "/source";
	
	private static final String RSS2_0_I_ENCLOSURE = RSS2_0_ITEM + "/enclosure";

	private static final String RSS2_0_I_COMMENTS = RSS2_0_ITEM + "/comments";


	/**
	 * The fields are set only after the CommonHandler constructor returns, so any use of them
	 * inside that constructor would see their earlier values.
	 */
	public RSS2_0Handler(UrlInfo lastUrl, String version) {
		super(lastUrl, version);

		this.CHANNEL = RSS2_0_CHANNEL;
		this.C_TITLE = RSS2_0_C_TITLE;
		this.C_LINK = RSS2_0_C_LINK;
		this.C_ATOMLINK = RSS2_0_C_ATOMLINK;
		this.C_DESCRIPTION = RSS2_0_C_DESCRIPTION;
		this.C_COPYRIGHT = RSS2_0_C_COPYRIGHT;
		this.C_LANGUAGE = RSS2_0_C_LANGUAGE;
		this.C_DCLANGUAGE = RSS2_0_C_DCLANGUAGE;
		this.C_AUTHOR = RSS2_0_C_AUTHOR;
		this.C_CREATOR = RSS2_0_C_DCCREATOR;
		this.C_WEBMASTER = RSS2_0_C_WEBMASTER;
		this.C_CATEGORY = RSS2_0_C_CATEGORY;
		this.C_LASTPUBDATE = RSS2_0_C_LASTPUBDATE;
		this.C_PUBDATE = RSS2_0_C_PUBDATE;
		this.C_GENERATOR = RSS2_0_C_GENERATOR;
		this.C_DOCS = RSS2_0_C_DOCS;
		this.C_CLOUD = RSS2_0_C_CLOUD;
		this.C_TTL = RSS2_0_C_TTL;
		this.C_LOGO = RSS2_0_C_LOGO;
		this.C_RATING = RSS2_0_C_RATING;
		this.C_TEXTINPUT = RSS2_0_C_TEXTINPUT;
		this.C_SKIPHOURS = RSS2_0_C_SKIPHOURS;
		this.C_SKIPDAYS = RSS2_0_C_SKIPDAYS;

		// Every item path below begins with this ITEM path.
		this.ITEM = RSS2_0_ITEM;
		this.I_TITLE = RSS2_0_I_TITLE;
		this.I_LINK = RSS2_0_I_LINK;
		this.I_DESCRIPTION = RSS2_0_I_DESCRIPTION;
		this.I_GUID = RSS2_0_I_GUID;
		this.I_PUBDATE = RSS2_0_I_PUBDATE;
		this.I_AUTHOR = RSS2_0_I_AUTHOR;
		this.I_CATEGORY = RSS2_0_I_CATEGORY;
		this.I_SOURCE = RSS2_0_I_SOURCE;
		this.I_ENCLOSURE = RSS2_0_I_ENCLOSURE;
		this.I_COMMENTS = RSS2_0_I_COMMENTS;

	}

}
