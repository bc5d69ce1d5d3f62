package roses.evaluation.operators.predicates;

import roses.common.Item;

/**
 * An expression evaluated on a feed item.
 * 
 */
public interface Expression {

  /**
   * Get the attribute value from the feeditem.
   * 
   * @param feedItem
   *          - feed item
   * @return attribute value
   */
  Object evaluate(Item feedItem);

  /**
   * <CODE>True</CODE> if this Expression equals the given Expression.
   * 
   * @param expression
   *          - expression
   * @return <CODE>true</CODE> if equal
   */
  boolean equals(Expression expression);

  /**
   * Returns a dot representation of this.
   * 
   * @return dot representation
   */
  String toDotString();
}
