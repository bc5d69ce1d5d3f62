/*
 * Holds items stamped with a time and expires those older than a fixed range of N seconds,
 * minutes, hours, days, weeks or months. It also draws itself as a pink vertex and a
 * double-bordered DOT node. offer links timed nodes after the tail. updateHead must be called to
 * expire items: it moves head past nodes older than the current time minus the range. It stops at
 * the first node still inside the range, so a later node with an older time stays until everything
 * before it expires. A TimeBasedWindowIterator reads from head to tail as they were when it was
 * initialized.
 */
package roses.evaluation.queues;

import java.awt.Paint;
import java.awt.Shape;
import java.util.HashSet;
import java.util.Set;

import roses.common.Item;
import roses.evaluation.graphs.Vertex;
import roses.evaluation.operators.Operator;
import roses.evaluation.operators.predicates.TimeUnit;

public class TimeBasedWindow extends Vertex
{
	private static final long SECOND = 1000;
	private static final long MINUTE = SECOND * 60;
	private static final long HOUR = MINUTE * 60;
	private static final long DAY = HOUR * 24;
	private static final long WEEK = DAY * 7;
	/**
	 * A month is taken as exactly 30 days, which is 2,592,000,000 ms per unit.
	 */
	private static final long MONTH = DAY * 30;
	
	private final int number; // e.g. 5
	private final TimeUnit timeUnit; // e.g. minutes
	private final long timeRange; // time range in milliseconds
		
	private TimedNode head; // head is dynamically updated
	private TimedNode tail; // tail is dynamically updated
	private Operator producer;
	private final Set<Operator> consumers = new HashSet<Operator>();
	
	private static final String W = "W";
	private static int counter = 1;
	private final int id;
	private final String vertexLabel;
	
	public TimeBasedWindow(int number, TimeUnit timeUnit)
	{
		// The head sentinel has a null item and the creation time, and the iterator never returns
		// it. updateHead replaces it with the last expired node, which then acts as the sentinel.
		head = new TimedNode(null, System.currentTimeMillis());
		tail = head;
		this.number = number;
		this.timeUnit = timeUnit;
		// number is an int but each constant is a long, so the product is computed in long
		// arithmetic; for example, 5 MINUTES gives 5 * 60000 = 300000 ms.
		switch(timeUnit)
		{
		case SECONDS : timeRange = number * SECOND; break;
		case MINUTES : timeRange = number * MINUTE; break;
		case HOURS : timeRange = number * HOUR; break;
		case DAYS : timeRange = number * DAY; break;
		case WEEKS : timeRange = number * WEEK; break;
		case MONTHS : timeRange = number * MONTH; break;
		// Any other unit gives a zero range, so updateHead expires every node timed before the
		// current instant.
		default : timeRange = 0;
		}
		id = counter++;
		vertexLabel = W + id;
	}
	
	public void offer(Item item, long time)
	{
		TimedNode node = new TimedNode(item, time);
		tail.setNext(node);
		tail = node;
	}

    public void updateHead()
    {
    	// Example: a 5-second window checked at time 20000 gives a cutoff of 15000. With nodes
    	// timed 14000 and 16000, head ends on the 14000 node, so iteration yields only the 16000
    	// item.
    	long maxHeadTime = System.currentTimeMillis() - timeRange;
    	boolean stop = false;
    	while (!stop)
    	{
    		TimedNode next = (TimedNode) head.getNext();
    		if (next == null)
    		{
    			stop = true;
    		}
    		else if (next.getTime() < maxHeadTime)
    		{
    			head = next;
    		}
    		else
    		{
    			stop = true;
    		}
    	}
    }
    
    public TimeBasedWindowIterator iterator() 
    {
        // Each call returns a fresh iterator that reads nothing until its initialize method is
        // called.
        return new TimeBasedWindowIterator(this); 
    }
    
    public TimedNode getHead()
    {
    	return head;
    }
    
    public TimedNode getTail()
    {
    	return tail;
    }
	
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
		return 50;
	}

	@Override
	public Float getVertexAspectRatio()
	{
		return 0.4f;
	}
	
	@Override
	public Paint getVertexFillPaint() 
	{
		return PINK;
	}
	
	@Override
	public String toString()
	{
		return vertexLabel;
	}
	
	public String getWindowPredicate()
	{
		return "LAST " + number + " " + timeUnit;
	}
	
	public String getDotWindowPredicate()
	{
		return "last " + number + " " + timeUnit.toDotString();
	}
	
	@Override
	public String getDotId() 
	{
		return "time_based_window" + id;
	}

	@Override
	public String toDotString() 
	{
		return getDotId() + " [label=<>, shape=box, style=\"rounded, filled\", color=hotpink, fillcolor=pink, width=0.8, height=0.4, peripheries=2]";
	}
}
