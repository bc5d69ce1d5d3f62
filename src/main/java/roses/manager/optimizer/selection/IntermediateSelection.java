package roses.manager.optimizer.selection;

import java.awt.Paint;
import java.awt.Shape;

import roses.evaluation.operators.predicates.SelectionPredicate;

/**
 * A class that represents an intermediate selection in the subsumption graph.
 */
public class IntermediateSelection extends Vertex {

    /**
     * Fixed at construction. Unlike Selection, this vertex carries no flow IDs, and getTerminals
     * never includes it.
     */
    private final SelectionPredicate selectionPredicate;
    /**
     * Null until setPhysicalOperator is called.
     */
    private roses.evaluation.operators.Selection physicalOperator;


    /**
     * Constructs a new <code>IntermediateSelection</code>.
     *
     * @param selectionPredicate the <code>SelectionPredicate</code> represented
     *                           by the <code>IntermediateSelection</code> vertex
     */
    public IntermediateSelection(SelectionPredicate selectionPredicate) {
        this.selectionPredicate = selectionPredicate;
    }


    /**
     * Returns the <code>SelectionPredicate</code> represented by this
     * <code>IntermediateSelection</code> vertex.
     *
     * @return the <code>SelectionPredicate</code> represented by this
     *         <code>IntermediateSelection</code> vertex
     */
    public SelectionPredicate getSelectionPredicate() {
        return selectionPredicate;
    }


    /**
     * Sets the physical operator for executing this intermediate selection.
     *
     * @param physicalOperator the physical operator for executing this
     *                         intermediate selection
     */
    public void setPhysicalOperator(roses.evaluation.operators.Selection physicalOperator) {
        this.physicalOperator = physicalOperator;
    }


    /**
     * Returns the physical operator for executing this intermediate
     * selection.
     *
     * @return the physical operator for executing this intermediate selection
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
     * Drawn as a green ellipse, so intermediate vertices stand apart from the red rectangles used
     * for the feed and the selections.
     */
    public Shape getVertexShape() {
        return vertexShapeFactory.getEllipse(this);
    }


    public Paint getVertexFillPaint() {
        return GREEN;
    }


    /**
     * For example, id 7 gives "is7". The prefix keeps the ID distinct from "s7" and "feed7".
     */
    public String getDotId() {
        return new StringBuilder("is")
                   .append(id)
                   .toString();
    }


    public String toDotString() {
        StringBuilder dotString = new StringBuilder();
        // &#963; is the HTML entity for the Greek sigma. No shape is set, so Dot uses its default
        // ellipse, which matches getVertexShape.
        dotString.append(getDotId())
                 .append(" [")
                     .append("label=<")
                          .append("&#963;(")
                          .append(selectionPredicate.toDotString())
                          .append(")>")
                          .append(", ")
                      .append("style=filled")
                      .append(", ")
                     .append("fillcolor=green")
                 .append("]");

        return dotString.toString();
    }

}
