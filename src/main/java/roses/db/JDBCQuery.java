/*
 * Builds a parameterised SQL text and, step by step, a readable copy with each value filled in for
 * error messages. The collected values are read back by 1-based index when the statement is bound.
 */
package roses.db;

import java.util.ArrayList;
import java.util.List;

public class JDBCQuery {
	private StringBuffer query = new StringBuffer();
	private StringBuffer fullQuery = new StringBuffer();
	private List<Object> values = new ArrayList<Object>();

	public JDBCQuery() {}
	
	public JDBCQuery(String myQuery) {
		addQuery(myQuery);
	}

	public boolean addQuery( String text ) {
		query.append(text);
		fullQuery.append(text);
		return true;
	}

	public boolean addField( String text, Object value ) {
		// A fragment is accepted only when it holds exactly one '?'. For "a = ? and b = ?" the
		// first and last index differ, so nothing is appended and false is returned.
		if( (text.indexOf('?') != -1) && (text.indexOf('?') == text.lastIndexOf('?'))) {
			query.append(text);
			// quotes are doubled so the value stays inside its SQL literal
			fullQuery.append(text.replaceFirst("\\?", "'"+getString(value).replace("'", "''").replaceAll("\\$","\\\\\\$")+"'"));
			values.add(value);
			return true;
		}
		return false;
	}

	public boolean addField( String text, int value ) {
		if( (text.indexOf('?') != -1) && (text.indexOf('?') == text.lastIndexOf('?'))) {
			query.append(text);
			// Ints go into the readable copy unquoted.
			fullQuery.append(text.replaceFirst("\\?", value+""));
			values.add(value);
			return true;
		}
		return false;
	}

	public String getQuery() {
		return query.toString();
	}
	
	public String getFullQuery()
	{
		return fullQuery.toString();
	}
	
	public int getSize() {
		return values.size();
	}

	/**
	 * The index starts at 1, as JDBC parameters do.
	 */
	public Object getValue(int index) {
		return values.get(index-1);
	}
	
	private String getString( Object value ) {
		if( value == null )
			return "null";
		else
			return value.toString();
	}
}
