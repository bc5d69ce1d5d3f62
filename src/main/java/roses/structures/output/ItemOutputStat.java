/*
 * Gathers per-feed counters from each pack passed to putItem and summarizes them across feeds in
 * toString. Each feed gets one Info, created on its first pack, which adds the pack's item count
 * to nbItems and 1 to nbLookup. toString rebuilds the min, max and average of each key over all
 * feeds from scratch, so it can be called more than once.
 */
package roses.structures.output;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roses.db.JDBCConnection;
import roses.structures.Feed;
import roses.structures.Item;
import roses.structures.Pack;

public class ItemOutputStat implements ItemOutput {

	protected Map<Integer, Info> infos = new HashMap<Integer, Info>() ;
	protected JDBCConnection myCon = null ;

	@Override
	public void putItem(Pack pack) {
	    Info info = infos.get(pack.feedId()) ;
	    if (info == null) {
	      info = new Info(pack.feedId()) ;
	      infos.put(pack.feedId(), info) ;
	    }
	    info.addPack(pack) ;
	}
	
	protected Map<String, int[]> stats = new HashMap<String, int[]>() ;
	protected static final String[] keys = { "nbItems", "nbLookup" } ; 
	
	// min, max, sum
	protected int[] tab(){
		// Sentinel start values for min and max; with no feeds recorded they are printed unchanged
		// as 99999 and -1.
		return new int[] {99999, -1, 0} ;
	}

	protected void put(String k, Info info){
        int[] tab = stats.get(k) ;
        int value = info.get(k) ;
        int divisor = info.get("nbItems") ;
        // For both keys in keys the divisor is 1, so the raw per-feed count is used; only another
        // key would be divided by the feed's nbItems.
        if (k.equals("nbItems") || k.equals("nbLookup")) divisor = 1 ;
        tab[0] = Math.min(tab[0], value/divisor) ;
        tab[1] = Math.max(tab[1], value/divisor) ;
        tab[2] = tab[2] + value/divisor ;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer() ;
		// Fresh accumulators on each call, so repeated calls do not count a feed twice.
		for (String k : keys) stats.put(k, tab()) ;
    	int size = infos.values().size() ;
		for (Info info : infos.values()) {
		   Set<Map.Entry<String, int[]>> set = stats.entrySet() ;
		   Iterator<Map.Entry<String, int[]>> it = set.iterator() ;
		   while (it.hasNext()) {
			   put(it.next().getKey(), info) ;
		   }
		}
	   Set<Map.Entry<String, int[]>> set = stats.entrySet() ;
	   Iterator<Map.Entry<String, int[]>> it = set.iterator() ;
	   while (it.hasNext()) {
           Map.Entry<String, int[]> entry = it.next() ;
           // Turns the sum into an integer average: feeds with 4 and 7 items give min 4, max 7,
           // sum 11 and a printed average of 5.
           if (size > 0) entry.getValue()[2] = entry.getValue()[2] / size ;
           sb.append("\n" + entry.getKey() + " : ") ;
           sb.append(entry.getValue()[0]+"\t") ;
           sb.append(entry.getValue()[1]+"\t") ;
           sb.append(entry.getValue()[2]+"\t") ;
           
        }
	   return sb.toString() ;
	}
	
	protected class Info {

		protected int feedId ;
		protected Map<String, int[]> stats = new HashMap<String, int[]>() ;
		protected long start = -1 ;
		protected long end = 0 ;
	    protected List<String> stems ;
        private String statQuery = "SELECT Count From StatsWords Where Word=?" ;
        private String statQueryInsert = "INSERT INTO StatsWords VALUES (?, 1)" ;
        private String statQueryUpdate = "UPDATE StatsWords SET Count = Count + 1 Where Word=?" ;	
        
		public Info(int feedId){
		    this.feedId = feedId ;
	        start = System.currentTimeMillis() ;
	        // Inside Info, tab() resolves to Info's own method, so each counter is a single-cell
	        // array starting at 0.
	        for (String k : keys) stats.put(k, tab()) ;
		}

		protected int[] tab(){
		    return new int[] {0} ;
		}

		protected void addValue(String k, int i){
			stats.get(k)[0] += i ;
		}

		protected int get(String k){
			if (stats.get(k) == null) return 0 ;
			return stats.get(k)[0] ;
		}

		
		public void addPack(Pack pack) {

		    // getNbNewItems is the size of the pack's item list, not its incrNbItem counter.
		    addValue("nbItems", pack.getNbNewItems()) ;
		    addValue("nbLookup", 1) ;

		    stems = new ArrayList<String>() ;
		    for (Item item : pack.getItems()){

		    }

	        pack = null ;
	        
            end = System.currentTimeMillis() ;
		}


		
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
