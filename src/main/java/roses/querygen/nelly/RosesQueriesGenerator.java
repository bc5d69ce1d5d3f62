/*
 * Generates blocks of keyword predicates such as title CONTAINS "data" from weighted sources. The
 * constructor builds one single-term generator per source from its keywords and frequencies,
 * weighted by the sum of those frequencies, and hands them to a RandomSourcesChooser.
 * updateSources picks a subset, merges its generators into currentSources and records the terms
 * they can yield in currentTerms, which nextBlock then draws from. updateSources must run before
 * the first nextBlock, since both fields start null.
 */
package roses.querygen.nelly;

import gr.forth.ics.pubsub.generator.SubsGenerator;
import gr.forth.ics.pubsub.generator.TermChooser;
import gr.forth.ics.pubsub.stats.TermFrequencyDistribution;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import roses.querygen.ping.data.MotsCles;
import roses.querygen.ping.data.Source;

public class RosesQueriesGenerator {
	private static final String predicate = "CONTAINS ";
	/**
	 * Index 0 is used with probability titleProbability, index 1 otherwise.
	 */
	private static final String[] subjects = new String[] {"title ", "description "};
	
	private SubsGeneratorWeight[] literalsGenerators;
	private SubsGenerator currentSources;
	private Set<String> currentTerms;
	/**
	 * With the one-argument constructor this is 1, and nextDouble is always below 1, so every
	 * literal gets the title subject.
	 */
	private double titleProbability;
	private Random rand = new Random();
	private RandomSourcesChooser sourcesChooser;
	
	
	public RosesQueriesGenerator(List<Source> sources) throws IOException{
		this(1, sources);
	}
	
	public RosesQueriesGenerator(double titleSelectionProbability, List<Source> sources) throws IOException{
		createSourceGenerators(sources);
		sourcesChooser = new RandomSourcesChooser(literalsGenerators);
		titleProbability = titleSelectionProbability;
	}
	
	
	private void createSourceGenerators(List<Source> sources) throws IOException {
		literalsGenerators = new SubsGeneratorWeight[sources.size()];
		int i = 0;
		for (final Source source : sources) {
			SubsGenerator generator = 
				SubsGenerator.newInstance()
					.withSubsLength(1)
					.withTermFrequencies(TermChooser.empirical(
							new TermFrequencyDistribution() {
								// Created once when the anonymous distribution is built, so this
								// distribution can be walked through only once.
								Iterator<MotsCles> termFreqIter = source.getKeyWords().iterator();
								
								@Override
								public boolean hasNextPair() {
									return termFreqIter.hasNext();
								}

								@Override
								public TermFrequency nextPair() {
									MotsCles termFreq = termFreqIter.next();
									return new TermFrequency(termFreq.getWord(), termFreq.getFrequence());
								}
							}
					))
					.build();
			// The source's weight is the sum of its keyword frequencies, e.g. 5, 3 and 2 give 10.
			int count = 0;
			for (MotsCles term : source.getKeyWords()) {
				count += term.getFrequence();
			}
			literalsGenerators[i] = new SubsGeneratorWeight(generator, source, count);
			i++;
		}
	}
	
	public List<Source> updateSources(int minSources, int maxSources) {
		return updateSources(sourcesChooser.next(minSources, maxSources));
	}
	
	public List<Source> updateSources(int sourcesCount) {
		return updateSources(sourcesChooser.next(sourcesCount));
	}
	
	/**
	 * Replaces the current term set and merged generator; frequencies[i] is the weight of
	 * generators[i], both filled in the order of sourcesGens.
	 */
	private List<Source> updateSources(List<SubsGeneratorWeight> sourcesGens) {
		int[] frequencies = new int[sourcesGens.size()];
		SubsGenerator[] generators = new SubsGenerator[sourcesGens.size()];
		List<Source> sources = new ArrayList<Source>(sourcesGens.size());
		currentTerms = new HashSet<String>();
		int i = 0;
		for (SubsGeneratorWeight sourceGen : sourcesGens) {
			sources.add(sourceGen.getSource());
			// the terms nextBlock can draw: those of a zero frequency never come
			for (MotsCles term : sourceGen.getSource().getKeyWords())
				if (term.getFrequence() > 0)
					currentTerms.add(term.getWord());
			generators[i] = sourceGen.getGenerator();
			frequencies[i] = sourceGen.getFrequency();
			i++;
		}
		currentSources = SubsGenerator.merge(generators, frequencies);
		return sources;
	}
	
	/**
	 * Draws terms until literalCount are accepted. A term that ends with an already accepted term
	 * is dropped, so "big data" is dropped after "data" is accepted. Once every term of the current
	 * sources has been drawn, no other can be accepted: the block then holds fewer literals.
	 */
	public String[] nextBlock(int literalCount) {
		String[] result = new String[literalCount];
		Set<String> drawn = new HashSet<String>();

		int i = 0;
		// Stops at literalCount accepted literals or once as many distinct terms were drawn as
		// currentTerms holds; asking for 3 with two current terms ends with i at 2.
		while (i < result.length && drawn.size() < currentTerms.size()) {
			String literal = currentSources.nextSub();
			drawn.add(literal);
			
			//check if the term ends with an already chosen term 
			boolean duplicate = false;
			for (int j = 0; j < i; j++) {
				// Plain suffix test: after "data" is accepted, "metadata" and a second "data" are
				// dropped too.
				if (literal.endsWith(result[j])) {
					//it does. do not add and use the next term.
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				result[i++] = literal;
			}
		}
		// Trims unfilled trailing slots so a short block holds no nulls; literalCount 0 gives an
		// empty array.
		result = Arrays.copyOf(result, i);
			
		for (int j = 0; j < result.length; j++) {
			String subject = (rand.nextDouble() < titleProbability)? subjects[0] : subjects[1];
			// E.g. data with the title subject becomes title CONTAINS "data", with single spaces
			// between the parts.
			result[j] = subject + predicate + "\"" + result[j] + "\"";
		}
		return result;
	}
	
}
