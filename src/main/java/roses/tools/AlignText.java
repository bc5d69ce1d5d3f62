package roses.tools;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Text alignment of feed values: HTML entities left in a text become characters, and attribute
 * values are escaped for XML.
 */
public class AlignText {

	/**
	 * Turns the HTML entities of text, from index from on, into characters, and escapes the result
	 * for XML when toXML is set. A null text gives "".
	 */
	public static String HTML2XML(String text, int from, boolean toXML) {
		if (text == null) return "";
		String result = text.substring(0, from) + StringEscapeUtils.unescapeHtml4(text.substring(from));
		return toXML ? StringEscapeUtils.escapeXml10(result) : result;
	}

	/**
	 * Escapes an attribute value for XML; a null value gives "".
	 */
	public static String escape(String value) {
		return value == null ? "" : StringEscapeUtils.escapeXml10(value);
	}
}
