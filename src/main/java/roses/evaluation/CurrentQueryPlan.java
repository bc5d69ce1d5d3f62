/*
 * Keeps the pieces of the current query plan in one shared instance, created on the first
 * getInstance call. These pieces are the analysed publications, a normal form graph, per-feed
 * subsumption graphs and filtering trees, and physical union and publication operators keyed by
 * flow id. Callers register pieces through the add and set methods and read per-feed trees back by
 * Feed. The normal form graph must be set before any graph is merged into it.
 */
package roses.evaluation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roses.evaluation.operators.Union;
import roses.manager.analyser.Publication;
import roses.manager.model.FilteringTree;
import roses.manager.normalizer.Feed;
import roses.manager.normalizer.NormalFormGraph;
import roses.manager.optimizer.selection.OptimalTree;
import roses.manager.optimizer.selection.SubsumptionGraph;

public class CurrentQueryPlan {
	private static CurrentQueryPlan currentQueryPlan;
	private final List<Publication> publications;
	private NormalFormGraph normalFormGraph;
	private final Map<Feed, SubsumptionGraph> flatFilteringTreeMap;
	private final Map<Feed, FilteringTree> filteringTreeMap;
	private final Map<Integer, Union> physicalUnions;
	private final Map<Integer, roses.evaluation.operators.Publication> physicalPublications;
	
	private CurrentQueryPlan() {
		this.publications = new ArrayList<Publication>();
		this.flatFilteringTreeMap = new HashMap<Feed, SubsumptionGraph>();
		this.filteringTreeMap = new HashMap<Feed, FilteringTree>();
		this.physicalUnions = new HashMap<Integer, Union>();
		this.physicalPublications = new HashMap<Integer, roses.evaluation.operators.Publication>();
	}
	
	public static CurrentQueryPlan getInstance() {
		if (currentQueryPlan == null) {
			currentQueryPlan = new CurrentQueryPlan();
		}
		return currentQueryPlan;
	}
	
	public void addPublication(Publication publication) {
		publications.add(publication);
	}
	
	public void addPublications(List<Publication> publications) {
		this.publications.addAll(publications);
	}
	
	public void setNormalFormGraph(NormalFormGraph normalFormGraph) {
		this.normalFormGraph = normalFormGraph;
	}
	
	/**
	 * The field starts null, so setNormalFormGraph must have been called first; this merges the
	 * argument into that stored graph rather than replacing it.
	 */
	public void addNormalFormGraph(NormalFormGraph normalFormGraph) {
		this.normalFormGraph.addNormalFormGraph(normalFormGraph);
	}
	
	public void addFlatFilteringTree(SubsumptionGraph flatFilteringTree) {
		// The key is the Feed inside the graph's feed object, which is what getFlatFilteringTree
		// expects; a second graph for the same feed replaces the first.
		flatFilteringTreeMap.put(flatFilteringTree.getFeed().getFeed(), flatFilteringTree);
	}
	
	public SubsumptionGraph getFlatFilteringTree(Feed feed) {
		return flatFilteringTreeMap.get(feed);
	}
	
	public void addOptimalTrees(List<? extends OptimalTree> optimalTrees) {
		for (OptimalTree optimalTree : optimalTrees) {
			addOptimalTree(optimalTree);
		}
	}
	
	public void addOptimalTree(OptimalTree optimalTree) {
		// Each tree is keyed by its own feed; a later tree for the same feed overwrites the
		// earlier one, so getFilteringTree returns the last added.
		filteringTreeMap.put(optimalTree.getFeed(), optimalTree);
	}
	
	public FilteringTree getFilteringTree(Feed feed) {
		return filteringTreeMap.get(feed);
	}
	
	public void addPhysicalUnion(int flowId, Union union) {
		// One union per flow id; registering another union under the same id replaces the previous
		// one.
		physicalUnions.put(flowId, union);
	}
	
	public void addPhysicalPublication(int flowId, roses.evaluation.operators.Publication publication) {
		physicalPublications.put(flowId, publication);
	}

}
