/*
 * Holds one public static Stanford MaxentTagger reference, initially null.
 */
package roses.common;

import edu.stanford.nlp.tagger.maxent.MaxentTagger;

public class Tagger {
	public static MaxentTagger tagger = null;
}
