/*
 * Holds a source's id, URL, name and keyword list; the list starts empty, so addKeyWords works on
 * a new instance.
 */
package roses.querygen.ping.data;

import java.util.ArrayList;

public class Source {
	private int ID;
	private String URL;
	private String Name;
	private ArrayList<MotsCles> keyWords=new ArrayList<MotsCles>();
	
	
	public  int getID() {
		return ID;
	}
	public  void setID(int id) {
		ID = id;
	}
	/**
	 * Returns the field itself: callers that add to it change this source, and
	 * RosesQueriesGenerator iterates it directly.
	 */
	public  ArrayList<MotsCles> getKeyWords() {
		return keyWords;
	}
	public  void setKeyWords(ArrayList<MotsCles> keyWords) {
		this.keyWords = keyWords;
	}
	
	public  void addKeyWords(MotsCles terme){
		keyWords.add(terme);
	}
	public  void addAllKeyWords(ArrayList<MotsCles> termeList){
		keyWords.addAll(termeList);
	}
	
	public  String getURL() {
		return URL;
	}
	public  void setURL(String url) {
		URL = url;
	}
	public  String getName() {
		return Name;
	}
	public  void setName(String name) {
		Name = name;
	}
	
	
}
