/*
 * Minimal ItemOutput that prints "Test: " and each pack's feed id to standard output and does
 * nothing for feeds, start or reset.
 */
package roses.structures.output;

import org.apache.log4j.Logger;

import roses.constants.Constants;
import roses.structures.Feed;
import roses.structures.Pack;

public class ItemOutputImpl implements ItemOutput {

	Logger LOG = Constants.LOG ;
    
	@Override
	public void putItem(Pack packetItem) {
		System.out.println("Test: " + packetItem.feedId());
	}
	
	@Override
	public void putFeed(Feed feedInfo) {
	}
	
	@Override
	public void reset() {
	}
	
	@Override
	public void start() {
	}
}
