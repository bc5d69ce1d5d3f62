/*
 * Reads a fixed span of a TimeBasedWindow. initialize captures the window's current head and tail,
 * and next walks from head until it reaches that tail, so offers made afterwards do not change
 * where the iterator stops.
 */
package roses.evaluation.queues;

import roses.common.Item;

public class TimeBasedWindowIterator 
{
    private final TimeBasedWindow timeBasedWindow;
    private TimedNode first;
    private TimedNode last;

    public TimeBasedWindowIterator(TimeBasedWindow timeBasedWindow)
    {
        this.timeBasedWindow = timeBasedWindow;
    }
    
    public void initialize()
    {
    	first = timeBasedWindow.getHead();
    	last = timeBasedWindow.getTail();
    }
    
    public boolean hasNext()
    {
        if (first != last) return true;
        return false;
    }
    
    public Item next()
    {
        first = (TimedNode) first.getNext();
        return first.getItem();
    }
}
