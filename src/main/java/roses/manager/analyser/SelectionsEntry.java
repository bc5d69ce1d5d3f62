/*
 * Pairs a flow id with the selection predicate applied to that flow; Publication keeps these in a
 * set and DotGenerator matches them by id.
 */
package roses.manager.analyser;

import roses.evaluation.operators.predicates.SelectionPredicate;

public class SelectionsEntry {
	
	private final Integer id;
	private final SelectionPredicate selectionPredicate;

	public SelectionsEntry(Integer id, SelectionPredicate selectionPredicate) {
		this.id = id;
		this.selectionPredicate = selectionPredicate;
	}
	
	public Integer getId() {
		return id;
	}
	
	public SelectionPredicate getSelectionPredicate() {
		return selectionPredicate;
	}
}
