package roses.manager.analyser;

/**
 * A source read by a query. Type 0 is a raw URL (id -1 until the second pass registers it), type 1
 * a catalog source (id = urls.feedId), type 2 a publication (id = publication.id).
 */
public class QuerySource {
	private int type;
	private final String value;
	private int id;
	
	public QuerySource(int type, String value, int id) {
		this.type = type;
		this.value = value;
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
