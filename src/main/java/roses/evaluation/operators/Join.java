package roses.evaluation.operators;

import roses.common.Item;
import roses.evaluation.operators.predicates.JoinPredicate;
import roses.evaluation.queues.InterOperatorQueue;
import roses.evaluation.queues.Iterator;
import roses.evaluation.queues.Queue;
import roses.evaluation.queues.TimeBasedWindow;
import roses.evaluation.queues.TimeBasedWindowIterator;

/**
 * This class represents the join operator.
 * It joins the items of the input with the items
 * of the window associated with the Join.
 * The predicate is specified using the 
 * JoinPredicate class.
 */
public class Join extends AlgebraicOperator {

	/**
	 * The input of the Join from which the
	 * Join consumes items.
	 */
	private final Queue input;

	/**
	 * The iterator used by the Join to consume items on the
	 * the input queue.
	 */
	private final Iterator inputIterator;

	/**
	 * The window of items used by the Join.
	 */
	private final TimeBasedWindow window;

	/**
	 * The iterator used by the Join to consume items on the
	 * window.
	 */
	private final TimeBasedWindowIterator windowIterator;

	/**
	 * The predicate of the Join used to define the evaluation
	 * of the join.
	 */
	private final JoinPredicate joinPredicate;

	private static final String BOWTIE = "\u22C8";

	/** 
	 * Counts and allows the numbering of the operators.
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
	 * Constructor that takes attributes into parameters.
	 * @param input the input of the join operator.
	 * @param window the time based window consumed by the
	 * Join.
	 * @param joinPredicate the predicate used by the Join
	 * that defines the evaluation of the Join.
	 * @param output the output of the Join into which the
	 * Join writes the joined items.
	 */
	public Join(Queue input, TimeBasedWindow window, JoinPredicate joinPredicate, InterOperatorQueue output){
		super(output);
		this.input = input;
		this.inputIterator = input.iterator();
		this.window = window;
		this.windowIterator = window.iterator();
		this.joinPredicate = joinPredicate;

		// Ids start at 1 and the counter is shared by every Join, so each Join gets its own number
		// for its labels and DOT id.
		id = counter;
		counter++;
		vertexLabel = BOWTIE + "<SUB>" + id + "</SUB>";
	}

	/* (non-Javadoc)
	 * @see roses.evaluation.operators.AlgebraicOperator#executeOnce()
	 */
	protected boolean executeOnce(){ 
		/** 
		 * True if the input has an item to join.
		 */		
		boolean hasNext = inputIterator.hasNext();

		/**
		 * If the inputIterator has found an element to join.
		 */
		if(hasNext){
			System.out.println("executing: " + toString()) ;
			/**
			 * Returns the current item located in the inputIterator.
			 */
			Item item1 = inputIterator.next();

			/**
			 * True if at least one Item of the window joins the item1.
			 */
			boolean newItemProduced = false; 

			/**
			 * Inits the windowIterator with the first element of the window
			 * associated with the Join by setting the current position
			 * of the windowIterator with the head of the window.
			 */
			windowIterator.initialize();
			// Each input item restarts the scan from the window head set by initialize() above.
			while(windowIterator.hasNext()){
				/** 
				 * The current item located in  the windowIterator.
				 */
				Item item2 = windowIterator.next();

				/**
				 * True if the join predicate associated with the Join
				 * between item1 and item2 is true.
				 */
				if(joinPredicate.evaluate(item1,item2)){
					// Clone only on the first match: annotations are added to the object clone()
					// returns rather than the one read from the input, and all matches of one
					// input item gather on that single output item.
					if(!newItemProduced){
						try {
							/** clone the item1. */
							item1 = item1.clone();
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						newItemProduced = true;
					}
					/** 
					 * Associates to the item1 the item2 to go farther 
					 * on the query plan of the item. 
					 */
					item1.addAnnotation(item2, joinPredicate.getScore());
					System.out.println("Join : score : " + joinPredicate.getScore() + " minscore : " + joinPredicate.getMinScore());
				}
			}

			// At most one item is written per input item; with no match in the window nothing is
			// written.
			if(newItemProduced){
				/** Put the item into the outputQueue. */
				output.offer(item1);
			}
		}		
		// True whenever an input item was consumed, joined or not, so execute(n) counts input
		// items.
		return hasNext;
	}

	/* (non-Javadoc)
	 * @see roses.evaluation.operators.Operator#hasItemsToEvaluate()
	 */
	@Override
	public boolean hasItemsToEvaluate() {
		// Only the input is checked; new window items alone do not make the Join runnable.
		return inputIterator.hasNext();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return "j" + id ;
	}

	/* (non-Javadoc)
	 * @see roses.evaluation.graphs.Vertex#getDotId()
	 */
	public String getDotId() {
		return "join_operator"+id;
	}

	/* (non-Javadoc)
	 * @see roses.evaluation.graphs.Vertex#toDotString()
	 */
	public String toDotString() {
		// Example for id 3: join_operator3 [label=<&#8904;(p)>, color=hotpink], p being the
		// predicate's DOT text.
		return getDotId()+" [label=<" + "&#8904;(" +  joinPredicate.toDotString() + ")>" + ", color=hotpink]";
	}

}
