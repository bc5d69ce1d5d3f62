/*
 * Builds a selection of the form $variable[predicate], e.g. $x[TITLE CONTAINS "a"], from either a
 * ready predicate string or a SelectionPredicate.
 */
package roses.querygen.ping.tools;

public class SelectionOperation {
	private String variable;
	private String predicateS;
	private SelectionPredicate predicate;
	private String selectionOperationResult;
	
	public SelectionOperation(String variable, String predicateS) {
		this.variable = variable;
		this.predicateS = predicateS;
		selectionOperationResult = "$"+ this.variable +"["+this.predicateS+"]";
	}
	
	public SelectionOperation(String variable, SelectionPredicate predicate) {
		this.variable = variable;
		this.predicate = predicate;
		// Reads the predicate's result now, so Conj or Disj must already have been called;
		// otherwise the brackets contain the text null.
		selectionOperationResult = "$"+ this.variable +"["+this.predicate.getSelectionPredicateResult()+"]";
	}
	
	public String getVariable() {
		return variable;
	}

	public String getSelectionOperationResult() {
		return selectionOperationResult;
	}

}
