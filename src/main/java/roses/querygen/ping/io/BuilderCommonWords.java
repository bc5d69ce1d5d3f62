package roses.querygen.ping.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class BuilderCommonWords {
	private String filename;
	
	public BuilderCommonWords(String filename) {
		this.filename = filename;
	}
	
	/**
	 * The words of the file, in lower case, in file order. On a read error, the words read so far
	 * are returned.
	 */
	public ArrayList<String> build() {
		ArrayList<String> commonWords = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(new File(filename)));
			for(;;) {
				String buf = in.readLine();
				if(buf == null)
					break;
				StringTokenizer st = new StringTokenizer(buf);
				while (st.hasMoreTokens()){
					commonWords.add(st.nextToken().toLowerCase());
				}
			}
			in.close();
		}
		catch(IOException e) {
			System.err.println("Can't open file " + filename
					+ " for reading... Loading aborted");
		}
		return commonWords;
	}
}
