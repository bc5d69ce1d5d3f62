/*
 * Turns an analysed Publication into a NormalFormPublication in fixed steps. It copies feeds,
 * merges each flow's selections into one predicate and pushes selections from union flows down to
 * their member flows. It then copies window predicates, pushes selections under window flows too,
 * rewrites every selection into CNF, and replicates each join onto every leaf flow behind its
 * feed. Finally it records, for the return flow and each window, the set of leaf flows it covers.
 * Later steps read what earlier ones wrote, so the order in normalize matters.
 */
package roses.manager.normalizer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import roses.evaluation.operators.predicates.And;
import roses.evaluation.operators.predicates.JoinPredicate;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.evaluation.operators.predicates.WindowPredicate;
import roses.manager.analyser.JoinsEntry;
import roses.manager.analyser.Publication;
import roses.manager.analyser.QuerySource;
import roses.manager.analyser.SelectionsEntry;

public class Normalizer {

    private static Normalizer normalizer;

    private Normalizer() {
    }

    /**
     * Lazily creates the single instance on the first call; later calls return the same object.
     */
    public static Normalizer getInstance() {
        if (normalizer == null) {
            normalizer = new Normalizer();
        }
        return normalizer;
    }

    public NormalFormPublication normalize(Publication publication) {

        NormalFormPublication normalFormPublication = new NormalFormPublication();

        normalFormPublication.setId(publication.getId());
        normalFormPublication.setName(publication.getName());

        copySources(publication, normalFormPublication);

        // Merging must come first, since distributeSelections expects at most one predicate per
        // flow to push down.
        mergeSelections(publication, normalFormPublication);
        int returnFlowId = publication.getReturnId();
        normalFormPublication.setReturnFlowId(returnFlowId);

        distributeSelections(publication, normalFormPublication, returnFlowId);

        // Windows must be copied before distributeWindowSelections and associateWindowUnions,
        // which iterate over the windows map.
        copyWindows(publication, normalFormPublication);
        distributeWindowSelections(publication, normalFormPublication);

        // Runs after all distribution so the And predicates built while pushing selections down
        // are also converted to CNF.
        normalizeSelectionPredicates(normalFormPublication);

        distributeJoins(publication, normalFormPublication);

        associateUnions(publication, normalFormPublication, returnFlowId);
        associateWindowUnions(publication, normalFormPublication);

        return normalFormPublication;
    }

    private void copySources(Publication publication, NormalFormPublication normalFormPublication) {

        Iterator<Map.Entry<Integer, QuerySource>> iterator = publication.sourcesIterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, QuerySource> entry = iterator.next();
            int flowId = entry.getKey();
            QuerySource querySource = entry.getValue();
            Feed feed;
            // query source type 1 becomes a source feed (type 0), anything else a publication feed (type 1)
            if (querySource.getType() == 1) {
                feed = new Feed(querySource.getId(), 0, querySource.getValue());
            } else {
                feed = new Feed(querySource.getId(), 1, querySource.getValue());
            }
            normalFormPublication.addSource(flowId, feed);
        }
    }

    /**
     * Groups selection entries by flow id and stores one predicate per flow: a lone predicate as
     * is, several wrapped in one And. Example: entries (4,p), (4,q), (7,r) give flow 4 And(p,q)
     * and flow 7 r. Predicates that are equal by their equals are kept once, because the grouping
     * uses a HashSet.
     */
    private void mergeSelections(Publication publication, NormalFormPublication normalFormPublication) {

        Map<Integer, Set<SelectionPredicate>> selectionsByFlow = new HashMap<Integer, Set<SelectionPredicate>>();

        Iterator<SelectionsEntry> iterator = publication.selectionsIterator();
        while (iterator.hasNext()) {
            SelectionsEntry selectionsEntry = iterator.next();
            int flowId = selectionsEntry.getId();
            SelectionPredicate selectionPredicate = selectionsEntry.getSelectionPredicate();

            Set<SelectionPredicate> selectionPredicates = selectionsByFlow.get(flowId);


            if (selectionPredicates == null) {
                selectionPredicates = new HashSet<SelectionPredicate>();
                selectionPredicates.add(selectionPredicate);
                selectionsByFlow.put(flowId, selectionPredicates);
            } else {
                selectionPredicates.add(selectionPredicate);
            }
        }


        Iterator<Map.Entry<Integer, Set<SelectionPredicate>>> entryIterator = selectionsByFlow.entrySet().iterator();
        while (entryIterator.hasNext()) {

            Map.Entry<Integer, Set<SelectionPredicate>> entry = entryIterator.next();
            int flowId = entry.getKey();
            Set<SelectionPredicate> selectionPredicates = entry.getValue();

            Iterator<SelectionPredicate> predicateIterator = selectionPredicates.iterator();
            if (selectionPredicates.size() == 1) {
                normalFormPublication.addSelection(flowId, predicateIterator.next());
            } else {
                And and = new And();
                while (predicateIterator.hasNext()) {
                    and.addPredicate(predicateIterator.next());
                }
                normalFormPublication.addSelection(flowId, and);
            }
        }
    }

    /**
     * Moves the selection on flowId onto every member of its union, ANDing it with any selection
     * the member already has, then recurses into each member. Example: flow 1 unites {2,3}, 1 has
     * s and 2 has q. Flow 1 loses s, 2 gets And(s,q) and 3 gets s; if 2 unites {4,5}, And(s,q)
     * then moves to 4 and 5. Recursion stops at flows with no union, so union links must not form
     * a cycle.
     */
    private void distributeSelections(Publication publication, NormalFormPublication normalFormPublication, int flowId) {

        Set<Integer> flowIds = publication.getUnion(flowId);
        if (flowIds != null) {
            SelectionPredicate selectionPredicate = normalFormPublication.getSelectionPredicate(flowId);
            if (selectionPredicate != null) {
                normalFormPublication.removeSelection(flowId);
                for (int unionFlowId : flowIds) {
                    SelectionPredicate memberSelectionPredicate = normalFormPublication.getSelectionPredicate(unionFlowId);
                    if (memberSelectionPredicate == null) {
                        normalFormPublication.addSelection(unionFlowId, selectionPredicate);
                    } else {
                        And and = new And();
                        and.addPredicate(selectionPredicate);
                        and.addPredicate(memberSelectionPredicate);
                        normalFormPublication.addSelection(unionFlowId, and);
                    }
                }
            }
            // Recurses even when this flow had no selection, so selections on deeper union flows
            // are still pushed down.
            for (int unionFlowId : flowIds) {
                distributeSelections(publication, normalFormPublication, unionFlowId);
            }
        }
    }

    private void copyWindows(Publication publication, NormalFormPublication normalFormPublication) {

        Iterator<JoinsEntry> iterator = publication.joinsIterator();
        while (iterator.hasNext()) {
            JoinsEntry joinsEntry = iterator.next();
            int windowId = joinsEntry.getWindowId();
            WindowPredicate windowPredicate = joinsEntry.getWindowPredicate();
            normalFormPublication.addWindow(windowId, windowPredicate);
        }
    }


    /**
     * Window ids are treated as flow ids here, pushing selections on a window flow down to the
     * flows it unites.
     */
    private void distributeWindowSelections(Publication publication, NormalFormPublication normalFormPublication) {

        Set<Map.Entry<Integer, WindowPredicate>> windows = normalFormPublication.getWindows().entrySet();
        for (Map.Entry<Integer, WindowPredicate> window : windows) {
            int flowId = window.getKey();
            distributeSelections(publication, normalFormPublication, flowId);
        }
    }

    private void normalizeSelectionPredicates(NormalFormPublication normalFormPublication) {

        Set<Map.Entry<Integer, SelectionPredicate>> selections = normalFormPublication.getSelections().entrySet();
        for (Map.Entry<Integer, SelectionPredicate> selection : selections) {
			
			int flowId = selection.getKey();
            SelectionPredicate selectionPredicate = selection.getValue();
            // Writing back with addSelection replaces the value of an existing key, which does not
            // structurally change the map, so iterating over its entry set stays valid.
            SelectionPredicate cnfSelectionPredicate = (SelectionPredicate) selectionPredicate.toCNF();

            normalFormPublication.addSelection(flowId, cnfSelectionPredicate);
        }
    }

    /**
     * For each join entry, finds the leaf flows behind its feed id and adds one JoinOperation per
     * leaf, all sharing the same window id and a single CNF predicate instance. Example: feed 2
     * uniting {4,5} yields joins on 4 and 5.
     */
    private void distributeJoins(Publication publication, NormalFormPublication normalFormPublication) {

        Iterator<JoinsEntry> iterator = publication.joinsIterator();
        while (iterator.hasNext()) {
            JoinsEntry joinsEntry = iterator.next();
            int flowId = joinsEntry.getFeedId();
            JoinPredicate joinPredicate = joinsEntry.getJoinPredicate();
            int windowId = joinsEntry.getWindowId();

			Set<Integer> flowIdClosure = new HashSet<Integer>();
            computeFlowIdClosure(publication, flowId, flowIdClosure);

            JoinPredicate cnfJoinPredicate = (JoinPredicate) joinPredicate.toCNF();
			for (int closureFlowId : flowIdClosure) {
                normalFormPublication.addJoin(closureFlowId, cnfJoinPredicate, windowId);
            }
        }
    }

    /**
     * Collects into flowIdClosure the leaf flows reached through union links; a union flow itself
     * is never added. Example: 1 unites {2,3} and 2 unites {4,5}, so flow 1 gives {3,4,5}, while a
     * flow with no union gives just itself.
     */
    private void computeFlowIdClosure(Publication publication, int flowId, Set<Integer> flowIdClosure) {
        Set<Integer> flowIds = publication.getUnion(flowId);
        if (flowIds != null) {
            for (int unionFlowId : flowIds) {
                computeFlowIdClosure(publication, unionFlowId, flowIdClosure);
            }
        } else {
            flowIdClosure.add(flowId);
        }
    }

    /**
     * Even a flow without a union gets an entry, mapping to a set holding only itself; any earlier
     * set for the flow is replaced.
     */
    private void associateUnions(Publication publication, NormalFormPublication normalFormPublication, int flowId) {
        Set<Integer> flowIds = new HashSet<Integer>();
        computeFlowIdClosure(publication, flowId, flowIds);
        normalFormPublication.addUnion(flowId, flowIds);
    }

    private void associateWindowUnions(Publication publication, NormalFormPublication normalFormPublication) {

        // Records leaf closures for every window id, so window flows get union entries just like
        // the return flow.
        Set<Map.Entry<Integer, WindowPredicate>> windows = normalFormPublication.getWindows().entrySet();
        for (Map.Entry<Integer, WindowPredicate> window : windows) {
            int flowId = window.getKey();
            associateUnions(publication, normalFormPublication, flowId);
        }
    }
}
