// Stand-in for KEAKeyphraseExtractor of KEA (kea.main), which no registry serves. No learning: the
// phrases are ranked by count in the document times log((documents + 1) / (document frequency + 1))
// from the model of KEAModelBuilder.
package kea.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes next to each <doc>.txt a <doc>.key with its numPhrases best phrases, one per line. The
 * phrase lengths and minimum count come from the model.
 */
public class KEAKeyphraseExtractor extends KEAOptions {
	private int numPhrases;
	private int documents;
	private Map<String, Integer> frequencies = new HashMap<String, Integer>();

	public void setNumPhrases(int numPhrases) {
		this.numPhrases = numPhrases;
	}

	public void setBuildGlobal(boolean buildGlobal) {
	}

	public void loadModel() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(modelName), encoding));
		String[] header = in.readLine().split(" ");
		documents = Integer.parseInt(header[0]);
		minPhraseLength = Integer.parseInt(header[1]);
		maxPhraseLength = Integer.parseInt(header[2]);
		minNumOccur = Integer.parseInt(header[3]);
		String line;
		while ((line = in.readLine()) != null) {
			String[] pair = line.split("\t");
			frequencies.put(pair[0], Integer.parseInt(pair[1]));
		}
		in.close();
	}

	public void extractKeyphrases(List<String> stems) throws Exception {
		for (String stem : stems) {
			Map<String, String> forms = new HashMap<String, String>();
			final Map<String, Double> scores = new HashMap<String, Double>();
			for (Map.Entry<String, Integer> entry : countPhrases(stem, forms).entrySet()) {
				scores.put(entry.getKey(), entry.getValue()
						* Math.log((documents + 1.0) / (frequencies.getOrDefault(entry.getKey(), 0) + 1)));
			}
			List<String> keys = new ArrayList<String>(scores.keySet());
			keys.sort((key1, key2) -> Double.compare(scores.get(key2), scores.get(key1)));
			PrintWriter out = new PrintWriter(new File(dirName, stem + ".key"), encoding);
			for (int i = 0; i < keys.size() && i < numPhrases; i++) {
				out.println(forms.get(keys.get(i)));
			}
			out.close();
		}
	}
}
