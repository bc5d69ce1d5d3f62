/*
 * Writes generated queries to a text file, each query's text followed by a blank line. FileWriter
 * replaces any existing content, and errors are printed rather than rethrown.
 */
package roses.querygen.ping.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import roses.querygen.ping.data.Requete;

public class OutputRequete {
	public void write(String fileName, ArrayList<Requete> p) {
		try {
			File file =new File(fileName); 
			if(!file.exists()){
				file.createNewFile();
			}
			String s=new String();
			int i,n=p.size();
			for (i=0;i<n;i++){
				s=s+p.get(i).getRequete()+"\n\n";
			}
			BufferedWriter output = new BufferedWriter(new FileWriter(file));  
			output.write(s);
			output.close();
		}
		catch(Exception e) {
            e.printStackTrace();
        }
	}
	public void write(String fileName, ArrayList<Requete> p,int numScript, int nbRequetesParScript) {
		try {
			File file =new File(fileName); 
			if(!file.exists()){
				file.createNewFile();
			}
			String s=new String();
			int i,n=p.size();
			// Writes the numScript-th block, counted from 1, of nbRequetesParScript queries:
			// numScript 2 with 5 per script writes indices 5 to 9. The list must hold at least
			// numScript*nbRequetesParScript queries, or the index error is caught before any
			// content is written.
			for (i=(numScript-1)*nbRequetesParScript;i<numScript*nbRequetesParScript;i++){
				s=s+p.get(i).getRequete()+"\n\n";
			}
			BufferedWriter output = new BufferedWriter(new FileWriter(file));  
			output.write(s);
			output.close();
		}
		catch(Exception e) {
            e.printStackTrace();
        }
	}
}
