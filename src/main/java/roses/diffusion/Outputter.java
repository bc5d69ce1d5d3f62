/*
 * Base for the output threads: a single shared instance and a stop flag that ends their polling
 * loops.
 */
package roses.diffusion;

import roses.common.Properties;

public abstract class Outputter implements Runnable {

	/**
	 * Shared by all subclasses, so whichever subclass's getInstance runs first fixes the instance
	 * that every later call returns.
	 */
	protected static Outputter outputter;
	
	protected volatile boolean stopRequested = false;
	
	public static Outputter getInstance(){
		if (outputter == null){
			Properties.getInstance();
		}
		return outputter;
	}
	
	public void requestStop(){
		stopRequested = true;
	}
	
	public void run(){
		
	}
}
