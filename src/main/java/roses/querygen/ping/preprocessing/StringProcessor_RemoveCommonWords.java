/*
 * Removes listed words: the line is split into alphanumeric tokens, and tokens exactly equal, case
 * included, to an entry of the given list are dropped.
 */
package roses.querygen.ping.preprocessing;

import java.util.ArrayList;

public class StringProcessor_RemoveCommonWords implements StringProcessor {
	private ArrayList<String> commonWord = new ArrayList<String>();
	
	public StringProcessor_RemoveCommonWords(ArrayList<String> cw) {
		this.commonWord = cw;
	}
	
	public String map(String from) {
	
		StringBuffer sb = new StringBuffer();
		String[] result = from.split("[^a-zA-Z0-9]+");
		int i, j;
		boolean isCommonWord = false;
		for (i=0;i<result.length;i++) {
			for (j=0; j<commonWord.size(); j++) {
				if (result[i].equals(commonWord.get(j))) {
					isCommonWord = true;
					break;
				}
			}
			
			if (!isCommonWord) {
				sb.append(result[i]);
				sb.append(" ");
			}
			else {
				isCommonWord = false;
			}
			
		}
		
		// Kept tokens are joined with one trailing space each, e.g. "The cat, sat" with list [sat]
		// gives "The cat ".
		return sb.toString();
	}

	
	
}
