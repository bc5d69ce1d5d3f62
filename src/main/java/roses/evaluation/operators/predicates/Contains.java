/*
 * Tests whether an attribute of a single item contains a fixed substring, and renders, serializes
 * and compares that test. evaluate stores 1 or 0 in the score field, and parents such as And and
 * Not read it right after evaluation. Selectivity comes from the shared CostEstimator. subsumes
 * and difference compare this atom with And, Or and Not predicates by recursing into their
 * children.
 */
package roses.evaluation.operators.predicates;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import roses.common.Item;
import roses.manager.optimizer.CostEstimator;

/**
 * Contains Predicate.
 * 
 */
public class Contains extends SelectionAtom {

  /** CostEstimator */
  private final CostEstimator costEstimator = CostEstimator.getInstance();

  /** Attribute Getter */
  private final AttributeGetter attributeGetter;

  /** String */
  private final String string;

  /** My Score */
  private float score;

  /** Min score */
  private float minscore;

  /**
   * Create a new Contains predicate.
   * 
   * @param attributeGetter
   *          - attribute getter for the attribute to check
   * @param string
   *          - string
   * @throws ClassNotFoundException
   * @throws InstantiationException
   * @throws IllegalAccessException
   */
  public Contains(final AttributeGetter attributeGetter, final String string)
      throws IllegalAccessException, InstantiationException,
      ClassNotFoundException {
    this.attributeGetter = attributeGetter;
    this.string = string;

  }

  @Override
  public boolean evaluate(final Item feeditem) {
    // Case-sensitive substring test on the attribute value. Only title and description give a
    // value; other attributes yield null, which contains no string.
    final Object value = this.attributeGetter.evaluate(feeditem);
    // The cast requires the attribute value to be a String, so any other type throws
    // ClassCastException. The test is case-sensitive: a title "Java news" with string "news"
    // matches, but with "News" it does not.
    final boolean ret = value != null && ((String) value).contains(this.string);
    // The score is binary, so a parent And sees either 1 or 0 from this atom.
    if (ret) {
      score = 1;
    } else {
      score = 0;
    }
    return ret;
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
    return 0;
  }

  @Override
  public String toString() {
    // Uses the enum constant name, giving for example TITLE CONTAINS "java".
    return this.attributeGetter.toString() + " CONTAINS \"" + this.string + "\"";
  }

  @Override
  public String toHTMLString() {
    return toString();
  }

  @Override
  public String toDotString() {
    return this.attributeGetter.toDotString() + " contains \"" + this.string
        + "\"";
  }

  @Override
  public Element toXML() {
    Element contains = new Element("contains");
    // Stores the enum constant name, such as TITLE, not the lower-case dot name.
    contains.setAttribute("attribute", this.attributeGetter.toString());
    contains.setAttribute("string", this.string);
    return contains;
  }

  @Override
  public Predicate toCNF() {
    return this;
  }

  @Override
  public boolean subsumes(final Predicate predicate) {
    // Against another Contains, subsumption is plain equality.
    if (predicate instanceof Contains) {
      return equals(predicate);
    } else if (predicate instanceof Not) {
      return false;
    } else if (predicate instanceof Or) {
      // True only if this subsumes every disjunct; an empty Or gives true.
      List<Predicate> orPredicates = ((Or) predicate).getPredicates();
      boolean subsumes = true;
      Iterator<Predicate> iterator = orPredicates.iterator();
      while (iterator.hasNext() && subsumes == true) {
        Predicate orPredicate = iterator.next();
        subsumes = subsumes(orPredicate);
      }
      return subsumes;
    } else if (predicate instanceof And) {
      // True if this subsumes at least one conjunct, stopping at the first one; an empty And gives
      // false. So title CONTAINS x subsumes (title CONTAINS x) AND (title CONTAINS y).
      List<Predicate> andPredicates = ((And) predicate).getPredicates();
      boolean subsumes = false;
      Iterator<Predicate> iterator = andPredicates.iterator();
      while (iterator.hasNext() && subsumes == false) {
        Predicate andPredicate = iterator.next();
        subsumes = subsumes(andPredicate);
      }
      return subsumes;
    }
    return false;
  }

  @Override
  public boolean equals(final Predicate predicate) {
    if (predicate instanceof Contains) {
      Contains contains = (Contains) predicate;
      // Both the attribute and the exact, case-sensitive string must match.
      if (this.attributeGetter.equals(contains.attributeGetter)
          && this.string.equals(contains.string)) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  @Override
  public float getSelectivity(final String feedName) throws SQLException {

    // Only the feed name and the search string go to the estimator, so the attribute plays no part
    // in the estimate.
    return this.costEstimator.getSelectivity(feedName, this.string);
  }

  @Override
  public SelectionPredicate difference(
      final SelectionPredicate selectionPredicate2) {
    if (selectionPredicate2 instanceof SelectionAtom) {
      return null;
    } else if (selectionPredicate2 instanceof Not) {
      return null;
    } else if (selectionPredicate2 instanceof Or) {
      return null;
    } else if (selectionPredicate2 instanceof And) {
      // Same rule as And.difference: keep the argument's conjuncts that do not subsume this atom,
      // and return a lone survivor bare. With this = A and argument A AND C, the result is C.
      And difference = new And();
      And and2 = (And) selectionPredicate2;
      for (final Predicate subpredicate2 : and2.getPredicates()) {
        if (!subpredicate2.subsumes(this)) {
          difference.addPredicate(subpredicate2);
        }
      }
      if (difference.getPredicates().size() == 1) {
        return (SelectionPredicate) difference.getPredicates().get(0);
      } else {
        return difference;
      }
    }
    return null;
  }
}
