/*
 * Pairs a source with its single-term generator and the total keyword frequency that
 * RosesQueriesGenerator passes as that generator's weight to SubsGenerator.merge; fields are set
 * only in the constructor.
 */
package roses.querygen.nelly;

import gr.forth.ics.pubsub.generator.SubsGenerator;

import roses.querygen.ping.data.Source;

public class SubsGeneratorWeight {
	private SubsGenerator generator;
	private int frequency;
	private Source source;
	
	public SubsGeneratorWeight(SubsGenerator generator, Source source, int frequency) {
		this.generator = generator;
		this.frequency = frequency;
		this.source = source;
	}
	
	public int getFrequency() {
		return frequency;
	}
	
	public SubsGenerator getGenerator() {
		return generator;
	}
	
	public Source getSource() {
		return source;
	}
	
}
