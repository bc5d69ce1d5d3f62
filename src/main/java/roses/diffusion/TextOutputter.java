/*
 * Polls the publication queue about once a second and writes each packet's items, with their
 * annotations, as labelled text blocks to a file named after the publication. One writer per
 * publication id stays open across packets and is flushed after each packet. All writers are
 * closed once a stop is requested. Packets whose publication lookup fails are dropped.
 */
package roses.diffusion;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roses.catalog.Catalog;
import roses.common.Annotation;
import roses.common.Item;
import roses.common.Properties;
import roses.interfaceEvaluationDiffusion.ItemsToPublish;
import roses.interfaceEvaluationDiffusion.Packet;

public class TextOutputter extends Outputter {
	private TextOutputter(){
	}
	
	public static Outputter getInstance(){
		if (outputter == null){
			outputter = new TextOutputter(); 
		}
		return outputter;
	}
	
	public void run() {
		/* Pretty simple... 1 file per subscription, simply append to current content
		 * whatever we get in.
		 */

		ItemsToPublish itemsToPublish = ItemsToPublish.getInstance();
		// Writers are keyed by publication id and kept open for the whole run.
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
				// The pause spaces out polls; an interrupt during it is ignored, so only
				// stopRequested ends the loop.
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
					PrintWriter printWriter = map.get(publicationId);
					if (printWriter == null){
						File myFile = new File(directory+publicationName+Properties.getInstance().getOutputterFormat());
						// The append flag is myFile.exists(): an existing file keeps its content
						// and gets new blocks at the end, while a missing one is created. The path
						// is the configured directory, the name and the configured format suffix.
						printWriter = new PrintWriter(new BufferedWriter(new FileWriter(myFile,myFile.exists())));
						map.put(publicationId, printWriter);
					}
					for(Item item : items){
						printWriter.println("TITLE: "+item.getTitle());
						printWriter.println("LINK: "+item.getLink());
						printWriter.println("DESCRIPTION: "+item.getDescription());
						printWriter.println("PUBDATE: "+item.getPubDate());
						printWriter.println("ANNOTATIONS:");
						// Annotation fields are indented two tabs and each is closed by its own
						// dashed line, under the item's ANNOTATIONS header.
						for(Annotation annotation : item.getAnnotations()){
							printWriter.println("\t\tTITLE: "+annotation.item.getTitle());
							printWriter.println("\t\tSCORE: "+annotation.score);
							printWriter.println("\t\tLINK: "+annotation.item.getLink());
							printWriter.println("\t\tDESCRIPTION: "+annotation.item.getDescription());
							printWriter.println("\t\tPUBDATE: "+annotation.item.getPubDate());
							printWriter.println("\t\t----------");
						}
						printWriter.println("----------");
					}
					// Flushing after each packet puts the text on disk while the writer stays open
					// for later packets.
					printWriter.flush();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only after a stop is requested; this closes every writer opened during the run.
		Collection<PrintWriter> printWriters = map.values();
		for(PrintWriter printWriter : printWriters){
			printWriter.close();
		}
	}
}
