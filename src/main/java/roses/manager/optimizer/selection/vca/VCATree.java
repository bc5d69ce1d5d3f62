/*
 * Tree view over the inherited forest used by the VCA finder: root lookup, child queries, vertex
 * removal, and removal of a single arc found by its head.
 */
package roses.manager.optimizer.selection.vca;

import java.util.Collection;
import java.util.Iterator;

import roses.manager.optimizer.selection.Arc;
import roses.manager.optimizer.selection.OptimalTree;
import roses.manager.optimizer.selection.Vertex;

public class VCATree extends OptimalTree {
    public Vertex getRoot() {
        // Takes the root of the first tree the forest yields; the forest must not be empty.
        return forest.getTrees().iterator().next().getRoot();
    }
    
    public Collection<Vertex> getRootChildren() {
        return forest.getSuccessors(getRoot());
    }

    public Collection<Vertex> getChildren(Vertex vertex) {
        return forest.getSuccessors(vertex);
    }
    
    /**
     * Delegates to the forest, which also drops any arcs still touching the vertex.
     */
    public void removeVertex(Vertex vertex) {
        forest.removeVertex(vertex);
    }
    
    /**
     * Removes at most one arc from v1 whose head is v2, compared by identity; if there is none,
     * nothing changes. The false argument keeps v2's subtree in the forest, and the found flag
     * stops iteration right after the removal.
     */
    public void removeArc(Vertex v1, Vertex v2) {
        Collection<Arc> v1ChildEdges = forest.getOutEdges(v1);
        Iterator<Arc> iterator = v1ChildEdges.iterator();
        boolean found = false;
        while (!found && iterator.hasNext()) {
            Arc arc = iterator.next();
            if (arc.getHead() == v2) {
                forest.removeEdge(arc, false);
                found = true;
            }
        }
    }
}
