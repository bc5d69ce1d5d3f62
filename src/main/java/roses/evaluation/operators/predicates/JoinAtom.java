package roses.evaluation.operators.predicates;

/**
 * JoinAtoms.
 */
public interface JoinAtom extends JoinPredicate {

}
