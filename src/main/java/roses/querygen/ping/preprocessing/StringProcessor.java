/*
 * Contract for text transforms: map turns one input line into its transformed text, so
 * implementations can be chained.
 */
package roses.querygen.ping.preprocessing;

public interface StringProcessor {
	public String map(String from);
}
