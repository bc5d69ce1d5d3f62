package roses.manager.optimizer.selection;

import edu.uci.ics.jung.visualization.util.VertexShapeFactory;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;

import org.apache.commons.collections15.Transformer;

/**
 * Class representing a subsumption graph or tree vertex.
 */
public abstract class Vertex {
    // helper objects for the subsumption graph visualization
    protected static final VertexShapeFactory<Vertex> vertexShapeFactory = new VertexShapeFactory<Vertex>(new Transformer<Vertex, Integer>() {
        // Every vertex is drawn at size 20 with aspect ratio 1; these two transformers are the
        // size and ratio handed to the shape factory.
        public Integer transform(Vertex vertex) {
            return 20;
        }}, new Transformer<Vertex, Float>() {
        public Float transform(Vertex vertex) {
            return 1f;
        }});
    
    protected final static Color RED = Color.RED;
    protected final static Color GREEN = Color.GREEN;
    
    // vertex id
    private static int counter = 0;
    /**
     * Ids come from one static counter shared by every subclass and never reset. They therefore
     * keep increasing across all graphs built in the same JVM run.
     */
    protected final int id;

    // some algorithms may require precomputed statistics for vertexes, e.g. for tree cost computation
    private int precedingOutdegree;
    /**
     * Both preceding statistics stay zero until a caller sets them; nothing in this class computes
     * them.
     */
    private float precedingSelectivity;
    
    /**
     * Constructor.
     */
    public Vertex() {
        id = counter;
        counter++;
    }

    /**
     * Returns the vertex id.
     */
    public int getId() {
        return id;
    }
    
    /**
     * Gets the preceding outdegree.
     */
    public int getPrecedingOutdegree() {
        return precedingOutdegree;
    }

    public void setPrecedingOutdegree(int precedingOutdegree) {
        this.precedingOutdegree = precedingOutdegree;
    }
    
    /**
     * Gets the preceding selectivity.
     */
    public float getPrecedingSelectivity() {
        return precedingSelectivity;
    }

    public void setPrecedingSelectivity(float precedingSelectivity) {
        this.precedingSelectivity = precedingSelectivity;
    }
    
    /**
     * Returns the shape, through which visualized vertexes can e.g. be displayed as dots.
     */
    public abstract Shape getVertexShape();
    
    /**
     * Returns the paint used to fill the vertex shape.
     */
    public abstract Paint getVertexFillPaint();
    
    /**
     * Returns a string identifier to be used with the Graphviz "dot" extension.
     * 
     * @return string identifier
     */
    public abstract String getDotId();

    /**
     * Returns a string representation to be used with the Graphviz "dot" extension.
     * 
     * @return string representation
     */
    public abstract String toDotString();

}
