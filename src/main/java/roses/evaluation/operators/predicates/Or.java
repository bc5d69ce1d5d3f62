/*
 * Combines child predicates by disjunction, both for tests on one item and for tests on pairs of
 * items, and rewrites the disjunction into conjunctive normal form. Evaluation walks the children
 * in insertion order and stops at the first match. It keeps the highest child score seen in a
 * field, so getScore is only meaningful after an evaluate call. toCNF flattens nested
 * disjunctions; if any child normalises to a conjunction, distributeOr turns the list into a
 * conjunction of disjunctions.
 */
package roses.evaluation.operators.predicates;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import roses.common.Item;

public class Or implements LogicalPredicate {

	/**
	 * Children in insertion order; getPredicates returns this same list, so a caller that changes
	 * it changes this Or.
	 */
	private final List<Predicate> predicates = new ArrayList<Predicate>();
	private float minscore;
	private float score;

	public void addPredicate(Predicate predicate) {
		predicates.add(predicate);
	}

	/**
	 * Every child must be a SelectionPredicate or the cast throws. With no children the result is
	 * false and the score 0. Children after the first match are not evaluated, so their scores
	 * never enter the maximum.
	 */
	public boolean evaluate(Item item) {
		boolean result = false;
		score = 0;
		for (Predicate predicate : predicates) {
			boolean matches = ((SelectionPredicate) predicate).evaluate(item);
			// Reads the child's score once that child has evaluated this item.
			if (predicate.getScore()>score) score=predicate.getScore();
			if (matches) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Same first-match stop and maximum-score rule as the single-item evaluate, but every child
	 * must be a JoinPredicate.
	 */
	public boolean evaluate(Item item1, Item item2) {
		boolean result = false;
		score = 0;
		for (Predicate predicate : predicates) {
			boolean matches = ((JoinPredicate) predicate).evaluate(item1, item2);
			if (predicate.getScore()>score) score=predicate.getScore();			
			if (matches) {
				result = true;
				break;
			}
		}
		return result;
	}

	public float getScore() {
		return score;
	}

	public void setMinScore(float mscore) {
		minscore=mscore;		
	}

	public void setScore(float score) {
	}

	public float getMinScore() {
		return 0;
	}

	@Override
	public String toString() {
		Iterator<Predicate> iterator = predicates.iterator();
		Predicate predicate = iterator.next();
		String string;
		if (predicate instanceof And || predicate instanceof Or) {
			string = "(" + predicate.toString() + ")";
		} else {
			string = predicate.toString();
		}
		while (iterator.hasNext()) {
			predicate = iterator.next();
			if (predicate instanceof And || predicate instanceof Or) {
				string += " OR (" + predicate.toString() + ")";
			} else {
				string += " OR " + predicate.toString();
			}
		}
		return string;
	}

	@Override
	public String toHTMLString() {
		Iterator<Predicate> iterator = predicates.iterator();
		Predicate predicate = iterator.next();
		String htmlString;
		if (predicate instanceof And || predicate instanceof Or) {
			htmlString = "(" + predicate.toHTMLString() + ")";
		} else {
			htmlString = predicate.toHTMLString();
		}
		while (iterator.hasNext()) {
			predicate = iterator.next();
			if (predicate instanceof And || predicate instanceof Or) {
				htmlString += " OR<BR />(" + predicate.toHTMLString() + ")";
			} else {
				htmlString += " OR<BR />" + predicate.toHTMLString();
			}
		}
		return htmlString;
	}

	@Override
	public String toDotString() {
		Iterator<Predicate> iterator = predicates.iterator();
		Predicate predicate = iterator.next();
		String dotString;
		if (predicate instanceof And || predicate instanceof Or) {
			dotString = "(" + predicate.toDotString() + ")";
		} else {
			dotString = predicate.toDotString();
		}
		while (iterator.hasNext()) {
			predicate = iterator.next();
			if (predicate instanceof And || predicate instanceof Or) {
				dotString += " &#8744;<BR />(" + predicate.toDotString() + ")";
			} else {
				dotString += " &#8744;<BR />" + predicate.toDotString();
			}
		}
		return dotString;
	}

	public Element toXML() {
		Element or = new Element("or");
		for (Predicate predicate : predicates) {
			or.addContent(predicate.toXML());
		}
		return or;
	}

	public List<Predicate> getPredicates() {
		return predicates;
	}

	/**
	 * Example: A ∨ (B ∧ C) keeps both children, finds the conjunction and distributes it to (B ∨
	 * A) ∧ (C ∨ A), which is then normalised again.
	 */
	public Predicate toCNF() {
		Or or = new Or();
		boolean andFound = false;
		for (Predicate predicate : predicates) {
			Predicate cnfPredicate = predicate.toCNF();
			// Child disjunctions are spliced in, so no Or sits directly inside the new Or.
			if (cnfPredicate instanceof Or) {
				Or cnfOr = (Or) cnfPredicate;
				for (Predicate predicate2 : cnfOr.predicates) {
					or.addPredicate(predicate2);
				}
			} else {
				or.addPredicate(cnfPredicate);
			}
			if (!andFound && cnfPredicate instanceof And) {
				andFound = true;
			}
		}
		if (andFound) { // on applique récursivement la loi de distribution de &
		// sur V
			And newAnd = distributeOr(or);
			return newAnd.toCNF();
		}
		return or;
	}

	/**
	 * Takes the first conjunction and the element after it, or the list's first element when the
	 * conjunction is last. It replaces both with one conjunction that ORs each conjunct with that
	 * element, and puts the result at the front. The loop repeats until one element is left. Trace
	 * for [A, (B ∧ C)]: the conjunction is last, so it pairs with A, giving (B ∨ A) ∧ (C ∨ A).
	 */
	private And distributeOr(Or or) {
		And newAnd = null;
		while (or.predicates.size() > 1) {
			Iterator<Predicate> iterator = or.predicates.iterator();
			Predicate predicate = iterator.next();
			// No hasNext check here: this method is only called when a conjunction is present, and
			// after each pass the new conjunction is first in the list.
			while (!(predicate instanceof And)) {
				predicate = iterator.next();
			}
			And firstAnd = (And) predicate;
			Predicate predicateAfterAnd;
			if (iterator.hasNext()) {
				predicateAfterAnd = iterator.next();
			} else {
				iterator = or.predicates.iterator();
				predicateAfterAnd = iterator.next();
			}
			newAnd = new And();
			for (Predicate predicate2 : firstAnd.getPredicates()) {
				Or or2;
				// A conjunct that is already an Or gets the element appended in place, so that Or
				// object inside the original conjunction changes too.
				if (predicate2 instanceof Or) {
					or2 = (Or) predicate2;
					or2.addPredicate(predicateAfterAnd);
				} else {
					or2 = new Or();
					or2.addPredicate(predicate2);
					or2.addPredicate(predicateAfterAnd);
				}
				newAnd.addPredicate(or2);
			}
			or.predicates.remove(firstAnd);
			or.predicates.remove(predicateAfterAnd);
			or.predicates.add(0, newAnd);
		}
		return newAnd;
	}

	/**
	 * An atom or negation is covered when any child covers it. Another Or is covered only when
	 * every one of its disjuncts is covered, and an And when at least one conjunct is. Any other
	 * kind gives false.
	 */
	public boolean subsumes(Predicate predicate2) {
		if (predicate2 instanceof SelectionAtom
				|| predicate2 instanceof JoinAtom || predicate2 instanceof Not) {
			boolean subsumes = false;
			Iterator<Predicate> iterator1 = predicates.iterator();
			while (iterator1.hasNext() && !subsumes) {
				Predicate subpredicate = iterator1.next();
				subsumes = subpredicate.subsumes(predicate2);
			}
			return subsumes;
		}
		if (predicate2 instanceof Or) {
			Iterator<Predicate> iterator1 = ((Or) predicate2).predicates.iterator();
			boolean subsumes = true;
			while (iterator1.hasNext() && subsumes) {
				Predicate subpredicate = iterator1.next();
				subsumes = subsumes(subpredicate);
			}
			return subsumes;
		}
		if (predicate2 instanceof And) {
			Iterator<Predicate> iterator1 = ((And) predicate2).getPredicates()
					.iterator();
			boolean subsumes = false;
			while (iterator1.hasNext() && !subsumes) {
				Predicate subpredicate = iterator1.next();
				subsumes = subsumes(subpredicate);
			}
			return subsumes;
		}
		return false;
	}

	/**
	 * Order-insensitive: each list must hold an equal for every member of the other.
	 */
	public boolean equals(Predicate predicate2) {
		if (predicate2 instanceof Or) {
			List<Predicate> predicates2 = ((Or) predicate2).predicates;
			return Utils.equals(predicates, predicates2);
		}
		return false;
	}

	/**
	 * Each ordered pair subtracts half its overlap, so every unordered pair counts once. With two
	 * children at 0.5: 0.5 + 0.5 - 0.25 = 0.75. The result is kept between 0 and 1, and every child
	 * must be a SelectionPredicate.
	 */
	public float getSelectivity(String feedName) throws SQLException {
		float selectivity = 0;
		for (Predicate predicate : predicates) {
			selectivity += ((SelectionPredicate) predicate).getSelectivity(feedName);
			for (Predicate pred2 : predicates) {
				if (predicate != pred2) {
					// Child selectivities are fetched again for each pair, so n children make
					// about n² calls.
					selectivity -= ((SelectionPredicate) predicate).getSelectivity(feedName) * ((SelectionPredicate) pred2).getSelectivity(feedName) / 2;
					}
			}
		}
		if (selectivity >= 1) {
			return 1;
		} else if (selectivity <= 0) {
			return 0;
		} else {
			return selectivity;
		}
	}

	@Override
	public SelectionPredicate difference(SelectionPredicate selectionPredicate2) {
		if (selectionPredicate2 instanceof SelectionAtom
				|| selectionPredicate2 instanceof Not
				|| selectionPredicate2 instanceof Or) {
			return selectionPredicate2;
		}
		if (selectionPredicate2 instanceof And) {
			And difference = new And();
			Iterator<Predicate> iterator = ((And) selectionPredicate2)
					.getPredicates().iterator();
			while (iterator.hasNext()) {
				Predicate subpredicate2 = iterator.next();
				if (!subpredicate2.subsumes(this)) {
					difference.addPredicate(subpredicate2);
				}
			}
			if (difference.getPredicates().size()==1) {
				return (SelectionPredicate) difference.getPredicates().get(0);
			}
			return difference;
		}
		return null;
	}

}
