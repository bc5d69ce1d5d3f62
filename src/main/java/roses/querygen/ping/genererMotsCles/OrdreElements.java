/*
 * Builds a copy of a keyword list ordered by descending frequency; ordre sorts the frequencies and
 * returns which original index lands at each position.
 */
package roses.querygen.ping.genererMotsCles;

import java.util.ArrayList;

import roses.querygen.ping.data.MotsCles;

public class OrdreElements {
	
	private ArrayList<MotsCles> dictionnaryOrdre;
	
	public OrdreElements(ArrayList<MotsCles> dico){
		
		// Frequencies are copied first because ordre swaps the array it gets; dico and its objects
		// stay unchanged, as new MotsCles are built.
		int fois[]=new int[dico.size()];
		for(int i=0;i<dico.size();i++){
			fois[i]=dico.get(i).getFrequence();
		}
		int result[]=ordre(fois);
		dictionnaryOrdre=new ArrayList<MotsCles>();
		for(int i=0;i<result.length;i++){
			String word=dico.get(result[i]).getWord();
			int frequence=dico.get(result[i]).getFrequence();
			MotsCles dic=new MotsCles(word,frequence);
			dictionnaryOrdre.add(dic);
		}
		
		
	}
	

	public int[] ordre(int[] vec){  
		int result[]=new int[vec.length];
		for(int m=0;m<vec.length;m++){
			result[m]=m;
		}
		
		for(int k=0;k<1000;k++)
		{	for(int i=0;i<vec.length;i++){
	
			// Each swap moves a larger value into slot i with its index alongside, e.g. [2,5,3]
			// ends as [5,3,2] with result [1,2,0].
			for(int j=i;j<vec.length;j++){
				if(vec[j]>vec[i]){
					int temp=vec[i];
					vec[i]=vec[j];
					vec[j]=temp;
					int te=result[i];
					result[i]=result[j];
					result[j]=te;
		        }
	         }
        }
	}
	
	    return result;
}
	
	public  ArrayList<MotsCles> getDictionnaryOrdre() {
		return dictionnaryOrdre;
	}
	
	
	
}
