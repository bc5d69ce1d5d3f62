/*
 * Reads a folder of keyword files into sources, builds a query generator over them and prints
 * fifty rounds, each showing a random set of source names followed by five blocks of up to two
 * literals drawn from those sources.
 */
package roses.querygen.nelly;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import roses.querygen.ping.data.MotsCles;
import roses.querygen.ping.data.Source;

public class Example {
	private static Random rand = new Random();
	
	public static void main(String[] args) throws IOException{
		List<Source> sources = new ArrayList<Source>();
		// one source per keyword file of the folder, "word<TAB>frequency" a line
		for (File file : loadFiles(new File(args[0]))) {
			Source source = new Source();
			source.setURL(file.getName());
			for (String line : Files.readAllLines(file.toPath())) {
				// A line with no tab, an empty one included, leaves pair with one cell and throws
				// ArrayIndexOutOfBoundsException; a non-integer count throws
				// NumberFormatException.
				String[] pair = line.split("\t");
				source.addKeyWords(new MotsCles(pair[0], Integer.parseInt(pair[1])));
			}
			sources.add(source);
		}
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
				System.out.println(Arrays.toString(gen.nextBlock(2)));
			}
			System.out.println("");
		}
	}
	
	/**
	 * Takes every entry of the folder unfiltered, subdirectories included; if the path is not a
	 * directory, listFiles returns null and the first call throws.
	 */
	private static File[] loadFiles(File freqFilesPath){
		File[] freqFiles = new File[freqFilesPath.listFiles().length]; 
		int i = 0;
		for (File file : freqFilesPath.listFiles()) {
			freqFiles[i++] = file;
		}
		return freqFiles;
	}
	
}
