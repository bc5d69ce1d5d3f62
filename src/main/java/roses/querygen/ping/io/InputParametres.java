/*
 * Reads ten integer settings from an XML file into a new Parametre. The constructor only stores
 * the path; build parses the file on every call and never returns null.
 */
package roses.querygen.ping.io;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import roses.querygen.ping.data.Parametre;

public class InputParametres {
	private String filename;
	
	public InputParametres(String filename) {
		this.filename = filename;
	}
	
	/**
	 * Each setting comes from the first element with that tag, reading its first child's text as
	 * an int. A missing tag or an empty element makes item(0) or getFirstChild() return null. A
	 * non-numeric value, or whitespace around the number, throws NumberFormatException. Both cases
	 * land in the last catch. Setters run in order, so on failure the earlier settings keep their
	 * parsed values and the later ones keep what new Parametre() gave them.
	 */
	public Parametre build() {
		Parametre para = new Parametre();
		
		try {
			File file = new File(this.filename);  
			DocumentBuilderFactory domfac=DocumentBuilderFactory.newInstance();  
			// no DOCTYPE, so no external entities are resolved
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dombuilder=domfac.newDocumentBuilder();  
			Document doc = dombuilder.parse(file);
			para.setNombreSource(Integer.parseInt(((doc.getElementsByTagName("nombreSource")).item(0)).getFirstChild().getNodeValue()));
			para.setNombreRequete(Integer.parseInt(((doc.getElementsByTagName("nombreRequete")).item(0)).getFirstChild().getNodeValue()));
			para.setQs_min(Integer.parseInt(((doc.getElementsByTagName("qs_min")).item(0)).getFirstChild().getNodeValue()));
			para.setQs_max(Integer.parseInt(((doc.getElementsByTagName("qs_max")).item(0)).getFirstChild().getNodeValue()));
			para.setConj_min(Integer.parseInt(((doc.getElementsByTagName("conj_min")).item(0)).getFirstChild().getNodeValue()));
			para.setConj_max(Integer.parseInt(((doc.getElementsByTagName("conj_max")).item(0)).getFirstChild().getNodeValue()));
			para.setDisj_min(Integer.parseInt(((doc.getElementsByTagName("disj_min")).item(0)).getFirstChild().getNodeValue()));
			para.setDisj_max(Integer.parseInt(((doc.getElementsByTagName("disj_max")).item(0)).getFirstChild().getNodeValue()));
			para.setUnion_intersection(Integer.parseInt(((doc.getElementsByTagName("union_intersection")).item(0)).getFirstChild().getNodeValue()));	
			para.setNiveauMotCles(Integer.parseInt(((doc.getElementsByTagName("niveauMotCles")).item(0)).getFirstChild().getNodeValue()));	
		}
		catch(IOException e) {
			System.err.println("Can't open file " + this.filename
					+ " for reading... Loading aborted");
		}
		catch(ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch(SAXException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			System.err.println("Invalid Format : " + this.filename + "... Loading aborted");
		}
		return para;
	}
}
