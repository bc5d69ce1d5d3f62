package roses.querygen.ping.data;

/**
 * A source of the catalog: its URL and its name.
 */
public class Urls {
	private String url;
	private String sourceName;
	
	public  String getUrl() {
		return url;
	}
	public  void setUrl(String url) {
		this.url = url;
	}
	public  String getSourceName() {
		return sourceName;
	}
	public  void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
}
