/*
 * Holds two strings, nom and requete, each null until its setter runs, with no further behavior.
 */
package roses.querygen.ping.data;

public class Requete {
	
	private String nom;
	private String requete;
	
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public String getRequete() {
		return requete;
	}
	public void setRequete(String requete) {
		this.requete = requete;
	}

}
