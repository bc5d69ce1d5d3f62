package roses.structures.output;

import roses.structures.Feed;
import roses.structures.Pack;

/**
 * A sink that receives item packs and feed metadata. start and reset have no contract beyond these
 * signatures.
 */
public interface ItemOutput {
    
  /**
   * Outputs a pack of items.
   * 
   * @param it the pack of items of one feed
   */
  public void putItem(Pack it);
  public void putFeed(Feed it);

  public void start() ;
  
  public void reset() ;
}
