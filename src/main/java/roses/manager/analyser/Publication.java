/*
 * Holds the analysed form of one publication query. Its flows are numbered by integer ids, and
 * each id may map to a query source, to a union of other flow ids, to selection predicates, or to
 * joins with a windowed flow. Callers fill it through the add and set methods and read it back
 * through the getters and iterators, as DotGenerator does when it walks from the return flow down
 * to the sources. toXML turns the whole content into one JDOM element tree.
 */
package roses.manager.analyser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.jdom.Element;

import roses.evaluation.operators.predicates.JoinPredicate;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.evaluation.operators.predicates.WindowPredicate;

public class Publication {
	
	private String query;
	private int id;
	private String name;
	private final Map<Integer, QuerySource> sources;
	/**
	 * Maps a union's flow id to the ids of the flows it merges; addUnion stores the caller's set
	 * itself, not a copy, so later changes to that set show through here and in toXML.
	 */
	private final Map<Integer, Set<Integer>> unions;
	/**
	 * SelectionsEntry does not override equals or hashCode, so this set compares entries by
	 * identity and keeps two entries even when they carry the same id and predicate.
	 */
	private final Set<SelectionsEntry> selections;
	private final Set<JoinsEntry> joins;
	/**
	 * Id of the flow whose result the publication returns; it stays null until setReturnId is
	 * called.
	 */
	private Integer returnId;
	
	public Publication(String query) {
		sources = new HashMap<>();
		unions = new HashMap<>();
		selections = new HashSet<>();
		joins = new HashSet<>();
		this.query = query;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * A second call with the same id replaces the earlier source, as with any Map.put.
	 */
	public void addSource(Integer id, QuerySource querySource) {
		sources.put(id, querySource);
	}
	
	public void addUnion(Integer id, Set<Integer> ids) {
		unions.put(id, ids);
	}
	
	public void addSelection(Integer id, SelectionPredicate selectionPredicate) {
		selections.add(new SelectionsEntry(id, selectionPredicate));
	}
	
	/**
	 * The join is looked up by feedId, the flow it feeds; windowId names the flow on its windowed
	 * side, which DotGenerator walks as a separate branch.
	 */
	public void addJoin(Integer feedId, JoinPredicate joinPredicate, WindowPredicate windowPredicate, Integer windowId) {
		joins.add(new JoinsEntry(feedId, joinPredicate, windowPredicate, windowId));
	}
	
	public void setReturnId(Integer returnId) {
		this.returnId = returnId;
	}
	
	public String getQuery() {
		return query;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public Iterator<QuerySource> querySourcesIterator() {
		return sources.values().iterator();
	}
	
	public QuerySource getSource(Integer id) {
		return sources.get(id);
	}
	
	public Iterator<Entry<Integer, QuerySource>> sourcesIterator() {
		return sources.entrySet().iterator();
	}
	
	/**
	 * Returns null when no union is registered for the id; DotGenerator relies on that null to
	 * fall through to a source.
	 */
	public Set<Integer> getUnion(Integer id) {
		return unions.get(id);
	}
	
	public Iterator<SelectionsEntry> selectionsIterator() {
		return selections.iterator();
	}
	
	public Iterator<JoinsEntry> joinsIterator() {
		return joins.iterator();
	}
	
	public Integer getReturnId() {
		return returnId;
	}
	
	/**
	 * @return the XML Representation of the Publication
	 */
	public Element toXML()  {
		
		final Element publicationElement = new Element("publication");
		publicationElement.setAttribute("id", Integer.toString(id));
		// returnId must be set before this call, because it is turned into text with toString and
		// a null value throws a NullPointerException here.
		publicationElement.setAttribute("return-flow-id", returnId.toString());
		
		final Element nameElement = new Element("name");
		nameElement.setText(name);
		publicationElement.addContent(nameElement);
		
		final Element queryElement = new Element("query");
		queryElement.setText(query);
		publicationElement.addContent(queryElement);
		
		final Element sourcesElement = new Element("sources");
		// Child order in each section follows HashMap or HashSet iteration, which is unspecified,
		// so the same content may be listed in a different order.
		for (Entry<Integer, QuerySource> source : sources.entrySet()) {
			final Element sourceElement = new Element("source");
			sourceElement.setAttribute("flow-id", source.getKey().toString());
			final QuerySource querySource = source.getValue();
			sourceElement.setAttribute("feed-id", Integer.toString(querySource.getId()));
			// Type 1 marks a named source; any other value is written as a publication.
			sourceElement.setAttribute("feed-type", querySource.getType() == 1 ? "source" : "publication");
			sourceElement.setAttribute("feed-name", querySource.getValue());
			sourcesElement.addContent(sourceElement);
		}
		publicationElement.addContent(sourcesElement);
		
		final Element unionsElement = new Element("unions");
		for (Entry<Integer, Set<Integer>> union : unions.entrySet()) {
			final Element unionElement = new Element("union");
			unionElement.setAttribute("flow-id", union.getKey().toString());
			final Set<Integer> flowIds = union.getValue();
			// Each member flow becomes an empty flow child; an empty set gives a union element
			// with no children.
			for (int flowId : flowIds) {
				final Element flowElement = new Element("flow");
				flowElement.setAttribute("flow-id", Integer.toString(flowId));
				unionElement.addContent(flowElement);
			}
			unionsElement.addContent(unionElement);
		}
		publicationElement.addContent(unionsElement);
		
		final Element selectionsElement = new Element("selections");
		for (SelectionsEntry selectionsEntry : selections) {
			final Element selectionElement = new Element("selection");
			selectionElement.setAttribute("flow-id", selectionsEntry.getId().toString());
			final Element selectionPredicateElement = new Element("selection-predicate");
			selectionPredicateElement.addContent(selectionsEntry.getSelectionPredicate().toXML());
			selectionElement.addContent(selectionPredicateElement);
			selectionsElement.addContent(selectionElement);
		}
		publicationElement.addContent(selectionsElement);
		
		final Element joinsElement = new Element("joins");
		for (JoinsEntry joinsEntry : joins) {
			final Element joinElement = new Element("join");
			joinElement.setAttribute("flow-id", joinsEntry.getFeedId().toString());
			joinElement.setAttribute("window-id", joinsEntry.getWindowId().toString());
			final Element windowPredicateElement = new Element("window-predicate");
			windowPredicateElement.addContent(joinsEntry.getWindowPredicate().toXML());
			joinElement.addContent(windowPredicateElement);
			final Element joinPredicateElement = new Element("join-predicate");
			joinPredicateElement.addContent(joinsEntry.getJoinPredicate().toXML());
			joinElement.addContent(joinPredicateElement);
			joinsElement.addContent(joinElement);
		}
		publicationElement.addContent(joinsElement);
		
		return publicationElement;
	}
}
