// Stand-in for KEAModelBuilder of KEA (kea.main), which no registry serves. No learning: the model
// is the document frequency of each phrase in the training documents.
package kea.main;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The model file holds a first line "documents minPhraseLength maxPhraseLength minNumOccur", then
 * one "phrase stems<TAB>document frequency" line per phrase.
 */
public class KEAModelBuilder extends KEAOptions {
	private int documents;
	private Map<String, Integer> frequencies = new HashMap<String, Integer>();

	public void setMaxPhraseLength(int maxPhraseLength) {
		this.maxPhraseLength = maxPhraseLength;
	}

	public void setMinPhraseLength(int minPhraseLength) {
		this.minPhraseLength = minPhraseLength;
	}

	public void setMinNumOccur(int minNumOccur) {
		this.minNumOccur = minNumOccur;
	}

	public void buildModel(List<String> stems) throws Exception {
		documents = stems.size();
		for (String stem : stems) {
			for (String key : countPhrases(stem, new HashMap<String, String>()).keySet()) {
				frequencies.merge(key, 1, Integer::sum);
			}
		}
	}

	public void saveModel() throws Exception {
		PrintWriter out = new PrintWriter(new File(modelName), encoding);
		out.println(documents + " " + minPhraseLength + " " + maxPhraseLength + " " + minNumOccur);
		for (Map.Entry<String, Integer> entry : frequencies.entrySet()) {
			out.println(entry.getKey() + "\t" + entry.getValue());
		}
		out.close();
	}
}
