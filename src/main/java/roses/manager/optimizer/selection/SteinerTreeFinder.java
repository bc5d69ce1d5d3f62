package roses.manager.optimizer.selection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A class that retrieves a Steiner tree from a given subsumption graph.
 */
public class SteinerTreeFinder {

    /**
     * Created on the first call to getInstance. The subsumptionGraph field is overwritten by every
     * find() call.
     */
    private static SteinerTreeFinder steinerTreeFinder;

    // The subsumption graph from which the Steiner trees will be extracted
    private SubsumptionGraph subsumptionGraph;

    /**
     * Constructs a new <code>SteinerTreeFinder</code>.
     */
    private SteinerTreeFinder() {
        // Do nothing
    }


    /**
     * Returns the single instance of <code>SteinerTreeFinder</code>.
     *
     * @return the single instance of <code>SteinerTreeFinder</code>
     */
    public static SteinerTreeFinder getInstance() {
        if(steinerTreeFinder == null) {
            steinerTreeFinder = new SteinerTreeFinder();
        }
        return steinerTreeFinder;
    }


    /**
     * Retrieves a Steiner tree from a subsumption graph.
     *
     * @param  subsumptionGraph the subsumption graph to be retrieved
     * @return a Steiner tree from the given subsumption graph
     * @throws SQLException
     */
    public SteinerTree find(SubsumptionGraph subsumptionGraph) throws SQLException {
        // Must be set before findFrom runs, because findFrom reads the graph from this field.
        this.subsumptionGraph = subsumptionGraph;

        Collection<Vertex> terminals = subsumptionGraph.getTerminals();
        int terminalCount = terminals.size();
        Vertex root = subsumptionGraph.getFeed();
        // The depth cap is 100. The count passed in is replaced inside findFrom by the number of
        // terminals that are direct successors.
        SteinerTree steinerTree = findFrom(100, terminalCount, root, terminals);

        // Save the cost of the preceding Steiner tree for statistics
        steinerTree.setPrecedingTreeCost(steinerTree.cost());
        // Initialize the preceding statistics in the steiner tree
        steinerTree.initializePrecedingStatistics();

        return steinerTree;
    }


    /**
     * A helper method for finding the Steiner tree of a subsumption graph.
     *
     * @param remainingDepth the remaining depth of the Steiner tree
     * @param count the remaining number of terminals to be visited
     * @param root the root of the Steiner tree
     * @param terminals the remaining terminals to be visited
     * @return a Steiner tree rooted at the given root
     */
    private SteinerTree findFrom(int remainingDepth, int count, Vertex root, Collection<Vertex> terminals) {
        SteinerTree steinerTree = new SteinerTree();

        Collection<Vertex> remainingTerminals = new ArrayList<Vertex>(terminals);
        // The root counts as covered only if it is still among the terminals passed in.
        if(remainingTerminals.contains(root)) {
            steinerTree.addVertex(root);
        }
        // From here on, only terminals that are direct successors of the root are considered.
        remainingTerminals.retainAll(subsumptionGraph.getSuccessors(root));

        count = remainingTerminals.size();
        // At the last allowed depth, the tree holds at most the root itself.
        if(remainingDepth == 1) {
            return steinerTree;
        }

        // Greedy step: each round keeps the candidate subtree with the lowest density, merges it
        // in and drops the terminals it covers.
        while(count > 0) {
            SteinerTree bestSteinerTree = new SteinerTree();
            float bestSteinerTreeDensity = Float.MAX_VALUE;

            for(Arc arc : subsumptionGraph.getOutArcs(root)) {
                Vertex vertex = arc.getHead();

                for(int limit = 1; limit <= count; limit++) {
                    SteinerTree candidateTree = findFrom(remainingDepth - 1, limit, vertex, remainingTerminals);
                    // Adding the arc from the root makes the candidate's cost include that arc's
                    // rate.
                    candidateTree.addArc(arc, root, vertex);
                    // The comparison is strict, so on equal density the earlier candidate is kept.
                    if(bestSteinerTreeDensity >
                       candidateTree.density(remainingTerminals)) {
                        bestSteinerTree = candidateTree;
                        bestSteinerTreeDensity = bestSteinerTree.density(remainingTerminals);
                    }
                }
            }
            steinerTree.union(bestSteinerTree);
            remainingTerminals.removeAll(bestSteinerTree.getVertices());
            count = remainingTerminals.size();
        }

        return steinerTree;
    }

}
