package roses.evaluation.queues;

import roses.common.Item;

/**
 * A TimedNode contains a reference to an item and its timestamp as a long.
 */
public class TimedNode extends Node
{
	/**
	 * Compared with System.currentTimeMillis() minus the window range in
	 * TimeBasedWindow.updateHead().
	 */
	private final long time;

    public TimedNode(Item item, long time) 
    {
    	super(item);
        this.time = time;
    }
    
    public long getTime()
    {
    	return time;
    }
}
