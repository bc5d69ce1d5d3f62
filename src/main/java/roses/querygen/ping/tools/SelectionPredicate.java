/*
 * Extends an existing predicate string with one more TITLE CONTAINS clause. The result stays null
 * until Conj or Disj is called, and each call replaces it. No parentheses are added: Conj with
 * para P gives P AND TITLE CONTAINS "kw".
 */
package roses.querygen.ping.tools;

public class SelectionPredicate {
	private SelectionElement selectionElement;
	private String para;
	private String selectionPredicateResult;
	
	public SelectionPredicate(SelectionElement Y, String P) {
		selectionElement = Y;
		para = P;	
	}
	
	public void Conj() {
		this.selectionPredicateResult = this.para +
									" AND " + 
									this.selectionElement.getElement();
	}
	
	public void Disj() {
		this.selectionPredicateResult = this.para +
									" OR " +
									this.selectionElement.getElement();
	}
	
	public String getSelectionPredicateResult() {
		return selectionPredicateResult;
	}
}
