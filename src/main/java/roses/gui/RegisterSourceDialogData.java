/*
 * Carries what the user entered in the source registration dialog: the name, the URL, the
 * keywords, and whether Ok was pressed.
 */
package roses.gui;

public class RegisterSourceDialogData {
	String sourceName;
	String url;
	String keywords;
	boolean buttonResponse;

	/**
	 * Starts with empty strings and false, so closing the dialog without a button reads as a
	 * cancel with blank fields.
	 */
	RegisterSourceDialogData() 
	{
		setSourceName("");
		setURL("");
		setKeywords("");
		setButtonResponse(false);
	}

	public boolean isButtonResponse() {
		return buttonResponse;
	}

	public String getSourceName() {
		return sourceName;
	}
	
	public String getURL() {
		return url;
	}
	
	public String getKeywords() {
		return keywords;
	}

	public void setButtonResponse(boolean response) {
		buttonResponse = response;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	
	public void setURL(String url) {
		this.url = url;
	}
	
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
}
