package roses.querygen.ping.data;

/**
 * A keyword with its frequency, its cumulative frequency (probabilite) in an ordered list and its
 * selectivity in a source.
 */
public class MotsCles {
	private String word;
	private int frequence;
	private int probabilite;
	private float selectivity;
	
	public MotsCles(String word, int frequence) {
		this.word = word;
		this.frequence = frequence;
	}
	
	public  String getWord() {
		return word;
	}
	public  int getFrequence() {
		return frequence;
	}
	public  void addFrequence() {
		frequence++;
	}
	public  int getProbabilite() {
		return probabilite;
	}
	public  void setProbabilite(int probabilite) {
		this.probabilite = probabilite;
	}
	public  float getSelectivity() {
		return selectivity;
	}
	public  void setSelectivity(float selectivity) {
		this.selectivity = selectivity;
	}
}
