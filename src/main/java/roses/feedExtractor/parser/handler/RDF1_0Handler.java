package roses.feedExtractor.parser.handler;

import roses.feedExtractor.parser.UrlInfo;

/**
 * Handler for RDF (RSS 1.0) feeds.
 *
 */
public class RDF1_0Handler extends CommonHandler {

  /** xml channel tag path */
  private static final String RDF1_0CHANNEL = "rdf:RDF/channel";
  /** xml channel title tag reference */
  private static final String RDF1_0C_TITLE = "rdf:RDF/channel/title";
  /** xml channel link tag reference */
  private static final String RDF1_0C_LINK = "rdf:RDF/channel/link";
  /** xml channel description tag reference */
  private static final String RDF1_0C_DESCRIPTION = "rdf:RDF/channel/description";
  /** xml channel copyright tag reference */
  private static final String[] RDF1_0C_COPYRIGHT = {"rdf:RDF/channel/copyright", "rdf:RDF/channel/dc:rights"};
  /** xml channel language tag reference */
  private static final String RDF1_0C_LANGUAGE = "rdf:RDF/channel/language";
  /** xml channel language (dublincore) tag reference */
  private static final String RDF1_0C_DCLANGUAGE = "rdf:RDF/channel/dc:language";
  /** xml channel author tag reference */
  private static final String[] RDF1_0C_AUTHOR = {"rdf:RDF/author"};
  /** xml channel author (dublincore) tag reference */
  private static final String RDF1_0C_DCCREATOR = "rdf:RDF/channel/dc:creator";
  /** xml channel webmaster tag reference */
  private static final String RDF1_0C_WEBMASTER = "rdf:RDF/webMaster";
  /** xml channel date tag reference */
  private static final String RDF1_0C_DATE = "rdf:RDF/channel/dc:date";
  /** xml channel item tag path */
  private static final String RDF1_0ITEM = "rdf:RDF/item";
  /** xml item title tag reference */
  private static final String RDF1_0I_TITLE = "rdf:RDF/item/title";
  /** xml item link tag reference */
  private static final String RDF1_0I_LINK = "rdf:RDF/item/link";
  /** xml item description tag reference */
  private static final String RDF1_0I_DESCRIPTION = "rdf:RDF/item/description";
  /** xml item category tag reference */
  private static final String RDF1_0I_CATEGORY = "rdf:RDF/item/category";
  /** xml item guid tag reference */
  private static final String RDF1_0I_GUID = "rdf:RDF/item/guid";
  /** xml item pubdate tag reference */
  private static final String RDF1_0I_PUBDATE = "rdf:RDF/item/pubDate";
  /** xml item author tag reference */
  private static final String RDF1_0I_AUTHOR = "rdf:RDF/item/author";
  /** xml item content tag reference */
  private static final String[] RDF1_0I_CONTENT = {"rdf:RDF/item/content:encoded"};

  /**
   * standard constructor
   *
   * @param lastUrl reference of the last parse of this feed
   *
   */
  public RDF1_0Handler(final UrlInfo lastUrl, final String version) {
    // Paths are set after super returns; the base constructor reads none of them. Fields not set
    // here stay null.
    super(lastUrl, version);

    // Items are siblings of channel under rdf:RDF, so item text is caught by the ITEM test rather
    // than the CHANNEL one.
    CHANNEL = RDF1_0CHANNEL;
    C_TITLE = RDF1_0C_TITLE;
    C_LINK = RDF1_0C_LINK;
    C_DESCRIPTION = RDF1_0C_DESCRIPTION;
    C_COPYRIGHT = RDF1_0C_COPYRIGHT;
    C_LANGUAGE = RDF1_0C_LANGUAGE;
    C_DCLANGUAGE = RDF1_0C_DCLANGUAGE;
    // Author is matched directly under rdf:RDF, outside the channel.
    C_AUTHOR = RDF1_0C_AUTHOR;
    C_CREATOR = RDF1_0C_DCCREATOR;
    C_WEBMASTER = RDF1_0C_WEBMASTER;
    // The channel dc:date fills the pubDate slot, and no last pub date path is set.
    C_PUBDATE = RDF1_0C_DATE;
    ITEM = RDF1_0ITEM;
    I_TITLE = RDF1_0I_TITLE;
    I_LINK = RDF1_0I_LINK;
    I_DESCRIPTION = RDF1_0I_DESCRIPTION;
    // A one-path array. The content element name is prefixed, which endElement lets through
    // explicitly.
    I_CONTENT = RDF1_0I_CONTENT;
    I_GUID = RDF1_0I_GUID;
    I_PUBDATE = RDF1_0I_PUBDATE;
    I_AUTHOR = RDF1_0I_AUTHOR;
    I_CATEGORY = RDF1_0I_CATEGORY;
  }    
}
