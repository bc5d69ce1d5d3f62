/*
 * Combines two feeds as (feed1)|(feed2), e.g. ((A | B) AS $x)|((C) AS $y).
 */
package roses.querygen.ping.tools;

public class Union {
	private UnionFeed feed1,feed2;
	private String union;
	
	public Union(UnionFeed feed1, UnionFeed feed2) {
		this.union = "("+ feed1.getFeed() + ")"
					+ "|"
					+ "(" + feed2.getFeed() + ")";
	}
	
	public String getUnion() {
		return union;
	}
}
