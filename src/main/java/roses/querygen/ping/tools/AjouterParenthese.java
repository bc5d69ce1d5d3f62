/*
 * Wraps each chain of OR-joined terms in a token list with parentheses, editing the given list in
 * place. It then joins the tokens into one string, each token preceded by a space.
 */
package roses.querygen.ping.tools;

import java.util.ArrayList;

public class AjouterParenthese {
	private ArrayList<String> selectionList;
	private String queryParenthese;
	
	public AjouterParenthese(ArrayList<String> s)
	{
		selectionList = s;
		
		// wrap each chain of OR-joined terms in parentheses
		outer:
		for(int m=0; m<selectionList.size();m++){
			if(selectionList.get(m) == "OR"){
				selectionList.add(m-1, "(");
				m++;
				for(;m+2<selectionList.size();){
					if(selectionList.get(m+2) == "OR"){
						m+=2 ;
					}
					else{
						selectionList.add(m+2,")");
						continue outer;
					}
				}
				// Reached when an OR chain runs to the end of the list, e.g. [a, OR, b, OR, c]
				// becomes [(, a, OR, b, OR, c, )].
				selectionList.add(m+2,")");
			}
		}	
		
		queryParenthese = ""; //queryParenthese is the string that has been
												//added parenthese.
		for(int m=0; m<selectionList.size();m++){
			queryParenthese += " "+selectionList.get(m);
		}
	}

	public ArrayList<String> getSelectionList() {
		return selectionList;
	}

	public String getQueryParenthese() {
		return queryParenthese;
	}
}
