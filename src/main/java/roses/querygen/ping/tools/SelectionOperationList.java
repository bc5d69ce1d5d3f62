/*
 * Joins two selections with AND, e.g. $x[p] AND $y[q]. The combined text is built once, in the
 * constructor.
 */
package roses.querygen.ping.tools;

public class SelectionOperationList {
	private SelectionOperation operation1, operation2;
	private String selectionOperationList;
	
	public String getSelectionOperationList() {
		return selectionOperationList;
	}

	public SelectionOperationList(SelectionOperation operation1,
			SelectionOperation operation2) {
		this.operation1 = operation1;
		this.operation2 = operation2;
		selectionOperationList = operation1.getSelectionOperationResult()
								+ " AND "
								+ operation2.getSelectionOperationResult();
	}
}
