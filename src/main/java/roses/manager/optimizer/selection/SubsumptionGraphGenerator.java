/*
 * Builds a subsumption graph in two passes. First, for every selection whose predicate is a
 * conjunction, it adds each subset of the conjuncts (except the empty one and the full one) as an
 * intermediate selection fed straight from the feed, skipping predicates the graph already holds.
 * Then it links every ordered pair of distinct vertices where one predicate subsumes the other,
 * weighting the arc by the parent's selectivity on the feed times the configured feed rate. The
 * intermediate pass must run first so that the arc pass sees those vertices. The recursive
 * powerSet helper is public and is also reused by the border vertices of the VCA search.
 */
package roses.manager.optimizer.selection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import roses.common.Properties;
import roses.evaluation.operators.predicates.And;
import roses.evaluation.operators.predicates.Predicate;
import roses.evaluation.operators.predicates.SelectionPredicate;

public class SubsumptionGraphGenerator {
    /**
     * Created lazily on the first getInstance call and returned on every later call.
     */
    private static SubsumptionGraphGenerator subsumptionGraphGenerator;
    
    /**
     * Read once, when the class loads, and used as a multiplier on every arc weight this generator
     * creates.
     */
    private final static float FEED_RATE = Properties.getInstance().getSubsumptionGraphFeedRate();
    
    private SubsumptionGraphGenerator() {
    }

    public static SubsumptionGraphGenerator getInstance() {
        if (subsumptionGraphGenerator == null) {
            subsumptionGraphGenerator = new SubsumptionGraphGenerator();
        }
        return subsumptionGraphGenerator;
    }

    /**
     * Generates a subsumption tree.
     */
    public void generate(SubsumptionGraph selectionTree) throws SQLException {
        // The order matters: addSubsumptionArcs reads the intermediate selections list, so those
        // vertices must exist before arcs are drawn to and from them.
        addIntermediateSelections(selectionTree);
        addSubsumptionArcs(selectionTree);
    }

    private void addIntermediateSelections(SubsumptionGraph selectionTree) {
        List<Selection> selections = selectionTree.getSelections();
        for (Selection selection : selections) {
            SelectionPredicate selectionPredicate = selection.getSelectionPredicate();
            // Only conjunctions yield intermediate candidates; a plain predicate has no smaller
            // part to split off.
            if (selectionPredicate instanceof And) {
                addIntermediateSelections((And) selectionPredicate, selectionTree);
            }
        }
    }

    private void addIntermediateSelections(And and, SubsumptionGraph selectionTree) {
      List<Predicate> predicates = and.getPredicates();
      // Copying into a HashSet drops conjuncts that are equal before the power set is built.
      Set<Predicate> predicateSet = new HashSet<Predicate>(predicates);
      // For n conjuncts this yields 2^n subsets, for example 8 for A∧B∧C; after the skip below,
      // six remain: A, B, C, A∧B, A∧C and B∧C.
      Set<Set<Predicate>> powerSet = powerSet(predicateSet);
      int predicateNumber = predicates.size();
      for (Iterator<Set<Predicate>> powerSetIter = powerSet.iterator(); powerSetIter.hasNext(); ) {
          Set<Predicate> set = powerSetIter.next();
          int setSize = set.size();
          // The empty subset filters nothing, and the full subset is the original selection
          // itself.
          if (setSize == 0 || setSize == predicateNumber) {
              continue;
          }
          if (setSize == 1) {
              // A one-element subset is used as the bare predicate rather than wrapped in a
              // one-conjunct And; the cast needs every conjunct to be a SelectionPredicate.
              SelectionPredicate selectionPredicate = (SelectionPredicate) set.iterator().next();
              // Because of this check, a subset shared by several selections, such as A from both
              // A∧B and A∧C, is added only once.
              if (!selectionTree.containsVertexWith(selectionPredicate)) {
                  IntermediateSelection intermediateSelection = new IntermediateSelection(selectionPredicate);
                  selectionTree.addIntermediateSelection(intermediateSelection);
                  // The feed passes every tuple, so the arc out of it carries selectivity 1 times
                  // the feed rate.
                  Arc arc = new Arc(selectionTree.getFeed(), intermediateSelection, 1 * FEED_RATE);
                  selectionTree.addArc(arc, selectionTree.getFeed(), intermediateSelection);
              }
          } else {
              // The subset is rebuilt as a new And in HashSet iteration order, so its conjuncts
              // may be in a different order than in the source selection.
              And newAnd = new And();
              for (Iterator<Predicate> setIter = set.iterator(); setIter.hasNext(); ) {
                  Predicate predicate = setIter.next();
                  newAnd.addPredicate(predicate);
              }
              if (!selectionTree.containsVertexWith(newAnd)) {
                  IntermediateSelection intermediateSelection = new IntermediateSelection(newAnd);
                  selectionTree.addIntermediateSelection(intermediateSelection);
                  Arc arc = new Arc(selectionTree.getFeed(), intermediateSelection, 1 * FEED_RATE);
                  selectionTree.addArc(arc, selectionTree.getFeed(), intermediateSelection);
              }
          }
      }
    }

    /**
     * Recursive: the first element becomes the head, the power set of the remaining elements is
     * computed, and each of its subsets is added both without and with the head. For example,
     * {A,B} takes head A and recurses on {B}, whose result {{},{B}} expands to {},{A},{B},{A,B}.
     * The recursion depth equals the set size.
     */
    public Set<Set<Predicate>> powerSet(Set<Predicate> originalSet) {
        Set<Set<Predicate>> sets = new HashSet<Set<Predicate>>();
        // Base case: the power set of an empty set holds exactly one empty set, and this is what
        // ends the recursion.
        if (originalSet.isEmpty()) {
            sets.add(new HashSet<Predicate>());
            return sets;
        }
        List<Predicate> list = new ArrayList<Predicate>(originalSet);
        Predicate head = list.get(0);
        Set<Predicate> rest = new HashSet<Predicate>(list.subList(1, list.size()));
        for (Set<Predicate> set : powerSet(rest)) {
            Set<Predicate> newSet = new HashSet<Predicate>();
            newSet.add(head);
            newSet.addAll(set);
            sets.add(newSet);
            sets.add(set);
        }
        return sets;
    }

    /**
     * Compares every ordered pair of vertices from the original and intermediate selections, so
     * the number of subsumes calls grows with the square of the vertex count. Each arc is weighted
     * by the parent's selectivity times FEED_RATE; for example, a selectivity of 0.2 with a rate
     * of 100 gives 20.
     */
    private void addSubsumptionArcs(SubsumptionGraph selectionTree) throws SQLException {
        String feedName = selectionTree.getFeed().getFeed().getName();
        List<Selection> selections = selectionTree.getSelections();
        List<IntermediateSelection> intermediateSelections = selectionTree.getIntermediateSelections();
        for (Selection selection1 : selections) {
            SelectionPredicate selectionPredicate1 = selection1.getSelectionPredicate();
            // An SQLException from the selectivity lookup is not caught and leaves generate with
            // only part of the arcs added.
            float selectivity1 = selectionPredicate1.getSelectivity(feedName);
            for (Selection selection2 : selections) {
                // Skipping the pairing of a vertex with itself keeps self-loops out of the graph.
                if (selection1 == selection2) {
                    continue;
                }
                SelectionPredicate selectionPredicate2 = selection2.getSelectionPredicate();
                if (selectionPredicate1.subsumes(selectionPredicate2)) {
                    Arc arc = new Arc(selection1, selection2, selectivity1 * FEED_RATE);
                    selectionTree.addArc(arc, selection1, selection2);
                }
            }
            for (IntermediateSelection intermediateSelection2 : intermediateSelections) {
                SelectionPredicate selectionPredicate2 = intermediateSelection2.getSelectionPredicate();
                if (selectionPredicate1.subsumes(selectionPredicate2)) {
                    Arc arc = new Arc(selection1, intermediateSelection2, selectivity1 * FEED_RATE);
                    selectionTree.addArc(arc, selection1, intermediateSelection2);
                }
            }
        }
        // Same two inner scans as above, with each intermediate selection as the parent and its
        // own selectivity as the weight.
        for (IntermediateSelection intermediateSelection1 : intermediateSelections) {
            SelectionPredicate selectionPredicate1 = intermediateSelection1.getSelectionPredicate();
            float selectivity1 = selectionPredicate1.getSelectivity(feedName);
            for (Selection selection2 : selections) {
                SelectionPredicate selectionPredicate2 = selection2.getSelectionPredicate();
                if (selectionPredicate1.subsumes(selectionPredicate2)) {
                    Arc arc = new Arc(intermediateSelection1, selection2, selectivity1 * FEED_RATE);
                    selectionTree.addArc(arc, intermediateSelection1, selection2);
                }
            }
            for (IntermediateSelection intermediateSelection2 : intermediateSelections) {
                // The self-pair skip here is for the same reason as for the original selections.
                if (intermediateSelection1 == intermediateSelection2) {
                    continue;
                }
                SelectionPredicate selectionPredicate2 = intermediateSelection2.getSelectionPredicate();
                if (selectionPredicate1.subsumes(selectionPredicate2)) {
                    Arc arc = new Arc(intermediateSelection1, intermediateSelection2, selectivity1 * FEED_RATE);
                    selectionTree.addArc(arc, intermediateSelection1, intermediateSelection2);
                }
            }
        }
    }
}
