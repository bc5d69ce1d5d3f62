package roses.evaluation.operators.predicates;

/**
 * Logic Predicates.
 */
public interface LogicalPredicate extends SelectionPredicate, JoinPredicate {

}
