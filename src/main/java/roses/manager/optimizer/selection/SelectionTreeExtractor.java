package roses.manager.optimizer.selection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roses.common.Properties;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.manager.normalizer.NormalFormGraph;

/**
 * A class that extracts selection forests from normal-form graphs.
 */
public class SelectionTreeExtractor {

    private static SelectionTreeExtractor selectionTreeExtractor;

    /**
     * Read once at class load. Every feed-to-selection arc built here gets this rate.
     */
    private static final float FEED_RATE =
        Properties.getInstance().getSubsumptionGraphFeedRate();

    /**
     * Static and overwritten by each extract() call, so it reflects only the most recent call. It
     * stays 0 until extract() first runs.
     */
    private static int childrenCount;


    /**
     * Constructs a new <code>SelectionTreeExtractor</code>.
     */
    private SelectionTreeExtractor() {
        // Do nothing
    }


    /**
     * Returns the single instance of <code>SelectionTreeExtractor</code>.
     *
     * @return the single instance of <code>SelectionTreeExtractor</code>
     */
    public static SelectionTreeExtractor getInstance() {
        if(selectionTreeExtractor == null) {
            selectionTreeExtractor = new SelectionTreeExtractor();
        }
        return selectionTreeExtractor;
    }


    /**
     * Extracts selection forests from a normal-form graph.
     *
     * @param  normalFormGraph the normal-form graph from which the selection
     *                         graphs will be extracted
     * @return a selection forest
     */
    public List<SubsumptionGraph> extract(NormalFormGraph normalFormGraph) {
        // One graph per distinct feed, listed in the order the feed first appears among the
        // sources. The map relies on the normalizer Feed's equals and hashCode.
        List<SubsumptionGraph> selectionTrees = new ArrayList<SubsumptionGraph>();
        Map<roses.manager.normalizer.Feed, SubsumptionGraph> selectionTreeMap =
            new HashMap<roses.manager.normalizer.Feed, SubsumptionGraph>();

        Set<Map.Entry<Integer, roses.manager.normalizer.Feed>> sources = normalFormGraph.getSources().entrySet();
        // For each flow
        for(Map.Entry<Integer, roses.manager.normalizer.Feed> source : sources) {
            // Get its feed and its selection predicate
            int flowId = source.getKey();
            roses.manager.normalizer.Feed feed = source.getValue();
            // A null predicate means the flow has an empty filter, so the flow attaches to the
            // feed vertex itself.
            SelectionPredicate selectionPredicate = normalFormGraph.getSelectionPredicate(flowId);

            // Create the selection graph for the feed if it does not exist
            SubsumptionGraph selectionTree = selectionTreeMap.get(feed);
            // The first flow seen for a feed creates that feed's graph.
            if(selectionTree == null) {
                Feed feedVertex = new Feed(feed);
                selectionTree = new SubsumptionGraph(feedVertex);
                if(selectionPredicate == null) {
                    // The filter of the flow is empty
                    feedVertex.addFlowId(flowId);
                } else {
                    // We add the flow to a selection vertex
                    Selection selection = new Selection(selectionPredicate);
                    selection.addFlowId(flowId);
                    selectionTree.addSelection(selection);
                    // Arcs only ever run from the feed to a selection, so the graph stays flat.
                    Arc arc = new Arc(feedVertex, selection, 1 * FEED_RATE);
                    selectionTree.addArc(arc, feedVertex, selection);
                }
                selectionTrees.add(selectionTree);
                selectionTreeMap.put(feed, selectionTree);
                // The graph was just built for this flow, so the matching step below is skipped.
                continue;
            }

            // Add the flow to a selection vertex in the selection graph, or
            // to the feed if it has no filter
            if(selectionPredicate == null) {
                // The filter of the flow is empty
                Feed feedVertex = selectionTree.getFeed();
                feedVertex.addFlowId(flowId);
            } else {
                boolean found = false;
                Iterator<Selection> iterator = selectionTree.getSelections().iterator();
                // Two predicates count as equal when each subsumes the other. The loop stops at
                // the first match, so a flow joins exactly one Selection.
                while(iterator.hasNext() && !found) {
                    Selection selection = iterator.next();
                    SelectionPredicate candidatePredicate = selection.getSelectionPredicate();
                    // We compare the selection predicate with the one in the
                    // current vertex of the subsumption graph
                    if(selectionPredicate.subsumes(candidatePredicate) &&
                       candidatePredicate.subsumes(selectionPredicate)){
                        selection.addFlowId(flowId);
                        found = true;
                    }
                }
                // When no equal predicate exists, a new Selection is hung directly under the feed.
                if(!found) {
                    // We did not find a selection predicate equal to the
                    // one in the current flow
                    Selection selection = new Selection(selectionPredicate);
                    selection.addFlowId(flowId);
                    selectionTree.addSelection(selection);
                    Arc arc = new Arc(selectionTree.getFeed(), selection, 1 * FEED_RATE);
                    selectionTree.addArc(arc, selectionTree.getFeed(), selection);
                }
            }
        }

        // Counts selection vertices across all graphs, not counting feeds. For example, graphs
        // with 3 and 1 selections give 4.
        childrenCount = 0;
        for(SubsumptionGraph selectionTree : selectionTrees) {
            childrenCount += selectionTree.getSelections().size();
        }

        return selectionTrees;
    }


    /**
     * Retrieves the number of children of the selection forest.
     *
     * @return the number of children of the selection forest
     */
    public int getChildrenCount() {
        return childrenCount;
    }

}
