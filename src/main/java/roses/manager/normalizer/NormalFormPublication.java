/*
 * Holds the normalized form of one publication as built by Normalizer: feeds bound to flow ids,
 * each union flow's set of leaf flows, one selection predicate per flow, window predicates keyed
 * by window id, and joins tied to a flow and a window. Normalizer fills it through the add methods
 * and may replace or remove a selection as it pushes predicates down. NormalFormGraph later copies
 * the maps out through the getters. The getters return the live collections, so edits by callers
 * change this object. print writes a tab-separated dump to standard output, and toXML builds the
 * equivalent JDOM element tree.
 */
package roses.manager.normalizer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

import roses.evaluation.operators.predicates.JoinPredicate;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.evaluation.operators.predicates.WindowPredicate;

public class NormalFormPublication {

    private int id;

    private String name;

    /**
     * Flow id to feed; feed type 0 is a source, and any other type is treated as a publication.
     */
    private final Map<Integer, Feed> sources = new HashMap<Integer, Feed>();

    /**
     * Flow id to the flows it unites; as filled by Normalizer, each set holds only leaf flows that
     * have no union of their own.
     */
    private final Map<Integer, Set<Integer>> unions = new HashMap<Integer, Set<Integer>>();

    /**
     * At most one predicate per flow. Several predicates for a flow must be combined, for example
     * with And, before being stored, since addSelection replaces.
     */
    private final Map<Integer, SelectionPredicate> selections = new HashMap<Integer, SelectionPredicate>();

    private final Map<Integer, WindowPredicate> windows = new HashMap<Integer, WindowPredicate>();

    private final Set<JoinOperation> joins = new HashSet<JoinOperation>();

    /**
     * The flow whose output is the publication's result; NormalFormGraph keys the publication feed
     * by it.
     */
    private int returnFlowId;

    public NormalFormPublication() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addSource(int flowId, Feed feed) {
        sources.put(flowId, feed);
    }

    public Map<Integer, Feed> getSources() {
        return sources;
    }

    /**
     * Replaces any existing set for this flow; the given set is stored by reference.
     */
    public void addUnion(int flowId, Set<Integer> flowIds) {
        unions.put(flowId, flowIds);
    }

    public Map<Integer, Set<Integer>> getUnions() {
        return unions;
    }

    /**
     * Overwrites a previous predicate for the flow, which Normalizer relies on when it swaps a
     * predicate for its CNF form.
     */
    public void addSelection(int flowId, SelectionPredicate selectionPredicate) {
        selections.put(flowId, selectionPredicate);
    }

    public SelectionPredicate getSelectionPredicate(int flowId) {
        return selections.get(flowId);
    }

    public void removeSelection(int flowId) {
        selections.remove(flowId);
    }

    public Map<Integer, SelectionPredicate> getSelections() {
        return selections;
    }

    public void addWindow(int flowId, WindowPredicate windowPredicate) {
        windows.put(flowId, windowPredicate);
    }

    public Map<Integer, WindowPredicate> getWindows() {
        return windows;
    }

    /**
     * Creates a new JoinOperation on each call, so repeated calls with equal arguments store
     * separate joins.
     */
    public void addJoin(int flowId, JoinPredicate joinPredicate, int windowId) {
        joins.add(new JoinOperation(flowId, joinPredicate, windowId));
    }


    public Set<JoinOperation> getJoins() {
        return joins;
    }

    public void setReturnFlowId(int returnFlowId) {
        this.returnFlowId = returnFlowId;
    }

    public int getReturnFlowId() {
        return returnFlowId;
    }

    public void print() {
        System.out.println("Publication id: " + id);
        System.out.println("Sources");
        System.out.println("flowId\tfeed");
        for (Map.Entry<Integer, Feed> entry : sources.entrySet()) {
            // Feeds of type 0 are labelled as sources and all other types as publications, the
            // same mapping toXML uses.
            System.out.println(entry.getKey() + "\t" + entry.getValue().getId() + "\t" + (entry.getValue().getType() == 0 ? "(Source)" : "(Publication)"));
        }
        System.out.println("---");
        System.out.println("Unions");
        System.out.println("flowId\tflowIds");
        for (Map.Entry<Integer, Set<Integer>> entry : unions.entrySet()) {
            Set<Integer> flowIds = entry.getValue();
            Iterator<Integer> iterator = flowIds.iterator();
            // The first member is read before the loop so commas go only between members; e.g. a
            // set of 3 and 5 prints {3, 5}. This requires each union set to hold at least one
            // flow.
            String flowIdsString = "{" + iterator.next();
            while (iterator.hasNext()) {
                flowIdsString += ", " + iterator.next();
            }
            System.out.println(entry.getKey() + "\t" + flowIdsString + "}");
        }
        System.out.println("---");
        System.out.println("Selections");
        System.out.println("flowId\tselectionPredicate");
        for (Map.Entry<Integer, SelectionPredicate> entry : selections.entrySet()) {
            System.out.println(entry.getKey() + "\t" + entry.getValue().toString());
        }
        System.out.println("---");
        System.out.println("Windows");
        System.out.println("flowId\twindowPredicate");
        for (Map.Entry<Integer, WindowPredicate> entry : windows.entrySet()) {
            System.out.println(entry.getKey() + "\t" + entry.getValue().toString());
        }
        System.out.println("---");
        System.out.println("Joins");
        System.out.println("flowId\twindowId\tjoinPredicate");
        for (JoinOperation join : joins) {
            System.out.println(join.getFlowId() + "\t" + join.getWindowId() + "\t" + join.getJoinPredicate());
        }
        System.out.println("---");
        System.out.println("returnFlowId: " + returnFlowId);
    }

    public Element toXML() {

        // Children are added in a fixed order: sources, unions, selections, windows, joins. Within
        // each, entry order follows hash-map or hash-set iteration and is not stable.
        Element normalFormPublicationElement = new Element("normal-form-publication");

        normalFormPublicationElement.setAttribute("id", Integer.toString(id));
        normalFormPublicationElement.setAttribute("return-flow-id", Integer.toString(returnFlowId));

        Element sourcesElement = new Element("sources");

        for (Map.Entry<Integer, Feed> source : sources.entrySet()) {

            Element sourceElement = new Element("source");

            sourceElement.setAttribute("flow-id", source.getKey().toString());

            Feed feed = source.getValue();
            sourceElement.setAttribute("feed-id", Integer.toString(feed.getId()));
            // Type 0 is written as source and any other type as publication; the feed name is also
            // copied as an attribute.
            sourceElement.setAttribute("feed-type", feed.getType() == 0 ? "source" : "publication");
            sourceElement.setAttribute("feed-name", feed.getName());


            sourcesElement.addContent(sourceElement);
        }

        normalFormPublicationElement.addContent(sourcesElement);

        Element unionsElement = new Element("unions");

        for (Map.Entry<Integer, Set<Integer>> union : unions.entrySet()) {

            Element unionElement = new Element("union");

            // Each union becomes a union element carrying its flow id, with one flow child per
            // member flow.
            unionElement.setAttribute("flow-id", union.getKey().toString());

            Set<Integer> flowIds = union.getValue();
            for (int flowId : flowIds) {

                Element flowElement = new Element("flow");

                flowElement.setAttribute("flow-id", Integer.toString(flowId));


                unionElement.addContent(flowElement);
            }


            unionsElement.addContent(unionElement);
        }

        normalFormPublicationElement.addContent(unionsElement);

        Element selectionsElement = new Element("selections");

        for (Map.Entry<Integer, SelectionPredicate> selection : selections.entrySet()) {

            Element selectionElement = new Element("selection");

            selectionElement.setAttribute("flow-id", selection.getKey().toString());

            // The predicate's own XML is wrapped in a selection-predicate element, so the flow id
            // stays on the outer element.
            Element selectionPredicateElement = new Element("selection-predicate");
            selectionPredicateElement.addContent(selection.getValue().toXML());
            selectionElement.addContent(selectionPredicateElement);


            selectionsElement.addContent(selectionElement);
        }

        normalFormPublicationElement.addContent(selectionsElement);

        Element windowsElement = new Element("windows");

        for (Map.Entry<Integer, WindowPredicate> window : windows.entrySet()) {

            Element windowElement = new Element("window");

            windowElement.setAttribute("flow-id", window.getKey().toString());

            // Windows are keyed by window id, so this flow-id attribute holds the window id.
            Element windowPredicateElement = new Element("window-predicate");
            windowPredicateElement.addContent(window.getValue().toXML());
            windowElement.addContent(windowPredicateElement);


            windowsElement.addContent(windowElement);
        }

        normalFormPublicationElement.addContent(windowsElement);

        Element joinsElement = new Element("joins");

        for (JoinOperation join : joins) {

            Element joinElement = new Element("join");

            joinElement.setAttribute("flow-id", Integer.toString(join.getFlowId()));
            // Both the joined flow and the window id are written, so a join can be matched back to
            // its window element.
            joinElement.setAttribute("window-id", Integer.toString(join.getWindowId()));

            Element joinPredicateElement = new Element("join-predicate");
            joinPredicateElement.addContent(join.getJoinPredicate().toXML());
            joinElement.addContent(joinPredicateElement);


            joinsElement.addContent(joinElement);
        }

        normalFormPublicationElement.addContent(joinsElement);


        return normalFormPublicationElement;
    }

}
