/*
 * Walks Nodes forward from a start node whose own item is skipped; hasNext also sees nodes linked
 * later.
 */
package roses.evaluation.queues;

import roses.common.Item;

public class Iterator 
{
    private Node node;

    public Iterator(Node node)
    {
        this.node = node;
    }
    
    public boolean hasNext()
    {
        if (node.getNext() != null) return true;
        return false;
     }

    public Item next()
    {
        node = node.getNext();
        return node.getItem();
    }
}
