/*
 * Turns a normalized query graph into optimal selection trees using one of three algorithms:
 * Steiner trees over subsumption graphs, VCA trees, or optimized VCA trees. Each public list
 * method extracts selection trees from the NormalFormGraph, stores a flat copy of each in the
 * shared CurrentQueryPlan, and then runs its finder on every tree. The Feed overload later takes
 * the stored flat tree for one feed, clones it again and reruns the configured algorithm. It
 * therefore depends on a list method having stored that feed's flat tree first.
 */
package roses.manager.optimizer;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roses.common.Properties;
import roses.evaluation.CurrentQueryPlan;
import roses.manager.normalizer.Feed;
import roses.manager.normalizer.NormalFormGraph;
import roses.manager.optimizer.selection.OptimalTree;
import roses.manager.optimizer.selection.SelectionTreeExtractor;
import roses.manager.optimizer.selection.SteinerTree;
import roses.manager.optimizer.selection.SteinerTreeFinder;
import roses.manager.optimizer.selection.SubsumptionGraph;
import roses.manager.optimizer.selection.SubsumptionGraphGenerator;
import roses.manager.optimizer.selection.vca.OptimizedVCATreeFinder;
import roses.manager.optimizer.selection.vca.VCATree;
import roses.manager.optimizer.selection.vca.VCATreeFinder;

public class Optimizer
{
	private static Optimizer optimizer;
	
	/**
	 * Codes compared with OPTIMIZER_ALGORITHM in optimize(Feed); there, any value other than
	 * STEINER_ALGORITHM or VCA_ALGORITHM, including NONE_ALGORITHM, takes the optimized VCA
	 * branch.
	 */
	public final static int NONE_ALGORITHM		= 0;
	public final static int STEINER_ALGORITHM	= 1;
	public final static int VCA_ALGORITHM		= 2;
	public final static int OVCA_ALGORITHM		= 3;
	
	private final static SelectionTreeExtractor	selectionTreeExtractor	= SelectionTreeExtractor.getInstance();
	private final static SubsumptionGraphGenerator	subsumptionGraphGenerator	= SubsumptionGraphGenerator.getInstance();
	private final static SteinerTreeFinder steinerTreeFinder = SteinerTreeFinder.getInstance();
	private final static VCATreeFinder vcaTreeFinder = VCATreeFinder.getInstance();
	private final static OptimizedVCATreeFinder optimizedVCATreeFinder = OptimizedVCATreeFinder.getInstance();
	
	/**
	 * Both are read from Properties once in the static block below and are fixed for the life of
	 * the class.
	 */
	private final static boolean dottify;
	private final static int OPTIMIZER_ALGORITHM;
	
	/**
	 * Shared plan that keeps flat copies of the filtering trees so a single feed can be
	 * reoptimized later.
	 */
	private final static CurrentQueryPlan currentQueryPlan;
	
	private Optimizer()
	{
		
	}
	
	public static Optimizer getInstance()
	{
		if ( optimizer == null )
		{
			optimizer = new Optimizer();
		}
		
		return optimizer;
	}
	
	static
	{
		dottify = Properties.getInstance().getDottify();
		OPTIMIZER_ALGORITHM = Properties.getInstance().getOptimizerAlgorithm();
		
		currentQueryPlan = CurrentQueryPlan.getInstance();
	}
	
	public List<SteinerTree> optimizeSteiner( NormalFormGraph normalFormGraph ) throws SQLException, IOException
	{
		List<SubsumptionGraph> selectionTrees = selectionTreeExtractor.extract( normalFormGraph );
		
		for ( SubsumptionGraph flatFilteringTree : selectionTrees )
		{
			// The copy is taken before generate below works on the same graph objects in place, so
			// the plan keeps the flat form.
			SubsumptionGraph copy = flatFilteringTree.cloneFlatFilteringTree();
			
			currentQueryPlan.addFlatFilteringTree( copy );
		}
		
		for ( SubsumptionGraph selectionTree : selectionTrees )
		{
			// generate returns nothing and changes each graph in place; the Steiner finder below
			// reads these same objects.
			subsumptionGraphGenerator.generate( selectionTree );
		}
		
		System.out.println( "subsumption graphs created!" );
		
		List<SteinerTree> steinerTrees = new ArrayList<SteinerTree>();
		
		for ( SubsumptionGraph subsumptionGraph : selectionTrees )
		{
			System.out.println( "subsumption graph is cyclic? " + subsumptionGraph.isCyclic() );
			
			SteinerTree steinerTree = steinerTreeFinder.find( subsumptionGraph );
			steinerTrees.add( steinerTree );
		}
		
		System.out.println( "steiner trees found!" );
		
		// The dottify setting only adds image output; both branches return the same list.
		if ( dottify )
		{
			for ( SubsumptionGraph subsumptionGraph : selectionTrees )
			{
				subsumptionGraph.generateSubsumptionGraphImage();
			}
			
			return steinerTrees;
		}
		
		else
		{
			return steinerTrees;
		}
	}
	
	public List<VCATree> optimizeVCA( NormalFormGraph normalFormGraph ) throws SQLException, IOException
	{
		List<SubsumptionGraph> selectionTrees = selectionTreeExtractor.extract( normalFormGraph );
		
		for ( SubsumptionGraph flatFilteringTree : selectionTrees )
		{
			SubsumptionGraph copy = flatFilteringTree.cloneFlatFilteringTree();
			
			currentQueryPlan.addFlatFilteringTree( copy );
		}
		
		List<VCATree> vcaTrees = new ArrayList<VCATree>();
		
		// Unlike the Steiner path, no subsumption graph is generated; the finder runs directly on
		// the flat trees.
		for ( SubsumptionGraph selectionTree : selectionTrees )
		{			
			VCATree vcaTree = vcaTreeFinder.find( selectionTree );
			vcaTrees.add( vcaTree );
		}
		
		System.out.println( "vca trees found!" );
				
		if ( dottify )
		{
			for ( SubsumptionGraph subsumptionGraph : selectionTrees )
			{
				subsumptionGraph.generateSubsumptionGraphImage();
			}
			
			return vcaTrees;
		}
		
		else
		{
			return vcaTrees;
		}
	}
	
	public List<VCATree> optimizeOVCA( NormalFormGraph normalFormGraph ) throws SQLException, IOException
	{
		List<SubsumptionGraph> selectionTrees = selectionTreeExtractor.extract( normalFormGraph );
		
		for ( SubsumptionGraph flatFilteringTree : selectionTrees )
		{
			SubsumptionGraph copy = flatFilteringTree.cloneFlatFilteringTree();
			
			currentQueryPlan.addFlatFilteringTree( copy );
		}
		
		List<VCATree> vcaTrees = new ArrayList<VCATree>();
		
		for ( SubsumptionGraph selectionTree : selectionTrees )
		{
			VCATree vcaTree = optimizedVCATreeFinder.find( selectionTree );
			vcaTrees.add( vcaTree );
		}
		
		System.out.println( "vca trees found optimally!" );
		
		if ( dottify )
		{
			for ( SubsumptionGraph subsumptionGraph : selectionTrees )
			{
				subsumptionGraph.generateSubsumptionGraphImage();
			}
		}
		
		return vcaTrees;
	}
	
	/**
	 * Chooses the per-feed method by OPTIMIZER_ALGORITHM; each branch's result is returned as an
	 * OptimalTree.
	 */
	public OptimalTree optimize( Feed feed ) throws SQLException 
	{
		if ( OPTIMIZER_ALGORITHM == STEINER_ALGORITHM )
		{
			return optimizeSteiner( feed );
		}
		
		else if ( OPTIMIZER_ALGORITHM == VCA_ALGORITHM )
		{
			return optimizeVCA( feed );
		}
		else
		{
			return optimizeOVCA( feed );
		}
	}
	
	private SteinerTree optimizeSteiner( Feed feed ) throws SQLException 
	{
		// Cloning leaves the stored flat tree unchanged, so the same feed can be reoptimized again
		// from the same starting point.
		SubsumptionGraph flatFilteringTree = currentQueryPlan.getFlatFilteringTree( feed );
		SubsumptionGraph flatFilteringTreeCopy = flatFilteringTree.cloneFlatFilteringTree();
		
		// Mirrors the list path: subsumption generation on the copy must come before the Steiner
		// search.
		subsumptionGraphGenerator.generate( flatFilteringTreeCopy );
		
		return steinerTreeFinder.find( flatFilteringTreeCopy );
	}
	
	private VCATree optimizeVCA( Feed feed ) throws SQLException
	{
		SubsumptionGraph flatFilteringTree = currentQueryPlan.getFlatFilteringTree( feed );
		SubsumptionGraph flatFilteringTreeCopy = flatFilteringTree.cloneFlatFilteringTree();
		
		// No generate step here, matching the list-based VCA path.
		return vcaTreeFinder.find( flatFilteringTreeCopy );
	}
	
	private VCATree optimizeOVCA( Feed feed ) throws SQLException
	{
		SubsumptionGraph flatFilteringTree = currentQueryPlan.getFlatFilteringTree( feed );
		SubsumptionGraph flatFilteringTreeCopy = flatFilteringTree.cloneFlatFilteringTree();
		
		return optimizedVCATreeFinder.find( flatFilteringTreeCopy );
	}
}
