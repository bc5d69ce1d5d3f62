/*
 * Combines child predicates as a logical conjunction, for testing one item or a pair of items, and
 * renders, serializes and rewrites the combined condition. evaluate walks the children in
 * insertion order and keeps the lowest child score in the score field, which getScore returns, so
 * getScore is only meaningful after an evaluate call. The text, HTML and dot renderers join
 * children with an AND sign and wrap nested And or Or children in parentheses. toCNF, subsumes and
 * difference recurse into the children and into the other predicate's children.
 */
package roses.evaluation.operators.predicates;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import roses.common.Item;

/**
 * A conjunction of predicates.
 */
public class And implements LogicalPredicate {

  /**
   * Children in insertion order; evaluation, rendering and rewriting all follow this order, and
   * getPredicates hands out this same list.
   */
  private final List<Predicate> predicates = new ArrayList<Predicate>();

  /** My score */
  private float score;

  /** Min score */
  private float minscore;

  /**
   * Adds a predicate.
   *
   * @param predicate
   *          - predicate to add
   */
  public void addPredicate(final Predicate predicate) {
    this.predicates.add(predicate);
  }

  @Override
  public boolean evaluate(final Item item) {
    boolean result = true;

    // Starting at the top score lets the loop keep the minimum child score: children scoring 0.8
    // then 0.5 that both match leave 0.5. With no children the result is true with score 1.
    score = 1;
    for (final Predicate predicate : this.predicates) {

      // Every child must be a SelectionPredicate or the cast throws ClassCastException.
      final boolean matches = ((SelectionPredicate) predicate).evaluate(item);

      // Each child's score is read right after its evaluate call, because children store their
      // score during evaluation.
      if (predicate.getScore() < score) {
        score = predicate.getScore();
      }

      // The first failing child sets score 0 and stops the loop, so later children are not
      // evaluated for this item.
      if (!matches) {
        score = (float) 0.0;
        result = false;
        break;
      }
    }

    return result;
  }

  @Override
  public boolean evaluate(final Item item1, final Item item2) {
    boolean result = true;

    // Same minimum-score rule as single-item evaluation, applied to join children.
    score = 1;
    for (final Predicate predicate : this.predicates) {

      // Every child must be a JoinPredicate.
      final boolean matches = ((JoinPredicate) predicate).evaluate(item1, item2);

      if (predicate.getScore() < score) {
        score = predicate.getScore();
      }

      // As for a single item, the first failing child sets score 0, and children after it are not
      // evaluated.
      if (!matches) {
        score = (float) 0.0;
        result = false;
        break;
      }
    }

    return result;
  }

  @Override
  public float getScore() {
    return this.score;
  }

  @Override
  public void setMinScore(final float mscore) {
    this.minscore = mscore;
  }

  @Override
  public void setScore(final float score) {
  }

  @Override
  public float getMinScore() {
    return this.minscore;
  }

  @Override
  public String toString() {

    // Needs at least one child, because next() on an empty list throws NoSuchElementException.
    // Children A and an Or render as A AND (...).
    Iterator<Predicate> iterator = this.predicates.iterator();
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
        string += " AND (" + predicate.toString() + ")";
      } else {
        string += " AND " + predicate.toString();
      }
    }
    return string;
  }

  @Override
  public String toHTMLString() {
    // Same layout as toString, but with a line break after each AND for HTML display; also needs
    // at least one child.
    Iterator<Predicate> iterator = this.predicates.iterator();
    Predicate predicate = iterator.next();

    String string;
    if (predicate instanceof And || predicate instanceof Or) {
      string = "(" + predicate.toHTMLString() + ")";
    } else {
      string = predicate.toHTMLString();
    }
    while (iterator.hasNext()) {
      predicate = iterator.next();
      if (predicate instanceof And || predicate instanceof Or) {
        string += " AND<BR />(" + predicate.toHTMLString() + ")";
      } else {
        string += " AND<BR />" + predicate.toHTMLString();
      }
    }
    return string;
  }

  @Override
  public String toDotString() {
    Iterator<Predicate> iterator = this.predicates.iterator();
    Predicate predicate = iterator.next();

    String string;
    if (predicate instanceof And || predicate instanceof Or) {
      string = "(" + predicate.toDotString() + ")";
    } else {
      string = predicate.toDotString();
    }
    while (iterator.hasNext()) {
      predicate = iterator.next();
      if (predicate instanceof And || predicate instanceof Or) {
        // &#8743; is the HTML entity for the logical-and sign, and <BR /> puts each conjunct on
        // its own line in the dot label.
        string += " &#8743;<BR />(" + predicate.toDotString() + ")";
      } else {
        string += " &#8743;<BR />" + predicate.toDotString();
      }
    }
    return string;
  }

  @Override
  public Element toXML() {
    // One child element per predicate, in list order.
    Element and = new Element("and");
    for (final Predicate predicate : this.predicates) {
      and.addContent(predicate.toXML());
    }
    return and;
  }

  /**
   * Returns the predicates.
   *
   * @return predicates
   */
  public List<Predicate> getPredicates() {
    return this.predicates;
  }

  @Override
  public Predicate toCNF() {
    // Builds a new And and leaves this one unchanged. A child whose CNF form is itself an And is
    // spliced in flat, so A AND (B AND C) becomes the three conjuncts A, B, C on one level; other
    // results are added as single conjuncts.
    And and = new And();
    for (final Predicate predicate : this.predicates) {
      Predicate cnfPredicate = predicate.toCNF();
      if (cnfPredicate instanceof And) {
        And cnfAnd = (And) cnfPredicate;
        for (final Predicate predicate2 : cnfAnd.predicates) {
          and.addPredicate(predicate2);
        }
      } else {
        and.addPredicate(cnfPredicate);
      }
    }

    return and;
  }

  @Override
  public boolean subsumes(final Predicate predicate2) {
    // Every branch does the same thing: it returns true only if every child subsumes predicate2,
    // and stops at the first child that does not. An And with no children returns true for these
    // types, and any other predicate type returns false.
    if (predicate2 instanceof SelectionAtom) {
      boolean subsumes = true;
      Iterator<Predicate> iterator = this.predicates.iterator();
      while (iterator.hasNext() && subsumes == true) {
        Predicate predicate = iterator.next();
        subsumes = predicate.subsumes(predicate2);
      }
      return subsumes;
    } else if (predicate2 instanceof JoinAtom) {
      boolean subsumes = true;
      Iterator<Predicate> iterator = this.predicates.iterator();
      while (iterator.hasNext() && subsumes == true) {
        Predicate predicate = iterator.next();
        subsumes = predicate.subsumes(predicate2);
      }
      return subsumes;
    } else if (predicate2 instanceof Not) {
      boolean subsumes = true;
      Iterator<Predicate> iterator = this.predicates.iterator();
      while (iterator.hasNext() && subsumes == true) {
        Predicate predicate = iterator.next();
        subsumes = predicate.subsumes(predicate2);
      }
      return subsumes;
    } else if (predicate2 instanceof Or) {
      boolean subsumes = true;
      Iterator<Predicate> iterator = this.predicates.iterator();
      while (iterator.hasNext() && subsumes == true) {
        Predicate predicate = iterator.next();
        subsumes = predicate.subsumes(predicate2);
      }
      return subsumes;
    } else if (predicate2 instanceof And) {
      boolean subsumes = true;
      Iterator<Predicate> iterator = this.predicates.iterator();
      while (iterator.hasNext() && subsumes == true) {
        Predicate predicate = iterator.next();
        subsumes = predicate.subsumes(predicate2);
      }
      return subsumes;
    }
    return false;
  }

  @Override
  public boolean equals(final Predicate predicate2) {
    // Only another And can be equal; the child-by-child comparison is left to Utils.equals.
    if (predicate2 instanceof And) {
      List<Predicate> predicates2 = ((And) predicate2).predicates;
      return Utils.equals(this.predicates, predicates2);
    }
    return false;
  }

  @Override
  public float getSelectivity(final String feedName) throws SQLException {
    // Multiplies the child selectivities, so children at 0.5 and 0.2 give 0.1, and an empty And
    // gives 1. Each child must be a SelectionPredicate.
    float selectivity = (float) 1.0;
    for (final Predicate predicate : this.predicates) {
      selectivity = selectivity * ((SelectionPredicate) predicate).getSelectivity(feedName);
    }
    return selectivity;
  }

  @Override
  public SelectionPredicate difference(final SelectionPredicate selectionPredicate2) {
    // Only an And argument yields a result; atoms, Not and Or give null.
    if (selectionPredicate2 instanceof SelectionAtom) {
      return null;
    } else if (selectionPredicate2 instanceof Not) {
      return null;
    } else if (selectionPredicate2 instanceof Or) {
      return null;
    } else if (selectionPredicate2 instanceof And) {
      // Keeps the argument's conjuncts that do not subsume this whole And. With this = A AND B
      // (Contains atoms) and argument A AND B AND C, A and B each subsume this by matching a
      // conjunct, so only C remains.
      And difference = new And();
      And and2 = (And) selectionPredicate2;
      for (final Predicate subpredicate2 : and2.predicates) {
        if (!subpredicate2.subsumes(this)) {
          difference.addPredicate(subpredicate2);
        }
      }
      // A single survivor is returned bare; zero or several stay wrapped in an And, so an empty
      // And means nothing is left.
      if (difference.predicates.size() == 1) {
        return (SelectionPredicate) difference.predicates.get(0);
      } else {
        return difference;
      }
    }
    return null;
  }
}
