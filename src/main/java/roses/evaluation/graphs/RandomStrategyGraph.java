/*
 * Graph variant that hands out operators picked at random. It keeps them in a Vector and offers no
 * clearing or removal.
 */
package roses.evaluation.graphs;

import java.util.List;
import java.util.Random;
import java.util.Vector;

import roses.evaluation.operators.Operator;
import roses.evaluation.operators.State;

public class RandomStrategyGraph extends Graph {
	
	private final Random random;

	private RandomStrategyGraph() {
		super();
		random = new Random();
		// A Vector synchronizes each call, so adds from one thread and random reads from another
		// do not corrupt the list.
		operators = new Vector<Operator>();
	}

	public static Graph getInstance() {
		if (graph == null) {
			graph = new RandomStrategyGraph();
		}
		return graph;
	}
	
	public Operator getRandomPassiveOperator() {
		Operator operator;
		do {
			// Draws again until the pick is not ACTIVE. With an empty list, nextInt(0) throws
			// IllegalArgumentException; while every operator stays ACTIVE, the loop keeps
			// spinning.
			operator = operators.get(random.nextInt(operators.size()));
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

	@Override
	public void clearGraph() {
		// clearGraph and removeAll only print a message; the operators and queues are left
		// unchanged.
		System.out.println("Clear Random Graph not implemented!!");
	}

	@Override
	public void removeAll(List<Operator> operators) {
		System.out.println("Remove All in Random Graph not implemented!!");
	}

}
