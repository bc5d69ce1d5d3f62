package roses.evaluation.operators;

/**
 * This enumeration represents the state
 * in which an Operator is.
 */
public enum State {
	/** Indicates that the operator is under construction
	 * in the execution phase.
	 */
	UNDER_CONSTRUCTION,
	/** Indicates that the operator has been partially evaluated 
	 * and that it needs to be executed.*/
	ACTIVE,
	/** Indicates that the operator either have been fully evaluated
	 * or is the source of a query plan.
	 */
	PASSIVE;
}
