/*
 * Wraps one vertex on the border of the VCA search and keeps its candidate filters: every smaller
 * sub-conjunction of the vertex's predicate, held in ascending selectivity order.
 * computeCandidateList fills that set once. chooseBestCandidate walks the set from the most
 * selective entry and takes the first candidate that subsumes another border vertex, records all
 * the border vertices it subsumes, and registers itself in their sibling lists. Two flags carry
 * state between rounds: the list is built only once, and the choice is redone only after
 * removeFirstCandidate or rechooseBestCandidate marks it stale.
 */
package roses.manager.optimizer.selection.vca;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import roses.evaluation.operators.predicates.And;
import roses.evaluation.operators.predicates.Predicate;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.manager.optimizer.selection.IntermediateSelection;
import roses.manager.optimizer.selection.Selection;
import roses.manager.optimizer.selection.SubsumptionGraphGenerator;
import roses.manager.optimizer.selection.Vertex;

public class BorderVertex {
    /**
     * Used here only for its powerSet helper.
     */
    private final static SubsumptionGraphGenerator subsumptionGraphGenerator = SubsumptionGraphGenerator.getInstance();
    
    private final Vertex vertex;
    /**
     * Ordered by CandidateComparator, ascending selectivity with ties broken by text; two
     * candidates that compare as 0 are stored only once.
     */
    private final SortedSet<SelectionPredicate> candidates;
    private SelectionPredicate bestCandidate;
    private boolean recomputeCandidateList;
    private boolean rechooseBestCandidate;
    /**
     * Border vertices the best candidate subsumes; after a successful choice this vertex itself is
     * appended as well.
     */
    private final List<BorderVertex> subsumedByBestCandidate;
    /**
     * Other border vertices whose chosen candidate subsumes this one; these entries are written by
     * the other vertices' chooseBestCandidate.
     */
    private final List<BorderVertex> siblings;
    
    public BorderVertex(String feedName, Vertex vertex) {
        this.vertex = vertex;
        // The comparator looks up selectivities on this feed name.
        candidates = new TreeSet<SelectionPredicate>(new CandidateComparator(feedName));
        // Both flags start true, so the first round builds the list and makes a choice.
        recomputeCandidateList = true;
        rechooseBestCandidate = true;
        subsumedByBestCandidate = new ArrayList<BorderVertex>();
        siblings = new ArrayList<BorderVertex>();
    }
    
    public void computeCandidateList() {
        if (recomputeCandidateList) {
            fillCandidateList();
            recomputeCandidateList = false;
        }
    }
    
    private void fillCandidateList() {
        SelectionPredicate selectionPredicate;
        // The wrapped vertex must be an IntermediateSelection or a Selection; any other Vertex
        // subclass fails the cast.
        if (vertex instanceof IntermediateSelection) {
            selectionPredicate = ((IntermediateSelection) vertex).getSelectionPredicate();
        } else {
            selectionPredicate = ((Selection) vertex).getSelectionPredicate();
        }
        // A non-conjunction leaves the candidate set empty, so chooseBestCandidate will return
        // null.
        if (!(selectionPredicate instanceof And)) {
            return;
        }
      List<Predicate> predicates = ((And) selectionPredicate).getPredicates();
      Set<Predicate> predicateSet = new HashSet<Predicate>(predicates);
      Set<Set<Predicate>> powerSet = subsumptionGraphGenerator.powerSet(predicateSet);
      int predicateNumber = predicates.size();
      for (Iterator<Set<Predicate>> powerSetIter = powerSet.iterator(); powerSetIter.hasNext(); ) {
          Set<Predicate> set = powerSetIter.next();
          int setSize = set.size();
          // The same subset rule as in the generator applies; A∧B∧C yields six candidates.
          if (setSize == 0 || setSize == predicateNumber) {
              continue;
          }
          if (setSize == 1) {
              SelectionPredicate candidate = (SelectionPredicate) set.iterator().next();
              candidates.add(candidate);
          } else {
              And andCandidate = new And();
              for (Iterator<Predicate> setIter = set.iterator(); setIter.hasNext(); ) {
                  Predicate predicate = setIter.next();
                  andCandidate.addPredicate(predicate);
              }
              candidates.add(andCandidate);
          }
      }
    }

    public SelectionPredicate chooseBestCandidate(List<BorderVertex> border) {
        if (rechooseBestCandidate) {
            // step 4.2
            List<BorderVertex> oldsubsumedByBestCandidates = new ArrayList<BorderVertex>(subsumedByBestCandidate);
            bestCandidate = null;
            subsumedByBestCandidate.clear();
            Iterator<SelectionPredicate> candidateIterator = candidates.iterator();
            boolean found = false;
            // Candidates come in ascending selectivity, so the first one that subsumes anything
            // wins. Setting found only stops the outer loop: the inner loop still scans the whole
            // border, so every vertex the winner subsumes is collected.
            while (candidateIterator.hasNext() && !found) {
                SelectionPredicate candidate = candidateIterator.next();
                // for each vertex
                for (Iterator<BorderVertex> borderIterator = border.iterator(); borderIterator.hasNext(); ) {
                    BorderVertex borderVertex = borderIterator.next();
                    // This vertex is excluded here and appended once at the end, and only if a
                    // candidate was found.
                    if (borderVertex == this) {
                        continue;
                    }
                    SelectionPredicate selectionPredicate;
                    if (borderVertex.vertex instanceof IntermediateSelection) {
                        selectionPredicate = ((IntermediateSelection) borderVertex.vertex).getSelectionPredicate();
                    } else {
                        selectionPredicate = ((Selection) borderVertex.vertex).getSelectionPredicate();
                    }
                    if (candidate.subsumes(selectionPredicate)) {
                        if (bestCandidate == null) {
                            bestCandidate = candidate;
                            found = true;
                        }
                        subsumedByBestCandidate.add(borderVertex);
                        borderVertex.siblings.add(this);
                    }
                }
            }
            // What remains are the vertices the new choice no longer covers.
            oldsubsumedByBestCandidates.removeAll(subsumedByBestCandidate);
            for (Iterator<BorderVertex> oldIterator = oldsubsumedByBestCandidates.iterator(); oldIterator.hasNext(); ) {
                BorderVertex borderVertex = oldIterator.next();
                borderVertex.siblings.remove(this);
            }
            if (found) {
                // Including this vertex means the restructuring step moves it under the new
                // intermediate node too.
                subsumedByBestCandidate.add(this);
                // step 4.2
                SortedSet<SelectionPredicate> headSet = candidates.headSet(bestCandidate);
                headSet.clear();
            } else {
                // With no useful candidate, the set is emptied, so later choices return null.
                candidates.clear();
            }
            // do not recompute until next iteration
            rechooseBestCandidate = false;
        }
        return bestCandidate;
    }

    /**
     * After a successful choice the first element is the best candidate, since the head set was
     * cleared. On an empty set, iterator.next throws NoSuchElementException.
     */
    public void removeFirstCandidate() {
        // the first candidate in selectivity order
        Iterator<SelectionPredicate> iterator = candidates.iterator();
        iterator.next();
        iterator.remove();
        rechooseBestCandidate = true;
    }

    /**
     * Called for siblings when vertices they covered leave the border, so their next choice counts
     * only the current border.
     */
    public void rechooseBestCandidate() {
        rechooseBestCandidate = true;
    }

    public Vertex getVertex() {
        return vertex;
    }

    public SelectionPredicate getBestCandidate() {
        return bestCandidate;
    }

    /**
     * Returns the live list rather than a copy; the finder iterates it while restructuring.
     */
    public List<BorderVertex> getSubsumedByBestCandidate() {
        return subsumedByBestCandidate;
    }

    public List<BorderVertex> getSiblings() {
        return siblings;
    }
}
