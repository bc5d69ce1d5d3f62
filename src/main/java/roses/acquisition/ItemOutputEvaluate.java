/*
 * Bridges acquisition to evaluation. Each pack given to putItem is rebuilt as a list of common
 * items and placed, together with its feed id, in the process-wide ItemsToEvaluate box. start,
 * putFeed and reset do nothing.
 */
package roses.acquisition;

import java.util.LinkedList;
import java.util.List;

import roses.interfaceAcquisitionEvaluation.ItemsToEvaluate;
import roses.interfaceAcquisitionEvaluation.Packet;
import roses.structures.Feed;
import roses.structures.Item;
import roses.structures.Pack;
import roses.structures.output.ItemOutput;

public class ItemOutputEvaluate implements ItemOutput {

	static private final ItemsToEvaluate	itemsToEvaluate	= ItemsToEvaluate.getInstance();

	public void start() {
		// do nothing
	}

	public void putItem(Pack packetItem) {

		// Transform ACQUISITION packet into EVALUATION packet
		List<Item> itemsAcquisition = packetItem.getItems();
		List<roses.common.Item> itemsEvaluation = new LinkedList<roses.common.Item>();

		for (Item itemAcquisition : itemsAcquisition) {
			// Only title, link, description and publication date are carried over to the
			// evaluation item.
			itemsEvaluation.add(new roses.common.Item(
					itemAcquisition.title,
					itemAcquisition.link,
					itemAcquisition.description,
					itemAcquisition.pubDate
			));
		}

		Packet packet = new Packet(packetItem.feedId(), itemsEvaluation);

		// Put packet into ItemsToEvaluate box
		try {
			// put can block while the box is full. If the thread is interrupted, the stack trace
			// is printed, the packet is not delivered and the method returns normally.
			itemsToEvaluate.put(packet);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void putFeed(Feed feedInfo) {
		// do nothing
	}

	public void reset() {
		// do nothing
	}
}
