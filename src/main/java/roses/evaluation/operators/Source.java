package roses.evaluation.operators;

import roses.common.Item;
import roses.common.Properties;
import roses.evaluation.CurrentQueryPlan;
import roses.evaluation.queues.BufferedQueue;
import roses.evaluation.queues.InterOperatorQueue;
import roses.evaluation.queues.Iterator;
import roses.manager.optimizer.selection.Feed;
import roses.manager.reoptimizer.DynamicTaskQueue;

/**
 * This class represents a source operator. It is used to provide data to the query plans. It
 * consumes items from its input queue and puts them in its output queue from where the items can
 * be consumed by the operators located above it in the query plan.
 */
public class Source extends Operator {

  /** The data input by the Source from which it consumes items. */
  private final InterOperatorQueue input;

  /** The iterator used by the Source to consume items on the input queue. */
  private final Iterator iterator;

  /** The data output by the Source from which other Operators can consume items. */
  private final BufferedQueue output;

  /**
   * Counts and allows the numbering of the operators.
   */
  private static int counter = 1;

  /**
   * The id of the Source.
   */
  private final int id;

  /**
   * Never reset, so it always equals writtenItems.
   */
  private int producedItems = 0;

	/**
	 * The period used to check if there was
	 * a divergence between the cost of the execution
	 * tree and the cost of the optimal execution
	 * tree.
	 */
	private static final int CHECK_TREE_COST_DIVERGENCE_EVERY = Properties.getInstance()
		.getRuntimeOptimizerCheckTreeCostDivergenceEvery();

	/** The threshold over which the optimal execution tree 
	 * is considered better than the execution tree.
	 */
	private static final float DIVERGENCE_THRESHOLD = Properties
		.getInstance().getRuntimeOptimizerDivergenceThreshold();

	/** Corresponding operator in the logical plan. */
	private Feed logicalOperator;

	/** The state of the execution planned. */
	private static final CurrentQueryPlan currentQueryPlan = CurrentQueryPlan.getInstance();

	/** If the pause has been requested. */
	private volatile boolean pauseRequested = false;

	/** Time to pause the source. */
	private static final long PAUSE_TIME = Properties.getInstance().getSourcePauseTime();

	/** Queue of tasks for the runtime optimizer. */
	private static final DynamicTaskQueue dynamicTaskQueue = DynamicTaskQueue.getInstance();

  public Source(InterOperatorQueue input, BufferedQueue output) {
    this.input = input;
    this.iterator = input.iterator();
    this.output = output;

    // Ids start at 1 and are shared by all Sources.
    this.id = counter;
    counter++;
  }

  /* (non-Javadoc)
   * @see roses.evaluation.operators.Operator#executeUntilNoMoreItems()
   */
  @Override
  public void executeUntilNoMoreItems() {
    /**
     * While there is items to evaluate push the items to evaluate
     * onto the output queue.
     */
    while (iterator.hasNext()) {
      // Checked before each item, so a pause takes effect between items. pauseRequested is
      // volatile, so requestPause from another thread is seen here. An interrupt only prints and
      // the loop sleeps again until requestResume.
      while (pauseRequested ) {
    	try {
			// PAUSE_TIME is read once when the class loads, as are the other Properties values in
			// this class.
			Thread.sleep(PAUSE_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}  	
      }
      /** The item to evaluate. */
      Item item = iterator.next();
      /**
       * Increments the number of read items.
       */
      readItems++;
      /** puts the item into the output queue. */
      output.offer(item);
      /**
       * Increments the number of items that have
       * been written in the output queue.
       */
      writtenItems++;
      /**
       * Increments the number of items that have
       * been produced.
       */
      producedItems++;
    }
    	
    	// Runs once per call after reading stops, also when no item was read.
    	try {
			checkTreeCostDivergence();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    
  }

  /* (non-Javadoc)
   * @see roses.evaluation.operators.Operator#execute(int)
   */
  @Override
  public void execute(int itemsNumber) {
    // A budget of zero or less reads nothing but still reaches the divergence check below.
    while (iterator.hasNext() && itemsNumber > 0) {
      // With an empty input the pause is never checked, so a paused Source still returns at once.
      while (pauseRequested  ) {
    	try {
			Thread.sleep(PAUSE_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 	
      }
      /** The item to evaluate. */
      Item item = iterator.next();
      /**
       * Increments the number of read items.
       */
      readItems++;
      /** puts the item into the output queue. */
      output.offer(item);
      /**
       * Increments the number of items that have been
       * written in the output queue.
       */
      writtenItems++;
      /**
       * Decrements the number of item to evaluate
       * by one unit.
       */
      itemsNumber--;
      /**
       * Increments the number of items that have
       * been produced.
       */
      producedItems++;
    }
    	try {
			checkTreeCostDivergence();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    
  }

  /*
   * (non-Javadoc)
   * 
   * @see roses.evaluation.operators.Operator#hasItemsToEvaluate()
   */
  @Override
  public boolean hasItemsToEvaluate() {
    return iterator.hasNext();
  }
  
  /**
	 * Hook for checking the divergence between the cost of the
	 * execution tree and the cost of the optimal execution tree.
	 * It currently does nothing.
	 */
	private void checkTreeCostDivergence() throws InterruptedException {
	}


  /**
   * Sets the corresponding operator in the logical query plan.
   * @param logicalOperator the corresponding operator in the logical query plan.
   */
  public void setLogicalOperator(Feed logicalOperator) {
    // Until this is called, getLogicalOperator returns null.
    this.logicalOperator = logicalOperator;
  }

  /**
   * Returns the corresponding operator in the logical plan.
   * 
   * @return the corresponding operator in the logical plan.
   */
  public Feed getLogicalOperator() {
    return logicalOperator;
  }

  /**
   * Returns the number of items produced by the source.
   * 
   * @return the number of items produced by the source.
   */
  public int getProducedItems() {
    return producedItems;
  }
  
  
	/**
	 * Requests to pause the evaluation.
	 */
	public void requestPause(){

		// Takes effect at the next item a running execute or executeUntilNoMoreItems reads; the
		// item in progress is finished.
		pauseRequested = true;	
	}

	/**
	 * Requests to resume the evaluation.
	 */
	public void requestResume(){
		// A paused loop notices this only after its current sleep of PAUSE_TIME.
		pauseRequested = false;
	}

  /*
   * (non-Javadoc) @see roses.evaluation.graphs.Vertex#getDotId()
   */
  public String getDotId() {
    return "source_operator" + id;
  }

  /*
   * (non-Javadoc) @see roses.evaluation.graphs.Vertex#toDotString()
   */
  public String toDotString() {
    // Example for id 4: source_operator4 [label=<s>, color=hotpink].
    return getDotId() + " [label=<s>, color=hotpink]";
  }
}
