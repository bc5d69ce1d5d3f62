/*
 * Ten int settings, each starting at 0 and read or replaced through a matching getter and setter,
 * with no other logic.
 */
package roses.querygen.ping.data;

/**
 * Plain mutable settings holder. The setters store values without checks, so nothing keeps a *_min
 * value at or below its *_max.
 */
public class Parametre {
	private int nombreSource;
	private int nombreRequete;
	/**
	 * Each _min/_max pair is two independent fields; setting one never adjusts the other.
	 */
	private int qs_min;
	private int qs_max;
	private int conj_min;
	private int conj_max;
	private int disj_min;
	private int disj_max;
	/**
	 * An int like the rest; no value range is enforced here.
	 */
	private int union_intersection;
	private int niveauMotCles;
	
	public int getNiveauMotCles() {
		return niveauMotCles;
	}
	public void setNiveauMotCles(int niveauMotCles) {
		this.niveauMotCles = niveauMotCles;
	}
	
	public int getUnion_intersection() {
		return union_intersection;
	}
	public void setUnion_intersection(int union_intersection) {
		this.union_intersection = union_intersection;
	}


	

	public  int getDisj_max() {
		return disj_max;
	}
	public  void setDisj_max(int disj_max) {
		this.disj_max = disj_max;
	}
	public  int getDisj_min() {
		return disj_min;
	}
	public  void setDisj_min(int disj_min) {
		this.disj_min = disj_min;
	}
	public  int getConj_max() {
		return conj_max;
	}
	public  void setConj_max(int conj_max) {
		this.conj_max = conj_max;
	}
	public  int getConj_min() {
		return conj_min;
	}
	public  void setConj_min(int conj_min) {
		this.conj_min = conj_min;
	}
	public  int getQs_max() {
		return qs_max;
	}
	public  void setQs_max(int qs_max) {
		this.qs_max = qs_max;
	}
	public  int getQs_min() {
		return qs_min;
	}
	public  void setQs_min(int qs_min) {
		this.qs_min = qs_min;
	}


	public  int getNombreRequete() {
		return nombreRequete;
	}
	public  void setNombreRequete(int nombreRequete) {
		this.nombreRequete = nombreRequete;
	}

	public  int getNombreSource() {
		return nombreSource;
	}
	public  void setNombreSource(int nombreSource) {
		this.nombreSource = nombreSource;
	}



}
