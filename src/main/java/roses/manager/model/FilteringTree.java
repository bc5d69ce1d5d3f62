/*
 * Holds a forest of filtering vertices rooted at a feed, with selection vertices below it, and
 * tracks per-vertex statistics so that a runtime optimizer can tell how far the tree's cost has
 * drifted. initializePrecedingStatistics() seeds each vertex's out-degree and selectivity from the
 * predicates' estimates. Later, computeDeltaCost() compares those stored values with smoothed
 * selectivities measured from the physical operators' produced-item counters, and
 * updatePrecedingStatistics() folds the measurements into the stored values and resets the
 * selection counters. Non-feed vertices are treated as either IntermediateSelection or optimizer
 * Selection; any other vertex type fails its cast.
 */
package roses.manager.model;

import edu.uci.ics.jung.graph.DelegateForest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import roses.common.Properties;
import roses.evaluation.operators.Operator;
import roses.evaluation.operators.Selection;
import roses.evaluation.operators.Source;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.manager.normalizer.Feed;
import roses.manager.optimizer.selection.Arc;
import roses.manager.optimizer.selection.IntermediateSelection;
import roses.manager.optimizer.selection.Vertex;

public class FilteringTree {
	
	protected final DelegateForest<Vertex, Arc> forest = new DelegateForest<Vertex, Arc>();
	private static final float SMOOTHING_FACTOR = Properties.getInstance().getRuntimeOptimizerSmoothingFactor();
	/**
	 * Set and returned unchanged for callers.
	 */
	private float precedingTreeCost;
	
	public FilteringTree() {}
	
	/**
	 * Reads the root of whichever tree the forest yields first; an empty forest makes next() throw
	 * NoSuchElementException.
	 */
	public Feed getFeed() {
		return ((roses.manager.optimizer.selection.Feed) forest.getTrees().iterator().next().getRoot()).getFeed();
	}
	
	public void addVertex(Vertex vertex) {
		forest.addVertex(vertex);
	}
	
	public void addArc(Arc arc, Vertex tail, Vertex head) {
		forest.addEdge(arc, tail, head);
	}
		
	/**
	 * Sums, over all vertices, the absolute change of out-degree times selectivity between the
	 * stored values and the current state. Current selectivity is the stored one blended with
	 * produced/source counts using the smoothing factor. For example, with a factor of 0.5, a
	 * stored selectivity of 0.2, 30 of 100 items passed and the out-degree going from 2 to 3, the
	 * current selectivity is 0.25 and the vertex adds |0.4 - 0.75| = 0.35.
	 */
	public float computeDeltaCost() {
		float deltaCost = 0f;
		roses.manager.optimizer.selection.Feed filteringTreeRoot = 
			(roses.manager.optimizer.selection.Feed) forest.getTrees().iterator().next().getRoot();
		Source physicalSource = filteringTreeRoot.getPhysicalOperator();
		// The ratio below uses float division, so a source that produced no items yields NaN or
		// Infinity instead of an exception.
		int producedItemsBySource = physicalSource.getProducedItems();
		Collection<Vertex> vertices = forest.getVertices();
		for (Vertex vertex: vertices) {
			int currentOutdegree = forest.outDegree(vertex);
			float currentSelectivity;
			if (vertex instanceof roses.manager.optimizer.selection.Feed) {
				// The feed passes everything, so its term changes only when its out-degree
				// changes.
				currentSelectivity = 1.0f;
			} else {
				if (vertex instanceof IntermediateSelection) {
					IntermediateSelection intermediateSelection = (IntermediateSelection) vertex;
					Selection physicalSelection = intermediateSelection.getPhysicalOperator();
					int producedItemsBySelection = physicalSelection.getProducedItems();
					currentSelectivity = SMOOTHING_FACTOR * vertex.getPrecedingSelectivity() + 
										(1-SMOOTHING_FACTOR) * ((float) producedItemsBySelection / producedItemsBySource);
				} else {
					roses.manager.optimizer.selection.Selection selection = (roses.manager.optimizer.selection.Selection) vertex;
					Selection physicalSelection = selection.getPhysicalOperator();
					int producedItemsBySelection = physicalSelection.getProducedItems();
					currentSelectivity = SMOOTHING_FACTOR * vertex.getPrecedingSelectivity() + 
										(1-SMOOTHING_FACTOR) * ((float) producedItemsBySelection / producedItemsBySource);
				}
			}
			float delta = Math.abs(vertex.getPrecedingOutdegree() * vertex.getPrecedingSelectivity() - 
								   currentOutdegree * currentSelectivity);
			deltaCost += delta;
		}
		return deltaCost;
	}
	
	public void setPrecedingTreeCost(float precedingTreeCost) {
		this.precedingTreeCost = precedingTreeCost;
	}
	
	public float getPrecedingTreeCost() {
		return this.precedingTreeCost;
	}
	
	/**
	 * Collects the physical Selection behind each non-feed vertex, in the forest's vertex
	 * iteration order.
	 */
	public List<Operator> getPhysicalSelectionOperators() {
		Collection<Vertex> vertices = forest.getVertices();
		List<Operator> physicalSelectionOperators = new ArrayList<Operator>();
		for (Vertex vertex: vertices) {
			if (vertex instanceof IntermediateSelection) {
				IntermediateSelection intermediateSelection = (IntermediateSelection) vertex;
				physicalSelectionOperators.add(intermediateSelection.getPhysicalOperator());
			} else if (vertex instanceof roses.manager.optimizer.selection.Selection) {
				roses.manager.optimizer.selection.Selection selection = (roses.manager.optimizer.selection.Selection) vertex;
				physicalSelectionOperators.add(selection.getPhysicalOperator());
			}
		}
		return physicalSelectionOperators;
	}
	
	/**
	 * Must run before computeDeltaCost() and updatePrecedingStatistics(), because both blend with
	 * the stored selectivity set here, which for selections comes from the predicate's estimate
	 * for this tree's feed name.
	 */
	public void initializePrecedingStatistics() throws SQLException {
		Collection<Vertex> vertices = forest.getVertices();
		for (Vertex vertex: vertices) {
			int precedingOutdegree = forest.outDegree(vertex);
			float precedingSelectivity;
			if (vertex instanceof roses.manager.optimizer.selection.Feed) {
				precedingSelectivity = 1.0f;
			} else {
				if (vertex instanceof IntermediateSelection) {
					IntermediateSelection intermediateSelection = (IntermediateSelection) vertex;
					SelectionPredicate selectionPredicate = intermediateSelection.getSelectionPredicate();					
					precedingSelectivity = selectionPredicate.getSelectivity(getFeed().getName());
				} else {
					roses.manager.optimizer.selection.Selection selection = (roses.manager.optimizer.selection.Selection) vertex;
					SelectionPredicate selectionPredicate = selection.getSelectionPredicate();
					precedingSelectivity = selectionPredicate.getSelectivity(getFeed().getName());
				}
			}
			vertex.setPrecedingOutdegree(precedingOutdegree);
			vertex.setPrecedingSelectivity(precedingSelectivity);
		}
	}
	
	/**
	 * The source count is passed in instead of read from the Source operator, so the caller
	 * decides which window of items the ratios cover. Each selection's counter is reset after use,
	 * so the next call measures only new items. Feed vertices get their out-degree refreshed but
	 * keep their selectivity.
	 */
	public void updatePrecedingStatistics(int producedItemsBySource) {
		Collection<Vertex> vertices = forest.getVertices();
		for (Vertex vertex: vertices) {
			int precedingOutdegree = forest.outDegree(vertex);
			vertex.setPrecedingOutdegree(precedingOutdegree);
			if (!(vertex instanceof roses.manager.optimizer.selection.Feed)) {
				if (vertex instanceof IntermediateSelection) {
					IntermediateSelection intermediateSelection = (IntermediateSelection) vertex;
					Selection physicalSelection = intermediateSelection.getPhysicalOperator();
					int producedItemsBySelection = physicalSelection.getProducedItems();
					float precedingSelectivity = SMOOTHING_FACTOR * vertex.getPrecedingSelectivity() + 
												 (1-SMOOTHING_FACTOR) * ((float) producedItemsBySelection / producedItemsBySource);
					vertex.setPrecedingSelectivity(precedingSelectivity);
					physicalSelection.resetProducedItems();
				} else {
					roses.manager.optimizer.selection.Selection selection = (roses.manager.optimizer.selection.Selection) vertex;
					Selection physicalSelection = selection.getPhysicalOperator();
					int producedItemsBySelection = physicalSelection.getProducedItems();
					float precedingSelectivity = SMOOTHING_FACTOR * vertex.getPrecedingSelectivity() + 
												 (1-SMOOTHING_FACTOR) * ((float) producedItemsBySelection / producedItemsBySource);
					vertex.setPrecedingSelectivity(precedingSelectivity);
					physicalSelection.resetProducedItems();
				}
			}
		}
	}
	
}
