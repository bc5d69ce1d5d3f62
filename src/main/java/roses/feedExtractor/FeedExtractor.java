package roses.feedExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import roses.catalog.Catalog;
import roses.constants.Constants;
import roses.constants.Errors;
import roses.db.JDBCConnection;
import roses.db.JDBCStatement;
import roses.feedExtractor.parser.UrlInfo;
import roses.feedExtractor.swing.JFeedExtractor;
import roses.freshness.FeedFreshness;
import roses.structures.output.ItemOutput;

/**
 * The starter class of the feedExtractor
 * This class will extract each feeds of the system and distribute it to appropriate thread. </p>
 */
public class FeedExtractor extends Thread {

	/**
	 * The thread log
	 */
	private final Logger LOG = Constants.LOG; 

	/**
	 * Queue of non processed job and among them , the number of threads running.
	 */
	private ThreadPoolExecutor poolExecutor = null;
	
	/**
	 * Set of URL to detect duplication
	 */
	private Set<String> urlSet;
	
	/**
	 * Instance of the class. Remove it in order to have List of FeedExtractor.
	 */
	private static FeedExtractor instance;

	/**
	 * The JDBC connection
	 */
	public static JDBCConnection myCon;
	
	/**
	 * Contain JDBC ResultSet
	 */
	private Object[] res;
	
	/**
	 * Sql request
	 */
	private static final String req = "SELECT urlId, feedId, lastItemId, lastPackNum, url, lastPubDate, avgPubDate, version, minAvgPubDate, maxAvgPubDate, typeAvg, callCount " +
	"FROM urls u " +
	" WHERE ( callCount = 0 OR ( ( nextPubDate IS NULL OR nextPubDate < NOW() ) " +
	" AND ( errorCount < "+Constants.MAX_ERRORS+" OR (errorCount/callCount)*100 < "+Constants.PERCENT_ERRORS_CALLS+") " +
	" ) )" +
	" AND feedId not in (SELECT feedId from tracks) AND crawlIt = 1" +
	" ORDER BY priority DESC, nextPubDate ASC" +
	" LIMIT 0, "+(2*Constants.CAPACITY);
	
	/**
	 * Stops the thread properly
	 */
	private boolean shouldStop = false;

	/**
	 * Indicates if the thread is stopped
	 */
	private boolean stopped;
	
	/**
	 * Stats about feeds analyze time
	 */
	public static FeedStat feedStat;

	/**
	 * Constructor loading the settings from a property file
	 */
	public FeedExtractor(String settings){
		LOG.setLevel(Level.INFO);
		//-------------------------------------------------------------------load settings
		loadSettings(settings);

		//-------------------------------------------------------------------settings EndExecutor
		ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(Constants.CAPACITY);
		// When the pool is at MAX_POOL_SIZE and the CAPACITY queue is full, execute runs the task
		// on the calling extractor thread, which slows the fetch loop. Once the pool is shut down,
		// this policy drops the task instead.
		RejectedExecutionHandler handler = new ThreadPoolExecutor.CallerRunsPolicy();
		// Threads above MIN_POOL_SIZE end after 60 seconds idle.
		poolExecutor = new ThreadPoolExecutor(Constants.MIN_POOL_SIZE, Constants.MAX_POOL_SIZE, 60, TimeUnit.SECONDS, queue, handler);
		// Synchronized because doJob adds to it directly while lockUrl and unlockUrl can be called
		// from other threads.
		urlSet = Collections.synchronizedSet(new HashSet<String>());

		//-------------------------------------------------------------------default parameters
		try{
			myCon = new JDBCConnection();
			// The query skips feeds listed in tracks, so rows left from an earlier run are cleared
			// first. A failure here is only logged, construction goes on, and the next line still
			// logs success.
			myCon.executeUpdate("DELETE FROM tracks");
		}catch (Exception e){
			LOG.fatal(Errors.printError(Errors.ERROR_JDBC_CONNECTION));
		}
		LOG.info("connected to JDBC server.");

		// myCon must be set before this, because FeedStat reads from it in its constructor.
		feedStat = new FeedStat();
		// Each new instance replaces the static one.
		instance = this;
	}
	
	
	

	
	/**
	 * Specific Constructor for the JSP, loading the settings from the servlet context
	 */
	public FeedExtractor(String settings, HttpServlet servlet){
		LOG.setLevel(Level.INFO);
		//-------------------------------------------------------------------load settings
		loadSettings(settings, servlet);

		//-------------------------------------------------------------------settings EndExecutor
		ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(Constants.CAPACITY);
		RejectedExecutionHandler handler = new ThreadPoolExecutor.CallerRunsPolicy();
		poolExecutor = new ThreadPoolExecutor(Constants.MIN_POOL_SIZE, Constants.MAX_POOL_SIZE, 60, TimeUnit.SECONDS, queue, handler);
		urlSet = Collections.synchronizedSet(new HashSet<String>());

		//-------------------------------------------------------------------default parameters
		try{
			myCon = new JDBCConnection();
			myCon.executeUpdate("DELETE FROM tracks");
		}catch (Exception e){
			LOG.fatal(Errors.printError(Errors.ERROR_JDBC_CONNECTION));
		}
		LOG.info("connected to JDBC server.");

		feedStat = new FeedStat();
		instance = this;
	}
	




	/**
	 * Start the thread
	 * Creates the running.tmp marker file and repeatedly loads the urls to crawl
	 * until the thread is asked to stop.
	 */
	public void run() {
		LOG.info("starting..");
		// Marker file in the working directory that exists while the loop runs; createNewFile
		// leaves an existing file as it is.
		File tmpFile = new File("running.tmp");
		try {
			stopped = false;
			tmpFile.createNewFile();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		try {
			while(!shouldStop) {
				doJob(); 
			}
		}catch (SQLException ex){
			LOG.fatal(ex.getMessage(), ex);
			// Must be set before stopAnalyser, whose wait loop polls isStopped() and would
			// otherwise wait on this same thread forever.
			stopped = true;
			// stopAnalyser ends the JVM, so the lines below run only when shouldStop ends the
			// loop.
			stopAnalyser();
		}
		tmpFile.delete();
		stopped = true;
		LOG.info("finished!");
	} 

	/**
	 * Actually does the work.
	 */
	private void doJob() throws SQLException{
		res = null;
		JDBCStatement statement = myCon.executeQuery(req);
		// Workers reach the extractor through this static field, which is set again on every pass.
		UrlThread.extractor = this;
		while ((res = statement.getNextRow()) != null){
			// Any exception for a row, including a cast mismatch, is caught and logged, and the
			// loop moves on to the next row.
			try{	
				// Drivers return different boxed types per column (h2 Integer/Long, mysql
				// Long/BigInteger), so each branch needs its own casts. Null numeric columns
				// become 0, except columns 8 and 9, which fall back to MIN_AVG_PUB_DATE and
				// MAX_AVG_PUB_DATE.
				if(Catalog.getInstance().getDBMS().equals("h2")){
					// The tracks row is written before the duplicate check, so the feed is left
					// out of later queries even when its url is already locked.
					myCon.executeUpdate("INSERT INTO tracks values ("+((Integer)res[1]).longValue()+", NOW())");
					// add returns false while the urlId is still in the set, so a url is never
					// scheduled twice at once.
					if (urlSet.add(((String)res[0]))) {
						UrlThread urlThread = new UrlThread(
								new UrlInfo(
										(String) res[0],
										((Integer)res[1]).longValue(),
										(String) res[2],
										res[3] == null ? 0 : ((Long)res[3]).longValue(),
												(String) res[4],
												(Date) res[5],
												res[6] == null ? 0 : ((Long)res[6]).longValue(),
														(String) res[7],
														res[8] == null ? Constants.MIN_AVG_PUB_DATE : ((Integer)res[8]).longValue(), 
																res[9] == null ? Constants.MAX_AVG_PUB_DATE : ((Long)res[9]).longValue(), 
																		res[10] == null ?  0 : ((Integer)res[10]).shortValue(), 
																				res[11] == null ? 0 : ((Integer)res[11]).intValue()));
						poolExecutor.execute(urlThread);}
				}else if(Catalog.getInstance().getDBMS().equals("mysql")){
					myCon.executeUpdate("INSERT INTO tracks values ("+((Long)res[1]).longValue()+", NOW())");
					if (urlSet.add(((String)res[0]))) {
						UrlThread urlThread = new UrlThread(
								new UrlInfo(
										(String) res[0],
										((Long)res[1]).longValue(),
										(String) res[2],
										res[3] == null ? 0 : ((BigInteger)res[3]).longValue(),
												(String) res[4],
												(Date) res[5],
												res[6] == null ? 0 : ((BigInteger)res[6]).longValue(),
														(String) res[7],
														res[8] == null ? Constants.MIN_AVG_PUB_DATE : ((Long)res[8]).longValue(), 
																res[9] == null ? Constants.MAX_AVG_PUB_DATE : ((BigInteger)res[9]).longValue(), 
																		res[10] == null ?  0 : ((Long)res[10]).shortValue(), 
																				res[11] == null ? 0 : ((Long)res[11]).intValue()));
						
						poolExecutor.execute(urlThread);
					}
				}				
				LOG.debug(Errors.printError(Errors.WARN_ANALYSER_DUPLICATED_URL, (String) res[2]));
			}catch(Exception e){
				LOG.error(Errors.printError(Errors.UNKNOWN_ERROR, (String) res[4]), e);
			}
		}
		myCon.free(statement);
		try {
			// The setting is in seconds, for example 30 gives 30000 ms. An interrupt is only
			// logged and the loop continues.
			sleep(Constants.FEEDS_ANALYZER_SLEEP_TIME*1000);
			System.gc();
		} catch (InterruptedException ex) {
			LOG.warn(Errors.printError(Errors.WARN_ANALYSER_COULDNT_SLEEP), ex);
		}
	}

	/**
	 * Stops the thread properly
	 */
	public synchronized void stopThread() {
		//if they have not yet asked to stop , lauch the shuting hook.
		if(!shouldStop) {
			LOG.info("shutting down..");
			shouldStop = true;
			// shutdown lets tasks already queued finish. Rows still being read in the current pass
			// are then dropped by the rejection policy.
			poolExecutor.purge();
			poolExecutor.shutdown();
		}
	}

	/**
	 * @return if the threas is currently stopped.
	 */
	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Returns false if the urlId is already locked.
	 */
	public synchronized boolean lockUrl(String urlId){
		return urlSet.add(urlId);
	}
	
	/**
	 * Returns false if the urlId was not locked.
	 */
	public synchronized boolean unlockUrl(String urlId){
		return urlSet.remove(urlId);
	}
	
	/**
	 * Stops the Analyze task.
	 * Halts the thread.
	 * @return false if the shutdown succeed.
	 */
	public boolean stopAnalyser(){
		boolean error = true;
		stopThread();
		try {
			// Polls every 500 ms, so a call from another thread can wait up to a full sleep
			// interval of run.
			while (!isStopped())
				Thread.sleep(500);
		} catch (InterruptedException ex) {
			LOG.warn(Errors.printError(Errors.WARN_ANALYSER_COULDNT_STOP), ex);
		}
		LOG.info("closing MySQL server connection..");
		//---------------------------------------------------------------------closing MySQL connection
		try{
			myCon.closeConnection();
		}catch (SQLException e){
		}
		error = false;
		// System.exit does not return, so callers never receive the value below.
		System.exit(0);
		return error;
	}

	/**
	 * Load the settings from a propertie file
	 * @param settings path to settings file
	 * @param servlet the servlet calling it.
	 * @return success or failure to load settings
	 */
	public boolean loadSettings(String settings, HttpServlet servlet) {
		boolean error = true;
		try {
			Properties p = new Properties();
			// For example, "default" reads "default.properties.xml".
			String file = settings + ".properties.xml";
			ServletContext context = servlet.getServletContext();
			// The path is resolved inside the web application rather than on the file system.
			InputStream fileInputStream = context.getResourceAsStream(file);
			p.loadFromXML(fileInputStream);
			// Constants change only when the whole file loads; otherwise the previous values stay.
			// The returned flag is true on failure.
			Constants.setConstants(p);
			LOG.info(settings+".properties.xml setting succesfully loaded !");
			error = false;
		} catch (IOException ex) {
			ex.printStackTrace();
			LOG.warn(Errors.printError(Errors.WARN_SETTING_COULDNT_BE_LOADED));
		}
		return error;
		
	}
	/**
	 * Load the settings from a propertie file
	 * @param settings path to settings file
	 * @return success or failure to load settings
	 */
	public boolean loadSettings(String settings) {
		boolean error = true;
		try {
			Properties p = new Properties();
			String file = settings + ".properties.xml";
			p.loadFromXML(new FileInputStream(file));
			Constants.setConstants(p);
			LOG.info(settings+".properties.xml setting succesfully loaded !");
			error = false;
		} catch (IOException ex) {
			ex.printStackTrace();
			LOG.warn(Errors.printError(Errors.WARN_SETTING_COULDNT_BE_LOADED));
		}

		return error;

	}

	/**
	 * Entry point of the crawler.
	 * It will start each tasks and thread of the grabber
	 * @param args Command line arguments.
	 * <ul>
	 * <li>-settings <i>path</i> : the path to the property file.</li>
	 * <li>-reset : drop all the structure to rebuild an empty database</li>
	 * <li>-show : open the graphical window</li>
	 * </ul>
	 */
	public static void main(String[] args) {
		boolean reset = false;
		boolean settingsNext = false;
		boolean show = false;
		String settings = "default";
		// For example, "-settings prod -show" gives settings "prod" and show true. "-reset" and
		// "-settings" are tested before settingsNext, so either one placed right after "-settings"
		// is not taken as the path. Unknown arguments are ignored.
		for (String arg : args) {
			if (arg.equals("-reset")) {
				reset = true;
			} else if (arg.equals("-settings")) {
				settingsNext = true;
			} else if (settingsNext) {
				settingsNext = false;
				settings = arg;
			} else if (arg.equals("-show")) {
				show = true;
			}
		}

		try {
			FeedExtractor feedsAnalyzer = new FeedExtractor(settings);

			// Created after the constructor because the class names come from the settings it
			// loads.
			ItemOutput output = (ItemOutput) Class.forName(Constants.OUTPUT).newInstance();
			FeedFreshness freshness = (FeedFreshness) Class.forName(Constants.FRESHNESS).newInstance();
			if(reset){
				System.out.println("Reset all the database");
				output.reset();
			}
			output.start();
			// Set before start so the worker threads find them.
			Constants.itemOutput = output;
			Constants.feedFreshness = freshness;
	 
			feedsAnalyzer.start();
			if(show){
				new JFeedExtractor(feedsAnalyzer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setInstance(FeedExtractor instance) {
		FeedExtractor.instance = instance;
	}

	public static FeedExtractor getInstance() {
		return instance;
	}
}
