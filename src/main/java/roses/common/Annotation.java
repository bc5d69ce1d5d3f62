/*
 * Pairs a reference to another Item with a float score.
 */
package roses.common;

public class Annotation {
	
	public Item	item;
	public float	score;
	
	public Annotation(Item pitem, float pscore) {
		this.item = pitem;
		this.score = pscore;
	}
	
}
