package roses.evaluation.operators.predicates;

import roses.common.Item;

/**
 * The AttributeGetter gets an attribute value from a feed item.
 * 
 */
public class AttributeGetter implements Expression {

  /** Attribute. */
  public final Attribute attribute;

  /**
   * Create a new AttributeGetter for the given attribute.
   * 
   * @param attribute
   *          - attribute
   */
  public AttributeGetter(final Attribute attribute) {
    this.attribute = attribute;
  }

  /*
   * Only title and description are supported; other attributes yield null.
   */
  @Override
  public Object evaluate(final Item item) {
    switch (this.attribute) {
    case TITLE:
      return item.getTitle();
    case DESCRIPTION:
      return item.getDescription();
    default:
      return null;
    }
  }

  @Override
  public String toString() {
    // Enum constant name, e.g. "TITLE". Contains also writes this into its XML.
    return this.attribute.toString();
  }

  @Override
  public String toDotString() {
    return this.attribute.toDotString();
  }

  @Override
  public boolean equals(final Expression expression) {
    // The argument must be an AttributeGetter; any other Expression throws ClassCastException.
    AttributeGetter attributeGetter = (AttributeGetter) expression;
    return this.attribute.equals(attributeGetter.attribute);
  }
}
