package roses.querygen.ping.preprocessing;

public class StringProcessor_RemoveLineAndSpace implements StringProcessor {
	public String map(String from) {
		// Line breaks, tabs and runs of spaces become one space: "a\n\tb  c" gives "a b c".
		return from.replaceAll("\\s+", " ");
	}
}
