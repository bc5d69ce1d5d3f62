package roses.querygen.nelly;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import roses.querygen.ping.data.Source;

/**
 * Runs fifty rounds. Each round picks between one and all sources, prints their URLs, then prints
 * five blocks of two query literals drawn from those sources.
 */
public class Example {
	private static Random rand = new Random();
	
	public static void main(String[] args) throws IOException{
		List<Source> sources = new ArrayList<Source>();
		RosesQueriesGenerator gen = new RosesQueriesGenerator(sources);

		for (int i = 0; i < 50; i++) {
			//Change the stream of subscriptions
			List<Source> selectedSources = gen.updateSources(1, sources.size());
			System.out.print("sources: ");
			for (Source source : selectedSources) {
				System.out.print(source.getURL() + ", ");
			}
			System.out.println();
			
			//Print 5 new subscriptions
			for (int j = 0; j < 5; j++) {
				// Each block is two literals already wrapped as field CONTAINS "term".
				System.out.println(Arrays.toString(gen.nextBlock(2)));
			}
			System.out.println("");
		}
	}
	
	private static File[] loadFiles(File freqFilesPath){
		File[] freqFiles = new File[freqFilesPath.listFiles().length]; 
		int i = 0;
		for (File file : freqFilesPath.listFiles()) {
			freqFiles[i++] = file;
		}
		return freqFiles;
	}
	
}
