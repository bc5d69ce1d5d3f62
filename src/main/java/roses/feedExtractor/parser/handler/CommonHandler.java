package roses.feedExtractor.parser.handler;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import roses.constants.Constants;
import roses.constants.Errors;
import roses.exception.FatalException;
import roses.feedExtractor.FeedExtractor;
import roses.feedExtractor.parser.UrlInfo;
import roses.freshness.FeedFreshness;
import roses.structures.Feed;
import roses.structures.Item;
import roses.structures.Pack;
import roses.tools.AlignText;
import roses.tools.Format;
import roses.tools.HttpUtil;
import roses.tools.XPath;

/**
 * Common field or action used by all parser RSS/Atom.
 *
 */
public class CommonHandler extends DefaultHandler2 {

  /** the logger */
  protected static final Logger LOG = Constants.LOG;
  /** to parse dates */
  protected final SimpleDateFormat[] DATEFORMATS = {new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z"), new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z"),
    new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss"), new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss Z"),
    new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss z"), new SimpleDateFormat("EEE MMM HH:mm:ss Z yyyy"),
    new SimpleDateFormat("d MMM yyyy HH:mm:ss Z"), new SimpleDateFormat("d MMM yyyy HH:mm:ss z"),
    new SimpleDateFormat("dd.MM.yyyy HH:mm:ss")};
  /** name and namespace of the last tag read */
  protected String[] tag = null;
  /** attributes of the last tag read */
  protected Attributes atts = null;
  /** xml channel tag path */
  protected String CHANNEL = null;
  /** xml channel title tag reference */
  protected String C_TITLE = null;
  /** xml channel link tag reference */
  protected String C_LINK = null;
  /** xml channel link (atom) tag reference */
  protected String C_ATOMLINK = null;
  /** xml channel description tag reference */
  protected String C_DESCRIPTION = null;
  /** xml channel copyright tag reference */
  protected String[] C_COPYRIGHT = null;
  /** xml channel language tag reference */
  protected String C_LANGUAGE = null;
  /** xml channel language (dublincore) tag reference */
  protected String C_DCLANGUAGE = null;
  /** xml channel author tag reference */
  protected String[] C_AUTHOR = null;
  /** xml channel author (dublincore) tag reference */
  protected String C_CREATOR = null;
  /** xml channel webmaster tag reference */
  protected String C_WEBMASTER = null;
  /** xml channel category tag reference */
  protected String C_CATEGORY = null;
  /** xml channel guid tag reference */
  protected String C_GUID = null;
  /** xml channel last pubdate tag reference */
  protected String C_LASTPUBDATE = null;
  /** xml channel pubdate tag reference */
  protected String C_PUBDATE = null;
  /** xml channel contributor tag reference */
  protected String C_CONTRIBUTOR = null;
  /** xml channel generator tag reference */
  protected String C_GENERATOR = null;
  /** xml channel logo tag reference */
  protected String[] C_LOGO = null;
  /** xml channel icon tag reference */
  protected String C_ICON = null;
  /** xml channel docs tag reference */
  protected String C_DOCS = null;
  /** xml channel cloud tag reference */
  protected String C_CLOUD = null;
  /** xml channel ttl tag reference */
  protected String C_TTL = null;
  /** xml channel rating tag reference */
  protected String C_RATING = null;
  /** xml channel textinput tag reference */
  protected String C_TEXTINPUT = null;
  /** xml channel skiphours tag reference */
  protected String C_SKIPHOURS = null;
  /** xml channel skipdays tag reference */
  protected String C_SKIPDAYS = null;
  /** xml channel item tag path */
  protected String ITEM = null;
  /** xml item title tag reference */
  protected String I_TITLE = null;
  /** xml item link tag reference */
  protected String I_LINK = null;
  /** xml item description tag reference */
  protected String I_DESCRIPTION = null;
  /** xml item content tag reference */
  protected String[] I_CONTENT = null;
  /** xml item comments tag reference */
  protected String I_COMMENTS = null;
  /** xml item author tag reference */
  protected String I_AUTHOR = null;
  /** xml item contributor tag reference */
  protected String I_CONTRIBUTOR = null;
  /** xml item category tag reference */
  protected String I_CATEGORY = null;
  /** xml item guid tag reference */
  protected String I_GUID = null;
  /** xml item pubdate tag reference */
  protected String I_PUBDATE = null;
  /** xml item (atom) published tag reference */
  protected String I_PUBLISHED = null;
  /** xml item source tag reference */
  protected String I_SOURCE = null;
  /** xml item rights (atom) tag reference */
  protected String I_RIGHTS = null;
  /** xml item enclosure tag reference */
  protected String I_ENCLOSURE = null;
  /** path of the current tag */
  protected XPath xPath;
  /** channel Author */
  protected StringBuffer channelAuthor;
  /**
   * Once true, later author elements append to the same buffer instead of starting a new one.
   * Several authors therefore accumulate, e.g. "<author>..</author><author>..</author>".
   */
  protected boolean channelAuthorFound = false;
  /**
   * State from the previous parse of this feed. Its lastItemId marks where this parse stops adding
   * items.
   */
  protected UrlInfo lastUrl;
  /**
   * State handed to the next parse. Its lastItemId becomes the first item this parse adds.
   */
  protected UrlInfo nextUrl;
  /** text value of the current element */
  protected StringBuffer unescapedCurrentValue;
  /**
   * Raw text of the current element since it started or since its last child started. It is
   * converted and moved into unescapedCurrentValue on the next start or end tag, and stays null
   * until the first element starts.
   */
  protected StringBuffer currentValueTmp;
  /**
   * Raw pubDate text of the current item. It is kept apart because the pubDate element is never
   * passed to getItem.
   */
  protected String textDate;
  /**
   * True between the start and end of the item content element. While it is set, nested tags are
   * rebuilt as text and the value buffer is not cleared.
   */
  protected boolean insideItemContent;
  protected Feed feedInfo;
  protected Pack pack;
  protected Item item;
  /**
   * Set by finalizeItem when the item matching lastUrl.lastItemId ends. After that, events only
   * track the path and count items.
   */
  protected boolean endPack = false;

  /**
   * standard constructor
   *
   * @param lastUrl reference of the last parse of this feed
   *
   */
  protected CommonHandler(final UrlInfo lastUrl, final String version) {
    super();
    xPath = new XPath();
    this.lastUrl = lastUrl;
    nextUrl = new UrlInfo(lastUrl.urlId, lastUrl.feedId, lastUrl.url);
    // The pack is numbered one past the last stored pack, e.g. lastPackNum 41 gives pack 42.
    // finalizePack moves lastUrl.lastPackNum to the same number.
    pack = new Pack(lastUrl.feedId, (lastUrl.lastPackNum) + 1L);
    nextUrl.itemAdd = 0;
    feedInfo = new Feed(lastUrl.feedId, lastUrl.url, version);
    // Created here so channel text read before the first item has a buffer. currentValueTmp stays
    // null until the first start tag.
    unescapedCurrentValue = new StringBuffer();
  }

  /**
   * Produce an Id for the item. The algorithm is md5(first 10 characters of
   * description | title)
   *
   */
  protected void itemId() {
    // The hash covers at most the first 10 description characters, then "|" and the title, so
    // items sharing both get the same id. A null description is hashed as the text "null". If
    // hashing fails, itemId is not set here.
    try {
      final MessageDigest digester = MessageDigest.getInstance("MD5");
      byte[] digest;
      if ((item.description != null) && (item.description.length() > 10)) {
        digest = digester.digest((item.description.substring(0, 10) + "|" + item.title).getBytes("UTF-8"));
      } else {
        digest = digester.digest((item.description + "|" + item.title).getBytes("UTF-8"));
      }
      item.itemId = Format.toHexString(digest);
    } catch (final NoSuchAlgorithmException ex) {
      LOG.error(Errors.printError(Errors.UNKNOWN_ERROR), ex);
    } catch (final UnsupportedEncodingException ex) {
      LOG.error(Errors.printError(Errors.UNSUPPORTED_ENCODING), ex);
    }
  }

  /** get Date from RSS feed */
  protected void setDate() {
    String date = null;
    // textDate starts as "" in initializeItem, so an item without pubDate yields no date text
    // here.
    textDate = textDate.trim();

    if (!textDate.equals("")) {
      date = textDate;
    }

    // This value is kept when there is no date text or no pattern parses it.
    item.pubDate = new Date();

    if (date != null) {
      // Patterns are tried in array order. A parse failure is ignored and the next pattern is
      // tried.
      for (int i = 0; (i < DATEFORMATS.length) && (item.pubDate != null); i++) {
        try {
          item.pubDate = DATEFORMATS[i].parse(date.trim());
          break;
        } catch (final Exception ex) {
        }
      }
    }
    // acqDate always records the time this item was finalized.
    item.acqDate = new Date();
  }

  /**
   * Add category to the list of valid categories for the pack
   *
   * @param categories list of categories
   *
   */
  protected void setCategory(final List<String> categories) {
    // Duplicates are dropped by exact, case-sensitive comparison of the trimmed text, so "News"
    // and "news" are both kept.
    String tmpCat = unescapedCurrentValue.toString().trim();
    boolean found = false;

    for (final String cat : categories) {
      if (cat.compareTo(tmpCat) == 0) {
        found = true;
        break;
      }
    }
    if (!found) {
      categories.add(tmpCat);
    }
  }

  protected void setChannelGuid() {
    feedInfo.setGuid(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelTitle() {
    feedInfo.setTitle(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelLink() {
    feedInfo.setLink(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelDescription() {
    feedInfo.setDescription(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelLanguage() {
    feedInfo.setLanguage(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelCopyright() {
    feedInfo.setCopyright(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelLastPubDate() {
    feedInfo.setLastPubDate(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelPubDate() {
    // pubDate is stored only when feedInfo reports no last pub date yet, while
    // setChannelLastPubDate overwrites unconditionally. The last pub date therefore wins whatever
    // the tag order.
    if (!feedInfo.isLastPubDate()) {
      feedInfo.setLastPubDate(unescapedCurrentValue.toString().trim());
    }
  }

  protected void setChannelContributor() {
    feedInfo.setContributor(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelGenerator() {
    feedInfo.setGenerator(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelWebMaster() {
    feedInfo.setWebMaster(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelLogo() {
    feedInfo.setLogo(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelIcon() {
    feedInfo.setIcon(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelDocs() {
    feedInfo.setDocs(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelCloud() {
    feedInfo.setCloud(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelTtl() {
    feedInfo.setTtl(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelRating() {
    feedInfo.setRating(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelTextInput() {
    feedInfo.setTextInput(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelSkipHours() {
    feedInfo.setSkipHours(unescapedCurrentValue.toString().trim());
  }

  protected void setChannelSkipDays() {
    feedInfo.setSkipDays(unescapedCurrentValue.toString().trim());
  }
  
  protected void setChannelAuthor() {
    if (channelAuthor == null || !channelAuthorFound) {
      channelAuthor = new StringBuffer();
    }
    // Each value is wrapped in the tag name of its own element, e.g. a name child gives
    // <name>X</name>.
    channelAuthor.append("<" + tag[0] + ">");
    channelAuthor.append(unescapedCurrentValue.toString().trim());
    channelAuthor.append("</" + tag[0] + ">");
    this.channelAuthorFound = true;
  }

  protected void setChannelExtension() {
    String attributes = "";
    // Attributes are joined as name="value", each followed by a space, e.g. a="1" b="2" . Values
    // are inserted as read.
    for (int i = 0; i < atts.getLength(); i++) {
      attributes += atts.getQName(i) + "=\"" + atts.getValue(i) + "\" ";
    }
    feedInfo.setExtensions(tag, attributes, unescapedCurrentValue.toString().trim(), xPath.toString());
  }

  /** Extract channel data from the path of the tag */
  protected void getChannel() {
    // The first matching branch wins. Channel elements matching no known path are stored as
    // extensions together with their path.
    if (xPath.compareXPath(C_GUID)) {
      setChannelGuid();
    } else if (xPath.compareXPath(C_TITLE)) {
      setChannelTitle();
    } else if (xPath.compareXPath(C_LINK)) {
      setChannelLink();
    } else if (xPath.compareXPath(C_DESCRIPTION)) {
      setChannelDescription();
    } else if (xPath.compareXPath(C_LANGUAGE)) {
      setChannelLanguage();
    } else if (xPath.compareXPath(C_COPYRIGHT)) {
      setChannelCopyright();
    } else if (xPath.compareXPath(C_LASTPUBDATE)) {
      setChannelLastPubDate();
    } else if (xPath.compareXPath(C_PUBDATE)) {
      setChannelPubDate();
    } else if (xPath.compareXPath(C_CONTRIBUTOR)) {
      setChannelContributor();
    } else if (xPath.compareXPath(C_GENERATOR)) {
      setChannelGenerator();
    } else if (xPath.compareXPath(C_WEBMASTER)) {
      setChannelWebMaster();
    } else if (xPath.compareXPath(C_LOGO)) {
      setChannelLogo();
    } else if (xPath.compareXPath(C_ICON)) {
      setChannelIcon();
    } else if (xPath.compareXPath(C_DOCS)) {
      setChannelDocs();
    } else if (xPath.compareXPath(C_CLOUD)) {
      setChannelCloud();
    } else if (xPath.compareXPath(C_TTL)) {
      setChannelTtl();
    } else if (xPath.compareXPath(C_RATING)) {
      setChannelRating();
    } else if (xPath.compareXPath(C_TEXTINPUT)) {
      setChannelTextInput();
    } else if (xPath.compareXPath(C_SKIPHOURS)) {
      setChannelSkipHours();
    } else if (xPath.compareXPath(C_SKIPDAYS)) {
      setChannelSkipDays();
    } else if (xPath.compareXPath(this.C_AUTHOR)) {
      setChannelAuthor();
    } else if (xPath.isAncestorXPath(this.C_AUTHOR)) {
      setChannelAuthor();
    } else if (xPath.compareXPath(C_CATEGORY)) {
      setCategory(feedInfo.getCategories());
    } else if (xPath.isAncestorXPath(CHANNEL)) {
      setChannelExtension();
    }
  }

  protected void setItemAuthor() {
    item.addAuthor(unescapedCurrentValue.toString().trim(), "");
  }

  protected void setItemLink(final StringBuffer result) {
    if (xPath.compareXPath(I_LINK)) {
      String link = unescapedCurrentValue.toString().trim();
      try {
        if ((link != null) && !link.equals("")) {
          //if the link is a relative link, prefix it with the feed host
          if (!link.contains("http")) {
            String host = this.lastUrl.url.substring(this.lastUrl.url.indexOf("//") + 2);
            host = host.substring(0, host.indexOf("/") + 1);
            link = "http://" + host + link;
          }
          item.link = HttpUtil.normalizeUrl(link);
        }
      } catch (final MalformedURLException e) {
        // On a malformed URL the link is kept as built, without normalization.
        LOG.warn("Malformed URL : " + link + ", feedId : " + nextUrl.feedId);
        item.link = link;
      }
    } else {
      item.link = unescapedCurrentValue.toString().trim();
    }
  }

  protected void setItemContent() {
    // Several content elements are joined, each followed by a newline.
    item.content = item.content + unescapedCurrentValue.toString().trim() + "\n";
  }

  protected void setItemGuid() {
    item.GUID = unescapedCurrentValue.toString().trim();
  }

  protected void setItemExtension() {
    String attributes = "";
    for (int i = 0; i < atts.getLength(); i++) {
      attributes += atts.getQName(i) + "=\"" + atts.getValue(i) + "\" ";
    }
    item.addExtension(tag[0], tag[1], attributes, unescapedCurrentValue.toString().trim());
  }

  protected void setItemTitle() {
    // Anything shaped like a tag is removed, shortest match first, e.g. "<b>Hi</b> there" gives
    // "Hi there".
    item.title = unescapedCurrentValue.toString().replaceAll("\\<.*?\\>", "").trim();
  }
  
  protected void setItemDescription() {
    item.description = unescapedCurrentValue.toString().trim();
  }
  
  protected void setItemEnclosure() {
    item.enclosure = unescapedCurrentValue.toString().trim();
  }
  
  protected void setItemSource() {
    item.source = unescapedCurrentValue.toString().trim();
  }
  
  protected void setItemPublished() {
    try {
      // Parsed as an ISO 8601 date and time. On failure, published is left unchanged.
      item.published = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").parse(unescapedCurrentValue.toString().trim());
    } catch (ParseException e) {      
      e.printStackTrace();
    }    
  }
  
  protected void setItemRights() {
    item.rights = unescapedCurrentValue.toString().trim();
  }
  
  protected void setItemComments() {
    item.comments = unescapedCurrentValue.toString().trim();
  }
  
  protected void setItemContributor() {
    item.contributor = unescapedCurrentValue.toString().trim();
  }
  
  /** Extract item data from the path of the tag */
  protected String getItem() {
    final StringBuffer result = new StringBuffer();

    if (xPath.compareXPath(I_TITLE)) {
      setItemTitle();
    } else if (xPath.compareXPath(I_LINK)) {
      setItemLink(result);
    } else if (xPath.compareXPath(I_DESCRIPTION)) {
      setItemDescription();
    } else if (xPath.compareXPath(I_CONTENT)) {
      setItemContent();
    } else if (xPath.compareXPath(I_AUTHOR)) {
      setItemAuthor();
    } else if (xPath.compareXPath(I_CATEGORY)) {
      setCategory(item.categories);
    } else if (xPath.compareXPath(I_GUID)) {
      setItemGuid();
    } else if (xPath.compareXPath(I_SOURCE)) {
      setItemSource();
    } else if (xPath.compareXPath(I_ENCLOSURE)) {
      setItemEnclosure();
    } else if (xPath.isAncestorXPath(ITEM)) {
      setItemExtension();
    } else if (xPath.compareXPath(I_RIGHTS)) {
      setItemRights();
    } else if (xPath.compareXPath(I_COMMENTS)) {
      setItemComments();
    } else if (xPath.compareXPath(I_CONTRIBUTOR)) {
      setItemContributor();
    } else if (xPath.compareXPath(I_PUBLISHED)) {
      setItemPublished();
    }
    return result.toString();
  }

  protected void initializeItem() {
    item = new Item(feedInfo.getFeedId());
    unescapedCurrentValue = new StringBuffer();
    currentValueTmp = new StringBuffer();
    textDate = "";
    insideItemContent = false;
  }

  /**
   * Items before the one matching lastUrl.lastItemId are added. That item is counted but not
   * added, and later items are handled in endElement.
   */
  protected void finalizeItem() {
    itemId();
    setDate();
    // Counts every finished item, whether added or not.
    pack.incrNbItem();
    if (endPack || ((lastUrl.lastItemId != null) && item.itemId.equals(lastUrl.lastItemId))) {
      endPack = true;
    } else {
      //first item added to the pack becomes the reference for the next call
      if ((item.itemId != null) && (nextUrl.lastItemId == null)) {
        nextUrl.lastItemId = item.itemId;
        nextUrl.pubDate = item.pubDate;
      }
      pack.addItem(item);
      nextUrl.itemAdd++;
    }
  }

  @Override
  public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException {
    // The path is pushed before the endPack check so the pop in endElement stays balanced.
    xPath.addElement(qName);

    if (endPack) {
      return;
    }

    this.atts = atts;
    tag = new String[]{qName, namespaceURI};

    // Parent text read before this child is flushed first, keeping mixed text in document order.
    if (currentValueTmp != null) {
      unescapedCurrentValue.append(AlignText.HTML2XML(currentValueTmp.toString(), 0, false));
    }

    if (xPath.compareXPath(ITEM)) {
      initializeItem();
    } else if (xPath.compareXPath(this.C_AUTHOR)) {
      if (channelAuthor == null || !channelAuthorFound) {
        channelAuthor = new StringBuffer();
      }
      channelAuthor.append("<author>");
      this.channelAuthorFound = true;
    } else if (xPath.isAncestorXPath(ITEM)) {
      // Inside item content, nested elements are rebuilt as markup with escaped attribute values,
      // so the content keeps its structure.
      if (insideItemContent) {
        unescapedCurrentValue.append("<");
        unescapedCurrentValue.append(qName);

        for (int i = 0; i < atts.getLength(); i++) {
          unescapedCurrentValue.append(" ");
          unescapedCurrentValue.append(atts.getQName(i));
          unescapedCurrentValue.append("=\"");
          unescapedCurrentValue.append(AlignText.escape(atts.getValue(i)));
          unescapedCurrentValue.append("\"");
        }
        unescapedCurrentValue.append(">");
      } else if (xPath.compareXPath(I_CONTENT)) {
        insideItemContent = true;
      }
    }
    currentValueTmp = new StringBuffer();
  }

  @Override
  public void startCDATA() throws SAXException {
    if (endPack) {
      return;
    }

    // A space marks each CDATA boundary so its text stays apart from neighbouring text. Outer
    // spaces are trimmed later.
    currentValueTmp.append(" ");
  }

  @Override
  public void characters(final char[] ch, final int start, final int length) throws SAXException {
    if (endPack) {
      return;
    }

    final String value = String.valueOf(ch, start, length);

    // Text outside the item and channel paths is dropped. SAX may split one text node over several
    // calls, hence the appending. pubDate text is also kept raw in textDate for setDate.
    if (xPath.isAncestorXPath(ITEM)) {
      currentValueTmp.append(value);
      if (xPath.compareXPath(I_PUBDATE)) {
        textDate += value;
      }
    } else if (xPath.isAncestorXPath(CHANNEL)) {
      currentValueTmp.append(value);
    }
  }

  @Override
  public void endCDATA() throws SAXException {
    if (endPack) {
      return;
    }

    currentValueTmp.append(" ");
  }

  @Override
  public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
    // once the pack is complete, only count the remaining items
    if (endPack) {
      // Items after the stopping point still count toward itemAdd and the pack total.
      if (xPath.compareXPath(ITEM)) {
        nextUrl.itemAdd++;
        pack.incrNbItem();
      }
      // The pop still runs here so the path keeps matching the document.
      xPath.pop();
      return;
    }

    // Flushes text read after the last child.
    unescapedCurrentValue.append(AlignText.HTML2XML(currentValueTmp.toString(), 0, false));
    // Adds the author's own text (a plain-text author), closes the channel author buffer and
    // stores the whole buffer, including earlier authors.
    if (channelAuthorFound && this.xPath.compareXPath(C_AUTHOR)) {
      channelAuthor.append(unescapedCurrentValue.toString().trim());
      channelAuthor.append("</author>");
      feedInfo.setAuthor(channelAuthor.toString());
    }

    if (xPath.compareXPath(ITEM)) {
      finalizeItem();
    } else if (xPath.isAncestorXPath(ITEM)) {
      if (insideItemContent) {
        unescapedCurrentValue.append("</");
        unescapedCurrentValue.append(qName);
        unescapedCurrentValue.append(">");
      }

      // pubDate is skipped here; its text is parsed by setDate when the item ends.
      if (!xPath.compareXPath(I_PUBDATE)) {
        // Prefixed elements are skipped except dc:creator and the content element, which may be
        // prefixed, as content:encoded is.
        if ((qName.indexOf(":") == -1) || qName.equals("dc:creator") || xPath.compareXPath(I_CONTENT)) {
          getItem();
          if (xPath.compareXPath(I_CONTENT)) {
            insideItemContent = false;
          }
        }
      }
    } else if (xPath.isAncestorXPath(CHANNEL)) {
      getChannel();
    }
    xPath.pop();
    // Inside item content the buffer keeps growing across nested elements until the content
    // element ends.
    if (!insideItemContent) {
      unescapedCurrentValue = new StringBuffer();
    }
    currentValueTmp = new StringBuffer();
  }

  /**
   * write the feed, the last pack and statistics to the output
   *
   */
  public int finalizePack() throws FatalException {
    // The feed and the pack are written even when no item was added. Afterwards the stored pack
    // number is advanced to this pack's number.
    pack.setLang(feedInfo.getLanguage());
    FeedExtractor.feedStat.statItem(pack.getNbNewItems(), pack.getNbItems());
    Constants.itemOutput.putFeed(feedInfo);
    Constants.itemOutput.putItem(pack);
    // update reference for the last pack
    lastUrl.lastPackNum += 1L;
    return nextUrl.itemAdd;
  }

  /**
   * provide the updated reference for this feed
   *
   */
  public UrlInfo nextPubDate(final FeedFreshness freshness) {
    // Returns the same nextUrl object after freshness has used it.
    freshness.nextAvgNoError(lastUrl, nextUrl, pack);
    return nextUrl;
  }
}
