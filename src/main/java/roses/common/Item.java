/*
 * Wraps a syndication-library SyndEntry that holds title, link, description and publication date,
 * plus a list of scored annotations that point at other items. The public constructor builds the
 * entry from plain values. clone copies the entry and the list through the private constructor.
 * taggedTitle is fixed when the item is built and matches the entry's title at that moment.
 */
package roses.common;

import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndContentImpl;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndEntryImpl;

import java.util.Date;
import java.util.LinkedList;

public class Item {
	
	private final SyndEntry		syndEntry;
	private final LinkedList<Annotation>	annotations;
	private final String taggedTitle;

	private Item(SyndEntry psyndEntry, LinkedList<Annotation> pannotations) {
		// used by clone(): takes over the already cloned entry and annotations
		syndEntry = psyndEntry;
		annotations = pannotations;

		taggedTitle = syndEntry.getTitle();
	}
	
	public Item(String title, String link, String description, Date pubDate) {
		syndEntry = new SyndEntryImpl();
		syndEntry.setTitle(title);
        taggedTitle = title;
        syndEntry.setLink(link);
        SyndContent descriptionSyndContent = new SyndContentImpl();
        descriptionSyndContent.setValue(description);
        syndEntry.setDescription(descriptionSyndContent);
        syndEntry.setPublishedDate(pubDate);
        annotations = new LinkedList<Annotation>();
	}
	
	public String getTitle() {
		return syndEntry.getTitle();
	}

	public String getTaggedTitle() {
		return taggedTitle;
	}

	public String getLink() {
		return syndEntry.getLink();
	}
	
	public String getDescription() {
		return syndEntry.getDescription().getValue();
	}
	
	public Date getPubDate() {
		return syndEntry.getPublishedDate();
	}
	
	public void addAnnotation(Item item, float score) {
		annotations.add(new Annotation(item, score));
	}
	
	/**
	 * Returns the live list, so changes a caller makes show up in this item.
	 */
	public LinkedList<Annotation> getAnnotations() {
		return annotations;
	}

	/****************************
	 **     CLONE FUNCTIONS    **
	 ****************************/

	@Override
	public Item clone() throws CloneNotSupportedException {
		// LinkedList.clone is shallow: the copy gets its own list, but it shares the same
		// Annotation objects with the original.
		return new Item((SyndEntry)this.syndEntry.clone(), (LinkedList)this.annotations.clone());
	}

	/****************************
	 **        SYND FEED        **
	 ****************************/

	public SyndEntry getSyndEntry() {
		return this.syndEntry;
	}
}
