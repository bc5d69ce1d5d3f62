/*
 * Saves keyword frequencies either to a text file, one word and its frequency per line separated
 * by a tab, or to the Catalog database under a given url.
 */
package roses.querygen.ping.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import roses.catalog.Catalog;
import roses.querygen.ping.data.MotsCles;

public class OutputResultat {
	public void write(String fileName, ArrayList<MotsCles> p) {
		try {
			File file =new File(fileName); 
			if(!file.exists()){
				if(file.createNewFile()){
					System.out.println("Creation success\uff01");
				}
				else{
					System.out.println("Creation failed");
				}
			}
			else{
				System.out.println(fileName+" is created!");
			}
			String s=new String();
			int i,n=p.size();
			for (i=0;i<n;i++){
				s=s+p.get(i).getWord()+"\t"+p.get(i).getFrequence()+"\n";
			}
			// FileWriter truncates the file, so earlier content is replaced rather than appended.
			BufferedWriter output = new BufferedWriter(new FileWriter(file));  
			output.write(s);
			output.close();
		} 
		catch(Exception e) {
            e.printStackTrace();
        }
	}
	
	public void writeInDB(String url, ArrayList<MotsCles> p) throws Exception{
		// connect must come before insertKeywords, and any exception from the catalog propagates
		// to the caller.
		Catalog catalog = Catalog.getInstance();
		catalog.connect();
		catalog.insertKeywords(url, p);
		catalog.close();
	}
}
