/*
 * Picks random subsets of a fixed array of weighted source generators by partly shuffling the
 * array in place and taking its front.
 */
package roses.querygen.nelly;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomSourcesChooser {
	private SubsGeneratorWeight[] elements;
	private Random rand = new Random();
	
	/**
	 * Keeps the caller's array itself, so every shuffle reorders it for the caller too.
	 */
	RandomSourcesChooser(SubsGeneratorWeight[] sources) {
		elements = sources;
		shuffle(elements.length);
	}
	
	private void shuffle(int N) {
		//This function shuffles the first N elements of elements array.
		for (int i = 0; i < N; i++) {
			int r = rand.nextInt(elements.length);
			SubsGeneratorWeight tmp = elements[i];
			elements[i] = elements[r];
			elements[r] = tmp;
		}
	}
	
	List<SubsGeneratorWeight> next(int size) {
		if (size > elements.length)
			throw new IllegalArgumentException("Requested for too many sources. Found: " + size + ". Available sources: " + 
					elements.length);
		List<SubsGeneratorWeight> list = new ArrayList<SubsGeneratorWeight>(size);
		shuffle(size);
		for (int i = 0; i < size; i++) {
			list.add(elements[i]);
		}
		return list;
	}

	/**
	 * Size is uniform in minSize..maxSize, e.g. 1 and 4 give nextInt(4)+1, so 1 to 4; a maxSize
	 * below minSize makes nextInt throw.
	 */
	List<SubsGeneratorWeight> next(int minSize, int maxSize) {
		int size = rand.nextInt(maxSize - minSize + 1) + minSize;
		return next(size);
	}

}
