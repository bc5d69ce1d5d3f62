/*
 * Builds the physical operator graph for each publication by recursing from its returned feed down
 * to the physical sources: publication() wraps the result of jointure(), which chains joins onto
 * selection(), which chains selections onto union(), which either recurses back into jointure() or
 * selection() for each branch or bottoms out in source(). The publication being processed is kept
 * in a static field that generate() sets before the recursion starts, and every helper reads its
 * joins, selections, unions and sources from it. Each operator is wired to its input and output
 * queues and registered with the shared Graph, and when dot output is enabled the same vertices
 * and edges go to the DotGraph.
 */
package roses.manager.generator;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import roses.catalog.Catalog;
import roses.common.Properties;
import roses.evaluation.graphs.Graph;
import roses.evaluation.operators.Join;
import roses.evaluation.operators.Selection;
import roses.evaluation.operators.Source;
import roses.evaluation.operators.TimeBasedWindower;
import roses.evaluation.operators.Union;
import roses.evaluation.operators.predicates.JoinPredicate;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.evaluation.operators.predicates.TimeBasedWindowPredicate;
import roses.evaluation.queues.BufferedQueue;
import roses.evaluation.queues.InterOperatorQueue;
import roses.evaluation.queues.Queue;
import roses.evaluation.queues.TimeBasedWindow;
import roses.manager.analyser.JoinsEntry;
import roses.manager.analyser.Publication;
import roses.manager.analyser.QuerySource;
import roses.manager.analyser.SelectionsEntry;
import roses.manager.dotGenerator.DotGraph;

public class Generator {

	/**
	 * Selects how union() expands its branches: the main tree allows joins inside each branch,
	 * while a window tree only applies selections.
	 */
	private static final int MAIN_TREE = 0;
	private static final int WINDOW_TREE = 1;
		
	private final Graph graph = Graph.getInstance();
	private final Catalog catalog = Catalog.getInstance();
	
	private final boolean dottify = Properties.getInstance().getDottify();
	private final DotGraph dotGraph = DotGraph.getInstance();
	
	private static Generator generator;
	/**
	 * The publication that the helper methods read from; it is overwritten by each call to
	 * generate(Publication), so the recursion below must finish before the next one starts.
	 */
	private static Publication publication;
	
	private Generator() throws InstantiationException, ClassNotFoundException, IllegalAccessException {}
	
	public static Generator getInstance() throws InstantiationException, ClassNotFoundException, IllegalAccessException {
		if (generator == null) {
			generator = new Generator();
		}
		return generator;
	}
	
	/**
	 * Publications are handled in list order, which matters because source() can reuse the output
	 * queue of a publication generated earlier.
	 */
	public void generate(List<Publication> publications) throws SQLException {
		for (Publication publication: publications) {
			generate(publication);
		}
	}
	
	public void generate(Publication publication) throws SQLException {
		Generator.publication = publication;
		publication();
	}

	/**
	 * Terminates the built plan in a buffered publication queue and registers that queue under the
	 * publication id, which is where source() later finds it when another publication reads this
	 * one.
	 */
	private void publication() throws SQLException {
		Queue input = jointure(publication.getReturnId());
		int publicationId = publication.getId();
		BufferedQueue output = new BufferedQueue(publication.getName(), BufferedQueue.PUBLICATION);
		roses.evaluation.operators.Publication publicationOp = 
			new roses.evaluation.operators.Publication(input,publicationId,output);
		input.addConsumer(publicationOp);
		output.setProducer(publicationOp);
		graph.addOperator(publicationOp);
		graph.addPublicationQueue(publicationId,output);
		if (dottify) {
			dotGraph.addVertex(publicationOp);
			dotGraph.addVertex(output);
			dotGraph.addEdge(input, publicationOp);
			dotGraph.addEdge(publicationOp, output);
		}
	}
	
	/**
	 * Starts from the selected stream for currentId and, for each join entry whose feed id
	 * matches, joins the current stream with a time-based window over the entry's window feed.
	 * Matching joins are stacked in iterator order, each taking the previous join's output as its
	 * left input. For example, two matching entries produce Join2(Join1(sel(currentId), window A),
	 * window B).
	 */
	private Queue jointure(Integer currentId) throws SQLException {
		Queue input = selection(currentId,MAIN_TREE);
		Iterator<JoinsEntry> iterator = publication.joinsIterator();
		while (iterator.hasNext()) {
			JoinsEntry joinsEntry = iterator.next();
			Integer feedId = joinsEntry.getFeedId();
			if (feedId.equals(currentId)) {
				JoinPredicate joinPredicate = joinsEntry.getJoinPredicate();				
				// The cast requires every join entry to carry a time-based window predicate; any
				// other predicate type throws ClassCastException here.
				TimeBasedWindowPredicate timeBasedWindowPredicate = 
					(TimeBasedWindowPredicate)joinsEntry.getWindowPredicate();
				Integer windowId = joinsEntry.getWindowId();
				// The windowed side is built with WINDOW_TREE, so unions under it expand only
				// through selections and never add nested joins.
				Queue windowerInput = selection(windowId,WINDOW_TREE);
				TimeBasedWindow windowerOutput = new TimeBasedWindow(timeBasedWindowPredicate.getNumber(),
																	 timeBasedWindowPredicate.getTimeUnit());
				TimeBasedWindower timeBasedWindower = new TimeBasedWindower(windowerInput,windowerOutput);
				windowerInput.addConsumer(timeBasedWindower);
				windowerOutput.setProducer(timeBasedWindower);
				graph.addOperator(timeBasedWindower);
				if (dottify) {
					dotGraph.addVertex(timeBasedWindower);
					dotGraph.addVertex(windowerOutput);
					dotGraph.addEdge(windowerInput, timeBasedWindower);
					dotGraph.addEdge(timeBasedWindower, windowerOutput);
				}
				InterOperatorQueue output = new InterOperatorQueue(null,InterOperatorQueue.INTER_OPERATOR);
				Join join = new Join(input,windowerOutput,joinPredicate,output);
				input.addConsumer(join);
				windowerOutput.addConsumer(join);
				output.setProducer(join);
				graph.addOperator(join);
				if (dottify) {
					dotGraph.addVertex(join);
					dotGraph.addVertex(output);
					dotGraph.addEdge(input, join);
					dotGraph.addEdge(windowerOutput, join);
					dotGraph.addEdge(join, output);	
				}
				// The join output becomes the left input of the next matching join, or the
				// method's result if none follows.
				input = output;
			}
		}
		return input;
	}
	
	/**
	 * Applies every selection entry whose id equals currentId, chained in iterator order on top of
	 * the union or source stream; with no match the union or source queue is returned unchanged.
	 */
	private Queue selection(Integer currentId, int tree) throws SQLException {
		Queue input = union(currentId,tree);
		Iterator<SelectionsEntry> iterator = publication.selectionsIterator();
		while (iterator.hasNext()) {
			SelectionsEntry selectionsEntry = iterator.next();
			Integer id = selectionsEntry.getId();
			if (id.equals(currentId)) {
				InterOperatorQueue output = new InterOperatorQueue(null,InterOperatorQueue.INTER_OPERATOR);
				SelectionPredicate selectionPredicate = selectionsEntry.getSelectionPredicate();
				Selection selection = new Selection(input,selectionPredicate,output,Selection.SELECTION);
				input.addConsumer(selection);
				output.setProducer(selection);
				graph.addOperator(selection);
				if (dottify) {
					dotGraph.addVertex(selection);
					dotGraph.addVertex(output);
					dotGraph.addEdge(input, selection);
					dotGraph.addEdge(selection, output);
				}
				input = output;
			}
		}
		return input;
	}
	
	/**
	 * A null union set means currentId names a single source; otherwise each member id is expanded
	 * recursively and the branches are merged by one Union operator.
	 */
	private Queue union(Integer currentId, int tree) throws SQLException {
		Set<Integer> ids = publication.getUnion(currentId);
		if (ids == null) {
			return source(currentId);
		} else {
			// Branches are collected in a HashSet, so two ids that resolve to the same queue (for
			// example the same shared source with no selections on top) feed the union only once.
			Set<Queue> inputs = new HashSet<Queue>();
			Iterator<Integer> iterator = ids.iterator();
			if (tree == MAIN_TREE) {
				while (iterator.hasNext()) {
					Queue input = jointure(iterator.next());
					inputs.add(input);
				}
			} else {
				while (iterator.hasNext()) {
					Queue input = selection(iterator.next(),tree);
					inputs.add(input);
				}
			}			
			InterOperatorQueue output = new InterOperatorQueue(null,InterOperatorQueue.INTER_OPERATOR);
			Union union = new Union(inputs,output);
			Iterator<Queue> inputIterator = inputs.iterator();
			while(inputIterator.hasNext()) {
				inputIterator.next().addConsumer(union);
			}
			output.setProducer(union);
			graph.addOperator(union);
			if (dottify) {
				dotGraph.addVertex(union);
				dotGraph.addVertex(output);
				Iterator<Queue> dotInputIterator = inputs.iterator();
				while(dotInputIterator.hasNext()) {
					dotGraph.addEdge(dotInputIterator.next(), union);
				}
				dotGraph.addEdge(union, output);	
			}
			return output;
		}
	}
	
	/**
	 * Type 1 sources are physical feeds shared across publications: the first request creates the
	 * first-source queue, the Source operator and the buffered second-source queue, registers them
	 * under the source id, and asks the catalog to crawl that id. Later requests for the same id
	 * get the already registered second-source queue, so no duplicate operator or crawl is made.
	 */
	private BufferedQueue source(Integer currentId) throws SQLException {
		QuerySource querySource = publication.getSource(currentId);
		int id = querySource.getId();
		if (querySource.getType() == 1) {
			BufferedQueue secondSourceQueue = graph.getSecondSourceQueue(id);
			if (secondSourceQueue == null) {
				InterOperatorQueue firstSourceQueue = new InterOperatorQueue(querySource.getValue(),InterOperatorQueue.FIRST_SOURCE);
				secondSourceQueue = new BufferedQueue(null,BufferedQueue.SECOND_SOURCE);
				Source source = new Source(firstSourceQueue,secondSourceQueue);
				firstSourceQueue.addConsumer(source);
				secondSourceQueue.setProducer(source);
				graph.addFirstSourceQueue(id,firstSourceQueue);
				graph.addOperator(source);
				graph.addSecondSourceQueue(id,secondSourceQueue);
				if (dottify) {
					dotGraph.addVertex(firstSourceQueue);
					dotGraph.addVertex(source);
					dotGraph.addVertex(secondSourceQueue);
					dotGraph.addEdge(firstSourceQueue, source);
					dotGraph.addEdge(source, secondSourceQueue);
				}
				catalog.crawlIt(id);
			}
			return secondSourceQueue;
		} else {
			// Any other type reads the output of another publication, which is only available once
			// that publication's publication() has registered its queue under this id.
			return graph.getPublicationQueue(id);
		}
	}

}
