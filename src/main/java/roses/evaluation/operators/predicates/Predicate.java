/*
 * Common contract for predicates: score and threshold access, XML, text and dot renderings, normal
 * form, subsumption and equality.
 */
package roses.evaluation.operators.predicates;

import org.jdom.Element;

public interface Predicate {
	public void setScore(float score);

	public float getScore();
	
	public void setMinScore(float minScore);

	public float getMinScore();
	
	public Element toXML();

	public Predicate toCNF();

	public boolean subsumes(Predicate predicate);

	public boolean equals(Predicate predicate);

	public String toHTMLString();

	public String toDotString();

}
