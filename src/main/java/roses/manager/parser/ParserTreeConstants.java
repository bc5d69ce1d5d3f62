/*
 * Node type ids for the parser's syntax tree, one per grammar construct such as a query, join
 * clause, predicate or window, with jjtNodeName giving each id a readable name.
 */
package roses.manager.parser;

public interface ParserTreeConstants
{
  public int JJTSCRIPT = 0;
  public int JJTSINGLEQUERY = 1;
  public int JJTQUERY = 2;
  public int JJTJOINCLAUSES = 3;
  public int JJTFEEDNAME = 4;
  public int JJTVOID = 5;
  public int JJTUNION = 6;
  public int JJTFEED = 7;
  public int JJTPREDICATES = 8;
  public int JJTSTRING = 9;
  public int JJTDISJUNCTION = 10;
  public int JJTCONJUNCTION = 11;
  public int JJTNEGATION = 12;
  public int JJTCONTAINS = 13;
  public int JJTATTRIBUTE = 14;
  public int JJTVARIABLE = 15;
  public int JJTJOINCLAUSE = 16;
  public int JJTWINDOWPREDICATE = 17;
  public int JJTINTEGER = 18;
  public int JJTUNIT = 19;
  public int JJTJOINSATISFIES = 20;
  public int JJTJOINDISJUNCTION = 21;
  public int JJTJOINCONJUNCTION = 22;
  public int JJTJOINNEGATION = 23;
  public int JJTSIMILAR = 24;
  public int JJTWINDOWATTRIBUTE = 25;
  public int JJTWHERECLAUSE = 26;
  public int JJTSATISFIES = 27;


  /**
   * Indexed by node id, so the order must match the constants above: JJTJOINCLAUSE is 16 and
   * jjtNodeName[16] is joinClause.
   */
  public String[] jjtNodeName = {
    "script",
    "singleQuery",
    "query",
    "joinClauses",
    "feedName",
    "void",
    "union",
    "feed",
    "predicates",
    "string",
    "disjunction",
    "conjunction",
    "negation",
    "contains",
    "attribute",
    "variable",
    "joinClause",
    "windowPredicate",
    "integer",
    "unit",
    "joinSatisfies",
    "joinDisjunction",
    "joinConjunction",
    "joinNegation",
    "similar",
    "windowAttribute",
    "whereClause",
    "satisfies",
  };
}
