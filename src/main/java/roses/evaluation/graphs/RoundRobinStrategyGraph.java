/*
 * Graph variant that cycles through operators in list order using one index. Two walks share that
 * index. getNextPassiveOperator wraps around and skips ACTIVE operators. getNextOperator walks
 * once to the end and then returns null until initializeIndex resets it.
 */
package roses.evaluation.graphs;

import java.util.ArrayList;
import java.util.List;

import roses.evaluation.operators.Operator;
import roses.evaluation.operators.State;

public class RoundRobinStrategyGraph extends Graph {

	private int index;

	private RoundRobinStrategyGraph() {
		super();
		operators = new ArrayList<Operator>();
		index = 0;
	}

	public static Graph getInstance() {
		if (graph == null) {
			graph = new RoundRobinStrategyGraph();
		}
		return graph;
	}
	
	public Operator getNextPassiveOperator() {
		Operator operator;
		do {
			if (operators.isEmpty()) {
				// With no operators it yields until one is added, then starts from index 0.
				do {
					Thread.yield();
				} while (operators.isEmpty());
				index = 0;
			} else if (index >= operators.size() - 1) {
				index = 0;
			} else {
				index++;
			}
			operator = operators.get(index);
		} while (operator.getState() == State.ACTIVE);
		return operator;
	}

	@Override
	public void addOperator(Operator operator) {
		operators.add(operator);
	}
	
	public boolean isEmpty() {
		return operators.isEmpty();
	}
	
	public void initializeIndex() {
		index = 0;
	}
	
	public Operator getNextOperator() {
		// A single pass: after initializeIndex with 2 operators it returns the first, the second,
		// then null on every later call.
		if (index >= operators.size()) {
			return null;
		}
		Operator operator = operators.get(index);
		index++;
		return operator;
	}

	@Override
	public void clearGraph() {
		// Empties the source and publication queues and the operator list, and resets the index
		// and the static received-items count.
		firstSourceQueues.clear();
		secondSourceQueues.clear();
		publicationQueues.clear();
		operators.clear();
		index = 0;
		receivedItems = 0;
	}

	@Override
	public void removeAll(List<Operator> operators) {
		// Removes every element equal to one in the argument, then restarts the index at 0 so it
		// cannot point past the shortened list.
		this.operators.removeAll(operators);
		index = 0;
	}

}
