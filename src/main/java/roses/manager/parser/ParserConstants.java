/*
 * Token kinds for the query language lexer and parser: each constant is the kind number of a
 * keyword or token class, and DEFAULT is the number of the lexical state.
 */
package roses.manager.parser;

public interface ParserConstants {

  int EOF = 0;
  int CREATE = 5;
  int FEED = 6;
  int AS = 7;
  int RETURN = 8;
  int JOIN = 9;
  int LAST = 10;
  int ON = 11;
  int WITH = 12;
  int WINDOW = 13;
  int WHERE = 14;
  int OR = 15;
  int AND = 16;
  int NOT = 17;
  int CONTAINS = 18;
  int SIMILAR = 19;
  int ATTRIBUTE = 20;
  int UNION = 21;
  int UNIT = 22;
  int FEED_NAME = 23;
  int STRING = 24;
  int VARIABLE = 25;
  int INTEGER = 26;

  int DEFAULT = 0;

  /**
   * Printable images indexed by kind; for example, tokenImage[JOIN] is the quoted word join. Kinds
   * 1 to 4 are whitespace and 27 to 32 punctuation, which have images but no named constants.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"create\"",
    "\"feed\"",
    "\"as\"",
    "\"return\"",
    "\"join\"",
    "\"last\"",
    "\"on\"",
    "\"with\"",
    "\"window\"",
    "\"where\"",
    "\"or\"",
    "\"and\"",
    "\"not\"",
    "\"contains\"",
    "\"similar\"",
    "<ATTRIBUTE>",
    "<UNION>",
    "<UNIT>",
    "<FEED_NAME>",
    "<STRING>",
    "<VARIABLE>",
    "<INTEGER>",
    "\";\"",
    "\"(\"",
    "\")\"",
    "\"[\"",
    "\"]\"",
    "\".\"",
  };

}
