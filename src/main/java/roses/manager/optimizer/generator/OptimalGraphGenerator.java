/*
 * Builds the physical operator graph from optimal selection trees and registers every queue and
 * operator in the shared Graph. For each tree it creates a Source at most once per source id, then
 * a Selection operator for every tree vertex below the root. Next it creates Union and Publication
 * operators for each flow listed by the NormalFormGraph. Selection outputs are registered by flow
 * id as union inputs, which the union step then looks up, so trees must be processed before
 * unions. Source ids created during a call are collected and crawled at the end, and when dottify
 * is set each vertex and edge is mirrored into the DotGraph.
 */
package roses.manager.optimizer.generator;

import edu.uci.ics.jung.graph.Tree;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roses.catalog.Catalog;
import roses.common.Properties;
import roses.evaluation.CurrentQueryPlan;
import roses.evaluation.graphs.Graph;
import roses.evaluation.operators.Publication;
import roses.evaluation.operators.Source;
import roses.evaluation.operators.Union;
import roses.evaluation.operators.predicates.And;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.evaluation.queues.BufferedQueue;
import roses.evaluation.queues.InterOperatorQueue;
import roses.evaluation.queues.Queue;
import roses.manager.dotGenerator.DotGraph;
import roses.manager.normalizer.NormalFormGraph;
import roses.manager.optimizer.selection.Arc;
import roses.manager.optimizer.selection.Feed;
import roses.manager.optimizer.selection.IntermediateSelection;
import roses.manager.optimizer.selection.OptimalTree;
import roses.manager.optimizer.selection.Selection;
import roses.manager.optimizer.selection.Vertex;

public class OptimalGraphGenerator
{
	private static OptimalGraphGenerator optimalGraphGenerator;
	
	private static final Graph graph;

	private final Catalog catalog;
	
	private static final boolean dottify;
	private static DotGraph dotGraph;
	
	private static final CurrentQueryPlan currentQueryPlan;
	
	/**
	 * Source ids whose Source operator was created during the current generate call; each call
	 * starts a new list.
	 */
	private static List<Integer> sourcesToCrawl;
	
	private OptimalGraphGenerator() throws IllegalAccessException, ClassNotFoundException, InstantiationException
	{
		catalog = Catalog.getInstance();
	}
	
	public static OptimalGraphGenerator getInstance() throws IllegalAccessException, ClassNotFoundException, InstantiationException
	{
		if ( optimalGraphGenerator == null )
		{
			optimalGraphGenerator = new OptimalGraphGenerator();
		}
		
		return optimalGraphGenerator;
	}
	
	static {
		graph = Graph.getInstance();
		
		dottify = Properties.getInstance().getDottify();
		dotGraph = DotGraph.getInstance();
		
		currentQueryPlan = CurrentQueryPlan.getInstance();
	}
	
	public void generate( List<? extends OptimalTree> optimalTrees, NormalFormGraph normalFormGraph ) throws SQLException 
	{
		sourcesToCrawl = new ArrayList<Integer>();
		
		// Must run before generateUnions, which looks up the queues that this step registers for
		// each flow id.
		generateSelectionTrees( optimalTrees );
		
		generateUnions( normalFormGraph );
		
		// crawlThem is called only when this call created at least one new Source.
		if ( sourcesToCrawl.size() != 0 )
		{
			catalog.crawlThem( sourcesToCrawl );
		}
	}
	
	private void generateSelectionTrees( List<? extends OptimalTree> optimalTrees )
	{
		for ( OptimalTree optimalTree : optimalTrees )
		{
			generateSelectionTree( optimalTree );
		}
	}
	
	private void generateSelectionTree( OptimalTree optimalTree )
	{
		Tree<Vertex,Arc> tree = optimalTree.getTree();
		
		// The cast requires the tree's root to be a Feed vertex; any other root throws
		// ClassCastException.
		Feed feed = (Feed)tree.getRoot();
		
		int sourceId = feed.getFeed().getId();
		
		InterOperatorQueue input = null;
		BufferedQueue output;
		
		// A non-null queue means an earlier call already built a Source for this source id; its
		// output is reused and no new Source is made.
		output = graph.getSecondSourceQueue( sourceId );
		
		// a source operator is created only once per feed; new sources are crawled afterwards
		if ( output == null )
		{
			input = new InterOperatorQueue( feed.getFeed().getName(), InterOperatorQueue.FIRST_SOURCE );
			output = new BufferedQueue( null, BufferedQueue.SECOND_SOURCE );
			
			Source source = new Source( input, output );
			
			// Each queue is wired both ways, as consumer and producer, which the later steps rely
			// on when they attach more operators.
			input.addConsumer( source );
			output.setProducer( source );
			
			feed.setPhysicalOperator( source );
			source.setLogicalOperator( feed );
			
			graph.addFirstSourceQueue( sourceId, input );
			graph.addOperator( source );
			graph.addSecondSourceQueue( sourceId, output );
			
			if ( dottify )
			{
				dotGraph.addVertex( input );
				dotGraph.addVertex( source );
				dotGraph.addVertex( output );
				
				dotGraph.addEdge( input, source );
				dotGraph.addEdge( source, output );
			}
			
			sourcesToCrawl.add( sourceId );
		}
		
		// Flows that take the feed without filtering read straight from the Source's output queue.
		List<Integer> flowIds = feed.getFlowIds();
		
		for ( int flowId : flowIds )
		{
			graph.addUnionInputQueue( flowId, output );
		}
		
		generateSelectionChildren( tree, feed, output );
	}
	
	private void generateSelectionChildren( Tree<Vertex,Arc> tree, Vertex vertex, Queue input )
	{
		// Holds what the parent already checks: null at the Feed root, otherwise the vertex's
		// predicate; any vertex that is neither a Feed nor an IntermediateSelection is cast to
		// Selection.
		SelectionPredicate parentPredicate = null;
		
		if ( vertex instanceof Feed )
		{
			parentPredicate = null;
		}
		
		else if ( vertex instanceof IntermediateSelection )
		{
			parentPredicate = ((IntermediateSelection)vertex).getSelectionPredicate();
		}
		
		else
		{
			parentPredicate = ((Selection)vertex).getSelectionPredicate();
		}
		
		Collection<Vertex> children = tree.getChildren( vertex );
		
		for ( Vertex child : children )
		{
			// Each child gets its own output queue, which later becomes the input of that child's
			// own children.
			InterOperatorQueue output = new InterOperatorQueue( null, InterOperatorQueue.INTER_OPERATOR );
			SelectionPredicate childPredicate = null;
			int selectionType;
			
			// Only Selection children register their output as a union input for each of their
			// flows; an intermediate selection's output feeds only the selections below it.
			if ( !( child instanceof IntermediateSelection ) )
			{
				Selection selection = (Selection)child;
				childPredicate = selection.getSelectionPredicate();
				
				List<Integer> flowIds = selection.getFlowIds();
				
				for ( int flowId : flowIds )
				{
					graph.addUnionInputQueue( flowId, output );
				}
				
				selectionType = roses.evaluation.operators.Selection.SELECTION;
			}
			
			else
			{
				IntermediateSelection intermediateSelection = (IntermediateSelection)child;
				childPredicate = intermediateSelection.getSelectionPredicate();
				
				selectionType = roses.evaluation.operators.Selection.INTERMEDIATE_SELECTION;
			}
			
			// each physical selection only checks what its parent has not checked yet
			SelectionPredicate difference;
			
			if ( parentPredicate == null )
			{
				difference = childPredicate;
			}
			
			else
			{
				difference = parentPredicate.difference( childPredicate );
			}
			
			// no difference (null, or an And left empty), as when the child repeats its parent's predicate: the child checks its own
			if ( difference == null || difference instanceof And && ((And)difference).getPredicates().isEmpty() )
			{
				difference = childPredicate;
			}
			
			// The type constant records whether this physical selection serves flows directly or
			// only filters for the selections below it.
			roses.evaluation.operators.Selection selection = new roses.evaluation.operators.Selection( input, difference, output, selectionType );
			
			input.addConsumer( selection );
			output.setProducer( selection );
			
			// Links the logical vertex to its physical operator, for both vertex kinds.
			if ( child instanceof IntermediateSelection )
			{
				IntermediateSelection intermediateSelection = (IntermediateSelection)child;
				intermediateSelection.setPhysicalOperator( selection );
			}
			
			else
			{
				Selection logicalSelection = (Selection)child;
				logicalSelection.setPhysicalOperator( selection );
			}
			
			graph.addOperator( selection );
			
			if ( dottify )
			{
				dotGraph.addVertex( selection );
				dotGraph.addVertex( output );
				
				dotGraph.addEdge( input, selection );
				dotGraph.addEdge( selection, output );
			}
			
			// Depth-first recursion: the child's output queue is passed on as its children's
			// input, so predicates build up down each path.
			generateSelectionChildren( tree, child, output );
		}
	}
	
	private void generateUnions( NormalFormGraph normalFormGraph )
	{
		// Each entry maps an output flow id to the set of flow ids that feed it.
		Set<Map.Entry<Integer,Set<Integer>>> unions = normalFormGraph.getUnions().entrySet();
		
		for ( Map.Entry<Integer,Set<Integer>> union : unions )
		{
			int flowId = union.getKey();
			
			Set<Integer> flowIds = union.getValue();
			
			// a single input needs no union operator
			if ( flowIds.size() == 1 )
			{
				int singleFlowId = flowIds.iterator().next();
				
				// With one input flow, the publication reads directly from the queue registered
				// for that flow.
				Queue input = graph.getUnionInputQueue( singleFlowId );
				
				generatePublication( normalFormGraph, flowId, input );
				continue;
			}
			
			// A HashSet merges flows that share a queue, for example two flows both reading a
			// Source output, so the Union consumes that queue only once.
			Set<Queue> inputs = new HashSet<Queue>();
			
			for ( int inputFlowId : flowIds )
			{
				Queue queue = graph.getUnionInputQueue( inputFlowId );
				
				inputs.add( queue );
			}
			
			InterOperatorQueue output = new InterOperatorQueue( null, InterOperatorQueue.INTER_OPERATOR );
			
			Union unionOperator = new Union( inputs, output );

			for ( Queue input : inputs )
			{
				input.addConsumer( unionOperator );
			}
			
			output.setProducer( unionOperator );
			
			// Recorded in the plan by output flow id, along with the publications recorded below.
			currentQueryPlan.addPhysicalUnion( flowId, unionOperator );
			
			graph.addOperator( unionOperator );
							
			if ( dottify )
			{
				dotGraph.addVertex( unionOperator );
				dotGraph.addVertex( output );
				
				for ( Queue input : inputs )
				{
					dotGraph.addEdge( input, unionOperator );
				}
				
				dotGraph.addEdge( unionOperator, output );
			}
			
			generatePublication( normalFormGraph, flowId, output );
		}
	}
	
	private void generatePublication( NormalFormGraph normalFormGraph, int flowId, Queue input )
	{
		// Not every flow has a publication; when getPublication returns null, nothing is attached
		// to the input queue.
		roses.manager.normalizer.Feed feed = normalFormGraph.getPublication( flowId );
		
		if ( feed != null )
		{
			int publicationId = feed.getId();
			
			// The publication's queue is named after the feed and registered under the feed's id.
			BufferedQueue output = new BufferedQueue( feed.getName(), BufferedQueue.PUBLICATION );
			
			Publication publication = new Publication( input, publicationId, output );
			
			input.addConsumer( publication );
			output.setProducer( publication );
			
			currentQueryPlan.addPhysicalPublication( flowId, publication );
			
			graph.addOperator( publication );
			graph.addPublicationQueue( publicationId, output );
			
			if ( dottify )
			{
				dotGraph.addVertex( publication );
				dotGraph.addVertex( output );
				
				dotGraph.addEdge( input, publication );
				dotGraph.addEdge( publication, output );
			}
		}
	}
}
