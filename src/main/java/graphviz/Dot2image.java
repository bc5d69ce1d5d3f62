/*
 * Renders DOT graph files from the configured generator directory into image files, through one
 * lazily created shared instance. Publications, subsumption graphs and the physical graph each map
 * to their own relative path under that directory.
 */
package graphviz;

import java.io.File;

import roses.common.Properties;
import roses.manager.analyser.Publication;
import roses.manager.optimizer.selection.SubsumptionGraph;

public class Dot2image {
	private static Dot2image dot2image;
	private static final String directory = Properties.getInstance()
			.getDotGeneratorDirectory()
			+ "/";

	private Dot2image() {
	}

	public static Dot2image getInstance() {
		if (dot2image == null) {
			dot2image = new Dot2image();
		}
		return dot2image;
	}

	public void execute(Publication publication, String outputType) {
		this.execute("publications/" + publication.getName(), outputType);
	}

	public void executeGraph(String outputType) {
		this.execute("physical_graph", outputType);
	}

	public void execute(SubsumptionGraph subsumptionGraph, String outputType) {
		this.execute("subsumption_graphs/"
				+ subsumptionGraph.getFeed().getFeed().getName(), outputType);
	}

	/**
	 * Reads <directory><path>.dot and writes the rendered result beside it, so outputType "png"
	 * for a publication named p1 yields publications/p1.png.
	 */
	private void execute(String fileRelativePath, String outputType) {
		GraphViz graphViz = new GraphViz();
		graphViz.readSource(directory + fileRelativePath + ".dot");

		File outputFile = new File(directory + fileRelativePath + "."
				+ outputType);
		graphViz.writeGraphToFile(
				graphViz.getGraph(graphViz.getDotSource(), outputType),
				outputFile);
	}
}
