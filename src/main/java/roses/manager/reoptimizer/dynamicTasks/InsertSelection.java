/*
 * Wraps a selection predicate, given at construction, in a runnable dynamic task.
 */
package roses.manager.reoptimizer.dynamicTasks;

import roses.evaluation.operators.predicates.SelectionPredicate;

public class InsertSelection implements DynamicTask {

	private final SelectionPredicate selectionPredicate;

	public InsertSelection(SelectionPredicate selectionPredicate) {
		this.selectionPredicate = selectionPredicate;
	}

	@Override
	public void run() {

	}

}
