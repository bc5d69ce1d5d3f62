package roses.evaluation.operators;

import java.util.LinkedList;
import java.util.List;

import roses.common.Item;
import roses.common.Properties;
import roses.evaluation.queues.BufferedQueue;
import roses.evaluation.queues.Iterator;
import roses.evaluation.queues.Queue;
import roses.interfaceEvaluationDiffusion.ItemsToPublish;
import roses.interfaceEvaluationDiffusion.Packet;

/**
 * This class represents a publication operator.
 */
public class Publication extends Operator {

	/**
	 * Input of the publication where 
	 * we have to get the items to publish.
	 */
	private final Queue input;

	/** Iterator on the input queue. */
	private final Iterator iterator;

	/** Identifier of the publication. */
	private final int publicationId;

	/**
	 * Receives every published item, one offer per item, before the item is added to its packet.
	 */
	private final BufferedQueue output;

	/** Size of the packet to push out for a publication.*/
	private static final int packetSize = Properties.getInstance().getPublicationPacketSize();

	/** Contains all the packets that the publications have to send. */
	private static final ItemsToPublish itemsToPublish = ItemsToPublish.getInstance();

	/** Letter that represents the publication.*/
	private static final String P = "p";

	/** Counts and allow to distinguish publications. */
	private static int counter = 1;

	/** The id of the publication. */
	private final int id;
	
	/** The label of the vertex. */
	private final String vertexLabel ;

	/** The number of items published until now.*/
	private int publishedItems = 0;

	/**
	 * publicationId is the caller's id carried in each Packet; id only numbers this class's
	 * vertices and labels.
	 */
	public Publication(Queue input, int publicationId, BufferedQueue output){
		this.input = input;
		this.iterator = input.iterator();
		this.publicationId = publicationId;
		this.output = output;
		this.id = counter;
		counter++;
		vertexLabel = P + "<SUB>" + id + "</SUB>";
	}
	
	
	/* (non-Javadoc)
	 * @see roses.evaluation.operators.Operator#executeUntilNoMoreItems()
	 */
	public void executeUntilNoMoreItems() {
		// Items are grouped into packets of at most packetSize, e.g. 25 items with packetSize 10
		// give packets of 10, 10 and 5. packetSize must be at least 1: with 0 no item is taken and
		// empty packets are put forever.
		while(iterator.hasNext()){
			List<Item> items = new LinkedList<Item>();
			int i = 0;
			while(iterator.hasNext() && i < packetSize){
				Item item = iterator.next();
				readItems++;
				output.offer(item);
				writtenItems++;
				items.add(item);
				i++;
				publishedItems++;
			}

			/** 
			 * Creates a new packet with the items and
			 * put the packet containing items in the
			 * items to publish list.
			 */
			Packet packet = new Packet(publicationId, items);
			try {
				// If the put is interrupted this packet is not queued, although its items were
				// already written to output and counted.
				itemsToPublish.put(packet);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/* (non-Javadoc)
	 * @see roses.evaluation.operators.Operator#execute(int)
	 */
	public void execute(int itemsNumber) {
		// Both the budget and packetSize bound a packet, e.g. itemsNumber 12 with packetSize 10
		// gives packets of 10 and 2; remaining input waits for the next call.
		while(iterator.hasNext() && itemsNumber > 0){
			List<Item> items = new LinkedList<Item>();
			int i = 0;
			while(iterator.hasNext() && i < packetSize && itemsNumber > 0){
				Item item = iterator.next();
				readItems++;
				output.offer(item);
				writtenItems++;
				items.add(item);
				itemsNumber--;
				i++;
				publishedItems++;
			}

			/** 
			 * Creates a new packet with the items and
			 * put the packet containing items in the
			 * items to publish list.
			 */
			Packet packet = new Packet(publicationId, items);
			try {
				itemsToPublish.put(packet);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/* (non-Javadoc)
	 * @see roses.evaluation.operators.Operator#hasItemsToEvaluate()
	 */
	public boolean hasItemsToEvaluate() {
		return iterator.hasNext();
	}

	public int getPublishedItems(){
		return publishedItems;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return P + id ;
	}


	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.graphs.Vertex#getDotId()
	 */
	public String getDotId() {
		return "publication_operator"+id;
	}

	/*
	 * (non-Javadoc)
	 * @see roses.evaluation.graphs.Vertex#toDotString()
	 */
	public String toDotString() {
		return getDotId()+" [label=<" + P + ">" + ", color=hotpink]";
	}

}
