/*
 * Abstract base for graph vertices that are both drawn with JUNG and written out in DOT form.
 * Subclasses supply the shape, size, aspect ratio and fill paint, plus a DOT id and DOT text.
 */
package roses.evaluation.graphs;

import edu.uci.ics.jung.visualization.util.VertexShapeFactory;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;

import org.apache.commons.collections15.Transformer;

public abstract class Vertex {
	
	/**
	 * One factory shared by all vertices. It reads each vertex's size and aspect ratio through the
	 * two transformers, so a subclass can build getVertexShape from its own values.
	 */
	protected static final VertexShapeFactory<Vertex> vertexShapeFactory = 
		new VertexShapeFactory<Vertex>(new Transformer<Vertex, Integer>() {
			@Override
			public Integer transform(Vertex vertex) {
				return vertex.getVertexSize();
			}
		}, new Transformer<Vertex, Float>() {
			@Override
			public Float transform(Vertex vertex) {
				return vertex.getVertexAspectRatio();
			}
		});
	/**
	 * Fill color with RGB values 255, 192, 203, available to subclasses.
	 */
	protected static final Color PINK = new Color(255, 192, 203);
	
	public abstract Shape getVertexShape();
	
	public abstract Integer getVertexSize();
	
	public abstract Float getVertexAspectRatio();
	
	public abstract Paint getVertexFillPaint();
	
	public abstract String getDotId();
	
	public abstract String toDotString();
}
