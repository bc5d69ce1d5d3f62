package roses.evaluation.operators;

import roses.evaluation.queues.InterOperatorQueue;

/**
 * This class represents an abstract algebraic operator.
 */
public abstract class AlgebraicOperator extends Operator {

	/**
	 * The output of the AlgebraicOperator into which the AlgebraicOperator writes.
	 */
	protected final InterOperatorQueue output;

	/**
	 * Constructor that takes attributes into parameters.
	 * @param output the output of the AlgebraicOperator into which the
	 * operator writes.
	 */
	public AlgebraicOperator(InterOperatorQueue output){
		this.output = output;
	}

	/* (non-Javadoc)
	 * @see roses.evaluation.operators.Operator#executeUntilNoMoreItems()
	 */
	public void executeUntilNoMoreItems(){
		while(executeOnce());
	}

	/* (non-Javadoc)
	 * @see roses.evaluation.operators.Operator#execute(int)
	 */
	public void execute(int itemsNumber){
		// The budget counts executeOnce calls and is tested first, so zero or a negative value
		// runs nothing; one call may move several items, as in Union.
		while(itemsNumber>0 && executeOnce()){
			itemsNumber--;
		}
	}

	/**
	 * Executes the AlgebraicOperator for one evaluation unit. 
	 * @return true if there was at least one item to evaluate, otherwise false.
	 */
	protected abstract boolean executeOnce();
}
