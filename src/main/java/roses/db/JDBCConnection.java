/*
 * Wraps one JDBC connection taken from the Catalog and runs SQL through it, either as a plain
 * string or as a JDBCQuery whose values are bound in order. Queries hand back an open
 * JDBCStatement that the caller must close, through free or close, once its rows are read. Updates
 * close their statement themselves and return the affected row count. On each path, a prepared
 * statement is closed here when a later step fails, before the exception moves on.
 */
package roses.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import roses.catalog.Catalog;
import roses.constants.Constants;
import roses.exception.FatalException;

public class JDBCConnection {
	public static final Logger LOG = Constants.LOG;

	/**
	 * Set once by the constructor and used by every method; closeConnection closes it and nothing
	 * reopens it.
	 */
	private Connection conn = null;

	public JDBCConnection()
	throws FatalException, SQLException,IllegalAccessException,InstantiationException,ClassNotFoundException {
		conn = Catalog.getInstance().newConnection();
	}
	
	public Connection getConnection() {
		return conn;
	}

	public boolean closeConnection() throws SQLException
	{
		conn.close();
		return true;
	}

	/**
	 * The statement comes back still open with its result set, ready for getNextRow; it is closed
	 * here only when the query fails.
	 */
	public JDBCStatement executeQuery( JDBCQuery myQuery ) throws SQLException {
		JDBCStatement statement = new JDBCStatement(prepare(myQuery));
		try {
			statement.executeQuery();
		} catch( SQLException e ) {
			statement.close();
			throw e;
		}
		return statement;
	}

	/**
	 * Binds each value to the 1-based parameter of the same index: Numbers go through setObject,
	 * and everything else, null included, goes through setString of String.valueOf. The caller
	 * owns the returned statement.
	 */
	private PreparedStatement prepare( JDBCQuery myQuery ) throws SQLException {
		PreparedStatement prepStmt = conn.prepareStatement(myQuery.getQuery());
		try {
			for( int i=1; i<=myQuery.getSize(); i++ ) {
				Object value = myQuery.getValue(i);
				if( value instanceof Number )
					prepStmt.setObject(i, value);
				else
					prepStmt.setString(i, String.valueOf(value));
			}
		} catch( SQLException e ) {
			prepStmt.close();
			throw e;
		}
		return prepStmt;
	}

	public JDBCStatement executeQuery( String myQuery ) throws SQLException {
		JDBCStatement statement = new JDBCStatement(conn.prepareStatement(myQuery));
		try {
			statement.executeQuery();
		} catch( SQLException e ) {
			statement.close();
			throw e;
		}
		return statement;
	}

	/**
	 * A failure is rethrown with the filled-in query text on the first line and the driver message
	 * below. The finally block closes the statement on both paths, and free accepts the null left
	 * when prepare itself failed.
	 */
	public int executeUpdate( JDBCQuery myQuery ) throws SQLException {
		JDBCStatement statement=null;
		int i = 0;
		try {
			statement=new JDBCStatement(prepare(myQuery));
			i=statement.executeUpdate();
		} catch( SQLException e ) {
			throw new SQLException(myQuery.getFullQuery()+"\n"+e.getMessage());
		} finally {
			free(statement);
		}
		return i;
	}

	public int executeUpdate( String myQuery ) throws SQLException {
		JDBCStatement statement=null;
		int i = 0;
		try {
			statement=new JDBCStatement(conn.prepareStatement(myQuery));
			i=statement.executeUpdate();
		} catch( SQLException e ) {
			throw new SQLException(myQuery+"\n"+e.getMessage());
		} finally {
			free(statement);
		}
		return i;
	}

	/**
	 * Null is ignored, so callers can pass a statement that was never created.
	 */
	public void free(JDBCStatement statement)
	{
		if( statement == null )
			return;
		statement.close();
		statement=null;
	}
}
