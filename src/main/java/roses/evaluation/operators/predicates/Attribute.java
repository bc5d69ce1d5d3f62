package roses.evaluation.operators.predicates;

/**
 * Attributes.
 */
public enum Attribute {
  /** Title */
  TITLE,
  /** Link */
  LINK,
  /** Description */
  DESCRIPTION,
  /** Author */
  AUTHOR,
  /** Category */
  CATEGORY,
  /** Publication date */
  PUB_DATE,
  /** Keywords */
  KEYWORDS;

  /**
   * Return dot representation of this attribute.
   *
   * @return dot representation of this attribute
   */
  public String toDotString() {
    // These are the names used in dot output, e.g. PUB_DATE becomes "pubDate". A constant with no
    // case here returns null.
    switch (this) {
    case TITLE:
      return "title";
    case LINK:
      return "link";
    case DESCRIPTION:
      return "description";
    case AUTHOR:
      return "author";
    case CATEGORY:
      return "category";
    case PUB_DATE:
      return "pubDate";
    case KEYWORDS:
      return "keywords";
    default:
      return null;
    }

  }
}
