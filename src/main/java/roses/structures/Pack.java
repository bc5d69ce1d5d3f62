/*
 * Groups the items gathered for one feed under a feed id and a pack number.
 */
package roses.structures;

import java.util.ArrayList;
import java.util.List;

public class Pack {

  protected int feedId ;
  protected long packNum ;
  protected List<Item> items ;
  /**
   * Counter moved only by incrNbItem and kept apart from the list, so getNbItems and getNbNewItems
   * (the list size) can differ.
   */
  protected int nbItems = 0 ;
  protected String lang = "" ;
  
  public Pack(int paramFeedId, long paramPackNum) {
    this.feedId = paramFeedId ;
    this.packNum = paramPackNum ;
    this.items = new ArrayList<Item>() ;
  }

  /**
   * @return the feedId
   */
  public int feedId() {
    return feedId;
  }

  public void incrNbItem(){
    nbItems ++ ;
  }
  
  public int getNbItems(){
    return nbItems ;
  }
  
  public int getNbNewItems(){
    return items.size() ;
  }

  public String getLang(){
    return lang ;
  }
  
  public void setLang(String lang){
    this.lang = lang ;
  }
  
  /**
   * Synchronized on the pack; getItems hands out this same live list.
   */
  public synchronized void addItem(Item it){
    items.add(it) ;
  }
  
  public List<Item> getItems(){
    return items ;
  }
  
  public long getPackNum() {
    return packNum;
  }
}
