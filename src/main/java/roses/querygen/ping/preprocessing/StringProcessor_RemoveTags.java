/*
 * Replaces each listed punctuation character with a space; characters outside the class, such as
 * hyphens, stay.
 */
package roses.querygen.ping.preprocessing;

public class StringProcessor_RemoveTags implements StringProcessor {

	public String map(String from) {
		return from.replaceAll("[!@#$%^&*()_+=,.:;?'~<>{}//]", " ");
		
	}

}
