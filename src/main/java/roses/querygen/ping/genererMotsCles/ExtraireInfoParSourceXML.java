/*
 * Writes one text file of titles per source into querygen/output/txt/, which must already exist.
 * The folder constructor parses each regular file as XML and writes the text of every title
 * element; the list constructor reads each source's items from the Catalog and writes their
 * titles. All work happens in the constructors.
 */
package roses.querygen.ping.genererMotsCles;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import roses.catalog.Catalog;
import roses.common.Item;
import roses.querygen.ping.data.Urls;

public class ExtraireInfoParSourceXML {

	/**
	 * Extract the titles from the XML files in the directory given as parameter.
	 * The output is a TXT file per source.
	 * 
	 * @param filePath
	 */
	public ExtraireInfoParSourceXML(String filePath) {
		ArrayList<String> listFileName = new ArrayList<String>();
		File f = new File(filePath);
		// listFiles returns null when filePath is not a directory, and fs.length then throws
		// NullPointerException.
		File[] fs = f.listFiles();
		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isFile()) {
				String fileName = fs[i].getName();
				listFileName.add(fileName);
			}
		}
		for (int i = 0; i < listFileName.size(); i++) {
			Document doc;
			String output = "";
			// Each file is handled in its own try, so a failing file is reported and the loop goes
			// on to the next.
			try {
				File file = new File(filePath + "/" + listFileName.get(i));
				DocumentBuilderFactory domfac = DocumentBuilderFactory
						.newInstance();
				// do not resolve external entities or DTDs
				domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				domfac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				domfac.setExpandEntityReferences(false);
				DocumentBuilder dombuilder = domfac.newDocumentBuilder();
				doc = dombuilder.parse(file);

				NodeList nodesT = doc.getElementsByTagName("title");
				for (int j = 0; j < nodesT.getLength(); j++) {
					// Each title adds a space, its first child's text and a newline, so titles A
					// and B give space, A, newline, space, B, newline; an empty title has no first
					// child and lands in the Invalid Format branch.
					output = output + " "
							+ nodesT.item(j).getFirstChild().getTextContent()
							+ "\n";
				}

				NodeList nodesDes = doc.getElementsByTagName("description");
				for (int j = 0; j < nodesDes.getLength(); j++) {
				}
				// replace swaps every .xml in the name; a name without .xml keeps its name and is
				// written under the output folder.
				String nameTXT = listFileName.get(i).replace(".xml", ".txt");
				// try-with-resources closes the writer even when write throws.
				try (BufferedWriter bufWriter = new BufferedWriter(new FileWriter(
						"querygen/output/txt/" + nameTXT))) {
					bufWriter.write(output);
				}
				System.out.println(nameTXT + " generated!");
			} catch (IOException e) {
				System.err.println("Can't read file " + listFileName.get(i)	+ " or write its text file... Loading aborted");
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (Exception e) {
				System.err.println("Invalid Format : " + listFileName.get(i)+ "... Loading aborted");
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Unlike the folder constructor, any failure here propagates to the caller and stops the
	 * remaining sources.
	 */
	public ExtraireInfoParSourceXML(ArrayList<Urls> urls) throws Exception {
		//this constructor creates a TXT file per source with the titles of its catalog items.
		String tmpDirectoryForTitles = "querygen/output/txt/";
		Catalog catalog = Catalog.getInstance();
		catalog.connect();
		for (Urls url : urls) {
			List<Item> items = catalog.getItems(url.getSourceName(), "demo");
			// Named after the source, e.g. sourceA gives querygen/output/txt/sourceA.txt;
			// FileWriter overwrites an existing file.
			File file = new File(tmpDirectoryForTitles + url.getSourceName()	+ ".txt");
			PrintWriter printWriter = new PrintWriter(new BufferedWriter(	new FileWriter(file)));

			for (Item item : items) {
				printWriter.println(item.getTitle());
			}
			printWriter.close();
			System.out.println("temporal file generated: " + file.getPath());
		}
		catalog.close();
	}
}
