/*
 * Wraps JDBC access to the catalog database that holds users' sources, their feed urls, keywords
 * and publications. One Catalog, built by getInstance, reads the driver and connection settings
 * from Properties, and newConnection opens connections from them. Most queries run on one shared
 * connection opened on first use, while the dispatcher and outputter lookups use their own
 * connections, which connectDispatcher and connectOutputter must open first. Each method prepares
 * a statement, reads or writes rows, and closes its result set and statement in a finally block,
 * swallowing errors on close. Id generation depends on the DBMS: mysql reads generated keys, while
 * sqlite and h2 take the current maximum plus one.
 */
package roses.catalog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import roses.common.Item;
import roses.common.MD5;
import roses.common.Properties;
import roses.gui.GUIPublication;
import roses.gui.GUISource;
import roses.manager.analyser.Publication;
import roses.querygen.ping.data.MotsCles;
import roses.querygen.ping.data.Urls;

/**
 * Singleton holder of the connection settings and all catalog SQL; the instance and its
 * connections live in static fields, so every caller shares them.
 */
public class Catalog {
	
	/**
	 * Set by the first getInstance call, whichever overload it is; later calls return it
	 * unchanged.
	 */
	private static Catalog catalog;
	
	// THE SAME CONNECTION USED EVERYWHERE
	private static Connection connection;
	
	/**
	 * Opened by connectFeedExtractor and handed out only through the static
	 * getConnectionFeedExtractor; no query in this class runs on it.
	 */
	private static Connection connectionFeedExtractor;
	/**
	 * Opened by connectDispatcher and closed by closeDispatcher; getSourceName queries through it,
	 * so it must be open before that call.
	 */
	private static Connection connectionDispatcher;
	/**
	 * Opened by connectOutputter and closed by closeOutputter; getPublicationData reads through
	 * it.
	 */
	private static Connection connectionOutputter;
	
	// CONNECTION PARAMS
	private final String DBMS;
	/**
	 * JDBC URL handed to DriverManager, taken from the catalog connection property.
	 */
	private final String URL;
	private final String HOST;
	private final String DATABASE;
	private final String USER;
	/**
	 * Sent along with USER only when DBMS is h2 or mysql.
	 */
	private final String PASSWORD;
	
	
	

	/**
	 * Charge le driver et les parametres de connexion
	 */
	private Catalog() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		// Both constructors read the same settings and differ only in the argument handed to
		// Properties.getInstance.
		Properties p     = Properties.getInstance(null);
		
		// Loading and instantiating the configured driver class makes it available to
		// DriverManager before newConnection runs; a wrong class name surfaces as
		// ClassNotFoundException from the constructor and so from getInstance.
		Class.forName(p.getCatalogDriver()).newInstance();
		this.DBMS = p.getCatalogDBMS();
		this.HOST = p.getCatalogHost();  
		this.DATABASE = p.getCatalogDatabase();  
		this.USER = p.getCatalogUser(); 
		this.PASSWORD = p.getCatalogPassword();
		
		this.URL = p.getCatalogConnection();		
		System.out.println("DB Connection URL : " + this.URL);
	}
	

	/**
	 * Same as the no-argument constructor except that the servlet is passed to
	 * Properties.getInstance.
	 */
	private Catalog(HttpServlet servlet) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
			
	Properties p     = Properties.getInstance(servlet);
		
		Class.forName(p.getCatalogDriver()).newInstance();
		this.DBMS = p.getCatalogDBMS();
		this.HOST = p.getCatalogHost();  
		this.DATABASE = p.getCatalogDatabase();  
		this.USER = p.getCatalogUser(); 
		this.PASSWORD = p.getCatalogPassword();
		
		this.URL = p.getCatalogConnection();		
		System.out.println("DB Connection URL : " + this.URL);
	}
	
	/**
	 * Pour eviter la creation de plusieurs connections
	 */
	public static Catalog getInstance() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		// The first call decides which constructor runs; if getInstance(servlet) ran earlier, this
		// returns that instance.
		if (catalog == null)
			catalog = new Catalog();
		return catalog;
	}
	
	/**
	 * Pour eviter la creation de plusieurs connections
	 */
	public static Catalog getInstance(HttpServlet servlet) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		// The servlet argument is used only when no instance exists yet; after that it is ignored.
		if (catalog == null)
			catalog = new Catalog(servlet);
		return catalog;
	}

	/**
	 * Used by both feedExtractor and dispatcher State
	 * @return a new connection
	 * 
	 */
	public Connection newConnection() throws SQLException {

		Connection tempConnection = null;
		// h2 and mysql take the user and password; any other DBMS value, such as sqlite, connects
		// with the URL alone. Every call opens a fresh connection.
		if (DBMS.equals("h2") | DBMS.equals("mysql"))
			tempConnection = DriverManager.getConnection (URL, USER, PASSWORD);
		else
			tempConnection = DriverManager.getConnection (URL);
		
		return tempConnection;
	}

	/**
	 * Return THE SAME connection
	 */
	public Connection getConnection() throws SQLException {
		
		// Opened on first use and then reused by every caller; getGUISource and the other methods
		// that read the field directly need this or connect to have run first.
		if (connection == null)
			connection = newConnection();
		
		return connection;
	}

	/**
	 * Connect THE SAME connection
	 */
	public void connect() throws SQLException {
		
		// Same lazy open as getConnection, for callers that only need the shared connection to
		// exist before they use methods that read the field directly.
		if (connection == null)
			connection = newConnection();
	}


	/**
	 * Open a connection for feedExtractor
	 * @param none
	 * @return void
	 * 
	 */
	public void connectFeedExtractor() throws SQLException {	
		// Each call opens a new connection and replaces the one stored before.
		connectionFeedExtractor = newConnection();
	}


	/**
	 * Open a connection for dispatcher
	 * @param none
	 * @return void
	 * 
	 */
	public void connectDispatcher() throws SQLException {		
		// Each call replaces the stored dispatcher connection with a new one.
		connectionDispatcher = newConnection();
	}

	/**
	 * Open a connection for outputting services
	 * @param none
	 * @return void
	 * 
	 */
	public void connectOutputter() throws SQLException {		
		// Each call replaces the stored outputter connection with a new one.
		connectionOutputter = newConnection();

	}
	
	/*
	 * Ne pas fermer le connection!
	 */
	public void close() throws SQLException {
	}

	/**
	 * Close the connection used by dispatcher
	 * @param none
	 * @return void
	 * 
	 */
	public void closeDispatcher() throws SQLException {		
		// Requires connectDispatcher to have run; the field still points at the closed connection,
		// so connectDispatcher must run again before the next getSourceName.
		connectionDispatcher.close();
	}

	/**
	 * Close the connection used by outputting services
	 * @param none
	 * @return void
	 * 
	 */
	public void closeOutputter() throws SQLException {		
		// Requires connectOutputter to have run; reopen it before calling getPublicationData
		// again.
		connectionOutputter.close();
	}


	/**
	 * Get the source ID
	 * @param source Name and user Name
	 * @return id
	 * 
	 */
	public int getSourceId(String sourceName, String user) throws SQLException {

		PreparedStatement st = null;
		ResultSet  rs       = null;
		int        id       = -1;
		
		try {
			// Joins source to urls on idurl = urlId to map a user's source name to the feedId of
			// its url; returns -1 when nothing matches and the first row's feedId if several do.
			st = getConnection().prepareStatement("SELECT u.feedId FROM urls AS u, source AS s WHERE s.iduser = ? AND s.name = ? AND " +
										 "s.idurl = u.urlId;");
			st.setString(1, user);
			st.setString(2, sourceName);
			rs = st.executeQuery();
							
			if (rs.next())			
				id = rs.getInt(1); 					
		}
		finally {		
			// Closing the result set before its statement and swallowing close errors lets any
			// query failure remain the exception that propagates.
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}
		}
		
		return id;		
	}


	/**
	 * Get the publication ID
	 * @param publication name
	 * @return id
	 * 
	 */
	public int getPublicationId(String publicationName) throws SQLException {

		PreparedStatement st = null;
		ResultSet  rs       = null;
		int        id       = -1;
		
		try {
			// Returns -1 when no publication has this name.
			st = getConnection().prepareStatement("SELECT id FROM publication WHERE name = ?;");
			st.setString(1, publicationName);
			rs = st.executeQuery();
							
			if (rs.next()) {			
				id = rs.getInt(1); 
			}
		}
		finally {		
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}
		}
		return id;
	}


	/**
	 * Get the source ID
	 * @param source URL
	 * @return id
	 * 
	 */
	public int getSourceIdByUrl(String url, String user) throws SQLException {

		PreparedStatement st = null;
		ResultSet  rs       = null;
		int        id       = -1;
		
		try {
			// Same join as getSourceId but matched on the feed url instead of the source name; -1
			// when the user has no source for that url.
			st = getConnection().prepareStatement("SELECT u.feedId FROM urls AS u, source AS s WHERE u.url = ? AND s.iduser = ? AND " +
					 					 "s.idurl = u.urlId;");
			st.setString(1, url);
			st.setString(2, user);
			rs = st.executeQuery();
							
			if (rs.next())			
				id = rs.getInt(1); 					
		}
		finally {		
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}
		}
		return id;
	}

	/**
	 *
	 * @param none
	 * @return lastFeedId
	 * 
	 */
	public int getLastFeedId() throws SQLException {

		Statement  st   = null;
		ResultSet  rs   = null;
		
		int lastFeedId  = 0;
		
		try {
			st = getConnection().createStatement();
			// max over an empty table gives one row holding NULL, which getInt reads as 0, so the
			// first id generated from it is 1; a maximum of 41 makes the next feedId 42.
			rs = st.executeQuery ("SELECT max(feedId) FROM urls;");
						
			if (rs.next()) {
				lastFeedId = rs.getInt(1); 					 
			}
			else
				lastFeedId = 0;
		}
		finally {				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}
		}
		
		return lastFeedId;
	}

	/**
	 *
	 * @param none
	 * @return lastPubId
	 * 
	 */
	public int getLastPubId() throws SQLException {

		Statement  st   = null;
		ResultSet  rs   = null;
		
		int lastPubId  = 0;
		
		try {
			st = getConnection().createStatement();
			// Same scheme for publication ids, used by insertPublication on sqlite and h2.
			rs = st.executeQuery ("SELECT max(id) FROM publication;");
						
			if (rs.next()) {
				lastPubId = rs.getInt(1); 					 
			}
			else
				lastPubId = 0;
		}
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}
		
		return lastPubId;
	}
	
	/**
	 *
	 * @param none
	 * @return lastUserId
	 * 
	 */
	public int getLastUserId() throws SQLException {

		Statement  st   = null;
		ResultSet  rs   = null;
		
		int lastUserId  = 0;
		
		try {
			st = getConnection().createStatement();
			// Highest userid in the user table, 0 when the table is empty; here close errors are
			// printed rather than dropped.
			rs = st.executeQuery ("SELECT max(userid) FROM user;");
						
			if (rs.next()) {
				lastUserId = rs.getInt(1); 					 
			}
			else
				lastUserId = 0;
		}
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ex) {   
					System.out.println(ex);
				}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ex) {   
					System.out.println(ex);
				}
				st = null;
			}	
		}
		return lastUserId;
	}

	
	/**
	 *
	 * @param source id and user
	 * @return source name
	 * 
	 */
	public String getSourceName(int id, String user)
	throws SQLException {

		PreparedStatement st = null;
		ResultSet  rs   = null;
		String     name = null;
		
		try {
			// Runs on the dispatcher connection, so connectDispatcher must have been called; the
			// int id is concatenated into the SQL while the user is bound as a parameter.
			st = connectionDispatcher.prepareStatement("SELECT s.name FROM urls AS u, source AS s WHERE u.feedId = " + id + " AND u.urlId = s.idurl AND s.iduser = ?;");
			st.setString(1, user);
			rs = st.executeQuery();
			
			// Assumes a matching row exists; only the first row's name is returned.
			rs.next();
			name = rs.getString(1);
			
		}
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}
		
		return name;

	}

	/**
	 *
	 * @param publication id
	 * @return publication name and query
	 * 
	 */
	public String[] getPublicationData(int id)
	throws SQLException {

		Statement  st   	 = null;
		ResultSet  rs   	 = null;
		String[]   pubInfo = new String[2];
		
		try {
			// Uses the outputter connection, so connectOutputter must run first.
			st = connectionOutputter.createStatement();
			rs = st.executeQuery("SELECT name, query FROM publication WHERE id = " + id + ";");
						
			// pubInfo[0] holds the name and pubInfo[1] the query; with no matching row both stay
			// null and no exception is raised.
			if (rs.next()) {
				pubInfo[0] = rs.getString(1); 
				pubInfo[1] = rs.getString(2);						
			}		
		}
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}
		
		return pubInfo;

	}

	/**
	 *
	 * @param sourceId and user name
	 * @return GUISource object
	 * 
	 */
	public GUISource getGUISource(int id, String user)
	throws SQLException {

		PreparedStatement st = null;
		ResultSet  rs     = null;
		GUISource  source = null;
		
		try {
			// Reads the static connection field directly instead of calling getConnection, so the
			// shared connection must already be open.
			st = connection.prepareStatement ("SELECT u.feedId, s.name, u.url, u.keywords, u.lastPubDate, u.nextPubDate " +
						 "FROM urls AS u, source AS s WHERE " +
				 		 "u.feedId = " + id + " AND " +
				 		 "u.urlId = s.idurl AND " +
				 		 "s.iduser = ?;");
			st.setString(1, user);
			rs = st.executeQuery();
			// Assumes the feed belongs to this user; GUISource receives feedId, name, url,
			// keywords and the last and next publication timestamps in that order.
			rs.next();
			source = new GUISource(rs.getInt(1),
					   rs.getString(2),
					   rs.getString(3),
					   rs.getString(4),
					   rs.getTimestamp(5),
					   rs.getTimestamp(6)
			);						
		}
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}
		
		return source;		
	}

	/**
	 *
	 * @param publication id
	 * @return GUIPublication object
	 * 
	 */
	public GUIPublication getGUIPublication(int id)
	throws SQLException {

		Statement  		st     = null;
		ResultSet  		rs     = null;
		GUIPublication  publication = null;
		
		try {
			// Also reads the shared field directly and assumes the id exists.
			st = connection.createStatement();
			rs = st.executeQuery ("SELECT id, name, query, creationDate " +
								  "FROM publication WHERE " +
								  "id = " + id + ";");
			
			rs.next();
			publication = new GUIPublication(rs.getInt(1),
		 		  					  rs.getString(2),
		 		  					  rs.getString(3),
		 		  					  rs.getTimestamp(4)
			);						
		}
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}
		return publication;		
	}

	/**
	 * Get all urls and source names
	 * 
	 */
	public  ArrayList<Urls> getAllQuerygenUrls(String user) throws SQLException {
		
		PreparedStatement st     = null;
		ResultSet       rs       = null;
		ArrayList<Urls> urlList  = new ArrayList<Urls>();
		
		try {
			// One Urls per source of the user, pairing the url with the source name; an unknown
			// user yields an empty list.
			st = connection.prepareStatement("SELECT u.url, s.name FROM urls AS u, source AS s WHERE s.iduser = ? AND s.idurl = u.urlId;");
			st.setString(1, user);
			rs = st.executeQuery();
						
			while (rs.next()) {
				Urls urls = new Urls();
				urls.setUrl(rs.getString(1));
				urls.setSourceName(rs.getString(2));
				urlList.add(urls); 
			}	
			// Returning inside try still runs the finally block, which closes the result set and
			// statement after the list is built.
			return urlList;
		}
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}
	}

	
	/**
	 * 
	 * @param sourceName
	 * @return List<Item> 
	 * @throws SQLException
	 */
	public List<Item> getItems(String sourceName, String user) throws SQLException {
		
		PreparedStatement st = null;
		ResultSet   rs   	 = null;
		List<Item>  items    = new ArrayList<Item>();			
	
		try {
			// Follows source to urls to item through feedId; only titles are read, so each Item
			// carries the title and three nulls.
			st = connection.prepareStatement("SELECT i.Title FROM item AS i, urls AS u, source AS s WHERE s.iduser = ? AND s.name = ? AND " +
					 			 "s.idurl = u.urlId AND u.feedId = i.FeedID;");
			st.setString(1, user);
			st.setString(2, sourceName);
			rs = st.executeQuery();
			
			while (rs.next()) {
				items.add(new Item(rs.getString(1), null, null, null));
			}
			return items;
			
		}	
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}		
	}


	/**
	 * Get all the publications, ordered by creation date
	 * 
	 * @param none
	 * @return List<Publication>
	 * @throws SQLException
	 * 
	 */
	public List<Publication> getAllPublications() throws SQLException {
	
		Statement	st   	 = null;
		ResultSet   rs   	 = null;
		List<Publication>  publications  = new ArrayList<Publication>();
		Publication  publication ;
		
	
		try {
			st = connection.createStatement();
			// Oldest publications come first.
			rs = st.executeQuery("SELECT id, query FROM publication ORDER BY creationDate;");
			
			while (rs.next()) {
				// Semicolons inside a stored query become spaces before it reaches Publication, so
				// 'a;b' becomes 'a b'; the next line prints each query to standard output.
				String pubq = rs.getString(2).replace(';',' ');
				System.out.println("XXX" + pubq);
				publication  = new Publication( pubq );
				// The id is set after construction because the constructor takes only the query
				// text.
				publication.setId( rs.getInt(1) );				
				publications.add(publication);
			}
			return publications;
			
		}	
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}		
	}


	/**
	 * Keywords of a source and their frequencies
	 * 
	 * @param url name
	 * @return List<MotsCles>
	 * @throws SQLException
	 * 
	 */
	public List<MotsCles> getKeywords(String url) throws SQLException {
	
		PreparedStatement st = null;
		ResultSet   rs   	 = null;
		List<MotsCles>  keywords  = new ArrayList<MotsCles>();
		
		try {
			// Looks keywords up by the url text itself, not by its urlId key.
			st = connection.prepareStatement("SELECT keyword, frequency FROM keywords WHERE url = ?;");
			st.setString(1, url);
			rs = st.executeQuery();
			
			while (rs.next()) {
				keywords.add(new MotsCles( rs.getString(1), rs.getInt(2) ));
			}
			return keywords;
			
		}	
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}		
	}
	
	/**
	 * Get selectivities of all the keywords of a user's source
	 * 
	 * @param user and source name
	 * @return Map<String, Float>
	 * @throws SQLException
	 * 
	 */
	public Map<String, Float> getSelectivities(String user, String feedName) throws SQLException {
	
		PreparedStatement st = null;
		ResultSet   rs   	 = null;
		Map<String, Float>  feedSelectivities = new HashMap<String, Float>();
		String      keyword;
		float       selectivity;
		
		try {
			// Joins keywords to the user's source through urlId; if a keyword appears in several
			// rows, the later row's selectivity overwrites the earlier one in the map.
			st = connection.prepareStatement("SELECT k.keyword, k.selectivity FROM keywords AS k, source AS s WHERE s.iduser = ? AND s.name = ? AND s.idurl = k.urlId;");
			st.setString(1, user);
			st.setString(2, feedName);
			rs = st.executeQuery();
			while (rs.next()) {
				keyword     = rs.getString(1);
				selectivity = rs.getFloat(2);
				feedSelectivities.put(keyword, selectivity);
			}
			return feedSelectivities;
			
		}	
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}		
	}
	
	/**
	 * Ids and names of a user's sources
	 * 
	 * @param user
	 * @return List<GUISource>
	 * @throws SQLException
	 * 
	 */
	public  List<GUISource> getAllGUISources(String user) throws SQLException {
	
		PreparedStatement st   = null;
		ResultSet     rs   	   = null;
		List<GUISource>  guiSources = new ArrayList<GUISource>();
		
		try {
			// Sorted by source name; only feedId and name are filled in, through the two-argument
			// GUISource constructor.
			st = connection.prepareStatement("SELECT u.feedId, s.name FROM urls AS u, source AS s WHERE s.iduser = ? AND s.idurl = u.urlId ORDER BY s.name;");
			st.setString(1, user);
			rs = st.executeQuery();
			
			while (rs.next()) {
				guiSources.add(new GUISource(rs.getInt(1),
										  rs.getString(2)
				));
			}
			return guiSources;
			
		}	
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}		
	}
	
	/**
	 * Ids and names of all the publications
	 * 
	 * @param none
	 * @return List<GUIPublication>
	 * @throws SQLException
	 * 
	 */
	public  List<GUIPublication> getAllGUIPublications() throws SQLException {
	
		Statement	  st   		   = null;
		ResultSet     rs   		   = null;
		List<GUIPublication>  guiPublications = new ArrayList<GUIPublication>();
		
		try {
			st = connection.createStatement();
			// Sorted by publication name, with only id and name filled in.
			rs = st.executeQuery("SELECT id, name FROM publication ORDER BY name;");
			
			while (rs.next()) {
				guiPublications.add(new GUIPublication(rs.getInt(1),
										  			rs.getString(2)
				));
			}
			return guiPublications;
		}	
		finally{				
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
				rs = null;
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}		
	}
	
	
	
	
	
	/**
	 * Insert a user's source, and its url if not known yet
	 * @param source name, url, keywords and user
	 * @return feedId
	 * 
	 */
	public int insertUserSource(String name, String url, String keywords, String user)
	throws SQLException {
	
		PreparedStatement st = null;
		ResultSet  rs   = null;
		int 	   id   = -1;
		
		try {
			// The MD5 string of the url is the urlId linking a source row to its urls row, so one
			// url given by two users shares a single urls row and feedId.
			String urlmd5 = MD5.getMD5String(url);
			
			if (DBMS.equals("mysql")) {
				// In both branches the source row is inserted first, and only then is the url
				// looked up.
				st = connection.prepareStatement("INSERT INTO source VALUES (?, ?, ?);");
				st.setString(1, user);
				st.setString(2, name);
				st.setString(3, urlmd5);
				st.executeUpdate();
				st.close();
				st = connection.prepareStatement("SELECT feedId FROM urls WHERE urlId = ?;");
				st.setString(1, urlmd5);
				rs = st.executeQuery();
				
				// An existing urls row means the url was registered before; its feedId is reused
				// and the keywords argument is not stored.
				if (rs.next()) {
					// N'inserer pas cet url mais simplement le feedId!
					id = rs.getInt(1);
				}
						
				else {
					rs.close();
					st.close();
					// On mysql the feedId is the generated key of this insert; if the driver
					// returns none, an SQLException is thrown.
					st = connection.prepareStatement("INSERT INTO urls (urlId, url, keywords) VALUES (?, ?, ?);", 
							 	 	  Statement.RETURN_GENERATED_KEYS
					);
					st.setString(1, urlmd5);
					st.setString(2, url);
					st.setString(3, keywords);
					st.executeUpdate();
					rs = st.getGeneratedKeys();
		  		
					if (rs.next()) 
						id = rs.getInt(1);		
					else
						throw new SQLException("Je ne peux pas recuperer le id!");	
				}
				// rs is non-null here because both branches above assign it; closing and nulling
				// it keeps the finally block from closing it again.
				rs.close(); rs = null;
			}
			else if (DBMS.equals("sqlite") | DBMS.equals("h2")) {
				st = connection.prepareStatement("INSERT INTO source VALUES (?, ?, ?);");
				st.setString(1, user);
				st.setString(2, name);
				st.setString(3, urlmd5);
				st.executeUpdate();
				st.close();
				st = connection.prepareStatement("SELECT feedId FROM urls WHERE urlId = ?;");
				st.setString(1, urlmd5);
				rs = st.executeQuery();
				
				if (rs.next()) {
					// N'inserer pas cet url mais simplement le feedId!
					id = rs.getInt(1);
				}
				else {
					// 1. Generer un feedId
					int newId = this.getLastFeedId() + 1;
	  			
					// 2. Inserer le feedId et l'url
					rs.close();
					st.close();
					// The new feedId is the current maximum plus one, e.g. 42 when the highest
					// stored feedId is 41; it is written explicitly because this branch reads no
					// generated key, and getLastFeedId runs on the same shared connection.
					st = connection.prepareStatement("INSERT INTO urls (feedId, urlId, url, keywords) " + 
				 	   			     "VALUES (" + newId + ", ?, ?, ?);"
					);
					st.setString(1, urlmd5);
					st.setString(2, url);
					st.setString(3, keywords);
					st.executeUpdate();
					id = newId;
				}
			}		
		}
		finally {
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
			}	
		}
		
		// -1 only when the DBMS matched neither branch.
		return id;
	}
	
	
	/**
	 * Insert a system source named after the systemSource counter
	 * @param url and user
	 * @return feedId
	 * 
	 */
	public int insertSystemSource(String url, String user) 
	throws SQLException {
		
		PreparedStatement st = null;
		ResultSet  rs   = null;
		int 	   id   = -1;
		
		try {
			String urlmd5 = MD5.getMD5String(url);
			if (DBMS.equals("mysql")) {
				// The counter in constantes is incremented before the source insert so that the
				// subquery reads the new value: a counter of 6 becomes 7 and the source is named
				// _source7.
				st = connection.prepareStatement("UPDATE constantes SET systemSource = systemSource + 1;");
				st.executeUpdate();
				st.close();
				st = connection.prepareStatement("INSERT INTO source VALUES (?, CONCAT('_source', (SELECT systemSource FROM constantes)), ?);");
				st.setString(1, user);
				st.setString(2, urlmd5);
				st.executeUpdate();
				st.close();
				// A URL that already has its urls row (another user's source) keeps it and its feedId.
				st = connection.prepareStatement("SELECT feedId FROM urls WHERE urlId = ?;");
				st.setString(1, urlmd5);
				rs = st.executeQuery();
				// Returning from inside try still runs the finally block, which closes this result
				// set and statement.
				if (rs.next())
					return rs.getInt(1);
				rs.close(); rs = null;
				st.close();
				// Otherwise a new urls row is inserted. Keywords are stored as '' in this branch and
				// as 'default' in the sqlite/h2 branch.
				st = connection.prepareStatement("INSERT INTO urls (urlId, url, keywords) " + 
		 	   			     "VALUES (?, ?, '');",
		 	   			     Statement.RETURN_GENERATED_KEYS
				);
				st.setString(1, urlmd5);
				st.setString(2, url);
				st.executeUpdate();
				rs = st.getGeneratedKeys();
	 		
				if (rs.next()) 
					id = rs.getInt(1);		
				else
					throw new SQLException("Je ne peux pas recuperer le id!");
				rs.close(); rs = null;
			}
			else if (DBMS.equals("sqlite") | DBMS.equals("h2")) {
				 // Same steps as the mysql branch up to the urls lookup; a new urls row then gets
				 // getLastFeedId() + 1 as its feedId instead of a generated key.
				 st = connection.prepareStatement("UPDATE constantes SET systemSource = systemSource + 1;");
				 st.executeUpdate();
				 st.close();
				 
				 st = connection.prepareStatement("INSERT INTO source VALUES (?, CONCAT('_source', (SELECT systemSource FROM constantes)), ?);");
				 st.setString(1, user);
				 st.setString(2, urlmd5);
				 st.executeUpdate();
				 st.close();
				 
				 st = connection.prepareStatement("SELECT feedId FROM urls WHERE urlId = ?;");
				 st.setString(1, urlmd5);
				 rs = st.executeQuery();
				 if (rs.next())
					 return rs.getInt(1);
				 rs.close(); rs = null;
				 st.close();
				 
				 // 1. Generer un feedId
				 id = this.getLastFeedId() + 1;
	  			
		   		// 2. Inserer le feedId et l'url
		   		st = connection.prepareStatement("INSERT INTO urls (feedId, urlId, url, keywords) " + 
		   			     		 "VALUES (" + id + ", ?, ?, 'default');"
		   		);
		   		st.setString(1, urlmd5);
		   		st.setString(2, url);
		   		st.executeUpdate();
			}
		}
		finally {
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
			}	
		}
		// For an unknown DBMS the counter is left unchanged and -1 is returned.
		return id;
	}

	/**
	 * Insert a publication
	 * @param publication name and query
	 * @return publication id
	 * 
	 */
	public int insertPublication(String name, String query) throws SQLException {
	
		PreparedStatement st = null;
		ResultSet  rs   = null;
		int 	   id   = -1;
		
		try {
			if (DBMS.equals("mysql")) {
			
				// On mysql the publication id is the generated key of the insert.
				st = connection.prepareStatement("INSERT INTO publication (name, query) VALUES " + 
								 		"(?, ?);", 
								 		Statement.RETURN_GENERATED_KEYS
				);
				st.setString(1, name);
				st.setString(2, query);
				st.executeUpdate();
				rs = st.getGeneratedKeys();
			
				if (rs.next()) 
					id = rs.getInt(1);		
				else
					throw new SQLException("Je ne peux pas recuperer le id!");
				rs.close(); rs = null;
			}
			else if (DBMS.equals("sqlite") | DBMS.equals("h2")) {
			
				// 1. Generer un id de publication
				id = this.getLastPubId() + 1;
  			
		   		// 2. Inserer l'id, le nom et la requete
		   		st = connection.prepareStatement("INSERT  INTO publication (id, name, query) " + 
		   			     		 		  "VALUES (" + id + ", ?, ?);"
		   		);
		   		// On sqlite and h2 the id is the current maximum plus one, so an empty table gives
		   		// 1; the same value is concatenated into the SQL and returned.
		   		st.setString(1, name);
		   		st.setString(2, query);
		   		st.executeUpdate();
			}
		}
		finally {
			if (rs != null)	{
				try {
					rs.close();
				} 
				catch (SQLException ignore) {}
			}
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
			}	
		}
		// -1 when DBMS is none of mysql, sqlite or h2.
		return id;
	}

	/**
	 * Insert the keywords of a url with their frequency and selectivity
	 * @throws SQLException 
	 * 
	 */
	public void insertKeywords(String url, List<MotsCles> keywords) throws SQLException {
	
		PreparedStatement st = null;
		
		try {
			// One statement is prepared once and executed again for each keyword with new
			// parameters; an empty list inserts nothing.
			st = connection.prepareStatement("INSERT INTO keywords (urlId, url, keyword, frequency, selectivity) " + 
			        "VALUES (?, ?, ?, ?, ?);");
			
			String urlmd5 = MD5.getMD5String(url);
	
			for (MotsCles motsCles : keywords) {
				// The selectivity of each keyword is printed to standard output before its row is
				// written.
				System.out.println(motsCles.getSelectivity());
				st.setString(1, urlmd5);
				st.setString(2, url);
				st.setString(3, motsCles.getWord());
				// Frequency and selectivity are bound as their string forms, so 3 and 0.25 become
				// "3" and "0.25", and the database converts them.
				st.setString(4, String.valueOf(motsCles.getFrequence()));
				st.setString(5, String.valueOf(motsCles.getSelectivity()));
				// Each row is executed on its own; a failure stops the loop, and the exception
				// propagates after the statement is closed.
				st.executeUpdate();
			}
		}
		finally{				
				
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}
	}

	/**
	 * Reset the crawl state of all the sources
	 * @param none
	 * @return void
	 * 
	 */
	public void resetSources() throws SQLException {
	
		Statement st = null;
	
		try {
			st = connection.createStatement();
			// Clears lastItemId and nextPubDate and sets crawlIt to 0 on every urls row, since
			// there is no WHERE clause.
			st.executeUpdate("UPDATE urls SET lastItemId = NULL, nextPubDate = NULL, crawlIt = 0;");
		}
		finally{
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}
		}
	}

	/**
	 * Mark a source to be crawled immediately
	 * @param id
	 * @return void
	 */
	public void crawlIt(int id) throws SQLException {

		Statement st = null;
	
		try {
			st = connection.createStatement();
			// Flags one feedId; an unknown id updates no row and raises no error.
			st.executeUpdate("UPDATE urls SET crawlIt = 1 WHERE feedId = " + id + ";");
		}
		finally{
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}
		}
	}

	/**
	 * Mark several sources to be crawled immediately
	 * @param sourcesToCrawl feed ids
	 * @return void
	 */
	public void crawlThem(List<Integer> sourcesToCrawl) throws SQLException {
		// An empty list returns before any SQL is run, since the IN list below would otherwise be
		// ().
		if (sourcesToCrawl.isEmpty())
			return;
		Iterator<Integer> it = sourcesToCrawl.iterator();
		// Builds the IN list from the ids in order, so [3, 7, 9] gives (3, 7, 9).
		String sourcesToCrawlString = "(" + it.next();
		while (it.hasNext())
			sourcesToCrawlString += ", " + it.next();
		sourcesToCrawlString += ")";

		Statement st = null;

		try {
			st = connection.createStatement();
			st.executeUpdate("UPDATE urls SET crawlIt = 1 WHERE feedId IN " + sourcesToCrawlString + ";");
		}
		finally{
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}
		}
	}

	/**
	 * Force the refresh of a source
	 * @param id
	 * @return void
	 * 
	 */
	public void forceRefresh(int id) throws SQLException {
	
		Statement st = null;
	
		try {
			st = connection.createStatement();
			// Clears only nextPubDate for one feed, leaving crawlIt and lastItemId as they are,
			// unlike resetSources.
			st.executeUpdate("UPDATE urls SET nextPubDate = NULL WHERE feedId = " + id + ";");
		}
		finally{				
				
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}
	}

	/**
	 * Delete all the publications
	 * @param none
	 * @return void
	 * 
	 */
	public void deletePublications() throws SQLException {
	
		Statement st = null;
	
		try {
			st = connection.createStatement();
			// TRUNCATE removes every publication row at once while keeping the table.
			st.executeUpdate("TRUNCATE TABLE publication;");
		}
		finally{				
				
			if (st != null)	{
				try {
					st.close();
				} 
				catch (SQLException ignore) {}
				st = null;
			}	
		}
	}

	/**
	 * Returns null until connectFeedExtractor has run.
	 */
	public static Connection getConnectionFeedExtractor() {
		return connectionFeedExtractor;
	}

	/**
	 * Lets callers branch on the same configured value that this class compares with mysql, h2 and
	 * sqlite.
	 */
	public String getDBMS() {
		return DBMS;
	}

	/**
	 * Closes the connection passed in, such as the one from getConnectionFeedExtractor.
	 */
	public void closeConnection(Connection connection) 
	throws SQLException {
		connection.close();
		connection = null;
	}		
}
