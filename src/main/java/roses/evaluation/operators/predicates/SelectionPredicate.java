/*
 * Predicate tested on a single item, with a per-feed selectivity estimate and a difference against
 * another selection predicate.
 */
package roses.evaluation.operators.predicates;

import java.sql.SQLException;

import roses.common.Item;

public interface SelectionPredicate extends Predicate {
	public boolean evaluate(Item item);
	
	public float getSelectivity(String feedName) throws SQLException;

	public SelectionPredicate difference(
			SelectionPredicate selectionPredicate);
}
