/*
 * Chains processors: map feeds the input through each added one in insertion order, the output of
 * one becoming the next one's input. With none added, it returns the input unchanged.
 */
package roses.querygen.ping.preprocessing;

import java.util.ArrayList;

public class StringProcessor_Rules implements StringProcessor {
	protected ArrayList<StringProcessor> list = new ArrayList<StringProcessor>();
	public void add(StringProcessor p) {
		list.add(p);
	}
	
	public String map(String from) {
		String retour = from;
		for (int i=0;i<list.size();i++) {
			retour  = list.get(i).map(retour);
		}
		return retour;
	}

}
