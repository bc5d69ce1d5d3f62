package roses.manager.optimizer.selection;

import java.text.DecimalFormat;

/**
 * A class that represents an arc in the subsumption graph.
 */
public class Arc {

    /**
     * Both endpoints and the rate are fixed at construction. OptimalTree.cost() sums the rates of
     * all arcs in a tree.
     */
    private final Vertex tail;
    private final Vertex head;
    private final float rate;


    /**
     * Constructs a new <code>Arc</code>.
     *
     * @param tail the tail of the <code>Arc</code>
     * @param head the head of the <code>Arc</code>
     * @param rate the rate (cost) of the <code>Arc</code>
     */
    public Arc(Vertex tail, Vertex head, float rate) {
        this.tail = tail;
        this.head = head;
        this.rate = rate;
    }


    /**
     * Returns the tail (source) of the <code>Arc</code>.
     *
     * @return the tail of the <code>Arc</code>
     */
    public Vertex getTail() {
        return tail;
    }


    /**
     * Returns the head (target) of the <code>Arc</code>.
     *
     * @return the head of the <code>Arc</code>
     */
    public Vertex getHead() {
        return head;
    }


    /**
     * Returns the rate (cost) of the <code>Arc</code>.
     *
     * @return the rate of the <code>Arc</code>
     */
    public float getRate() {
        return rate;
    }


    /**
     * Returns a string representation of this <code>Arc</code>.
     *
     * @return a string representation of this <code>Arc</code>
     */
    public String toString() {
        // The rate is wrapped in HTML tags so a renderer that accepts HTML shows it in green.
        StringBuilder label = new StringBuilder();
        label.append("<HTML>")
             .append("<FONT ").append("color=\"green\"")
                              .append(">")
             .append(rate)
             .append("</FONT>")
             .append("</HTML>");
        return label.toString();
    }


    /**
     * Returns a string representation of this <code>Arc</code> for creating
     * Dot files used by the GraphViz tool.
     *
     * @return a string representation of this <code>Arc</code> for creating
     *         Dot files
     */
    public String toDotString() {
        // Up to six fraction digits, with trailing zeros dropped. For example, 2.0f gives "2" and
        // 0.25f gives "0.25".
        return new DecimalFormat("#.######").format(rate);
    }

}
