/*
 * Abstract base for the operator graph that evaluation runs over. It holds input queues keyed by
 * source id, publication queues keyed by publication id, union input queues keyed by flow id, and
 * the operator list, which each subclass constructor must create. push moves a source's items into
 * its first queue and adds to a static received count. The remaining methods register and look up
 * queues or sum per-operator statistics, filtered by operator type. One instance is shared through
 * the static graph field, which the subclasses' getInstance methods fill.
 */
package roses.evaluation.graphs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roses.common.Item;
import roses.common.Properties;
import roses.evaluation.operators.Operator;
import roses.evaluation.operators.Publication;
import roses.evaluation.operators.Selection;
import roses.evaluation.operators.Union;
import roses.evaluation.queues.BufferedQueue;
import roses.evaluation.queues.InterOperatorQueue;
import roses.evaluation.queues.Queue;

public abstract class Graph {
	
	/**
	 * Shared by both subclasses: whichever subclass getInstance runs first stores its graph here,
	 * and later calls to either getInstance return that same object.
	 */
	protected static Graph graph;
	protected final Map<Integer, InterOperatorQueue> firstSourceQueues;
	protected final Map<Integer, BufferedQueue> secondSourceQueues;
	protected final Map<Integer, BufferedQueue> publicationQueues;
	protected final Map<Integer, Queue> unionInputQueues;
	/**
	 * Null until a subclass constructor assigns it; every count and total below iterates it.
	 */
	protected List<Operator> operators;
	/**
	 * Static and cumulative across all pushes; only RoundRobinStrategyGraph.clearGraph resets it
	 * to zero.
	 */
	protected static int receivedItems;
	
	public Graph() {
		this.firstSourceQueues = new HashMap<Integer, InterOperatorQueue>();
		this.secondSourceQueues = new HashMap<Integer, BufferedQueue>();
		this.publicationQueues = new HashMap<Integer, BufferedQueue>();
		this.unionInputQueues = new HashMap<Integer, Queue>();
	}
	
	/**
	 * Creates no graph itself. When none is stored it only calls Properties.getInstance() and then
	 * returns the static field, which stays null unless something has set it.
	 */
	public static Graph getInstance() {
		if (graph == null) {
			Properties.getInstance();
		}
		return graph;
	}

	public void push(int sourceId, List<Item> items) {
		InterOperatorQueue firstSourceQueue = firstSourceQueues.get(sourceId);
		// Items from a source with no registered first queue are dropped and not counted in
		// receivedItems.
		if (firstSourceQueue == null) {
			// nothing to do
			return;
		}
		for (Item item : items) {
			firstSourceQueue.offer(item);
		}
		// Counts items, not packets: pushes of 3 and 4 items for known sources raise the count by
		// 7.
		receivedItems += items.size();
	}
	
	public void addFirstSourceQueue(int sourceId, InterOperatorQueue firstSourceQueue) {
		firstSourceQueues.put(sourceId, firstSourceQueue);
	}
	
	public void addSecondSourceQueue(int sourceId, BufferedQueue secondSourceQueue) {
		secondSourceQueues.put(sourceId, secondSourceQueue);
	}
	
	public BufferedQueue getSecondSourceQueue(int sourceId) {
		return secondSourceQueues.get(sourceId);
	}
	
	public void addPublicationQueue(int publicationId, BufferedQueue publicationQueue) {
		publicationQueues.put(publicationId, publicationQueue);
	}
	
	public BufferedQueue getPublicationQueue(int publicationId) {
		return publicationQueues.get(publicationId);
	}
	
	public void addUnionInputQueue(int flowId, Queue unionInputQueue) {
		unionInputQueues.put(flowId, unionInputQueue);
	}
	
	public Queue getUnionInputQueue(int flowId) {
		return unionInputQueues.get(flowId);
	}

	public abstract void addOperator(Operator operator);
	
	public abstract void clearGraph();
	
	public abstract void removeAll(List<Operator> operators);
	
	public int getFirstSourceQueuesNumber() {
		return firstSourceQueues.size();
	}
	
	public int getOperatorsNumber() {
		return operators.size();
	}
	
	public int getPublicationQueuesNumber() {
		return publicationQueues.size();
	}
	
	/**
	 * Selections of type INTERMEDIATE_SELECTION are counted here and SELECTION in
	 * getSelectionCount; other types are in neither count.
	 */
	public int getIntermediateSelectionCount() {
		int intermediateSelectionCount = 0;
		for (Operator operator : operators) {
			if (operator instanceof Selection && ((Selection)operator).getType() == Selection.INTERMEDIATE_SELECTION) {
				intermediateSelectionCount++;
			}
		}
		return intermediateSelectionCount;
	}
	
	public int getSelectionCount() {
		int selectionCount = 0;
		for (Operator operator : operators) {
			if (operator instanceof Selection && ((Selection)operator).getType() == Selection.SELECTION) {
				selectionCount++;
			}
		}
		return selectionCount;
	}
	
	public int getUnionCount() {
		int unionCount = 0;
		for (Operator operator : operators) {
			if (operator instanceof Union) {
				unionCount++;
			}
		}
		return unionCount;
	}
	
	public int getPublicationCount() {
		int publicationCount = 0;
		for (Operator operator : operators) {
			if (operator instanceof Publication) {
				publicationCount++;
			}
		}
		return publicationCount;
	}
	
	public int getReceivedItems() {
		return receivedItems;
	}
	
	public int getTotalReadItems() {
		int totalReadItems = 0;
		for (Operator operator : operators) {
			// Sums each operator's own counter, so an item read by two operators adds 2 here.
			totalReadItems += operator.getReadItems();
		}
		return totalReadItems;
	}
	
	public int getTotalEvaluatedItems() {
		int totalEvaluatedItems = 0;
		for (Operator operator : operators) {
			totalEvaluatedItems += operator.getEvaluatedItems();
		}
		return totalEvaluatedItems;
	}
	
	public int getTotalWrittenItems() {
		int totalWrittenItems = 0;
		for (Operator operator : operators) {
			totalWrittenItems += operator.getWrittenItems();
		}
		return totalWrittenItems;
	}
	
	/**
	 * Only Selection operators contribute discarded counts; others are skipped even if they drop
	 * items.
	 */
	public int getTotalDiscardedItems() {
		int totalDiscardedItems = 0;
		for (Operator operator : operators) {
			if (operator instanceof Selection) {
				totalDiscardedItems += ((Selection)operator).getDiscardedItems();
			}
		}
		return totalDiscardedItems;
	}
	
	/**
	 * Only Publication operators contribute; the sum can differ from getTotalWrittenItems, which
	 * counts writes of every operator.
	 */
	public int getTotalPublishedItems() {
		int totalPublishedItems = 0;
		for (Operator operator : operators) {
			if (operator instanceof Publication) {
				totalPublishedItems += ((Publication)operator).getPublishedItems();
			}
		}
		return totalPublishedItems;
	}
	
	/**
	 * Time totals add whatever each operator has accumulated. Task adds at least 5000 per run,
	 * because it replaces a measured time of zero or less with 5000.
	 */
	public long getTotalSelectionCpuTime() {
		long totalSelectionCpuTime = 0L;
		for (Operator operator : operators) {
			if (operator instanceof Selection) {
				totalSelectionCpuTime += operator.getCpuTime();
			}
		}
		return totalSelectionCpuTime;
	}
	
	public long getTotalSelectionUserTime() {
		long totalSelectionUserTime = 0L;
		for (Operator operator : operators) {
			if (operator instanceof Selection) {
				totalSelectionUserTime += operator.getUserTime();
			}
		}
		return totalSelectionUserTime;
	}
	
	/**
	 * Same summing as for selections, restricted to Union operators; operators of other types fall
	 * in none of these three time totals.
	 */
	public long getTotalUnionCpuTime() {
		long totalUnionCpuTime = 0L;
		for (Operator operator : operators) {
			if (operator instanceof Union) {
				totalUnionCpuTime += operator.getCpuTime();
			}
		}
		return totalUnionCpuTime;
	}
	
	public long getTotalUnionUserTime() {
		long totalUnionUserTime = 0L;
		for (Operator operator : operators) {
			if (operator instanceof Union) {
				totalUnionUserTime += operator.getUserTime();
			}
		}
		return totalUnionUserTime;
	}
	
	public long getTotalPublicationCpuTime() {
		long totalPublicationCpuTime = 0L;
		for (Operator operator : operators) {
			if (operator instanceof Publication) {
				totalPublicationCpuTime += operator.getCpuTime();
			}
		}
		return totalPublicationCpuTime;
	}
	
	public long getTotalPublicationUserTime() {
		long totalPublicationUserTime = 0L;
		for (Operator operator : operators) {
			if (operator instanceof Publication) {
				totalPublicationUserTime += operator.getUserTime();
			}
		}
		return totalPublicationUserTime;
	}
}
