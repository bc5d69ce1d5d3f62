/*
 * Holds a prepared statement and, after a query, its result set, handing rows out one at a time as
 * Object arrays sized by the result's column count.
 */
package roses.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import roses.constants.Constants;
import roses.constants.Errors;

public class JDBCStatement {
	protected static Logger LOG = Constants.LOG;

	protected PreparedStatement prepStmt;
	protected ResultSet rs = null;
	/**
	 * Filled by executeQuery; getNextRow builds arrays of this length.
	 */
	protected int columnCount = 0;

	public JDBCStatement( PreparedStatement statement ) {
		prepStmt = statement;
	}

	public JDBCStatement() {
	}

	/**
	 * After a clean close both references are null, so getNextRow returns null from then on.
	 */
	public void close() {
		try {
			if( prepStmt != null )
				prepStmt.close();
			if(rs != null)
				rs.close();
			prepStmt = null;
			rs = null;
		}
		catch( SQLException e ) {
			LOG.error("Cannot close statement",e);
		}
	}

	protected int executeUpdate() throws SQLException {
		return prepStmt.executeUpdate();
	}

	protected boolean executeQuery() throws SQLException {
		rs = prepStmt.executeQuery();
		columnCount = rs.getMetaData().getColumnCount();
		return true;
	}

	/**
	 * Returns null when no query has run or the rows are used up. Array slots are 0-based while
	 * JDBC columns start at 1. A column that cannot be read becomes null and a warning is logged,
	 * so one bad value does not lose the whole row.
	 */
	public Object[] getNextRow() {
		try {
			if( (rs == null) || !rs.next() )
				return null;
		} catch (SQLException ex) {
			LOG.error(Errors.printError(Errors.ERROR_JDBC_UNKNOWN), ex);
		}
		Object[] column = new Object[columnCount];

		for( int i=0; i<columnCount; i++) {
			try {
				column[i] = rs.getObject(i+1);
			} catch( SQLException e ) {
				column[i] = null;
				LOG.warn("Incorrect SQL value. incorrect value found for column '"+i+ "'",e);
			}
		}
		return column;
	}
}
