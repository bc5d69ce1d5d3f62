package roses.manager.optimizer.selection;

import edu.uci.ics.jung.graph.Tree;

import java.util.Collection;

import roses.manager.model.FilteringTree;

/**
 * A class that represents an optimal tree in the subsumption graph.
 */
public class OptimalTree extends FilteringTree {

    /**
     * Retrieves the tree contained in this forest.
     *
     * @return the tree contained in this forest
     */
    public Tree<Vertex, Arc> getTree() {
        // Throws NoSuchElementException if the forest is empty. If it holds several trees, this
        // returns whichever one the iterator yields first.
        Collection<Tree<Vertex, Arc>> trees = forest.getTrees();
        // The optimal tree should contain a single tree
        return trees.iterator().next();
    }


    /**
     * Retrieves the cost of the optimal tree.
     *
     * @return the cost of the optimal tree
     */
    public float cost() {
        // The cost is the sum of all arc rates, and an empty forest costs 0. For example, arcs
        // rated 1.0 and 0.5 give 1.5.
        Collection<Arc> arcs = forest.getEdges();
        float cost = 0;
        for(Arc arc : arcs) {
            cost += arc.getRate();
        }
        return cost;
    }


    /**
     * Prints this optimal tree to the standard output.
     */
    public void print() {
        System.out.println("Tree");
        System.out.println("\tVertices");
        for(Vertex vertex : forest.getVertices()) {
            System.out.println("\t\t" +
                               vertex.getId() +
                               ": " +
                               vertex.toString());
        }
        System.out.println("\tArcs");
        for(Arc arc : forest.getEdges()) {
            System.out.println("\t\t" +
                               arc.getTail().getId() +
                               " -> " +
                               arc.getHead().getId() +
                               " (" + arc.getRate() + ")");
        }
    }


    /**
     * Same layout as print(): one "id: label" line per vertex, then one "tail -> head (rate)" line
     * per arc.
     */
    public String toString() {
        String string = "Vertices\n";
        for(Vertex vertex : forest.getVertices()) {
            string += "\t" + vertex.getId() + ": " + vertex.toString() + "\n";
        }
        string += "Arcs\n";
        for(Arc arc : forest.getEdges()) {
            string += "\t" + arc.getTail().getId() + " -> " +
                             arc.getHead().getId() + " (" + arc.getRate() + ")\n";
        }

        return string;
    }

}
