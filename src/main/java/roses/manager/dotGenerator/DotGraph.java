/*
 * Gathers the vertices and edges of the physical graph as dot text on one shared instance and
 * writes them to a single fixed file on request.
 */
package roses.manager.dotGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import roses.common.Properties;
import roses.evaluation.graphs.Vertex;

/**
 * DotGraph is an utility class to generate the Physical Graph dotFile
 * 
 */
public class DotGraph {
	
	private static DotGraph dotGraph;
	
	/**
	 * Fixed at class load from Properties; each generateDotFile call overwrites this same file.
	 */
	private static final String dotGraphPath = Properties.getInstance().getDotGeneratorDirectory() + "/physical_graph.dot";
	
	/**
	 * Neither buffer is ever cleared, so each generateDotFile writes everything added since the
	 * instance was created.
	 */
	private final StringBuilder nodesString;
	private final StringBuilder edgesString;
	
	private DotGraph() {
		nodesString = new StringBuilder();
		edgesString = new StringBuilder();
	}
	
	/**
	 * @return the unique instance of DotGraph
	 */
	public static DotGraph getInstance() {
		if (dotGraph == null) {
			dotGraph = new DotGraph();
		}
		return dotGraph;
	}
	
	public void addVertex(Vertex vertex) {
		// The vertex supplies its whole node statement text; edges refer to it only through
		// getDotId, so both must agree on the id.
		nodesString.append("	").append(vertex.toDotString()).append(";\n");
	}
	
	public void addEdge(Vertex tail, Vertex head) {
		edgesString.append("	").append(tail.getDotId()).append(" -> ").append(head.getDotId()).append(
				" [color=hotpink];\n");
	}
	
	/**
	 * Generates the dot file
	 * 
	 * @throws IOException
	 */
	public void generateDotFile() throws IOException {
		final File file = new File(dotGraphPath);
		final PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file)));
		printWriter.println("digraph PhysicalGraph {");
		printWriter.println("	//nodesep=1;");
		printWriter.println("	//ranksep=1;");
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
