/*
 * Builds the dot text of one subsumption graph, using each arc's own text as its edge label, and
 * writes it to a file named after the feed. Unlike the other generators it has a public
 * constructor, so each feed can use a fresh instance with empty buffers.
 */
package roses.manager.dotGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import roses.common.Properties;
import roses.manager.optimizer.selection.Arc;
import roses.manager.optimizer.selection.Vertex;

/**
 * DotSubsumptionGraph is an utility class to generate the DotFiles of the
 * SubsumptionGraphs of each feed
 * 
 */
public class DotSubsumptionGraph {
	
	private static final String subsumptionGraphDirectory =
		Properties.getInstance().getDotGeneratorDirectory() + "/subsumption_graphs/";
	
	private final StringBuilder nodesString;
	private final StringBuilder edgesString;
	
	public DotSubsumptionGraph() {
		nodesString = new StringBuilder();
		edgesString = new StringBuilder();
	}
	
	public void addVertex(Vertex vertex) {
		nodesString.append("	").append(vertex.toDotString()).append(";\n");
	}
	
	public void addEdge(Arc arc, Vertex tail, Vertex head) {
		edgesString.append("	").append(tail.getDotId()).append(" -> ").append(head.getDotId())
			.append(" [label=<").append(arc.toDotString()).append(">];\n");
	}
	
	public void generateDotFile(String feedName) throws IOException {
		// As in DotGenerator, canonical paths let the check refuse a feed name that resolves
		// outside the subsumption folder or onto the folder itself.
		final File base = new File(subsumptionGraphDirectory).getCanonicalFile();
		final File file = new File(base, feedName + ".dot").getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath()) || file.equals(base)) {
			throw new IOException("Invalid feed name: " + feedName);
		}
		// The name of a feed queried by its URL holds slashes: its folders are made first.
		file.getParentFile().mkdirs();
		// FileWriter replaces an existing file for the same feed.
		final PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file)));
		printWriter.println("digraph \"" + feedName + "\" {");
		printWriter.println("	ranksep=3;");
		printWriter.println("	");
		printWriter.println("	// Nodes:");
		printWriter.append(nodesString);
		printWriter.println("	");
		printWriter.println("	// Edges:");
		printWriter.append(edgesString);
		printWriter.println("}");
		printWriter.close();
	}
}
