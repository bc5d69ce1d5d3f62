/*
 * Replaces each run of digits with one space, so abc123def becomes abc def.
 */
package roses.querygen.ping.preprocessing;

public class StringProcessor_RemoveDigit implements StringProcessor {
	public String map(String from) {
		return from.replaceAll("\\d+", " ");
	}
}
