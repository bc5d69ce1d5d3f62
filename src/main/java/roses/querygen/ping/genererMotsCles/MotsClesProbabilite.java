/*
 * Splits a keyword list into three levels by cumulative frequency: addProbabilite stores running
 * totals in each keyword's probabilite, then each total is compared with niveau_1 and niveau_2
 * times the last, grand, total.
 */
package roses.querygen.ping.genererMotsCles;

import java.util.ArrayList;

import roses.querygen.ping.data.MotsCles;

public class MotsClesProbabilite {
	ArrayList<MotsCles> motsCles;
	ArrayList<MotsCles> niveau1;
	ArrayList<MotsCles> niveau2;	
	ArrayList<MotsCles> niveau3;	
	
	/**
	 * E.g. frequencies 5, 3, 2 give totals 5, 8, 10; with 0.5 and 0.8 the bounds are 5 and 8, so
	 * the words fall in levels 1, 2 and 3. An empty list leaves all levels empty.
	 */
	public MotsClesProbabilite(ArrayList<MotsCles> mc,double niveau_1,double niveau_2){
		motsCles=mc;
		niveau1=new ArrayList<MotsCles>();
		niveau2=new ArrayList<MotsCles>();
		niveau3=new ArrayList<MotsCles>();
		addProbabilite();
		
		if(!motsCles.isEmpty()){
		int somme=motsCles.get(motsCles.size()-1).getProbabilite();
		double n1=niveau_1*somme;
		double n2=niveau_2*somme;
		for(int i=0;i<motsCles.size();i++){
			int proba=motsCles.get(i).getProbabilite();
			if(proba<=n1){
				niveau1.add(motsCles.get(i));
			}else if (proba>=n1&&proba<=n2){
				niveau2.add(motsCles.get(i));
			}else{
				niveau3.add(motsCles.get(i));
			}
		}
		}
		
		
		
	}
	
	/**
	 * Writes into the caller's MotsCles objects, since motsCles is the list passed in; list order
	 * decides the totals.
	 */
	public void addProbabilite(){
		if(!motsCles.isEmpty()){
		for(int i=0;i<1;i++){
			motsCles.get(i).setProbabilite(motsCles.get(i).getFrequence());
		}
		for(int i=1;i<motsCles.size();i++){
			int probabilite=motsCles.get(i-1).getProbabilite()+motsCles.get(i).getFrequence();
			motsCles.get(i).setProbabilite(probabilite);
		}
		}
		
	}

	public  ArrayList<MotsCles> getNiveau1() {
		return niveau1;
	}
	
	public  ArrayList<MotsCles> getNiveau2() {
		return niveau2;
	}
	
	public  ArrayList<MotsCles> getNiveau3() {
		return niveau3;
	}
	
	
}
