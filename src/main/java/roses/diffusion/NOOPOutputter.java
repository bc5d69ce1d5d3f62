/*
 * Drains the publication queue and discards every packet until a stop is requested, so items are
 * consumed without any output.
 */
package roses.diffusion;

import roses.interfaceEvaluationDiffusion.ItemsToPublish;

public class NOOPOutputter extends Outputter {
	private NOOPOutputter(){
	}
	
	public static Outputter getInstance(){
		if (outputter == null){
			outputter = new NOOPOutputter(); 
		}
		return outputter;
	}
	

	public void run(){
		ItemsToPublish itemsToPublish = ItemsToPublish.getInstance();
		
		while(!stopRequested){
			try {
				itemsToPublish.poll();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
