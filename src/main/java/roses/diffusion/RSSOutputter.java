/*
 * Takes packets from the publication queue and keeps one RSS 2.0 feed in memory per publication
 * id, built on first sight from the catalog's name and description. Each packet's items get a link
 * header and their match annotations added as HTML and are put at the head of the feed. The feed
 * is then trimmed once past 500 entries, sorted newest first and rewritten whole to its file. The
 * catalog's outputter connection is opened before the loop and closed once a stop is requested; a
 * failure inside a packet is printed and the loop goes on.
 */
package roses.diffusion;

import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndFeedImpl;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedOutput;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import roses.catalog.Catalog;
import roses.common.Annotation;
import roses.common.Item;
import roses.common.Properties;
import roses.interfaceEvaluationDiffusion.ItemsToPublish;
import roses.interfaceEvaluationDiffusion.Packet;

public class RSSOutputter extends Outputter {
	private RSSOutputter(){
	}
	
	public static Outputter getInstance(){
		if (outputter == null){
			outputter = new RSSOutputter(); 
		}
		return outputter;
	}
	

	public void run(){
		ItemsToPublish itemsToPublish = ItemsToPublish.getInstance();

		// Lives only for this run, so feeds start empty on each start, and each rewrite holds only
		// what this run has gathered.
		Map<Integer,RSSPublication> rssPublications = new HashMap<Integer,RSSPublication>();
		
		Catalog catalog = null;
		try{
			catalog = Catalog.getInstance();
		}catch(IllegalAccessException ex){
			ex.printStackTrace();
		}catch(InstantiationException ex){
			ex.printStackTrace();
		}catch(ClassNotFoundException ex){
			ex.printStackTrace();
		}
		
		try{
			catalog.connectOutputter();
		}catch(SQLException ex){
			ex.printStackTrace();
		}
	
		String directory = Properties.getInstance().getOutputterDirectory()+"/";

		while(!stopRequested){
			try {
				Packet packet = itemsToPublish.poll();
				if (packet != null){
					int publicationId = packet.getPublicationId();
					List<Item> items = packet.getItems();
					String publicationName = null;

					String[] publicationData = null; 

					// Changes the JVM-wide default time zone on every packet; the Calendar and the
					// logged date below use it.
					TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
					Calendar calendar = Calendar.getInstance();
					Date dateNow = calendar.getTime();

					System.out.println(dateNow + " : new packet publication " + packet.getPublicationId());

					try{
						// On failure publicationData stays null. A publication that already has a
						// feed still goes on with its stored name.
						publicationData = catalog.getPublicationData(publicationId);
					}catch(SQLException ex){
						ex.printStackTrace();
					}

					RSSPublication rssPublication = rssPublications.get(publicationId);
					if (rssPublication == null){
						//without its data a new publication has no file to go to
						if (publicationData == null) continue;
						SyndFeed syndFeed = new SyndFeedImpl();

						// Index 0 holds the name used in the title, link and file name; index 1
						// holds the feed description.
						publicationName = publicationData[0];
						
						syndFeed.setDescription(publicationData[1]);
						
						syndFeed.setFeedType("rss_2.0");
						
						syndFeed.setTitle("ROSES Publication > "+publicationName);
						syndFeed.setLink("http://"+"localhost/"+publicationName+Properties.getInstance().getOutputterFormat());
						
						rssPublications.put(publicationId,new RSSPublication(publicationName,syndFeed));
						rssPublication = rssPublications.get(publicationId);
					}else{
						publicationName = rssPublication.getPublicationName();
					}

					SyndFeed syndFeed = rssPublication.getSyndFeed();
					List<SyndEntry> entries = syndFeed.getEntries();
					if (syndFeed != null){


						//remove the oldest entries, at the end, to avoid the flooding (just suppose that it's ordered by date descending...)
						if (entries.size() > 500){
							// Worked case: with 510 entries and 20 new items, the first 490 are
							// kept and the additions bring it back to 510. If a packet has at
							// least as many items as the feed has entries, the feed is emptied.
							if (items.size() < entries.size()){
								entries = entries.subList(0, entries.size() - items.size());
							}else{
								entries.clear();
							}
						}

						//for each item, add it to the top of the list
						for(Item item : items){

							SyndEntry entry = item.getSyndEntry();
							SyndContent description = entry.getDescription();
							description.setType("text/html");

							//prepend the link unless it is already there
							String descriptionValue = "";
							if (! description.getValue().startsWith("<HR/><P>Link")){
								descriptionValue = "<HR/><P>Link : <I>"+entry.getLink()+"</I></P>\n";
							}
							descriptionValue += description.getValue();

							//add the match information if it exists
							if (item.getAnnotations().size() != 0){
								descriptionValue += "\n";
								descriptionValue += "<P><B>Matches:</B></P>";
								for(Annotation annotation : item.getAnnotations()){
									descriptionValue += "\n";
									descriptionValue += "<P><A HREF=\""+annotation.item.getLink()+"\">"+annotation.item.getTitle()+"</A> (<font color=\"red\">"+annotation.score+"</font>)</P>\n";
									descriptionValue += "<P><I>"+annotation.item.getPubDate()+"</I></P>\n";
									descriptionValue += "<P>"+annotation.item.getDescription()+"</P>";
									descriptionValue += "<HR/>";
								}
							}

							//set value
							description.setValue(descriptionValue);
							// Each item is inserted at index 0, so the last item of a packet ends
							// up first until the sort below.
							entries.add(0,entry);
						}

						syndFeed.setEntries(entries);

						//sort entries by publishedDate, newest first
						boolean perm = true;
						// Bubble sort by published date: each pass swaps neighbours where the
						// earlier one is older, and passes repeat until one makes no swap. A pair
						// with a missing date is never swapped, so an undated entry stays put;
						// dates [1, none, 3] keep that order.
						while (perm == true){
							perm = false;
							for(int i=0; i<entries.size()-1; i++){
								if ((entries.get(i).getPublishedDate() != null) && (entries.get(i+1).getPublishedDate() != null)){
									if (entries.get(i).getPublishedDate().before(entries.get(i+1).getPublishedDate())){
										SyndEntry entrytmp = entries.get(i);
										entries.set(i, entries.get(i+1));
										entries.set(i+1,entrytmp);
										perm = true;
									}
								}
							}
						}

						//write to disk	
						Writer writer = new FileWriter(directory+publicationName+Properties.getInstance().getOutputterFormat());
						try{
							SyndFeedOutput output = new SyndFeedOutput();
							output.output(syndFeed,writer,true);
						}finally{
							writer.close();
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FeedException e) {
				e.printStackTrace();
			}
		}

		try{
			// Runs only after stopRequested ends the loop.
			catalog.closeOutputter();
		}catch(SQLException ex){
			ex.printStackTrace();
		}
	}
}
