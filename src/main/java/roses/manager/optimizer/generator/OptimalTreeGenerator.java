/*
 * Wires one optimal tree into a physical graph that already exists, for example after a single
 * feed has been reoptimized. It creates no Source, Union or Publication operators. Instead it
 * attaches new Selection operators to the source queue already registered for the tree's feed, and
 * for each Selection leaf it reuses the union input queue already registered for that leaf's first
 * flow. As a result, operators further downstream keep reading from the same queues, and the Graph
 * must already hold those queues before generate is called.
 */
package roses.manager.optimizer.generator;

import edu.uci.ics.jung.graph.Tree;

import java.util.Collection;
import java.util.List;

import roses.evaluation.graphs.Graph;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.evaluation.queues.BufferedQueue;
import roses.evaluation.queues.InterOperatorQueue;
import roses.evaluation.queues.Queue;
import roses.manager.optimizer.selection.Arc;
import roses.manager.optimizer.selection.Feed;
import roses.manager.optimizer.selection.IntermediateSelection;
import roses.manager.optimizer.selection.OptimalTree;
import roses.manager.optimizer.selection.Selection;
import roses.manager.optimizer.selection.Vertex;

public class OptimalTreeGenerator
{
	private static OptimalTreeGenerator optimalTreeGenerator;
	
	private static final Graph graph;
	
	private OptimalTreeGenerator()
	{
		
	}
	
	public static OptimalTreeGenerator getInstance()
	{
		if ( optimalTreeGenerator == null )
		{
			optimalTreeGenerator = new OptimalTreeGenerator();
		}
		
		return optimalTreeGenerator;
	}
	
	static {
		graph = Graph.getInstance();
	}
	
	public void generate( OptimalTree optimalTree )
	{
		generateSelectionTree( optimalTree );
	}
	
	private void generateSelectionTree( OptimalTree optimalTree ) 
	{
		Tree<Vertex,Arc> tree = optimalTree.getTree();
		
		Feed feed = (Feed)tree.getRoot();
		
		int sourceId = feed.getFeed().getId();
		
		BufferedQueue output;
		
		// No queue is created here; the Source for this id must already be registered, because its
		// output becomes the children's input.
		output = graph.getSecondSourceQueue( sourceId );
		
		generateSelectionChildren( tree, feed, output );
	}
	
	private void generateSelectionChildren( Tree<Vertex,Arc> tree, Vertex vertex, Queue input )
	{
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
			SelectionPredicate childPredicate = null;
			int selectionType;
			InterOperatorQueue output;
			
			if ( child instanceof IntermediateSelection )
			{
				IntermediateSelection intermediateSelection = (IntermediateSelection)child;
				childPredicate = intermediateSelection.getSelectionPredicate();
				
				selectionType = roses.evaluation.operators.Selection.INTERMEDIATE_SELECTION;
				
				output = new InterOperatorQueue( null, InterOperatorQueue.INTER_OPERATOR );
			}
			
			else
			{
				Selection selection = (Selection)child;
				childPredicate = selection.getSelectionPredicate();
				
				List<Integer> flowIds = selection.getFlowIds();
				
				// Only the first flow id in the list is used to choose the reused queue.
				int flowId = flowIds.iterator().next();
				
				selectionType = roses.evaluation.operators.Selection.SELECTION;
				
				// reuses the queue already registered as union input for this flow
				output = (InterOperatorQueue)graph.getUnionInputQueue( flowId );
			}
			
			SelectionPredicate difference;
			
			if ( parentPredicate == null )
			{
				difference = childPredicate;
			}
			
			else
			{
				// The difference is used exactly as returned; this class has no fallback to the
				// child's own predicate when the difference is null or an empty And.
				difference = parentPredicate.difference( childPredicate );
			}
			
			roses.evaluation.operators.Selection selection = new roses.evaluation.operators.Selection( input, difference, output, selectionType );
			
			input.addConsumer( selection );
			output.setProducer( selection );
			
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
			
			// Recurses depth-first, passing the child's output queue on as its children's input.
			generateSelectionChildren( tree, child, output );
		}
	}
}
