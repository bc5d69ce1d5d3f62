/*
 * Normalizes a publication and attaches each of its flows to its feed's flat filtering tree. A new
 * feed gets a flat tree, an optimal tree, a Source operator with two queues registered in the
 * graph, and a selection operator when the flow has a predicate. For a known feed, the flow id
 * goes on the feed vertex, on an equivalent existing selection, or on a new selection, and the
 * filtering tree gains that vertex and arc. The normalizer, current query plan and graph are
 * shared singletons.
 */
package roses.manager.reoptimizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roses.common.Properties;
import roses.evaluation.CurrentQueryPlan;
import roses.evaluation.graphs.Graph;
import roses.evaluation.operators.Source;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.evaluation.queues.BufferedQueue;
import roses.evaluation.queues.InterOperatorQueue;
import roses.manager.analyser.Publication;
import roses.manager.model.FilteringTree;
import roses.manager.normalizer.Feed;
import roses.manager.normalizer.NormalFormPublication;
import roses.manager.normalizer.Normalizer;
import roses.manager.optimizer.selection.Arc;
import roses.manager.optimizer.selection.OptimalTree;
import roses.manager.optimizer.selection.Selection;
import roses.manager.optimizer.selection.SubsumptionGraph;

/**
 * The class that triggers the insertion of new queries at runtime.
 */
public class RuntimeQueryInserter {

    private static RuntimeQueryInserter runtimeQueryInserter;

    private static final Normalizer normalizer =
            Normalizer.getInstance();

    private static final CurrentQueryPlan currentQueryPlan =
            CurrentQueryPlan.getInstance();

    private static final Graph graph =
            Graph.getInstance();

    /**
     * A new arc from the feed carries 1.0 times this rate, since a feed's selectivity is taken as
     * 1.0.
     */
    private static final float FEED_RATE =
            Properties.getInstance().getSubsumptionGraphFeedRate();
    
    /**
     * Ids of sources whose operators were created by the latest insert call; it is cleared at the
     * start of each call.
     */
    private final List<Integer> sourcesToCrawl = new ArrayList<Integer>();

    private RuntimeQueryInserter() {
    }

    /**
     * Returns the single instance of RuntimeQueryInserter
     * @return runtimeQueryInserter
     */
    public static RuntimeQueryInserter getInstance() {
        if(runtimeQueryInserter == null) {
            runtimeQueryInserter = new RuntimeQueryInserter();
        }
        return runtimeQueryInserter;
    }

    /**
     * Normalizes the publication and inserts it in the current query plan
     * @param publication the query to insert
     */
    public void insert(final Publication publication) {
        sourcesToCrawl.clear();
        final NormalFormPublication normalFormPublication =
                normalizer.normalize(publication);
        //Insert flows in the current query plan and the graph, and the
        //physical operators in the graph
        final Set<Map.Entry<Integer, Feed>> sources =
                normalFormPublication.getSources().entrySet();
        // The map key is the flow id, while the feed's own id keys the source queues in the graph;
        // flows of one feed share one flat filtering tree.
        for(final Map.Entry<Integer, Feed> source : sources) {
            final int flowId = source.getKey();
            final Feed feed = source.getValue();
            final int sourceId = feed.getId();
            final SelectionPredicate selectionPredicate =
                    normalFormPublication.getSelectionPredicate(flowId);
            // A null tree means this feed has no operators yet, so the first branch builds
            // everything; otherwise only the trees are extended.
            SubsumptionGraph flatFilteringTree = currentQueryPlan.getFlatFilteringTree(feed);
            if(flatFilteringTree == null) {
                final roses.manager.optimizer.selection.Feed feedVertex =
                        new roses.manager.optimizer.selection.Feed(feed);
                flatFilteringTree = new SubsumptionGraph(feedVertex);
                //Selection in the filtering tree
                Selection selectionVertex = null;
                //Arc in the filtering tree
                Arc arc = null;
                // A flow without a predicate reads the feed unfiltered, so its id goes on the feed
                // vertex and no selection or arc is made.
                if(selectionPredicate == null) {
                    feedVertex.addFlowId(flowId);
                } else {
                    selectionVertex = new Selection(selectionPredicate);
                    selectionVertex.addFlowId(flowId);
                    flatFilteringTree.addSelection(selectionVertex);
                    arc = new Arc(feedVertex, selectionVertex, 1.0f * FEED_RATE);
                    flatFilteringTree.addArc(arc, feedVertex, selectionVertex);
                }
                currentQueryPlan.addFlatFilteringTree(flatFilteringTree);
                // The optimal tree gets the same feed vertex and, when present, the same selection
                // vertex and arc objects, so both trees share them.
                final OptimalTree optimalTree = new OptimalTree();
                optimalTree.addVertex(feedVertex);
                if(selectionPredicate == null) {
                    //No need to add a selection to the optimal tree
                } else {
                    optimalTree.addVertex(selectionVertex);
                    optimalTree.addArc(arc, feedVertex, selectionVertex);
                }
                currentQueryPlan.addOptimalTree(optimalTree);

                // The Source operator consumes the first source queue, named after the feed, and
                // produces into the buffered second source queue.
                final InterOperatorQueue firstSourceQueue =
                        new InterOperatorQueue(feed.getName(), InterOperatorQueue.FIRST_SOURCE);
                final BufferedQueue secondSourceQueue =
                        new BufferedQueue(null, BufferedQueue.SECOND_SOURCE);
                final Source sourcePhysicalOperator =
                        new Source(firstSourceQueue, secondSourceQueue);

                firstSourceQueue.addConsumer(sourcePhysicalOperator);
                secondSourceQueue.setProducer(sourcePhysicalOperator);

                // The feed vertex and its Source operator are linked both ways.
                feedVertex.setPhysicalOperator(sourcePhysicalOperator);
                sourcePhysicalOperator.setLogicalOperator(feedVertex);
                
                // Both queues are registered under the feed id, not the flow id.
                graph.addFirstSourceQueue(sourceId, firstSourceQueue);
                graph.addOperator(sourcePhysicalOperator);
                graph.addSecondSourceQueue(sourceId, secondSourceQueue);

                sourcesToCrawl.add(sourceId);

                if(selectionPredicate == null) {
                    //No need to create a selection physical operator
                } else {
                    // The selection operator reads the second source queue with the flow's
                    // predicate and writes to a fresh inter-operator queue that this method gives
                    // no consumer.
                    final InterOperatorQueue output =
                            new InterOperatorQueue(null, InterOperatorQueue.INTER_OPERATOR);
                    final roses.evaluation.operators.Selection selectionPhysicalOperator =
                            new roses.evaluation.operators.Selection(secondSourceQueue,
                                    selectionPredicate, output, roses.evaluation.operators.Selection.SELECTION);

                    secondSourceQueue.addConsumer(selectionPhysicalOperator);
                    output.setProducer(selectionPhysicalOperator);

                    selectionVertex.setPhysicalOperator(selectionPhysicalOperator);
                    graph.addOperator(selectionPhysicalOperator);
                }
            } else {
                final roses.manager.optimizer.selection.Feed feedVertex =
                        flatFilteringTree.getFeed();
                //Selection in the filtering tree
                Selection selectionVertex = null;
                //Arc in the filtering tree
                Arc arc = null;
                if(selectionPredicate == null) {
                    feedVertex.addFlowId(flowId);
                } else {
                    //Find a selection in the flat filtering tree
                    //equivalent to the given selection predicate
                    final Iterator<Arc> iterator =
                            flatFilteringTree.getArcs().iterator();
                    boolean found = false;
                    while(iterator.hasNext() && ! found) {
                        final Arc currentArc = iterator.next();
                        final Selection selection =
                                (Selection) currentArc.getHead();
                        final SelectionPredicate candidatePredicate =
                                selection.getSelectionPredicate();
                        if(selectionPredicate.subsumes(candidatePredicate)
                                && candidatePredicate.subsumes(selectionPredicate)) {
                            selection.addFlowId(flowId);
                            found = true;
                            selectionVertex = selection;
                            arc = currentArc;
                        }
                    }
                    // With no equivalent, a new selection goes under the feed with the same 1.0
                    // times FEED_RATE arc as in the first branch.
                    if(!found) {
                        final Selection selection =
                                new Selection(selectionPredicate);
                        selection.addFlowId(flowId);
                        flatFilteringTree.addSelection(selection);
                        final Arc currentArc = new Arc(flatFilteringTree.getFeed(),
                                selection, 1.0f * FEED_RATE);
                        flatFilteringTree.addArc(currentArc,
                                flatFilteringTree.getFeed(), selection);
                        selectionVertex = selection;
                        arc = currentArc;
                    }
                }
                // The flow's selection vertex and arc are added to the feed's filtering tree,
                // whether they were found or newly created.
                final FilteringTree filteringTree =
                        currentQueryPlan.getFilteringTree(feed);
                if(selectionPredicate == null) {
                    //No need to change the filtering tree
                } else {
                    filteringTree.addVertex(selectionVertex);
                    filteringTree.addArc(arc, feedVertex, selectionVertex);
                }
            }
        }
    }

}
