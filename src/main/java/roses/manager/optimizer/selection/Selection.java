package roses.manager.optimizer.selection;

import java.awt.Paint;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import roses.evaluation.operators.predicates.SelectionPredicate;

/**
 * A class that represents a selection in the subsumption graph.
 */
public class Selection extends Vertex {

    /**
     * Fixed at construction. SelectionTreeExtractor puts flows whose predicates subsume each other
     * onto a single Selection.
     */
    private final SelectionPredicate selectionPredicate;
    /**
     * Each flow is added once by SelectionTreeExtractor. getFlowIds returns this same list, so
     * changes made by callers show here.
     */
    private final List<Integer> flowIds = new ArrayList<Integer>();
    /**
     * Null until setPhysicalOperator is called.
     */
    private roses.evaluation.operators.Selection physicalOperator;


    /**
     * Constructs a new <code>Selection</code>.
     *
     * @param selectionPredicate the <code>SelectionPredicate</code> represented
     *                           by the <code>Selection</code> vertex
     */
    public Selection(SelectionPredicate selectionPredicate) {
        this.selectionPredicate = selectionPredicate;
    }


    /**
     * Returns the <code>SelectionPredicate</code> represented by this
     * <code>Selection</code> vertex.
     *
     * @return the <code>SelectionPredicate</code> represented by this
     *         <code>Selection</code> vertex
     */
    public SelectionPredicate getSelectionPredicate() {
        return selectionPredicate;
    }


    /**
     * Adds a flow ID to the list of flows that contain this <code>Selection</code>.
     *
     * @param flowId the ID of the flow that contains this <code>Selection</code>
     */
    public void addFlowId(int flowId) {
        flowIds.add(flowId);
    }


    /**
     * Get the list of flows (flow IDs) that contain this vertex.
     *
     * @return a <code>List</code> of the flows that contain this vertex
     */
    public List<Integer> getFlowIds() {
        return flowIds;
    }


    /**
     * Sets the physical operator for executing this selection.
     *
     * @param physicalOperator the physical operator for executing this
     *                         selection
     */
    public void setPhysicalOperator(roses.evaluation.operators.Selection physicalOperator) {
        this.physicalOperator = physicalOperator;
    }


    /**
     * Returns the physical operator for executing this selection.
     *
     * @return the physical operator for executing this selection
     */
    public roses.evaluation.operators.Selection getPhysicalOperator() {
        return physicalOperator;
    }


    /**
     * The predicate's own HTML form, wrapped in HTML tags for display.
     */
    public String toString() {
        StringBuilder label = new StringBuilder();
        label.append("<HTML>")
             .append(selectionPredicate.toHTMLString())
             .append("</HTML>");
        return label.toString();
    }


    /**
     * Drawn as a red rectangle like the feed, since both are terminals. Intermediate selections
     * are drawn as green ellipses.
     */
    public Shape getVertexShape() {
        return vertexShapeFactory.getRectangle(this);
    }


    public Paint getVertexFillPaint() {
        return RED;
    }


    /**
     * For example, id 4 gives "s4". The prefix keeps the ID distinct from "is4" and "feed4".
     */
    public String getDotId() {
        return new StringBuilder("s")
                   .append(id)
                   .toString();
    }


    public String toDotString() {
        StringBuilder dotString = new StringBuilder();
        // Same box style as the feed, but the label reads sigma(predicate).
        dotString.append(getDotId())
                 .append(" [")
                     .append("label=<")
                        .append("&#963;(")
                        .append(selectionPredicate.toDotString())
                        .append(")>")
                        .append(", ")
                      .append("shape=box")
                      .append(", ")
                      .append("style=\"rounded, filled\"")
                      .append(", ")
                     .append("fillcolor=red")
                 .append("]");

        return dotString.toString();
    }

}
