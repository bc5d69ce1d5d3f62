package roses.evaluation.operators;

import roses.evaluation.queues.Iterator;
import roses.evaluation.queues.Queue;
import roses.evaluation.queues.TimeBasedWindow;

/**
 * This class represents the Windower. It
 * puts the items of the input queue into
 * the window according to a window Predicate
 * which is defined in the TimeBasedSlidingWindowPredicate class.
 * The elements of the input queue can be view
 * in the window during a duration specified
 * using the TimeBasedSlidingWindowPredicate class.
 */
public class TimeBasedWindower extends Operator {

	/**
	 * The input queue, from which
	 * Windower can consume items.
	 */
	private final Queue input;

	/**
	 * The iterator is used by the Windower to consume
	 * items on the input queue.
	 */
	private final Iterator iterator;

	/**
	 * The window where the Windower puts items.
	 */
	private final TimeBasedWindow output;

	private static final String OMEGA = "\u03C9";

	/** 
	 * Counts and allows the numbering of the windower.
	 */
	private static int counter = 1;

	/**
	 * The id of the operator.
	 */
	private final int id;

	/**
	 * The label of the vertex.
	 */
	private final String vertexLabel;

	/**
	 * Constructor that takes attributes into parameter.
	 * @param input the input queue, from which
	 * Windower can consume items.
	 * @param output the window where the Windower
	 * puts items.
	 */
	public TimeBasedWindower(Queue input, TimeBasedWindow output){
		this.input = input;
		this.iterator = input.iterator();
		this.output = output;

		id = counter;
		counter++;
		vertexLabel = OMEGA + "<SUB>" + id + "</SUB>";
	}

	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.operators.Operator#execute(int)
	 */
	public void execute(int itemsNumber){
		// One timestamp per call: every item of the batch is offered with the time taken before
		// the loop, not its own arrival time.
		long currentTime = System.currentTimeMillis() ;
		// Zero or a negative budget offers nothing. This operator does not update the item
		// counters.
		while(itemsNumber > 0 && iterator.hasNext()){
			output.offer(iterator.next(), currentTime);
			itemsNumber--;
		}
		// Called after the batch, also when no item was offered.
		output.updateHead();
	}

	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.operators.Operator#executeUntilNoMoreItems()
	 */
	public void executeUntilNoMoreItems(){
		long currentTime = System.currentTimeMillis() ;
		while(iterator.hasNext()){
			output.offer(iterator.next(),currentTime);
		}
		output.updateHead();
	}

	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.operators.Operator#hasItemsToEvaluate()
	 */
	public boolean hasItemsToEvaluate(){
		return iterator.hasNext();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return "w" + id ;
	}

	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.graphs.Vertex#getDotId()
	 */
	public String getDotId() {
		return "time_based_window_operator"+id;
	}

	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.graphs.Vertex#toDotString()
	 */
	public String toDotString() {
		// The predicate text comes from output, the TimeBasedWindow this operator fills.
		return getDotId()+" [label=<" + "&#969;(" + output.getDotWindowPredicate() + ")>" + ", color=hotpink]";
	}

}
