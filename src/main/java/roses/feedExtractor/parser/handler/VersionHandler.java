/*
 * Reads a feed only as far as its root element, to learn its format and build a replacement root
 * header. When the first element whose tracked path is rss, rdf:RDF or feed starts, it builds the
 * header and records a version string, then throws a SAXException carrying Constants.STOP to abort
 * the parse. The caller has to catch that exception, then read getHeader and getVersion; both stay
 * empty strings if no such root was met.
 */
package roses.feedExtractor.parser.handler;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import roses.constants.Constants;
import roses.tools.AlignText;
import roses.tools.XPath;

/**
 * This handler just print the xml header and the rss header. Its aim is to find
 * the rss version.
 * 
 */
public class VersionHandler extends DefaultHandler2 {
	private static final Logger LOG = Constants.LOG;

	private XPath xPath;

	private String header = "";

	private String version = "";

	// RSS-2.0
	private final static String RSS = "rss";

	// RSS-1.0 and RSS-0.9
	private final static String RDF = "rdf:RDF";

	// ATOM
	private final static String ATOM = "feed";

	public VersionHandler() {
		super();
		xPath = new XPath();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// The path grows by one element name on each start and shrinks in endElement, so it
		// follows the element nesting.
		xPath.addElement(qName);
		if (xPath.compareXPath(RSS) || xPath.compareXPath(RDF) || xPath.compareXPath(ATOM)) {
			header = printHead(qName, atts).toString();
			// Throwing is the only way out of a SAX parse, so the rest of the document is never
			// read.
			throw new SAXException(Constants.STOP);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		xPath.pop();
	}

	private StringBuffer printHead(String qName, Attributes atts) {
		// UTF-8 is declared whatever the input's encoding was.
		StringBuffer head = new StringBuffer("<?xml version=\"1.0\" encoding=\"");
		head.append("UTF-8");
		// The root is always written as rss, even when the feed's root was rdf:RDF or feed.
		head.append("\" ?>\n" + "<" + RSS);
		boolean blastfeedNSUsed = false;
		boolean contentNSUsed = false;

		for (int i = 0; i < atts.getLength(); i++) {
			// xmlns and version are used only to set the version and are not copied; every other
			// attribute is copied with its value escaped.
			if (atts.getQName(i).equals("xmlns") || atts.getQName(i).equals("version")) {
				if (atts.getQName(i).equals("xmlns")) {
					if (xPath.compareXPath(VersionHandler.RDF)) {
						version = "RDF";
						// Any xmlns on an rdf:RDF root gives a version beginning with RDF; only
						// the Netscape 0.9 namespace gives RDF0.9, and every other value gives
						// RDF1.0.
						if (atts.getValue(i).equals("http://my.netscape.com/rdf/simple/0.9/"))
							version += "0.9";
						else if ((atts.getValue(i).equals("http://purl.org/rss/1.0/")) || (atts.getValue(i).equals("http://web.resource.org/rss/1.0/")))
							version += "1.0";
						else
							version += "1.0";
					} else if ((xPath.compareXPath(VersionHandler.ATOM)) && (atts.getValue(i).equals("http://www.w3.org/2005/Atom"))) {
						// Once ATOM1.0 is set, a later version attribute on the feed root cannot
						// replace it; a feed with version="0.3" and no 2005 Atom namespace gives
						// ATOM0.3.
						version = "ATOM1.0";
					}
				} else if (atts.getQName(i).equals("version")) {
					if (xPath.compareXPath(VersionHandler.RSS)) {
						String attVal = atts.getValue(i).trim();
						// Only these three values are kept as they stand; any other, such as "2.0"
						// or "2.01", becomes RSS2.0.
						if ((attVal.equals("0.91")) || (attVal.equals("0.92")) || (attVal.equals("0.93")))
							version = "RSS" + attVal;
						else
							version = "RSS2.0";
					} else if ((xPath.compareXPath(VersionHandler.ATOM)) && (!version.equals("ATOM1.0")))
						version = "ATOM" + atts.getValue(i);
				}
			} else {
				head.append(" ");
				head.append(atts.getQName(i));
				head.append("=\"");
				head.append(AlignText.escape(atts.getValue(i)));
				head.append("\"");
			}
			// Tested after the attribute has been copied, so a namespace the feed already declares
			// appears once and is not added again below.
			if (atts.getQName(i).equals("xmlns:blastfeed") && atts.getValue(i).equals("http://www.blastfeed.com/rss/spec/1.0")) {
				blastfeedNSUsed = true;
				VersionHandler.LOG.debug("Blastfeed Namespace found in the feed");
			} else if (atts.getQName(i).equals("xmlns:content") && atts.getValue(i).equals("http://purl.org/rss/1.0/modules/content/"))
				contentNSUsed = true;
		}
		// The blastfeed namespace is added only when the feed does not already declare it;
		// version="2.0" is always added.
		if (!blastfeedNSUsed)
			head.append(" xmlns:blastfeed=\"http://www.blastfeed.com/rss/spec/1.0\"");
		head.append(" version=\"2.0\"");
		if (!contentNSUsed)
			head.append(" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"");

		head.append(">\n");
		return head;
	}

	public String getHeader() {
		return header;
	}

	public String getVersion() {
		return version;
	}
}
