/*
 * Holds a source's id and name, fixed at construction, with its URL, keywords and last and next
 * publication dates. The two-argument constructor leaves those four fields null. The class has no
 * setters, so nothing changes after construction.
 */
package roses.gui;

import java.util.Date;

public class GUISource {
	private final int id;
	private final String name;
	private String url;
	private String keywords;
	private Date lastPubDate;
	private Date nextPubDate;

	public GUISource(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public GUISource(int id, String name, String url, String keywords, Date lastPubDate, Date nextPubDate) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.keywords = keywords;
		this.lastPubDate = lastPubDate;
		this.nextPubDate = nextPubDate;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getURL() {
		return url;
	}

	public String getKeywords() {
		return keywords;
	}

	public Date getLastPubDate() {
		return lastPubDate;
	}

	public Date getNextPubDate() {
		return nextPubDate;
	}
}
