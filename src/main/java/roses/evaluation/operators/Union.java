package roses.evaluation.operators;

import java.util.HashSet;
import java.util.Set;

import roses.evaluation.queues.InterOperatorQueue;
import roses.evaluation.queues.Iterator;
import roses.evaluation.queues.Queue;

/**
 * This class represents the union operator.
 * This operator unions the elements of
 * the inputs.
 */
public class Union extends AlgebraicOperator {

	/**
	 * Data inputs by the Union from
	 * which it consumes elements.
	 */
	private final Set<Queue> inputs;

	/**
	 * The iterators over the data 
	 * inputs by the Union.
	 */
	private final Set<Iterator> iterators = new HashSet<Iterator>();

	private static final String UNION = "\u222A";

	/** 
	 * Counts and allows the numbering of the Unions.
	 */
	private static int counter = 1;

	/**
	 * The id of the Union.
	 */
	private final int id;

	/**
	 * The label of the vertex.
	 */
	private final String vertexLabel;

	/**
	 * Constructor that takes attributes into 
	 * parameters.
	 * @param inputs the data inputs by the Union from
	 * which it consumes elements.
	 * @param output the output of the Union from which
	 * elements are consumed.
	 */
	public Union(Set<Queue> inputs, InterOperatorQueue output){
		super(output);
		this.inputs = inputs;
		// Iterators are made once here; queues added to inputs later are never read.
		for(Queue queue: inputs){
			iterators.add(queue.iterator());
		}

		id = counter;
		counter++;
		vertexLabel = UNION + "<SUB>" + id + "</SUB>";
	}

	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.operators.AlgebraicOperator#executeOnce()
	 */
	@Override
	protected boolean executeOnce() {
		/**
		 * Indicates if some elements have been consumed
		 * by the operator.
		 */
		boolean someItems = false;
		/** 
		 * For all the iterator of the inputs.
		 */
		for(Iterator iterator: iterators){
			/**
			 * If the iterator has an element to evaluate.
			 */
			if(iterator.hasNext()){
				/** The element is pushed onto the output of the operator. */
				output.offer(iterator.next());
				/** Increments the number of item read. */
				readItems++;
				/**
				 * Increments the number of written items.
				 */
				writtenItems++;
				/**
				 * 	Set someItems to true.
				 */
				someItems = true;
			}
		}
		// One call takes at most one item from each input, so execute(n) counts rounds: with 3
		// inputs, execute(2) can move up to 6 items. The HashSet gives no fixed order between
		// inputs within a round.
		return someItems;
	}

	/* (non-Javadoc)
	 * @see roses.evaluation.operators.Operator#hasItemsToEvaluate()
	 */
	@Override
	public boolean hasItemsToEvaluate() {
		// True if any single input has an item, matching when executeOnce would return true.
		boolean hasItemsToEvaluate = false;
		for(Iterator iterator: iterators){
			if(iterator.hasNext()){
				hasItemsToEvaluate = true;
			}
		}
		return hasItemsToEvaluate;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return "u" + id ;
	}

	

	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.graphs.Vertex#getDotId()
	 */
	public String getDotId() {
		return "union_operator"+id;
	}

	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.graphs.Vertex#toDotString()
	 */
	public String toDotString() {
		return getDotId() +" [label=<&#8746;>, color=hotpink]";
	}

}
