/*
 * Keeps only the most recent items offered to it, and draws itself as a pink graph vertex and a
 * Graphviz DOT node. offer links each item after the tail. Once the configured buffer size is
 * reached, each further offer also moves head forward by one node. An Iterator starting at head
 * therefore yields at most the last bufferSize items, oldest first. Each instance takes a
 * sequential id from a static counter, and that id is used in its DOT id.
 */
package roses.evaluation.queues;

import java.awt.Paint;

import roses.common.Item;
import roses.common.Properties;

public class BufferedQueue extends Queue
{
	private static final int bufferSize = Properties.getInstance().getBufferedQueueBufferSize();
	
	private final String feedName;
	
	private Node tail = new Node(null);
    private Node head = tail;
    private int itemCounter = bufferSize;
    
    public static final int SECOND_SOURCE = 0;
    public static final int PUBLICATION = 1;
    private static int counter = 1;
    private final int id;
    private final int type; 

    public BufferedQueue(String feedName, int type)
    {
    	this.feedName = feedName;
    	id = counter++;
    	this.type = type;
    }

    public void offer(Item item)
    {
        Node node = new Node(item);
        tail.setNext(node);
        tail = node;
        // Example with bufferSize 3: after offering a, b and c the counter is 0 and head is still
        // the null-item sentinel. Offering d then moves head onto a's node, so iteration yields b,
        // c and d.
        if (itemCounter == 0)
        {
        	head = head.getNext();
        }
        else
        {
        	itemCounter--;
        }
    }

    public Iterator iterator() {
        return new Iterator(head);  // From start to end
    }
    
	@Override
	public Paint getVertexFillPaint() 
	{
		return PINK;
	}
	
	@Override
	public String toString()
	{
		return feedName;
	}

	@Override
	public String getDotId() 
	{
		return (type == SECOND_SOURCE ? "second_source_queue" : "publication_queue") + id;
	}

	@Override
	public String toDotString() 
	{
		if (type == SECOND_SOURCE)
		{
			return getDotId() + " [label=<>, shape=box, style=\"rounded, filled\", color=hotpink, fillcolor=pink, width=0.4, height=0.8]";
		} 
		else {
			return getDotId() + " [label=<" + feedName + ">, shape=box, style=\"rounded, filled\", color=hotpink, fillcolor=pink]";
		}
	}
}
