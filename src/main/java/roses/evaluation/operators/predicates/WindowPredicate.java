/*
 * Marker type that groups window bounds with the other predicates.
 */
package roses.evaluation.operators.predicates;

public interface WindowPredicate extends Predicate {
}
