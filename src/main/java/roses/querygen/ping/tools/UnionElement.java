/*
 * Joins source names with " | ", so A, B, C gives A | B | C. The list needs at least one source,
 * because the last name is read at index size minus one.
 */
package roses.querygen.ping.tools;

import java.util.ArrayList;

import roses.querygen.ping.data.Source;

public class UnionElement {
	private ArrayList<Source> source;
	private String result;
	
	public UnionElement(ArrayList<Source> source) {
	
		String sourceList = "";
		int n=source.size();
	
			for(int i=0; i<n-1; i++){
			sourceList += source.get(i).getName()+" | ";
			}
		sourceList += source.get(n-1).getName();
		this.result = sourceList;
		
	}
	
	public String getResult() {
		return result;
	}
	
}
