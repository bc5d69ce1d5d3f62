/*
 * Holds a publication's id and name, fixed at construction, with an optional query and creation
 * date. The two-argument constructor leaves query and creationDate null, and the class offers only
 * getters.
 */
package roses.gui;

import java.util.Date;

public class GUIPublication {
	private final int id;
	private final String name;
	private String query;
	private Date creationDate;

	public GUIPublication(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public GUIPublication(int id, String name, String query, Date creationDate) {
		this.id = id;
		this.name = name;
		this.query = query;
		this.creationDate = creationDate;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getQuery() {
		return query;
	}

	public Date getCreationDate() {
		return creationDate;
	}
}
