/*
 * Pairs a publication's name with the in-memory feed that RSSOutputter keeps for it, so the name
 * is reused on later packets.
 */
package roses.diffusion;

import com.sun.syndication.feed.synd.SyndFeed;

public class RSSPublication {
	private final String publicationName;
	private final SyndFeed syndFeed;
	
	public RSSPublication (final String publicationName, final SyndFeed syndFeed) {
		this.publicationName = publicationName;
		this.syndFeed = syndFeed;
	}
	
	public String getPublicationName(){
		return this.publicationName;
	}
	
	public SyndFeed getSyndFeed(){
		return this.syndFeed;
	}
}
