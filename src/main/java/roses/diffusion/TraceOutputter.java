/*
 * Polls the publication queue about once a second and appends tab-separated trace lines for each
 * packet to a file named after the publication. An item gives one line per match annotation, or a
 * single line with 0 in the annotation column when it has none. The file is opened in append mode
 * and closed for each packet, so nothing stays open between packets. Packets whose publication
 * lookup fails are dropped.
 */
package roses.diffusion;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roses.catalog.Catalog;
import roses.common.Annotation;
import roses.common.Item;
import roses.common.Properties;
import roses.interfaceEvaluationDiffusion.ItemsToPublish;
import roses.interfaceEvaluationDiffusion.Packet;

public class TraceOutputter extends Outputter {
	private TraceOutputter(){
	}
	
	public static Outputter getInstance(){
		if (outputter == null){
			outputter = new TraceOutputter(); 
		}
		return outputter;
	}
	
	public void run() {
		ItemsToPublish itemsToPublish = ItemsToPublish.getInstance();
		Map<Integer,PrintWriter> map = new HashMap<Integer,PrintWriter>();
		
		String directory = Properties.getInstance().getOutputterDirectory()+"/";
		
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
		
		while (!stopRequested){
			try {
				// An interrupt during the pause is ignored; only stopRequested ends the loop.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			try {
				Packet packet = itemsToPublish.poll();
				if (packet != null){
					int publicationId = packet.getPublicationId();
					String[] publicationData = null; 

					try{
						publicationData = catalog.getPublicationData(publicationId);
					}catch(SQLException ex){
						ex.printStackTrace();
						//without its name the packet has no file to go to
						continue;
					}

					// Index 0 of the catalog data is the publication name used for the file.
					String publicationName = publicationData[0];
					
					List<Item> items = packet.getItems();
					File myFile = new File(directory+publicationName+Properties.getInstance().getOutputterFormat());
					// The append flag is myFile.exists(), so earlier traces are kept and a missing
					// file is created.
					PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(myFile,myFile.exists())));
					int itemNumber = -1;
					// Time fields are separated by hyphens, and the zone is added at the end of
					// each formatted date.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss z");
					for(Item item : items){
						itemNumber++;
						boolean found = false;
						for(Annotation annotation : item.getAnnotations()){
							// Columns: publication id, a fixed " 0 " and the item's hashCode, the
							// annotation's description, the item's formatted pubDate, title and
							// entry link, separated by tabs.
							printWriter.print(packet.getPublicationId()+"\t"+" 0 "+item.hashCode()+"\t");
							printWriter.print(annotation.item.getDescription());
							printWriter.println("\t"+formatter.format(item.getPubDate())+"\t"+item.getTitle()+"\t"+item.getSyndEntry().getLink());
							found = true;
						}
						// An item with no annotations still gets one line, with 0 in place of the
						// description.
						if(!found){
							printWriter.print(packet.getPublicationId()+"\t"+" 0 "+item.hashCode()+"\t");
							printWriter.print(0);
							printWriter.println("\t"+formatter.format(item.getPubDate())+"\t"+item.getTitle()+"\t"+item.getSyndEntry().getLink());
						}
					}
					printWriter.flush();
					// Closing per packet releases the file, so each packet opens it anew.
					printWriter.close();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
