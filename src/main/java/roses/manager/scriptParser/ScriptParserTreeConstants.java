package roses.manager.scriptParser;

/**
 * This interface specifies identifiers for all tree nodes types
 */
public interface ScriptParserTreeConstants {

	/**
	 * These codes index jjtNodeName, so both must stay in the same order.
	 */
	public int JJTSCRIPT = 0;
	public int JJTQUERY = 1;

	public String[] jjtNodeName = { "script", "query" };
}
