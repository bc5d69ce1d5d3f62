/*
 * Plain data holder for one feed item whose public fields are set directly by other code; text
 * fields start as empty strings, while lists, dates and several other references start as null.
 */
package roses.structures;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Item{
  public int feedId = 0 ;
  public String itemId ;
  public String title = "" ;
  public String link = "" ;
  public String description = "" ;
  public String content = "" ;
  public List<String[]> authors = null ;
  public List<String> categories = null ;
  public String GUID = null ;
  public Date pubDate = null ;
  public Date acqDate = null ;
  public String source = null ;
  public String enclosure = null ;
  public List<String[]> extensions = null ;
  public String comments = "" ;
  public String contributor = "" ;
  public Date published = null ;
  public String rights = "" ;
  public boolean isPermalink = false ;
  public String lang = "" ;
  
  public Item(int feedId){
    this.feedId = feedId ;
    this.categories = new ArrayList<String>() ;
  }
  
  public void addAuthor(String author, String email){
    // authors is created on first use, so it stays null for an item with no authors; each entry is
    // {author, email}.
    if (authors == null) authors = new ArrayList<String[]>() ;
    authors.add(new String[] {author, email}) ;
  }
  
  public void addExtension(String qName, String namespace, String attributes, String extension){
    // Also created lazily; each entry holds qName, namespace, attributes and extension in that
    // order.
    if (extensions == null) extensions = new ArrayList<String[]>() ;
    extensions.add(new String[] {qName, namespace, attributes, extension}) ;
  }
}
