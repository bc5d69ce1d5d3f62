package roses.evaluation.operators;

import roses.common.Item;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.evaluation.queues.InterOperatorQueue;
import roses.evaluation.queues.Iterator;
import roses.evaluation.queues.Queue;

/**
 * This class represents the selection and intermediate selection operators.
 * They select some items based on a SelectionPredicate.  
 */
public class Selection extends AlgebraicOperator {

	/**
	 * type is only stored and returned; evaluation is the same for both kinds.
	 */
	public static final int INTERMEDIATE_SELECTION = 0;
	public static final int SELECTION = 1;

	/**
	 * The data input by the Selection from
	 * which it consumes items.
	 */
	private final Queue input;

	/**
	 * The iterator used by the Selection to
	 * consume items on the input queue.
	 */
	private final Iterator iterator;

	/**
	 * The type of the operator
	 * intermediate selection
	 * selection
	 */
	private final int type;

	/**
	 * The predicate used by the Selection to
	 * defines the selection.
	 */
	private final SelectionPredicate selectionPredicate;

	private static final String SIGMA = "\u03C3";

	/** 
	 * Counts and allows the numbering of the selections.
	 */
	private static int counter = 1;

	/**
	 * The id of the selection.
	 */
	private final int id;

	/**
	 * The label of the vertex.
	 */
	private final String vertexLabel;

	/**
	 * The number of items discarded by the 
	 * Selection (used only for statitics).
	 */
	private int discardedItems = 0;

	/**
	 * The number of items produced by the 
	 * Selection until the last time it
	 * has been asked by an operator located 
	 * a higher level in the plan.  (used only for statitics).
	 */
	private int producedItems = 0;

	/**
	 * type is expected to be INTERMEDIATE_SELECTION or SELECTION; other values are stored
	 * unchecked.
	 */
	public Selection(Queue input, SelectionPredicate selectionPredicate, InterOperatorQueue output, int type){
		super(output);
		this.input = input;
		this.iterator = input.iterator();
		this.type = type;
		this.selectionPredicate = selectionPredicate;

		// Ids start at 1 and are shared by all Selections of both kinds.
		id = counter;
		counter++;
		vertexLabel = SIGMA + "<SUB>" + id + "</SUB>"; 
	}

	/* (non-Javadoc)
	 * @see roses.evaluation.operators.AlgebraicOperator#executeOnce()
	 */
	@Override
	protected boolean executeOnce() {
		/**
		 * Returns true if there is at least one items 
		 * in the data input queue.
		 */
		boolean hasNext = iterator.hasNext();

		/**
		 * If there is one item.
		 */
		if(hasNext){
			/**
			 * The current item located in the 
			 * iterator.
			 */
			Item item = iterator.next();
			/** 
			 * Increments the number of items read by this operator.
			 */
			readItems++;
			/**
			 * Evaluates if the item satisfies the selection.
			 */
			if(selectionPredicate.evaluate(item)){
				/**
				 * Puts the item into the output queue.
				 */
				output.offer(item);
				/** 
				 * Increments the number of items written by this operator.
				 */
				writtenItems++;
				/** 
				 * Increments the number of items produced by this operator
				 * until the last time it has been consumed by its
				 * parent operator. 
				 */
				producedItems++;
			}else{
				/** 
				 * Increments the number of items discarded by this operator.
				 */
				discardedItems++;
			}
			// Every item read is either written or discarded, so readItems equals writtenItems
			// plus discardedItems, and equals evaluatedItems.
			evaluatedItems++;
		}
		// True when an item was consumed, even if discarded, so execute(n) counts items read, not
		// items written.
		return hasNext;
	}

	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.operators.Operator#hasItemsToEvaluate()
	 */
	@Override
	public boolean hasItemsToEvaluate() {
		return iterator.hasNext();
	}

	/**
	 * Returns the type of the operator.
	 * @return the type of the operator.
	 */
	public int getType(){
		return type;
	}

	/**
	 * Returns the discarded items by the 
	 * operator.
	 * @return the discarded items by the 
	 * operator.
	 */
	public int getDiscardedItems(){
		return discardedItems;
	}

	/**
	 * Returns the produced items by the operator
	 * until the last time it has been called
	 * by its parent operator in the query plan.
	 * @return the produced items by the operator
	 * until the last time it has been called
	 * by its parent operator in the query plan.
	 */
	public int getProducedItems(){
		return producedItems;
	}

	/**
	 * Sets the total produced items to zero.
	 * This method is called when the parent operator
	 * located in the query plan consumes the produced
	 * items on the output queue.
	 */
	public void resetProducedItems(){
		// Only producedItems is reset; writtenItems keeps the lifetime total. Example: 5 items
		// written, reset, 2 more written gives producedItems 2 and writtenItems 7.
		producedItems = 0;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return "s" + id ;
	}


	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.graphs.Vertex#getDotId()
	 */
	public String getDotId() {
		return "selection_operator"+id;
	}

	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.graphs.Vertex#toDotString()
	 */
	public String toDotString() {
		// Example for id 2: selection_operator2 [label=<&#963;(p)>, color=hotpink], p being the
		// predicate's DOT text.
		return getDotId()+" [label=<" + "&#963;(" + selectionPredicate.toDotString() + ")>" + ", color=hotpink]";
	}
}
