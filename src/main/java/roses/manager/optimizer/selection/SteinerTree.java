package roses.manager.optimizer.selection;

import java.util.Collection;

/**
 * A class that represents a Steiner tree in the subsumption graph.
 */
public class SteinerTree extends OptimalTree {

    /**
     * Retrieves the vertices of this Steiner tree.
     *
     * @return the vertices of this Steiner tree
     */
    public Collection<Vertex> getVertices() {
        return forest.getVertices();
    }


    /**
     * Merges this Steiner tree with another one.
     *
     * @param other the Steiner tree to be merged with this Steiner tree
     */
    public void union(SteinerTree other) {
        // Vertices are copied before arcs so that a lone terminal vertex with no arc, as findFrom may
        // produce, is kept.
        Collection<Vertex> otherVertices = other.forest.getVertices();
        for(Vertex otherVertex : otherVertices) {
            forest.addVertex(otherVertex);
        }

        Collection<Arc> otherArcs = other.forest.getEdges();
        for(Arc otherArc : otherArcs) {
            forest.addEdge(otherArc, otherArc.getTail(), otherArc.getHead());
        }
    }


    /**
     * Retrieves the density of this Steiner tree for a given collection of
     * terminals.
     *
     * @param terminals the terminals
     * @return the cost per contained terminal, or <code>Float.MAX_VALUE</code>
     *         if no terminal is contained
     */
    public float density(Collection<Vertex> terminals) {
        // For example, a cost of 3.0 over 2 terminals gives 1.5. A tree covering no terminal
        // scores MAX_VALUE, so it never beats one that covers a terminal.
        int termcount = terminalCount(terminals);
        if(termcount > 0) {
            return cost() / termcount;
        } else {
            return Float.MAX_VALUE;
        }
    }


    /**
     * Retrieves the number of terminals in this Steiner tree.
     *
     * @return the number of terminals in this Steiner tree
     */
    public int terminalCount(Collection<Vertex> terminals) {
        // Counts each tree vertex found in terminals. Duplicates in terminals do not raise the
        // count.
        Collection<Vertex> vertices = forest.getVertices();
        int count = 0;
        for(Vertex vertex : vertices) {
            if(terminals.contains(vertex)) {
                count++;
            }
        }

        return count;
    }

}
