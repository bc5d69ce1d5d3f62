package roses.querygen.ping.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import roses.querygen.ping.data.Urls;

public class InputUrls {
	private String filename;
	
	public InputUrls(String filename) {
		this.filename = filename;
	}
	
	/**
	 * Reads one source a line: its name, then its URL, separated by spaces or tabs. Blank lines
	 * are skipped. On a read error, the sources read so far are returned.
	 */
	public ArrayList<Urls> build() {
		ArrayList<Urls> urls = new ArrayList<Urls>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(new File(filename)));
			for(;;) {
				String buf = in.readLine();
				if(buf == null)
					break;
				StringTokenizer st = new StringTokenizer(buf);
				if (st.countTokens() < 2)
					continue;
				Urls url = new Urls();
				url.setSourceName(st.nextToken());
				url.setUrl(st.nextToken());
				urls.add(url);
			}
			in.close();
		}
		catch(IOException e) {
			System.err.println("Can't open file " + filename
					+ " for reading... Loading aborted");
		}
		return urls;
	}
}
