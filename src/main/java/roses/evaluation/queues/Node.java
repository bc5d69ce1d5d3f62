package roses.evaluation.queues;

import roses.common.Item;

/**
 * A Node of a singly linked queue: a reference to an item and to the next node. A node made with
 * a null item is the sentinel a queue starts with.
 */
public class Node
{
	private final Item item;
	/**
	 * Written by the producer thread and read by the consumers' iterators.
	 */
	private volatile Node next;

    public Node(Item item) 
    {
        this.item = item;
    }
    
    public Item getItem()
    {
    	return item;
    }

    public Node getNext()
    {
    	return next;
    }

    public void setNext(Node next)
    {
    	this.next = next;
    }
}
