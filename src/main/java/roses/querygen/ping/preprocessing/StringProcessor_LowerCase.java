/*
 * Lowercases the whole line using the default locale's rules.
 */
package roses.querygen.ping.preprocessing;

public class StringProcessor_LowerCase implements StringProcessor {

	public String map(String from) {
		return from.toLowerCase();
	}

}
