/*
 * Builds a VCA tree from a subsumption graph greedily. It starts with every selection hanging
 * directly off the feed. Each round asks every border vertex for its best candidate filter and
 * picks the one with the lowest selectivity. If that filter pays off for the k vertices it
 * subsumes, it becomes an intermediate selection under the feed with those vertices as children;
 * they leave the border, their siblings are flagged to rechoose, and the new node joins the
 * border. If it does not pay off, that candidate is discarded. The search ends when no border
 * vertex has a candidate, and then the tree's cost and statistics are recorded.
 */
package roses.manager.optimizer.selection.vca;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import roses.common.Properties;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.manager.optimizer.selection.Arc;
import roses.manager.optimizer.selection.Feed;
import roses.manager.optimizer.selection.IntermediateSelection;
import roses.manager.optimizer.selection.Selection;
import roses.manager.optimizer.selection.SubsumptionGraph;
import roses.manager.optimizer.selection.Vertex;

public class OptimizedVCATreeFinder {
    /**
     * Lazily created singleton, like the subsumption graph generator.
     */
    private static OptimizedVCATreeFinder optimizedVCATreeFinder;
    
    /**
     * Read once when the class loads; it scales every arc weight built here.
     */
    private final static float FEED_RATE = Properties.getInstance().getSubsumptionGraphFeedRate();
    
    private OptimizedVCATreeFinder() {
    }

    public static OptimizedVCATreeFinder getInstance() {
        if (optimizedVCATreeFinder == null) {
            optimizedVCATreeFinder = new OptimizedVCATreeFinder();
        }
        return optimizedVCATreeFinder;
    }

    /**
     * Finds a VCA tree for the given subsumption graph.
     */
    public VCATree find(SubsumptionGraph selectionTree) throws SQLException {
        // The tree and the border are built first and restructured in place; the cost is taken
        // only after restructuring finishes.
        VCATree vcaTree = initializeVCATree(selectionTree);
        List<BorderVertex> border = initializeBorder(selectionTree);
        optimizedVCA(vcaTree, border);
        vcaTree.setPrecedingTreeCost(vcaTree.cost());
        vcaTree.initializePrecedingStatistics();
        return vcaTree;
    }

    private VCATree initializeVCATree(SubsumptionGraph selectionTree) {
        VCATree vcaTree = new VCATree();
        Feed feed = selectionTree.getFeed();
        vcaTree.addVertex(feed);
        List<Selection> selections = selectionTree.getSelections();
        for (Iterator<Selection> iterator = selections.iterator(); iterator.hasNext(); ) {
            Selection selection = iterator.next();
            vcaTree.addVertex(selection);
        }
        List<Arc> arcs = selectionTree.getArcs();
        for (Iterator<Arc> iterator = arcs.iterator(); iterator.hasNext(); ) {
            Arc arc = iterator.next();
            // Every graph arc is reused with the feed as its tail, whatever its tail was in the
            // graph.
            vcaTree.addArc(arc, feed, arc.getHead());
        }
        return vcaTree;
    }

    private List<BorderVertex> initializeBorder(SubsumptionGraph selectionTree) {
        String feedName = selectionTree.getFeed().getFeed().getName();
        List<BorderVertex> border = new ArrayList<BorderVertex>();
        // Only the original selections start on the border; intermediate nodes join it as they are
        // created.
        for (Iterator<Selection> iterator = selectionTree.getSelections().iterator(); iterator.hasNext(); ) {
            Selection currentSelection = iterator.next();
            BorderVertex borderVertex = new BorderVertex(feedName, currentSelection);
            border.add(borderVertex);
        }
        return border;
    }

    private void optimizedVCA(VCATree vcaTree, List<BorderVertex> border) throws SQLException {
        Feed feed = (Feed) vcaTree.getRoot();
        String feedName = feed.getFeed().getName();
        boolean finished = false;
        // this loop does not model algorithm iteration; the iteration cap
        // only guards against looping endlessly
        for (int i = 0; !finished && i < 10000; i++) {
            // step 5: while !border is empty
            // step 5.1: foreach vertex of the border, compute the best filter
            float bestBestCandidateSelectivity = 1;
            // Tracks the border vertex whose candidate has the lowest selectivity. Because the
            // comparison is <= against a start value of 1, a candidate of selectivity 1 still
            // qualifies, and on ties the later border vertex wins.
            BorderVertex bestBestBorderVertex = null;
            for (Iterator<BorderVertex> borderIterator = border.iterator(); borderIterator.hasNext(); ) {
                BorderVertex borderVertex = borderIterator.next();
                // The candidate list is built only in the first round for each vertex.
                borderVertex.computeCandidateList();
                // step 4: foreach candidate filter in the current vertex, find the number of subsumed nodes m
                SelectionPredicate bestCandidate = borderVertex.chooseBestCandidate(border);
                // step 4.3: store the best filter and the subsumed nodes
                if (bestCandidate != null) {
                    // An SQLException here is not caught and aborts find.
                    float bestCandidateSelectivity = bestCandidate.getSelectivity(feedName);
                    if (bestCandidateSelectivity <= bestBestCandidateSelectivity) {
                        bestBestBorderVertex = borderVertex;
                        bestBestCandidateSelectivity = bestCandidateSelectivity;
                    }
                }
            }
            // Null means no border vertex has any candidate left, which ends the search.
            if (bestBestBorderVertex != null) {
                // step 6: restructure
                float k = bestBestBorderVertex.getSubsumedByBestCandidate().size();
                // The filter is accepted when s ≤ (k−1)/k. For example, k=2 needs s ≤ 0.5, k=3
                // needs s ≤ 0.667, and k=1 would need s ≤ 0.
                if (bestBestCandidateSelectivity <= (k - 1) / k) {
                    // The new node carries the winning candidate's predicate.
                    IntermediateSelection intermediateSelection = new IntermediateSelection(bestBestBorderVertex.getBestCandidate());
                    vcaTree.addVertex(intermediateSelection);
                    // The feed passes every tuple, so this arc weighs 1 times FEED_RATE.
                    Arc arc = new Arc(feed, intermediateSelection, 1 * FEED_RATE);
                    vcaTree.addArc(arc, feed, intermediateSelection);
                    for (Iterator<BorderVertex> subsumedIterator = bestBestBorderVertex.getSubsumedByBestCandidate().iterator(); subsumedIterator.hasNext(); ) {
                        BorderVertex borderVertex = subsumedIterator.next();
                        // step 6: restructure
                        vcaTree.removeArc(feed, borderVertex.getVertex());
                        // The child arc weighs the filter's selectivity times FEED_RATE, which is
                        // the rate the new node passes on.
                        Arc childArc = new Arc(intermediateSelection, borderVertex.getVertex(), bestBestCandidateSelectivity * FEED_RATE);
                        vcaTree.addArc(childArc, intermediateSelection, borderVertex.getVertex());
                        // If the moved vertex is itself an intermediate node whose filter adds too
                        // little beneath the new one, reduce collapses it.
                        reduce(feedName, intermediateSelection, borderVertex.getVertex(), vcaTree, bestBestCandidateSelectivity);
                    }
                    // step 5.2: remove all nodes of the best intermediate
                    // operator from the border
                    border.removeAll(bestBestBorderVertex.getSubsumedByBestCandidate());
                    // step 5.3: compute the new best filters for siblings of
                    // the node removed from the border
                    for (Iterator<BorderVertex> subsumedIterator = bestBestBorderVertex.getSubsumedByBestCandidate().iterator(); subsumedIterator.hasNext(); ) {
                        // Siblings chose candidates that counted the vertices just removed, so
                        // each sibling still on the border must choose again next round.
                        BorderVertex subsumedVertex = subsumedIterator.next();
                        for (Iterator<BorderVertex> siblingIterator = subsumedVertex.getSiblings().iterator(); siblingIterator.hasNext(); ) {
                            BorderVertex sibling = siblingIterator.next();
                            // Siblings that have already left the border need no new choice.
                            if (border.contains(sibling)) {
                                sibling.rechooseBestCandidate();
                            }
                        }
                    }
                    // step 5.4: new intermediate node becomes a vertex of the
                    // border to be considered
                    border.add(new BorderVertex(feedName, intermediateSelection));
                } else {
                    // The rejected candidate is first in that vertex's set, so dropping it makes
                    // the next round try the next candidate.
                    bestBestBorderVertex.removeFirstCandidate();
                }
            } else {
                // Leaving the loop here is the normal way out; the iteration cap is only a
                // backstop.
                finished = true;
            }
        }
    }

    /**
     * Collapses intermediate vertex x under n when x filters too little beyond n: x is kept only
     * if xSel/nSel ≤ (k−1)/k. For example, nSel 0.5, xSel 0.4 and two children give 0.8 > 0.5, so
     * x is removed and its children hang under n with weight 0.5 times FEED_RATE.
     */
    private void reduce(String feedName, Vertex n, Vertex x, VCATree vcaTree, float nSelectivity) throws SQLException {
        // Copied because the loop below removes arcs out of x, which would change the successor
        // collection while it is being iterated.
        Collection<Vertex> xChildren = new ArrayList<Vertex>(vcaTree.getChildren(x));
        float k = xChildren.size();
        // Original selections are never removed, and a childless vertex has nothing to lift.
        if (x instanceof Selection || k == 0) {
            return;
        }
        float xSelectivity;
        if (x instanceof IntermediateSelection) {
            xSelectivity = ((IntermediateSelection) x).getSelectionPredicate().getSelectivity(feedName);
        } else {
            xSelectivity = ((Selection) x).getSelectionPredicate().getSelectivity(feedName);
        }
        if (!(xSelectivity / nSelectivity > (k - 1) / k)) {
            return;
        }
        // x is detached from n before its children are moved, so x can then be removed without
        // losing any subtree.
        vcaTree.removeArc(n, x);
        for (Iterator<Vertex> iterator = xChildren.iterator(); iterator.hasNext(); ) {
            Vertex y = iterator.next();
            vcaTree.removeArc(x, y);
            Arc arc = new Arc(n, y, nSelectivity * FEED_RATE);
            vcaTree.addArc(arc, n, y);
        }
        // By this point x has no arcs left.
        vcaTree.removeVertex(x);
    }
}
