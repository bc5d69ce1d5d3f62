/*
 * Builds a VCATree for one feed from a subsumption graph. The tree starts flat, with every
 * selection directly under the feed. When the feed has other than exactly one child, find runs the
 * shared generator on the graph and vca greedily inserts shared parents. Each pass takes the
 * lowest-selectivity candidate among the lowest common ancestors of pairs of root children and
 * inserts it if a selectivity-ratio test passes. Candidates are recomputed after each insertion,
 * or a rejected one is dropped, until none remain.
 */
package roses.manager.optimizer.selection.vca;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import roses.common.Properties;
import roses.manager.optimizer.selection.Arc;
import roses.manager.optimizer.selection.Feed;
import roses.manager.optimizer.selection.IntermediateSelection;
import roses.manager.optimizer.selection.Selection;
import roses.manager.optimizer.selection.SubsumptionGraph;
import roses.manager.optimizer.selection.SubsumptionGraphGenerator;
import roses.manager.optimizer.selection.Vertex;

public class VCATreeFinder {

    private static VCATreeFinder vcaTreeFinder;

    private static final SubsumptionGraphGenerator subsumptionGraphGenerator =
            SubsumptionGraphGenerator.getInstance();

    /**
     * Read once from Properties when the class loads; each arc this class creates carries its
     * parent's selectivity multiplied by this rate.
     */
    private static final float FEED_RATE =
            Properties.getInstance().getSubsumptionGraphFeedRate();

    private VCATreeFinder() {
    }

    public static VCATreeFinder getInstance() {
        if(vcaTreeFinder == null) {
            vcaTreeFinder = new VCATreeFinder();
        }
        return vcaTreeFinder;
    }

    /**
     * Returns the tree with its current cost stored as the preceding tree cost and its preceding
     * statistics initialized, whether or not vca changed it.
     */
    public VCATree find(final SubsumptionGraph selectionTree) throws SQLException {
        final VCATree vcaTree =
                initializeVCATree(selectionTree);
        // A single root child has nothing to share a parent with, so the graph is only generated
        // and searched when the feed has zero or several children.
        if(vcaTree.getRootChildren().size() != 1) {
            subsumptionGraphGenerator.generate(selectionTree);
            vca(vcaTree, selectionTree);
        }
        vcaTree.setPrecedingTreeCost(vcaTree.cost());
        vcaTree.initializePrecedingStatistics();
        return vcaTree;
    }

    /**
     * Copies the feed and every selection into a new tree and attaches each arc between the feed
     * and the arc's head, so every selection starts as a direct child of the feed.
     */
    private VCATree initializeVCATree(final SubsumptionGraph selectionTree) {
        final VCATree vcaTree =
                new VCATree();
        final Feed feed = selectionTree.getFeed();
        vcaTree.addVertex(feed);

        final List<Selection> selections =
                selectionTree.getSelections();
        for(final Selection selection : selections) {
            vcaTree.addVertex(selection);
        }

        final List<Arc> arcs = selectionTree.getArcs();
        for(final Arc arc : arcs) {
            vcaTree.addArc(arc, feed, arc.getHead());
        }
        return vcaTree;
    }

    private void vca(final VCATree vcaTree,
                     final SubsumptionGraph subsumptionGraph) throws SQLException {
        final String feedName = ((Feed) vcaTree.getRoot()).getFeed().getName();
        Collection<Vertex> rootChildren = vcaTree.getRootChildren();
        Set<Vertex> lowestCommonAncestors =
                lowestCommonAncestors(feedName, rootChildren, subsumptionGraph);
        do {
            //Last ancestor in a list sorted by selectivity in decreasing order
            Vertex bestAncestor = vcaTree.getRoot();
            // The root with selectivity 1.0 is the starting choice, so a candidate wins only with
            // a strictly lower selectivity, or with an equal one when it is a Selection.
            float bestAncestorSelectivity = 1.0f;
            for(final Vertex lowestCommonAncestor : lowestCommonAncestors) {
                final float selectivity;
                if(lowestCommonAncestor instanceof IntermediateSelection) {
                    selectivity = ((IntermediateSelection) lowestCommonAncestor)
                            .getSelectionPredicate().getSelectivity(feedName);
                } else {
                    selectivity = ((Selection) lowestCommonAncestor)
                            .getSelectionPredicate().getSelectivity(feedName);
                }
                if ((lowestCommonAncestor instanceof Selection &&
                        selectivity == bestAncestorSelectivity) ||
                        selectivity < bestAncestorSelectivity) {
                    bestAncestor = lowestCommonAncestor;
                    bestAncestorSelectivity = selectivity;
                }
            }
            final Vertex root = vcaTree.getRoot();
            final float rootSelectivity;
            if(root instanceof Feed) {
                rootSelectivity = 1.0f;
            } else if(root instanceof IntermediateSelection) {
                rootSelectivity = ((IntermediateSelection) root)
                        .getSelectionPredicate().getSelectivity(feedName);
            } else {
                rootSelectivity = ((Selection) root).getSelectionPredicate()
                        .getSelectivity(feedName);
            }
            final Collection<Vertex> bestAncestorChildren =
                    subsumptionGraph.getSuccessors(bestAncestor);
            final Set<Vertex> intersection =
                    new HashSet<Vertex>(rootChildren);
            intersection.retainAll(bestAncestorChildren);
            // k counts root children that are also successors of the candidate in the graph; it is
            // a float so that (k-1)/k is not truncated to zero.
            final float k = intersection.size();
            // Example: with three shared children under a feed root, a candidate of selectivity
            // 0.5 passes (0.5 <= 2/3) and one of 0.8 fails. With k equal to 1 the candidate is
            // always inserted; with k equal to 0 the bound is negative infinity and the test
            // fails.
            if (k == 1 || bestAncestorSelectivity/rootSelectivity <= (k-1)/k) {
                vcaTree.addVertex(bestAncestor);
                // The new arc carries the root's selectivity times FEED_RATE, and each arc below
                // the candidate carries the candidate's selectivity times FEED_RATE; for example,
                // 0.5 with a rate of 100 gives 50.
                final Arc arc =
                        new Arc(root, bestAncestor, rootSelectivity * FEED_RATE);
                vcaTree.addArc(arc, root, bestAncestor);
                float xSelectivity;
                // Each shared child moves from the root to the candidate; the loop walks the
                // separate intersection set, so removing arcs from the tree does not change what
                // it visits.
                for(final Vertex x : intersection) {
                    final Arc xArc =
                            new Arc(bestAncestor, x,
                                    bestAncestorSelectivity * FEED_RATE);
                    vcaTree.removeArc(root, x);
                    vcaTree.addArc(xArc, bestAncestor, x);
                    if(x instanceof IntermediateSelection) {
                        xSelectivity = ((IntermediateSelection) x)
                                .getSelectionPredicate().getSelectivity(feedName);
                    } else {
                        xSelectivity = ((Selection) x).getSelectionPredicate()
                                .getSelectivity(feedName);
                    }
                    collapse(feedName, bestAncestor, x, vcaTree,
                            bestAncestorSelectivity, xSelectivity);
                }
                // The moves change the root's children, so candidates are recomputed from the new
                // root children instead of being filtered.
                rootChildren = vcaTree.getRootChildren();
                lowestCommonAncestors =
                        lowestCommonAncestors(feedName, rootChildren, subsumptionGraph);
            } else {
                // A rejected candidate is dropped so the next pass tries the next lowest one; the
                // loop ends once the candidate set is empty.
                lowestCommonAncestors.remove(bestAncestor);
            }
        } while (lowestCommonAncestors.size() != 0);
    }

    /**
     * Collects, for every ordered pair of distinct root children, the lowest-selectivity common
     * ancestor, where each vertex counts as its own ancestor. A child above another can therefore
     * be the result. Each pair is seen in both orders and the set drops duplicates.
     */
    private Set<Vertex> lowestCommonAncestors(final String feedName,
                                              final Collection<Vertex> rootChildren,
                                              final SubsumptionGraph subsumptionGraph) throws SQLException {
        final Set<Vertex> lowestCommonAncestors =
                new HashSet<Vertex>();
        for (final Vertex vertex1 : rootChildren) {
            final Set<Vertex> vertex1Ancestors =
                    new HashSet<Vertex>(subsumptionGraph.getPredecessors(vertex1));
            vertex1Ancestors.add(vertex1);
            for (final Vertex vertex2 : rootChildren) {

                if(vertex1 != vertex2) {
                    final Set<Vertex> vertex2Ancestors =
                            new HashSet<Vertex>(subsumptionGraph.getPredecessors(vertex2));
                    vertex2Ancestors.add(vertex2);
                    final Vertex lowestCommonAncestor =
                            lowestCommonAncestor(feedName, vertex1Ancestors,
                                    vertex2Ancestors);
                    if(lowestCommonAncestor != null) {
                        lowestCommonAncestors.add(lowestCommonAncestor);
                    }
                }
            }
        }
        return lowestCommonAncestors;
    }

    /**
     * Returns the common element with the lowest selectivity below 1.0, or null if there is none.
     * A Feed counts as 1.0 and is never returned, so callers can treat every result as a
     * selection.
     */
    private Vertex lowestCommonAncestor(final String feedName,
                                        final Set<Vertex> vertex1Ancestors,
                                        final Set<Vertex> vertex2Ancestors) throws SQLException {
        final Set<Vertex> intersection =
                new HashSet<Vertex>(vertex1Ancestors);
        intersection.retainAll(vertex2Ancestors);
        Vertex lowestCommonAncestor = null;
        float lowestCommonAncestorSelectivity = 1.0f;
        for(final Vertex ancestor : intersection) {
            final float selectivity;
            if(ancestor instanceof Feed) {
                selectivity = 1.0f;
            } else if(ancestor instanceof IntermediateSelection) {
                selectivity = ((IntermediateSelection) ancestor)
                        .getSelectionPredicate().getSelectivity(feedName);
            } else {
                selectivity = ((Selection) ancestor)
                        .getSelectionPredicate().getSelectivity(feedName);
            }
            if(selectivity < lowestCommonAncestorSelectivity) {
                lowestCommonAncestor = ancestor;
                lowestCommonAncestorSelectivity = selectivity;
            }
        }
        return lowestCommonAncestor;
    }

    /**
     * Splices x out when x is not a Selection, has k children, and the ratio of x's selectivity to
     * n's exceeds (k-1)/k. Each child is then re-hung on n with n's selectivity times FEED_RATE.
     * Example: n at 0.4 and x at 0.36 with two children gives 0.9 > 0.5, so x goes.
     */
    private void collapse(final String feedName,
                          final Vertex n, final Vertex x,
                          final VCATree vcaTree, final float nSelectivity,
                          final float xSelectivity) throws SQLException {
        // Children are copied to a list first because the loop below removes arcs out of x while
        // walking them.
        final Collection<Vertex> xChildren = new ArrayList<Vertex>(vcaTree.getChildren(x));
        final float k = xChildren.size();
        float ySelectivity;
        if(!(x instanceof Selection) && k != 0 && xSelectivity/nSelectivity > (k-1)/k) {
            vcaTree.removeArc(n, x);
            for(final Vertex y : xChildren) {
                vcaTree.removeArc(x, y);
                final Arc arc =
                        new Arc(n, y, nSelectivity * FEED_RATE);
                vcaTree.addArc(arc, n, y);
                if(y instanceof IntermediateSelection) {
                    ySelectivity = ((IntermediateSelection) y)
                            .getSelectionPredicate().getSelectivity(feedName);
                } else {
                    ySelectivity = ((Selection)y).getSelectionPredicate().getSelectivity(feedName);
                }
            }
            vcaTree.removeVertex(x);
        }
    }
}
