package roses.manager.optimizer.selection;

import edu.uci.ics.jung.graph.DirectedSparseGraph;
import edu.uci.ics.jung.graph.Graph;

import graphviz.Dot2image;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import roses.common.Properties;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.manager.dotGenerator.DotSubsumptionGraph;

/**
 * A class that represents a flat filtering forest where each tree
 * corresponds to a single feed in an event flow.
 */
public class SubsumptionGraph {

    private static final float FEED_RATE =
        Properties.getInstance().getSubsumptionGraphFeedRate();

    /**
     * Loaded once at class load. When DOTTIFY is false, nothing is ever added to
     * dotSubsumptionGraph.
     */
    private static final Dot2image dot2image = Dot2image.getInstance();
    // Whether the Dot representation of the graph is maintained
    private static final boolean DOTTIFY =
        Properties.getInstance().getDottify();

    // The feed at the root of the selection tree
    private final Feed feed;
    // The selections in the subsumption graph
    private final List<Selection> selections = new ArrayList<Selection>();
    // The intermediate selections in a reshaped subsumption graph
    private final List<IntermediateSelection> intermediateSelections =
        new ArrayList<IntermediateSelection>();
    // The arcs in the subsumption graph
    private final List<Arc> arcs = new ArrayList<Arc>();
    // The subsumption graph
    private final Graph<Vertex, Arc> graph = new DirectedSparseGraph<Vertex, Arc>();

    // A utility graph used for generating the Dot file of the flat filtering
    // tree
    private final DotSubsumptionGraph dotSubsumptionGraph = new DotSubsumptionGraph();


    /**
     * Constructs a new <code>SubsumptionGraph</code>.
     *
     * @param feed the <code>Feed</code> at the root of the subsumption graph
     */
    public SubsumptionGraph(Feed feed) {
        // The feed is always a vertex, even when there are no selections. The same Feed object is
        // stored, and cloneFlatFilteringTree passes it on unchanged.
        this.feed = feed;
        graph.addVertex(feed);
        if(DOTTIFY) {
            dotSubsumptionGraph.addVertex(feed);
        }
    }


    /**
     * Retrieves the <code>Feed</code> at the root of the subsumption graph.
     *
     * @return the <code>Feed</code> at the root of the subsumption graph
     */
    public Feed getFeed() {
        return feed;
    }


    /**
     * Adds a <code>Selection</code> to the subsumption graph.
     *
     * @param selection the selection to be added to the subsumption graph
     */
    public void addSelection(Selection selection) {
        // The list keeps insertion order for getTerminals and toXML, while the JUNG graph serves
        // navigation. Both must be updated together.
        selections.add(selection);
        graph.addVertex(selection);
        if(DOTTIFY) {
            dotSubsumptionGraph.addVertex(selection);
        }
    }


    /**
     * Retrieves the list of <code>Selections</code> in this subsumption graph.
     *
     * @return the list of <code>Selections</code> in this subsumption graph
     */
    public List<Selection> getSelections() {
        // Returns the live list, so changes made by callers affect this graph.
        return selections;
    }


    /**
     * Adds an <code>IntermediateSelection</code> to the subsumption graph.
     *
     * @param intermediateSelection the intermediate selection to be added to
     *                              the subsumption graph
     */
    public void addIntermediateSelection(IntermediateSelection intermediateSelection) {
        // Intermediate selections never appear in getTerminals.
        intermediateSelections.add(intermediateSelection);
        graph.addVertex(intermediateSelection);
        if(DOTTIFY) {
            dotSubsumptionGraph.addVertex(intermediateSelection);
        }
    }


    /**
     * Retrieves the list of <code>IntermediateSelections</code> in this
     * subsumption graph.
     *
     * @return the list of <code>IntermediateSelections</code> in this
     *         subsumption graph
     */
    public List<IntermediateSelection> getIntermediateSelections() {
        return intermediateSelections;
    }


    /**
     * Adds an <code>Arc</code> to the subsumption graph.
     *
     * @param arc the arc to be added to the subsumption graph
     */
    public void addArc(Arc arc, Vertex tail, Vertex head) {
        // The tail and head are passed separately. Callers pass the arc's own tail and head so the
        // graph and the arc agree.
        arcs.add(arc);
        graph.addEdge(arc, tail, head);
        if(DOTTIFY) {
            dotSubsumptionGraph.addEdge(arc, tail, head);
        }
    }


    /**
     * Retrieves the list of arcs in this subsumption graph.
     *
     * @return the list of arcs in this subsumption graph
     */
    public List<Arc> getArcs() {
        return arcs;
    }


    /**
     * Retrieves the outside arcs of a given <code>Vertex</code>.
     *
     * @param vertex the <code>Vertex</code> to be searched
     * @return the outside arcs of the given <code>Vertex</code> 
     */
    public Collection<Arc> getOutArcs(Vertex vertex) {
        return graph.getOutEdges(vertex);
    }


    /**
     * Retrieves the out degree of a given <code>Vertex</code>.
     *
     * @param  vertex the <code>Vertex</code> whose out degree will be
     *                retrieved
     * @return the out degree of a given vertex
     */
    public int outDegree(Vertex vertex) {
        return graph.outDegree(vertex);
    }


    /**
     * Returns the terminals in this filtering tree, i.e., the feed and all
     * the selections.
     *
     * @return a <code>Collection</code> of terminals in this filtering tree
     */
    public Collection<Vertex> getTerminals() {
        // A new list is built on each call, with the feed first and then the selections in
        // insertion order.
        List<Vertex> terminals = new ArrayList<Vertex>();
        // The feed is always a terminal
        terminals.add(feed);
        terminals.addAll(selections);
        return terminals;
    }


    /**
     * Returns the successor count of a vertex given its successors and a set of
     * terminals.
     *
     * @param  vertex the <code>Vertex</code> whose successors will be counted
     * @param  terminals a set of terminals
     * @return an <code>int</code> that represents the successor count of the
     *         given <code>Vertex</code>
     */
    public int getSuccessorsCountIn(Vertex vertex, Collection<Vertex> terminals) {
        // Copied before retainAll so the graph's own successor collection is left unchanged.
        Collection<Vertex> collection = new ArrayList<Vertex>(graph.getSuccessors(vertex));
        collection.retainAll(terminals);
        return collection.size();
    }


    /**
     * Returns the successors for a given <code>Vertex</code>.
     *
     * @param  vertex the <code>Vertex</code> whose successors will be retrieved
     * @return a <code>Collection</code> of successors for the given
     *         <code>Vertex</code>
     */
    public Collection<Vertex> getSuccessors(Vertex vertex) {
        return graph.getSuccessors(vertex);
    }


    /**
     * Returns the predecessors for a given <code>Vertex</code>.
     *
     * @param  vertex the <code>Vertex</code> whose predecessors will be retrieved
     * @return a <code>Collection</code> of predecessors for the given
     *         <code>Vertex</code>
     */
    public Collection<Vertex> getPredecessors(Vertex vertex) {
        return graph.getPredecessors(vertex);
    }


    /**
     * Checks if this <code>SubsumptionGraph</code> contains a vertex with a
     * given <code>SelectionPredicate</code>.
     *
     * @param  selectionPredicate a <code>SelectionPredicate</code> of a
     *                            vertex contained in this
     *                            <code>SubsumptionGraph</code>
     * @return a <code>boolean</code> expressing whether this
     *         <code>SubsumptionGraph</code> contains or not a vertex with a
     *         given <code>SelectionPredicate</code>
     */
    public boolean containsVertexWith(SelectionPredicate selectionPredicate) {
        // Equality is mutual subsumption. Selections are checked first, then intermediate
        // selections, and the feed is never compared.
        boolean found = false;

        Iterator<Selection> selectionsIterator = selections.iterator();
        while(selectionsIterator.hasNext() && !found) {
            Selection selection = selectionsIterator.next();
            SelectionPredicate candidatePredicate = selection.getSelectionPredicate();
            if(selectionPredicate.subsumes(candidatePredicate) &&
               candidatePredicate.subsumes(selectionPredicate)){
                found = true;
            }
        }

        if(!found) {
            Iterator<IntermediateSelection> intermediateSelectionsIterator = intermediateSelections.iterator();
            while(intermediateSelectionsIterator.hasNext() && !found) {
                IntermediateSelection intermediateSelection = intermediateSelectionsIterator.next();
                SelectionPredicate intermediatePredicate = intermediateSelection.getSelectionPredicate();
                if(selectionPredicate.subsumes(intermediatePredicate) &&
                   intermediatePredicate.subsumes(selectionPredicate)){
                    found = true;
                }
            }
        }

        return found;
    }


    /**
     * Exports this subsumption graph to Xml.
     *
     * @return an <code>Element</code> object that contains the Xml
     *         representation of this subsumption graph
     */
    public Element toXML() {
        // Selection elements list their flows, but intermediate ones do not. Arc elements store
        // only tail and head IDs, not the rate.
        Element subsumptionGraphElement = new Element("subsumption-graph");

        Element verticesElement = new Element("vertices");
        Element feedElement = new Element("feed");
        feedElement.setAttribute("vertex-id",
                                 Integer.toString(feed.getId()));
        feedElement.setAttribute("feed-id",
                                 Integer.toString(feed.getFeed().getId()));
        // Type 0 is written as "source", and any other value as "publication".
        feedElement.setAttribute("feed-type",
                                 feed.getFeed().getType()==0?"source":"publication");
        feedElement.setAttribute("feed-name",
                                 feed.getFeed().getName());
        Element flowsElement = new Element("flows");
        for(int flowId : feed.getFlowIds()) {
            Element flowElement = new Element("flow");
            flowElement.setAttribute("flow-id",
                                     Integer.toString(flowId));
            flowsElement.addContent(flowElement);
        }
        feedElement.addContent(flowsElement);
        verticesElement.addContent(feedElement);

		for(Selection selection : selections) {
            Element selectionElement = new Element("selection");
            selectionElement.setAttribute("vertex-id",
                                          Integer.toString(selection.getId()));
            Element selectionPredicateElement = new Element("selection-predicate");
            selectionPredicateElement.addContent(selection.getSelectionPredicate().toXML());
            selectionElement.addContent(selectionPredicateElement);
            flowsElement = new Element("flows");
            for(int flowId : selection.getFlowIds()) {
                Element flowElement = new Element("flow");
                flowElement.setAttribute("flow-id",
                                         Integer.toString(flowId));
                flowsElement.addContent(flowElement);
            }
            selectionElement.addContent(flowsElement);
            verticesElement.addContent(selectionElement);
        }

		for(IntermediateSelection intermediateSelection : intermediateSelections) {
            Element intermediateSelectionElement = new Element("intermediate-selection");
            intermediateSelectionElement.setAttribute("vertex-id",
                                                      Integer.toString(intermediateSelection.getId()));
            Element selectionPredicateElement = new Element("selection-predicate");
            selectionPredicateElement.addContent(intermediateSelection.getSelectionPredicate().toXML());
            intermediateSelectionElement.addContent(selectionPredicateElement);
            verticesElement.addContent(intermediateSelectionElement);
        }
        subsumptionGraphElement.addContent(verticesElement);

        Element arcsElement = new Element("arcs");
        for(Arc arc : arcs) {
            Element arcElement = new Element("arc");
            arcElement.setAttribute("tail-id",
                                    Integer.toString(arc.getTail().getId()));
            arcElement.setAttribute("head-id",
                                    Integer.toString(arc.getHead().getId()));
            arcsElement.addContent(arcElement);
        }
        subsumptionGraphElement.addContent(arcsElement);
        
        return subsumptionGraphElement;
    }


    /**
     * Determines if the subsumption graph contains a cycle of two vertices.
     */
    public boolean isCyclic() {
        // Only detects pairs u -> v and v -> u, and a self-loop also counts. Longer cycles are not
        // detected.
        Collection<Vertex> vertices = graph.getVertices();
        Iterator<Vertex> vertexIterator = vertices.iterator();
        boolean cyclic = false;
        while(vertexIterator.hasNext() && !cyclic) {
            Vertex vertex = vertexIterator.next();
            Collection<Vertex> sucessors = graph.getSuccessors(vertex);
            Iterator<Vertex> successorIterator = sucessors.iterator();
            while(successorIterator.hasNext() && !cyclic) {
                Vertex successor = successorIterator.next();
                if(graph.isSuccessor(successor, vertex)) {
                    cyclic = true;
                }
            }
        }
        return cyclic;
    }


    /**
     * Generates the image for this subsumption graph using the Dot tool.
     *
     * @throws IOException if an I/O error occurrs
     */
    public void generateSubsumptionGraphImage() throws IOException {
        // The Dot file is named after the feed
        dotSubsumptionGraph.generateDotFile(feed.getFeed().getName());
        // The Dot file is written first, and then the image step runs.
        dot2image.execute(this, "png");
    }


    /**
     * Clones this flat filtering forest with each vertex just getting directly
     * connected to the feed of the tree.
     *
     * @return a clone of this flat filtering forest
     */
    public SubsumptionGraph cloneFlatFilteringTree() {
        // The copy shares the feed and selection objects, including their flow ID lists.
        // Intermediate selections and the original arcs are dropped, and every selection gets a
        // fresh feed arc at FEED_RATE.
        SubsumptionGraph copy = new SubsumptionGraph(feed);

        // For each selection we add an arc from the feed to the selection
        for(Selection selection : selections) {
            copy.addSelection(selection);
            Arc arc = new Arc(copy.getFeed(), selection, 1 * FEED_RATE);
            copy.addArc(arc, copy.getFeed(), selection);
        }

       return copy;
    }

}
