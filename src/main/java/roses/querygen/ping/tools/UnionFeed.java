/*
 * Binds a source list to a variable as (A | B) AS $x, the form that Union and CreateRequete
 * consume.
 */
package roses.querygen.ping.tools;

public class UnionFeed {
	private UnionElement element;
	private String feed;
	
	public UnionFeed(UnionElement element, String variable) {
		this.feed = "(" + element.getResult() + ")" +
				" AS $" + variable;
	}
	
	public String getFeed() {
		return feed;
	}
}
