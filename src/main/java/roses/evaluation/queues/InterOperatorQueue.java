/*
 * Passes items along an append-only linked list that keeps no head. iterator starts at the current
 * tail, so each reader sees only what is linked after it was created. It is drawn as a white
 * vertex labelled Q plus a sequential id. Its DOT node shows the feed name only for the
 * first-source type.
 */
package roses.evaluation.queues;

import java.awt.Color;
import java.awt.Paint;

import roses.common.Item;

public class InterOperatorQueue extends Queue
{
	/**
	 * The tail starts as a sentinel with a null item, and only the latest node is kept here, so
	 * earlier nodes stay reachable only through live iterators.
	 */
	private Node tail = new Node(null);
	private final String feedName;	
	
	public static final int FIRST_SOURCE = 0;
	public static final int INTER_OPERATOR = 1;
	private static final String Q = "Q";
	private static int counter = 1;
	private final int id;
	private final String vertexLabel;
	private final int type;
	
	public InterOperatorQueue(String feedName, int type)
	{
		this.feedName = feedName;
		id = counter++;
		vertexLabel = Q + id;
		this.type = type;
	}

	public void offer(Item item)
	{
		Node node = new Node(item);
		tail.setNext(node);
		tail = node;
	}

    public Iterator iterator() {
        return new Iterator(tail);  // Only items offered after this call
    }
    
	@Override
	public Paint getVertexFillPaint() 
	{
		return Color.WHITE;
	}
	
	@Override
	public String toString()
	{
		return vertexLabel;
	}

	@Override
	public String getDotId() 
	{
		return (type == FIRST_SOURCE ? "first_source_queue" : "inter_operator_queue") + id;
	}

	@Override
	public String toDotString() 
	{
		if (type == FIRST_SOURCE)
		{
			return getDotId() + " [label=<" + feedName + ">, shape=box, style=\"rounded, filled\", color=darkorange2, fillcolor=orange]";
		} 
		else {
			return getDotId() + " [label=<>, shape=box, style=rounded, color=hotpink, width=0.4, height=0.8]";
		}
	}
}
