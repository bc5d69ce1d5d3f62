/*
 * Turns a keyword into the clause TITLE CONTAINS "kw", with the keyword inserted as given.
 */
package roses.querygen.ping.tools;

public class SelectionElement {
	private String element;
	private String keyword;
	
	public String getElement() {
		return element;
	}

	public SelectionElement(String keyword) {
		this.keyword = keyword;
		this.element = "TITLE CONTAINS \""+this.keyword+"\"";
	}

}
