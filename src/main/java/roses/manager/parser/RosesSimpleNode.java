/*
 * Syntax tree node that makes the inherited id field readable through getId.
 */
package roses.manager.parser;

public class RosesSimpleNode extends SimpleNode {
  public RosesSimpleNode(int i) {
    super(i);
  }

  public RosesSimpleNode(Parser p, int i) {
    super(p, i);
  }

  public int getId() {
      return id;
  }
}
