/*
 * Runs as a polling thread that takes packets of items off the shared publish queue and appends
 * them, as RSS items, to one file per publication. On first use of a publication it opens that
 * file for appending and keeps the stream in a map keyed by publication id. An empty file first
 * gets an RSS skeleton ending in the closing channel and rss tags. For each packet, those 16
 * closing bytes are cut off, the items and their annotations are streamed in, and the closing tags
 * are written back, so the file stays a complete document between packets. All streams are closed
 * once a stop is requested.
 */
package roses.diffusion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import roses.catalog.Catalog;
import roses.common.Annotation;
import roses.common.Item;
import roses.common.Properties;
import roses.interfaceEvaluationDiffusion.ItemsToPublish;
import roses.interfaceEvaluationDiffusion.Packet;

/**
 * Writes all new items of each publication into an RSS file.
 */
public class XMLOutputter extends Outputter
{

	private XMLOutputter()
	{
		super();
	}

	/**
	 * Lazily creates the single instance in the outputter field held by the superclass and returns
	 * that same object on every later call.
	 */
	public static Outputter getInstance()
	{
		if (outputter == null)
			outputter = new XMLOutputter();

		return outputter;
	}

	@Override
	public void run()
	{
		ItemsToPublish itemsToPublish = ItemsToPublish.getInstance();
		// Holds one open stream per publication id for the thread's life, so later packets reuse
		// it; the streams are closed only after the loop ends.
		Map<Integer, FileOutputStream> map = new HashMap<Integer, FileOutputStream>();

		// The trailing slash lets the output path be built as directory, slash, publication name
		// and the configured format suffix.
		String directory = Properties.getInstance().getOutputterDirectory() + "/";

		XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();

		Catalog catalog = null;
		try {
			// The catalog supplies the publication name for each packet; its outputter connection
			// is opened once, before the loop.
			catalog = Catalog.getInstance();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		try {
			catalog.connectOutputter();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
			
		while (!stopRequested) {
			// Sleeps one second
			try {
				// The sleep runs before every poll, so at most one packet is handled per second.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			try {
				Packet packet;
				
				// If nothing to publish, iterates a new cycle
				if ((packet = itemsToPublish.poll()) == null)
					continue;
				
				int publicationId = packet.getPublicationId();
				String[] publicationData = null;
				
				try {
					publicationData = catalog.getPublicationData(publicationId);
				} catch (SQLException e) {
					e.printStackTrace();
					// Without its name the packet has no file to go to.
					continue;
				}
				
				// The first column of the publication data is the name that selects the output
				// file.
				String publicationName = publicationData[0];
				
				List<Item> items = packet.getItems();

				FileOutputStream fos = map.get(publicationId);

				if (fos == null) {

					File file = new File(directory + publicationName
							+ Properties.getInstance().getOutputterFormat());

					// An existing file is opened in append mode so its earlier content is kept; a
					// new file starts empty and gets the skeleton below.
					fos = new FileOutputStream(file, file.exists());

					map.put(publicationId, fos);
				}
				// A results file left by an earlier run keeps its skeleton and items.
				if (fos.getChannel().size() == 0) {
					
					// The skeleton must end exactly with </channel></rss>, because the truncation
					// below removes the last 16 bytes without checking them. Closing a StAX writer
					// leaves the underlying stream open, so fos stays usable afterwards.
					XMLStreamWriter xmlWriter = xmlOutputFactory.createXMLStreamWriter(
							fos, "iso-8859-1");
										
					xmlWriter.writeStartDocument("iso-8859-1", "1.0"); // <?xml
																			// version...
					xmlWriter.writeProcessingInstruction(
							"xml-stylesheet",
							"href='" + Properties.getInstance().getOutputterXSL() + "' type='text/xsl'"); // <?xml-stylesheet
																// href=...
					xmlWriter.writeStartElement("rss"); // <rss>
					xmlWriter.setPrefix("dc", "http://purl.org/dc/elements/1.1/");
					xmlWriter.writeAttribute("version", "2.0"); 
					xmlWriter.writeStartElement("channel"); // <channel>
					// The channel's title, link and description are written empty.
					xmlWriter.writeStartElement("title"); // <title>
					xmlWriter.writeEndElement(); // </title>
					xmlWriter.writeStartElement("link");
					xmlWriter.writeEndElement();
					xmlWriter.writeStartElement("description"); // <description>
				
					xmlWriter.writeEndElement(); // </description>
					xmlWriter.writeEndElement(); // </channel>
					xmlWriter.writeEndElement(); // </rss>
					xmlWriter.flush();
					xmlWriter.close();
				}

				fos.flush();

				FileChannel channel = fos.getChannel();

				// Cuts the closing "</channel></rss>" off, so the items take its place (a stream opened
				// for appending writes at the end whatever the position)
				channel = channel.truncate(channel.size() - 16);

				// A fresh writer per packet writes only fragments, with no start document, so the
				// items continue the channel that the truncation left open.
				XMLStreamWriter xmlWriter = xmlOutputFactory.createXMLStreamWriter(fos,
						"iso-8859-1");

				for (Item item : items) {
					xmlWriter.writeStartElement("item"); // <item>
					xmlWriter.writeStartElement("title"); // <title>
					xmlWriter.writeCharacters(item.getTitle());
					xmlWriter.writeEndElement(); // </title>
					xmlWriter.writeStartElement("link"); // <link>
					xmlWriter.writeCharacters(item.getLink());
					xmlWriter.writeEndElement(); // </link>
					xmlWriter.writeStartElement("description"); // <description>
					// The item's description is CDATA followed by a nested annotations element, so
					// the annotations sit inside the description element.
					xmlWriter.writeCData(item.getDescription());
					
					xmlWriter.writeStartElement("annotations"); // <annotations>
					// Each annotation adds a related item with its score; the score is written
					// with Float.toString, e.g. 0.75f gives 0.75.
					for (Annotation annotation : item.getAnnotations()){
						xmlWriter.writeStartElement("item"); // <item>
						xmlWriter.writeStartElement("title"); // <title>
						xmlWriter.writeCharacters(annotation.item.getTitle());
						xmlWriter.writeEndElement(); // </title>
						xmlWriter.writeStartElement("score"); // <score>
						xmlWriter.writeCharacters(Float.toString(annotation.score));
						xmlWriter.writeEndElement(); // </score>									
						xmlWriter.writeStartElement("link"); // <link>
						xmlWriter.writeCharacters(annotation.item.getLink());
						xmlWriter.writeEndElement(); // </link>
						xmlWriter.writeStartElement("description"); // <description>
						xmlWriter.writeCData(annotation.item.getDescription());
						xmlWriter.writeEndElement(); // </description>
						xmlWriter.writeStartElement("pubdate"); // <pubdate>
						xmlWriter.writeCharacters(annotation.item.getPubDate().toString());
						xmlWriter.writeEndElement(); // </pubdate>
						xmlWriter.writeEndElement(); // </item>
					}
					xmlWriter.writeEndElement(); // </annotations>
					xmlWriter.writeEndElement(); // </description>
					
					xmlWriter.writeStartElement("pubdate"); // <pubdate>
					xmlWriter.writeCharacters(item.getPubDate().toString());
					xmlWriter.writeEndElement(); // </pubdate>
					xmlWriter.writeEndElement(); // </item>
				}

				xmlWriter.flush();
				// Closing the writer flushes it but keeps fos open for the closing tags and for
				// later packets.
				xmlWriter.close();
				
				// Restores the 16 closing bytes removed above, so the file parses as a whole RSS
				// document until the next packet cuts them again.
				fos.write("</channel></rss>".getBytes());
				fos.flush();

			} catch (InterruptedException e) {
				// Any failure in a cycle is printed and the loop moves on; the packet already
				// polled is not put back.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XMLStreamException e) {
				e.printStackTrace();
			}
		}

		// Reached only after stopRequested is set; closes every stream opened during the run.
		Collection<FileOutputStream> streams = map.values();

		for (FileOutputStream fos : streams) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
