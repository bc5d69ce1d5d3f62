/*
 * Common base for item queues drawn as graph vertices. Subclasses supply offer and iterator. This
 * class records one producer operator and a set of consumers, where duplicates are ignored, and
 * fixes a rounded-rectangle shape with size 20 and aspect ratio 2.5.
 */
package roses.evaluation.queues;

import java.awt.Shape;
import java.util.HashSet;
import java.util.Set;

import roses.common.Item;
import roses.evaluation.graphs.Vertex;
import roses.evaluation.operators.Operator;

public abstract class Queue extends Vertex
{
	private Operator producer;
	private final Set<Operator> consumers = new HashSet<Operator>();
	
	public abstract void offer(Item item);
	public abstract Iterator iterator();
	
	public void setProducer(Operator producer) 
	{
		this.producer = producer;
	}

	public void addConsumer(Operator consumer) 
	{
		consumers.add(consumer);
	}

	@Override
	public Shape getVertexShape()
	{
		return vertexShapeFactory.getRoundRectangle(this);
	}

	@Override
	public Integer getVertexSize()
	{
		return 20;
	}

	@Override
	public Float getVertexAspectRatio()
	{
		return 2.5f;
	}
}
