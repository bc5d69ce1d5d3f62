package roses.evaluation.operators.predicates;

import org.jdom.Element;

/**
 * A Count-based window.
 */
public class CountBasedWindowPredicate implements WindowPredicate {

  /** Number of feed items to keep in the window. */
  private final int number;

  /**
   * Create a new CountBasedWindow with the given size.
   * 
   * @param number
   *          - number
   */
  public CountBasedWindowPredicate(final int number) {
    this.number = number;
  }

  @Override
  public String toString() {
    // E.g. number 10 gives "LAST 10 ITEMS"; number is not range-checked.
    return "LAST " + this.number + " ITEMS";
  }

  @Override
  public String toHTMLString() {
    return toString();
  }

  @Override
  public String toDotString() {
    return "last " + this.number + " items";
  }

  @Override
  public Element toXML() {
    Element countBasedWindow = new Element("count-based-window");
    // Written as a decimal string, e.g. "10".
    countBasedWindow.setAttribute("number", Integer.toString(this.number));
    return countBasedWindow;
  }

  @Override
  public boolean equals(final Predicate predicate) {
    // Always false, even when compared with itself, so no two windows ever compare equal.
    return false;
  }

  @Override
  public Predicate toCNF() {
    return null;
  }

  @Override
  public boolean subsumes(final Predicate predicate) {
    return false;
  }

  @Override
  public float getScore() {
    // Windows carry no score: this getter always returns 0 and the setters store nothing.
    return 0;
  }

  @Override
  public void setMinScore(final float minscore) {
    // nothing to do here
  }

  @Override
  public void setScore(final float score) {
    // nothing to do here
  }

  @Override
  public float getMinScore() {
    // nothing to do here
    return 0;
  }
}
