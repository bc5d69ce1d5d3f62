/*
 * Negates one wrapped predicate, for single-item or item-pair tests. evaluate runs the child first
 * and then stores one minus the child's score, so getScore is only meaningful after an evaluate
 * call. toCNF pushes the negation inward by De Morgan's laws until it rests on an atom. subsumes,
 * equals and difference compare negations by their inner predicate.
 */
package roses.evaluation.operators.predicates;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import roses.common.Item;

/**
 * An Predicate for negation.
 */
public class Not implements LogicalPredicate {

  /** {@link Predicate}. */
  private final Predicate predicate;

  /** My Score */
  private float score;

  /** Min score */
  private float minscore;

  /**
   * Creates an NOT Predicate.
   *
   * @param predicate
   *          - Predicate
   */
  public Not(final Predicate predicate) {
    this.predicate = predicate;
  }

  @Override
  public boolean evaluate(final Item item) {

    // The child must be a SelectionPredicate, and it is evaluated first so its score is current. A
    // Contains child that matches scores 1, which gives this Not a score of 0 and a result of
    // false.
    final boolean ret = ((SelectionPredicate) this.predicate).evaluate(item);
    this.score = 1 - this.predicate.getScore();
    return !ret;
  }

  @Override
  public boolean evaluate(final Item item1, final Item item2) {
    boolean ret = ((JoinPredicate) this.predicate).evaluate(item1, item2);
    // Join variant: here the child must be a JoinPredicate.
    this.score = 1 - this.predicate.getScore();
    return !ret;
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
    // Compound children are parenthesised so the negation covers the whole group, as in NOT (A AND
    // B) against NOT A.
    if (this.predicate instanceof And || this.predicate instanceof Or) {
      return "NOT (" + this.predicate.toString() + ")";
    } else {
      return "NOT " + this.predicate.toString();
    }
  };

  @Override
  public String toHTMLString() {
    if (this.predicate instanceof And || this.predicate instanceof Or) {
      return "NOT (" + this.predicate.toHTMLString() + ")";
    } else {
      return "NOT " + this.predicate.toHTMLString();
    }
  };

  @Override
  public String toDotString() {
    if (this.predicate instanceof And || this.predicate instanceof Or) {
      // &#172; is the HTML entity for the logical-not sign.
      return "&#172;(" + this.predicate.toDotString() + ")";
    } else {
      return "&#172; " + this.predicate.toDotString();
    }
  };

  @Override
  public Element toXML() {
    Element not = new Element("not");
    not.addContent(this.predicate.toXML());
    return not;
  }

  @Override
  public Predicate toCNF() {
    // A negated atom is already in CNF and is returned as is.
    if (this.predicate instanceof SelectionAtom || this.predicate instanceof
        JoinAtom) {
      return this;
    } else if (this.predicate instanceof Not) {
      // Double negation cancels, so NOT NOT A becomes the CNF of A.
      return ((Not) this.predicate).predicate.toCNF();
    } else if (this.predicate instanceof And) {
      // De Morgan: NOT (A AND B) becomes (NOT A) OR (NOT B), which Or.toCNF then rewrites further.
      And and = (And) this.predicate;
      Or or = new Or();
      for (final Predicate predicate2 : and.getPredicates()) {
        Not not = new Not(predicate2);
        or.addPredicate(not);
      }
      return or.toCNF();
    } else if (this.predicate instanceof Or) {
      // De Morgan: NOT (A OR B) becomes (NOT A) AND (NOT B). And.toCNF then converts each new Not
      // in turn, so nested groups are handled recursively.
      Or or = (Or) this.predicate;
      And and = new And();
      for (final Predicate predicate2 : or.getPredicates()) {
        Not not = new Not(predicate2);
        and.addPredicate(not);
      }
      return and.toCNF();
    }
    // Any other child type gives null.
    return null;
  }

  @Override
  public boolean subsumes(final Predicate predicate) {
    // A negation never subsumes a plain atom.
    if (predicate instanceof SelectionAtom ||
        predicate instanceof JoinAtom) {
      return false;
    } else if (predicate instanceof Not) {
      // Two negations match only when their inner predicates are equal.
      Predicate notPredicate = ((Not) predicate).predicate;
      return this.predicate.equals(notPredicate);
    } else if (predicate instanceof Or) {
      // As in Contains: true when this subsumes every disjunct of an Or, or at least one conjunct
      // of an And.
      List<Predicate> orPredicates = ((Or) predicate).getPredicates();
      boolean subsumes = true;
      Iterator<Predicate> iterator = orPredicates.iterator();
      while (iterator.hasNext() && subsumes == true) {
        Predicate orPredicate = iterator.next();
        subsumes = subsumes(orPredicate);
      }
      return subsumes;
    } else if (predicate instanceof And) {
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
    if (predicate instanceof Not) {
      Predicate notPredicate = ((Not) predicate).predicate;
      return this.predicate.equals(notPredicate);
    }
    return false;
  }

  @Override
  public float getSelectivity(final String feedName) throws SQLException {
    // Complement of the child's estimate, so a child at 0.2 gives 0.8.
    return 1 - ((SelectionPredicate) this.predicate).getSelectivity(feedName);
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
      // Same rule as And.difference: the result is the argument's conjuncts that do not subsume
      // this negation, unwrapped when only one remains.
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
