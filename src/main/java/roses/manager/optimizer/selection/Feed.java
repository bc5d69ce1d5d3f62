package roses.manager.optimizer.selection;

import java.awt.Paint;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import roses.evaluation.operators.Source;

/**
 * A class that represents a feed (a source of events) in the subsumption
 * graph.
 */
public class Feed extends Vertex {

    /**
     * The normalizer feed wrapped by this vertex. Its name labels the vertex in every output
     * format.
     */
    private final roses.manager.normalizer.Feed feed;
    /**
     * Holds the flows whose filter is empty, since SelectionTreeExtractor attaches those to the
     * feed. getFlowIds returns this same list, so changes made by callers show here.
     */
    private final List<Integer> flowIds = new ArrayList<Integer>();
    /**
     * Null until setPhysicalOperator is called.
     */
    private Source physicalOperator;


    /**
     * Constructs a new <code>Feed</code>.
     *
     * @param feed the <code>Feed</code> represented by the
     *             <code>Feed</code> vertex
     */
    public Feed(roses.manager.normalizer.Feed feed) {
        this.feed = feed;
    }


    /**
     * Returns the <code>Feed</code> represented by this <code>Feed</code>
     * vertex.
     *
     * @return the <code>Feed</code> represented by this <code>Feed</code>
     *         vertex
     */
    public roses.manager.normalizer.Feed getFeed() {
        return feed;
    }


    /**
     * Adds a flow ID to the list of flows that contain this <code>Feed</code>.
     *
     * @param flowId the ID of the flow that contains this <code>Feed</code>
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
     * Sets the physical operator for executing this source of events.
     *
     * @param physicalOperator the physical operator for executing this
     *                         feed
     */
    public void setPhysicalOperator(Source physicalOperator) {
        this.physicalOperator = physicalOperator;
    }


    /**
     * Returns the physical operator for executing this source of events.
     *
     * @return the physical operator for executing this feed
     */
    public Source getPhysicalOperator() {
        return physicalOperator;
    }


    /**
     * A plain name, unlike the HTML labels of selection vertices.
     */
    public String toString() {
        return feed.getName();
    }


    public Shape getVertexShape() {
        return vertexShapeFactory.getRectangle(this);
    }


    public Paint getVertexFillPaint() {
        return RED;
    }


    /**
     * For example, id 3 gives "feed3". The prefix keeps Dot node IDs distinct from selection
     * vertices that share the same numeric id.
     */
    public String getDotId() {
        return new StringBuilder("feed")
                   .append(id)
                   .toString();
    }


    public String toDotString() {
        StringBuilder dotString = new StringBuilder();
        // For example: feed3 [label=<name>, shape=box, style="rounded, filled", fillcolor=red].
        dotString.append(getDotId())
                 .append(" [")
                     .append("label=<")
                          .append(feed.getName())
                          .append(">")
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
