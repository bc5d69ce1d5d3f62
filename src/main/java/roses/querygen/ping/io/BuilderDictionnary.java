/*
 * Builds a keyword frequency list from a text file. Each line goes through the given
 * StringProcessor and is split on spaces into words. Once reading ends, each distinct word becomes
 * one MotsCles entry, in order of first appearance. Read errors are printed but not rethrown, so
 * the list still holds the words collected before the failure.
 */
package roses.querygen.ping.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import roses.querygen.ping.data.MotsCles;
import roses.querygen.ping.preprocessing.StringProcessor;

public class BuilderDictionnary {
	private ArrayList<MotsCles> dico;
	private int lineNumber = 0;//line file is deal with
							   //error if it stays at 0 
								// after loading
									//(happen if error 
					   		   // at 1st line)
	public ArrayList<MotsCles> getDico() {
		return dico;
	}
	
	public int getLineNumber() {
		return lineNumber;
	}
	
	public BuilderDictionnary(StringProcessor sp, String filename) {
		dico = new ArrayList<MotsCles>();
		ArrayList<String> listWords	= new ArrayList<String>();
		try (FileReader fr = new FileReader(new File(filename))) {
			BufferedReader in = new BufferedReader(fr);
			for(;;) {
				String buf = in.readLine();
				if(buf == null)
					break;
				// Counted before processing, so after a full read it equals the number of lines
				// read, blank ones included.
				lineNumber++;
				String newBuf = sp.map(buf);
				// Runs of spaces left by the processors yield no empty tokens.
				StringTokenizer st = new StringTokenizer(newBuf," ");
				while (st.hasMoreTokens()){
					listWords.add(st.nextToken());
				}
			}
			in.close();
		}
		catch(IOException e) {
			System.err.println("Can't open file " + filename
					+ " for reading... Loading aborted");
		}
		catch(NumberFormatException e) {
			System.err.println("Problem reading numbers in: " + filename);
		}
		catch(Exception e) {
			System.err.println("Invalid Format : " + filename + "... Loading aborted");
		}
		
		
		int i,j;
		for (i=0;i<listWords.size();i++){
			boolean isInDico=false;
			// Linear search by exact string match. For example, the words a b a give entries a
			// then b, with addFrequence called once on a.
			for (j=0;j<dico.size();j++){
				if (listWords.get(i).equals(dico.get(j).getWord())){
					dico.get(j).addFrequence();
					isInDico=true;
					break;
				}
			}
			if (!isInDico){
				MotsCles dic = new MotsCles(listWords.get(i),1);
				dico.add(dic);
			}
		} 
	}
}
