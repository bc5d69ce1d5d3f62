/*
 * Maps Atom 1.0 element paths onto the path fields that CommonHandler compares against, so the
 * shared SAX-driven parsing fills channel data from feed children and entry data from feed/entry
 * children. The assignments run after super, so a subclass constructor can replace single paths
 * once they are set. getHead turns the attributes of link and category start tags into XML
 * fragments, or stores an entry link directly. setItemLink appends that fragment to the entry
 * output.
 */
package roses.feedExtractor.parser.handler;

import java.net.MalformedURLException;

import org.xml.sax.Attributes;

import roses.feedExtractor.parser.UrlInfo;
import roses.tools.AlignText;
import roses.tools.HttpUtil;

public class ATOM1_0Handler extends CommonHandler {

	protected static final String ATOM1_0_CHANNEL = "feed";

	protected static final String ATOM1_0_C_TITLE = "feed/title";
	protected static final String ATOM1_0_C_LINK = "feed/link";
	protected static final String ATOM1_0_C_DESCRIPTION = "feed/subtitle";
	protected static final String[] ATOM1_0_C_COPYRIGHT = { "feed/rights" };
	protected static final String ATOM1_0_C_CATEGORY = "feed/category";
	protected static final String ATOM1_0_C_GUID = "feed/id";
	protected static final String ATOM1_0_C_LASTPUBDATE = "feed/updated";
	protected static final String[] ATOM1_0_C_AUTHOR = { "feed/author" };
	protected static final String ATOM1_0_C_CONTRIBUTOR = "feed/contributor";
	protected static final String ATOM1_0_C_GENERATOR = "feed/generator";
	protected static final String[] ATOM1_0_C_LOGO = { "feed/logo" };
	protected static final String ATOM1_0_C_ICON = "feed/icon";
	protected static final String ATOM1_0_C_ATOMLINK = "feed/atom10:link";

	protected static final String ATOM1_0_ITEM = "feed/entry";
	protected static final String ATOM1_0_I_PUBDATE = "feed/entry/updated";
	protected static final String ATOM1_0_I_PUBLISHED = "feed/entry/published";
	protected static final String ATOM1_0_I_TITLE = "feed/entry/title";
	protected static final String ATOM1_0_I_LINK = "feed/entry/link";
	protected static final String ATOM1_0_I_GUID = "feed/entry/id";
	protected static final String ATOM1_0_I_CATEGORY = "feed/entry/category";
	protected static final String ATOM1_0_I_AUTHOR_TAG = "feed/entry/author";
	protected static final String[] ATOM1_0_I_CONTENT = { "feed/entry/content" };
	protected static final String ATOM1_0_I_SUMMARY = "feed/entry/summary";
	protected static final String ATOM1_0_I_CONTRIBUTOR = "feed/entry/contributor";
	protected static final String ATOM1_0_I_SOURCE = "feed/entry/source";
	protected static final String ATOM1_0_I_RIGHTS = "feed/entry/rights";

	protected String itemSummary = "";

	public ATOM1_0Handler(UrlInfo lastUrl, String version) {
		super(lastUrl, version);
		CHANNEL = ATOM1_0_CHANNEL;

		C_TITLE = ATOM1_0_C_TITLE;
		C_LINK = ATOM1_0_C_LINK;
		C_ATOMLINK = ATOM1_0_C_ATOMLINK;
		C_DESCRIPTION = ATOM1_0_C_DESCRIPTION;
		C_COPYRIGHT = ATOM1_0_C_COPYRIGHT;
		C_CATEGORY = ATOM1_0_C_CATEGORY;
		C_GUID = ATOM1_0_C_GUID;
		C_LASTPUBDATE = ATOM1_0_C_LASTPUBDATE;
		C_AUTHOR = ATOM1_0_C_AUTHOR;
		C_CONTRIBUTOR = ATOM1_0_C_CONTRIBUTOR;
		C_GENERATOR = ATOM1_0_C_GENERATOR;
		C_LOGO = ATOM1_0_C_LOGO;
		C_ICON = ATOM1_0_C_ICON;

		ITEM = ATOM1_0_ITEM;
		I_TITLE = ATOM1_0_I_TITLE;
		I_LINK = ATOM1_0_I_LINK;
		I_GUID = ATOM1_0_I_GUID;
		// The entry description comes from summary, while content is tracked through its own
		// I_CONTENT path.
		I_DESCRIPTION = ATOM1_0_I_SUMMARY;
		I_CONTENT = ATOM1_0_I_CONTENT;
		I_CATEGORY = ATOM1_0_I_CATEGORY;
		I_CONTRIBUTOR = ATOM1_0_I_CONTRIBUTOR;
		I_PUBDATE = ATOM1_0_I_PUBDATE;
		I_PUBLISHED = ATOM1_0_I_PUBLISHED;
		I_AUTHOR = ATOM1_0_I_AUTHOR_TAG;
		I_SOURCE = ATOM1_0_I_SOURCE;
		I_RIGHTS = ATOM1_0_I_RIGHTS;
	}

	/**
	 * Returns an empty string for element paths that are not handled here, and for entry alternate
	 * links, whose value goes into item.link instead of the fragment.
	 */
	protected String getHead(Attributes atts) {
		StringBuffer result = new StringBuffer();
		if (xPath.compareXPath(I_LINK) || xPath.compareXPath(C_LINK)) {
			// A missing rel counts as "alternate", and checking for null first means the later
			// equals calls on rel never see null.
			if (atts.getValue("rel") == null
					|| atts.getValue("rel").equals("alternate")) {
				if (xPath.compareXPath(I_LINK)) {
					try {
						item.link = HttpUtil.normalizeUrl(atts
								.getValue("href"));
					} catch (MalformedURLException e) {
						LOG.error("URL malformed : "
								+ atts.getValue("href") + ", feedId : "
								+ feedInfo.getFeedId());
						// A malformed href is still kept, unnormalized, so the entry does not lose
						// its link.
						item.link = atts.getValue("href");
					}
				} else {
					// The channel link is emitted as a link element rather than stored, with
					// surrounding whitespace trimmed from href.
					String href = atts.getValue("href");
					if (href != null)
						href = href.trim();
					result.append("<" + "link" + ">").append(href)
							.append("</" + "link" + ">");
				}
			} else if (atts.getValue("rel").equals("self"))
				;// suppress self link
			else if (atts.getValue("rel").equals("enclosure")) {
				// For example, rel="enclosure" href="a.mp3" length="10" type="audio/mpeg" becomes
				// an enclosure element whose url, length and type come from those attributes after
				// AlignText.escape.
				result.append("<enclosure url=\"")
						.append(AlignText.escape(atts.getValue("href")))
						.append("\" length=\"")
						.append(AlignText.escape(atts.getValue("length")))
						.append("\" type=\"")
						.append(AlignText.escape(atts.getValue("type")))
						.append("\" />");
			}

		} else if (xPath.compareXPath(I_CATEGORY)) {
			// Atom puts the category name in the term attribute, not in element text.
			String tmpCat = atts.getValue("term");
			if (tmpCat != null) {
				// The term is trimmed and converted before the emptiness check, so a term left
				// empty after conversion produces no category element.
				tmpCat = AlignText.HTML2XML(tmpCat.trim(), 0, false);
				if (tmpCat.length() > 0) {
					result.append("<category>")
							.append(AlignText.escape(tmpCat))
							.append("</category>");
				}
			}
		}
		return result.toString();
	}

	protected void setChannelLink() {
		// A self link points at the feed document itself, so only other links become the channel
		// link.
		if (atts.getValue("rel") == null || !atts.getValue("rel").equals("self")) {
			feedInfo.setLink(atts.getValue("href"));
		}
	}
	
	/**
	 * The entry link is in the href attribute of the link element.
	 */
	protected void setItemLink(StringBuffer result) {
		// The entry output therefore gains enclosure or category elements, but nothing for an
		// alternate link, which getHead stores in item.link.
		result.append(getHead(atts));
	}
}
