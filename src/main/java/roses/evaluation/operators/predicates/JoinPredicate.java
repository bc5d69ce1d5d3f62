/*
 * Declares the two-item test that And and Not apply to their children.
 */
package roses.evaluation.operators.predicates;

import roses.common.Item;

/**
 * Join predicates.
 */
public interface JoinPredicate extends Predicate {

  boolean evaluate(Item item1, Item item2);
}
