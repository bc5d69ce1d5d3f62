/*
 * Writes a Graphviz dot file drawing the operator tree of one Publication, with edges running from
 * each source up to the publication node. generate resets the counters and text buffers, walks the
 * flows recursively from the return flow, then writes a file named after the publication. For each
 * flow the walk goes joins, then selections, then a union or a source; a union restarts the walk
 * for each of its member flows. Buffers and counters live on one shared instance, so one generate
 * call must finish before the next starts.
 */
package roses.manager.dotGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import roses.common.Properties;
import roses.manager.analyser.JoinsEntry;
import roses.manager.analyser.Publication;
import roses.manager.analyser.QuerySource;
import roses.manager.analyser.SelectionsEntry;

public class DotGenerator {
	
	private static DotGenerator dotGenerator;
	
	private static final int MAIN_TREE = 0;
	private static final int WINDOW_TREE = 1;
	
	/**
	 * Read from Properties once, when the class is first loaded, so later changes to that setting
	 * do not affect it.
	 */
	private static final String directory = Properties.getInstance().getDotGeneratorDirectory() + "/publications/";
	
	private Publication publication;
	
	private StringBuilder nodesString;
	private StringBuilder edgesString;
	
	/**
	 * Per-kind counters give node ids j1, w1, s1, u1, src1 and so on; initialize sets them back to
	 * 1 for each publication, so ids are unique only within one file.
	 */
	private int joinCounter;
	private int windowCounter;
	private int selectionCounter;
	private int unionCounter;
	private int sourceCounter;
	/**
	 * Maps each source already drawn to its number, so a source reached through several flows gets
	 * one node and several edges.
	 */
	private final Map<QuerySource, Integer> sourcesMap;
	
	private DotGenerator() {
		sourcesMap = new HashMap<QuerySource, Integer>();
	}
	
	/**
	 * @return the unique instance of DotGenerator
	 */
	public static DotGenerator getInstance() {
		if (dotGenerator == null) {
			dotGenerator = new DotGenerator();
		}
		return dotGenerator;
	}
	
	/**
	 * Generate the graph for the input publication
	 * 
	 * @param publication
	 * @throws IOException
	 */
	public void generate(Publication publication) throws IOException {
		initialize(publication);
		publication();
		write();
	}
	
	private void initialize(Publication publication) {
		this.publication = publication;
		nodesString = new StringBuilder();
		edgesString = new StringBuilder();
		joinCounter = 1;
		windowCounter = 1;
		selectionCounter = 1;
		unionCounter = 1;
		sourceCounter = 1;
		sourcesMap.clear();
	}
	
	private void publication() {
		
		String publicationName = publication.getName();
		// Node
		nodesString.append("	pub [label=<" +
				publicationName +
				">, shape=box, style=\"rounded, filled\", color=hotpink, fillcolor=pink];\n");
		
		int returnFlowId = publication.getReturnId();
		joins(returnFlowId, "pub");
	}
	
	
	private void joins(int currentFlowId, String successorNode) {
		
		final Iterator<JoinsEntry> iterator = publication.joinsIterator();
		while (iterator.hasNext()) {
			JoinsEntry joinsEntry = iterator.next();
			int flowId = joinsEntry.getFeedId();
			
			// Every join on this flow is drawn, and each new join becomes the successor of the
			// next. Example: two joins on flow 5 give j1 -> pub and j2 -> j1, and the selections
			// of flow 5 then attach below j2.
			if (flowId == currentFlowId) {
				// Node
				String joinNode = "j" + joinCounter;
				nodesString.append("	" + joinNode +
					" [label=<&#8904;(" + joinsEntry.getJoinPredicate().toDotString() + ")>, color=hotpink];\n"
				);
				
				// Edge
				edgesString.append("	" + joinNode + " -> " + successorNode +
					" [color=hotpink];\n"
				);
				
				successorNode = joinNode;
				joinCounter++;
				
				window(joinsEntry, joinNode);
			}
		}
		
		// The flow's selections hang below the last join drawn, or below the original successor
		// when there was none.
		selections(currentFlowId, successorNode, MAIN_TREE);
	}
	

	private void window(JoinsEntry joinsEntry, String joinNode) {
		
		// Node
		String windowNode = "w" + windowCounter;
		nodesString.append("	" + windowNode +
			" [label=<&#969;(" + joinsEntry.getWindowPredicate().toDotString() + ")>, color=hotpink];\n"
		);
		
		// Edge
		edgesString.append("	" + windowNode + " -> " + joinNode +
			" [color=hotpink];\n"
		);
		
		windowCounter++;
		// The window branch is walked as WINDOW_TREE, so below it only selections, unions and
		// sources are looked for and joins inside the windowed flow are not drawn.
		selections(joinsEntry.getWindowId(), windowNode, WINDOW_TREE);
	}

	
	private void selections(int currentFlowId, String successorNode, int tree) {
		
		final Iterator<SelectionsEntry> iterator = publication.selectionsIterator();
		while (iterator.hasNext()) {
			SelectionsEntry selectionsEntry = iterator.next();
			int flowId = selectionsEntry.getId();
			
			if (flowId == currentFlowId) {
				// Node
				String selectionNode = "s" + selectionCounter;
				nodesString.append("	" + selectionNode +
					" [label=<&#963;(" + selectionsEntry.getSelectionPredicate().toDotString() + ")>, color=hotpink];\n"
				);
				
				// Edge
				edgesString.append("	" + selectionNode + " -> " + successorNode +
					" [color=hotpink];\n"
				);
				
				// Like joins, selections on one flow form a chain, each drawn below the previous
				// one, before the walk moves on to a union or a source.
				successorNode = selectionNode;
				selectionCounter++;
			}
		}
		
		union(currentFlowId, successorNode, tree);
	}
	
	
	private void union(int currentFlowId, String successorNode, int tree) {
		
		final Set<Integer> flowIds = publication.getUnion(currentFlowId);
		if (flowIds != null) { // Union found
			
			// Node
			String unionNode = "u" + unionCounter;
			nodesString.append("	" + unionNode +
				" [label=<&#8746;>, color=hotpink];\n"
			);
			
			// Edge
			edgesString.append("	" + unionNode + " -> " + successorNode +
				" [color=hotpink];\n"
			);
			
			unionCounter++;
			
			// In the main tree each member flow restarts at joins; in the window tree it restarts
			// at selections, keeping joins out of window branches.
			if (tree == MAIN_TREE) {
				for (int flowId : flowIds) {
					joins(flowId, unionNode);
				}
			} else { // tree == WINDOW_TREE
				for (int flowId : flowIds) {
					selections(flowId, unionNode, WINDOW_TREE);
				}
			}
		} else {
			// A flow with no union is treated as a leaf and must have a source registered in the
			// publication.
			source(currentFlowId, successorNode);
		}
	}
	
	
	private void source(int currentFlowId, String successorNode) {
		
		final QuerySource querySource = publication.getSource(currentFlowId);
		final Integer sourceNumber = sourcesMap.get(querySource);
		
		// Example: if flows 3 and 4 read the same QuerySource, the first visit draws src1 and
		// stores 1, and the second only adds an edge from src1.
		if (sourceNumber == null) { // New source
			String sourceNode = "src" + sourceCounter;
			
			if (querySource.getType() == 1) {
				// querySource.getValue() is a SOURCE NAME
				// Node
				nodesString.append("	" + sourceNode + " [label=<" +
					querySource.getValue() +
					">, shape=box, style=\"rounded, filled\", color=darkorange2, fillcolor=orange];\n"
				);
			} else {
				// querySource.getValue() is a PUBLICATION NAME		
				// Node
				nodesString.append("	" + sourceNode + " [label=<" +
					querySource.getValue() +
					">, shape=box, style=\"rounded, filled\", color=hotpink, fillcolor=pink];\n"
				);
			}
			
			// Edge
			edgesString.append("	" + sourceNode + " -> " + successorNode +
					" [color=hotpink];\n"
			);
			
			sourcesMap.put(querySource, sourceCounter);
			sourceCounter++;
		} else { // Already seen source
			String sourceNode = "src" + sourceNumber.toString();
			
			// Edge
			edgesString.append("	" + sourceNode + " -> " + successorNode +
					" [color=hotpink];\n"
			);
		}
	}
	
	
	private void write() throws IOException {
		// The name is checked before any file is opened; FileWriter then replaces an existing file
		// of that name.
		final File file = dotFile(publication.getName());
        final PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file)));
		printWriter.println("digraph \"" + publication.getName() + "\" {");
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
	
	private static File dotFile(String name) throws IOException {
		// Both paths are made canonical so parts such as ".." are resolved before the containment
		// check; the name "../x" resolves to x.dot in the parent folder and is refused, as is a
		// result equal to the folder itself.
		final File base = new File(directory).getCanonicalFile();
		final File file = new File(base, name + ".dot").getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath()) || file.equals(base)) {
			throw new IOException("Invalid publication name: " + name);
		}
		return file;
	}
}
