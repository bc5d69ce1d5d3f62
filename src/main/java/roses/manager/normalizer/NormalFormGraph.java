/*
 * Accumulates several normalized publications into one combined graph of sources, unions,
 * selections and windows keyed by flow id, plus a set of joins. Each added publication's maps are
 * merged with putAll, so a flow id seen again takes the later publication's entry, while joins are
 * unioned by identity. Each publication is also registered under its return flow id as a
 * publication feed (type 1), so getPublication can tell which flow ends a publication.
 * addNormalFormGraph merges a whole graph the same way.
 */
package roses.manager.normalizer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.evaluation.operators.predicates.WindowPredicate;

public class NormalFormGraph {

    private final Map<Integer, Feed> sources = new HashMap<Integer, Feed>();

    private final Map<Integer, Set<Integer>> unions = new HashMap<Integer, Set<Integer>>();

    private final Map<Integer, SelectionPredicate> selections = new HashMap<Integer, SelectionPredicate>();

    private final Map<Integer, WindowPredicate> windows = new HashMap<Integer, WindowPredicate>();

    private final Set<JoinOperation> joins = new HashSet<JoinOperation>();

    private final Map<Integer, Feed> publications = new HashMap<Integer, Feed>();

    public NormalFormGraph() {
    }

    public void addNormalFormPublications(List<NormalFormPublication> normalFormPublications) {

        for (NormalFormPublication normalFormPublication : normalFormPublications) {
            addNormalFormPublication(normalFormPublication);
        }
    }

    public void addNormalFormPublication(NormalFormPublication normalFormPublication) {

        sources.putAll(normalFormPublication.getSources());
        unions.putAll(normalFormPublication.getUnions());
        selections.putAll(normalFormPublication.getSelections());
        windows.putAll(normalFormPublication.getWindows());
        joins.addAll(normalFormPublication.getJoins());

        // Type 1 marks a publication feed, matching the convention Normalizer uses when it turns
        // query sources into feeds.
        Feed feed = new Feed(normalFormPublication.getId(), 1, normalFormPublication.getName());
        publications.put(normalFormPublication.getReturnFlowId(), feed);
    }

    /**
     * Returns the live map, so changes made by callers show up in the graph.
     */
    public Map<Integer, Feed> getSources() {
        return sources;
    }

    public SelectionPredicate getSelectionPredicate(int flowId) {
        return selections.get(flowId);
    }

    public Map<Integer, Set<Integer>> getUnions() {
        return unions;
    }

    public Feed getPublication(int flowId) {
        return publications.get(flowId);
    }

    public int getPublicationsNumber() {
        return publications.size();
    }

    /**
     * Another graph's publications overwrite entries here that share a return flow id.
     */
    public void addNormalFormGraph(NormalFormGraph normalFormGraph) {

        sources.putAll(normalFormGraph.sources);
        unions.putAll(normalFormGraph.unions);
        selections.putAll(normalFormGraph.selections);
        windows.putAll(normalFormGraph.windows);
        joins.addAll(normalFormGraph.joins);

        publications.putAll(normalFormGraph.publications);
    }
}
