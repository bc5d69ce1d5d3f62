/*
 * Holds process-wide settings as mutable static fields with built-in defaults, and moves them to
 * and from java.util.Properties by reflection. regexMap names the fields that can be exported or
 * imported and gives each one a pattern that a new value must match. getConstants reads those
 * fields into Properties, and setConstants writes matching properties back, so both use the field
 * names as keys. getSettings lists the base names of settings files in a folder. Loading the class
 * also sets the JVM default time zone and locale.
 */
package roses.constants;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import roses.feedExtractor.FeedExtractor;
import roses.freshness.FeedFreshness;
import roses.structures.output.ItemOutput;

/**
 * Class containing a list of vocabularies for an easy access but also default 
 * settings used when no properties files has been loaded
 * 
 */
public class Constants {

	/**
	 * LOG uses FeedExtractor's logger name and STAT uses a separately named logger; both are
	 * assigned in the static block below.
	 */
	public final static Logger LOG;
	public final static Logger STAT;
	/**
	 * Both start as null; nothing in this class assigns them.
	 */
	public static ItemOutput itemOutput = null;
	public static FeedFreshness feedFreshness = null;

	/**
	 * Keys are field names of this class, and values are patterns that a whole property value must
	 * match in setConstants. It must be declared before the static block that fills it, because
	 * static initializers run in textual order.
	 */
	public final static Map<String, String> regexMap = new HashMap<String, String>();    
	
	static {
		// This changes the default for the whole JVM as soon as the class is first used. Any date
		// handled afterwards without an explicit zone or locale follows UTC and US rules.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Locale.setDefault(Locale.US);
		LOG = Logger.getLogger(FeedExtractor.class);
		LOG.debug("Default time zone : "+TimeZone.getDefault());
		STAT = Logger.getLogger("devpinoyLogger");
		STAT.debug("Default time zone : "+TimeZone.getDefault());
		
		// Numeric fields accept only digits, so a signed or negative value is rejected and the
		// field keeps its current value.
		regexMap.put("MIN_POOL_SIZE", "\\d+");
		regexMap.put("MAX_POOL_SIZE", "\\d+");
		regexMap.put("CAPACITY", "\\d+");
		regexMap.put("MAP_CAPACITY", "\\d+");
		regexMap.put("FEEDS_ANALYZER_SLEEP_TIME", "\\d+");
		regexMap.put("MAX_ERRORS", "\\d+");
		regexMap.put("PERCENT_ERRORS_CALLS", "\\d+");
		// ".*" accepts any text; for boolean fields setConstants then turns the text into true or
		// false.
		regexMap.put("PROCESS_OLD_ITEMS", ".*");
		regexMap.put("HTML_PARSING_ENABLED", ".*");
		regexMap.put("READ_TIMEOUT", "\\d+");
		regexMap.put("PACKET_SIZE", "\\d+");
		regexMap.put("MIN_AVG_PUB_DATE", "\\d+");
		regexMap.put("MAX_AVG_PUB_DATE", "\\d+");
		regexMap.put("LIMIT_PUB_DATE", "\\d+");
		regexMap.put("NODATE_TIME", "\\d+");
		regexMap.put("WITH_DATE_TIME", "\\d+");
		regexMap.put("PERCENT_WITH_DATE_TIME", "\\d+");
		regexMap.put("ERROR_TIME", "\\d+");
		regexMap.put("PERCENT_ERROR_TIME", "\\d+");
		regexMap.put("PERCENT_SLEEP_TIME", "\\d+");
		
		regexMap.put("SQL_DRIVER", ".*");
		// setConstants assigns this field and OUTPUT_DIRECTORY even when the value fails its
		// pattern, so for these two the pattern does not limit what is stored.
		regexMap.put("SQL_CONNECTION", "(\\p{Alnum}/:)+");
		regexMap.put("SQL_LOGIN", "\\p{Alnum}+");
		regexMap.put("SQL_MDP", "\\p{Alnum}+");
		regexMap.put("EXTRACTOR_STAT", "\\p{Alnum}+");
		// ENCODING below is final, so setConstants cannot change it; the attempt ends in its catch
		// and is logged.
		regexMap.put("ENCODING", "\\p{Alnum}+");
		regexMap.put("OUTPUT_DIRECTORY", "(\\p{Alnum}:/\\\\-_ )+");
		regexMap.put("OUTPUT", ".*");
		regexMap.put("FRESHNESS", ".*");
		regexMap.put("EMULATOR_SPEED", "\\d+");
		
		regexMap.put("SAX_VALIDATE", ".*");
				
	}
	
	//parsing
	public final static String ENCODING = "UTF-8";
	
	//time
	public final static long MINUTE = 60;
	/**
	 * Durations are counted in seconds: HOUR is 3600, DAY is 86400 and WEEK is 604800.
	 */
	public final static long HOUR = 60 * MINUTE;
	public final static long DAY = 24 * HOUR;
	public final static long WEEK = 7 * DAY;
	/**
	 * MONTH is four weeks, or 2,419,200 seconds, not a calendar month.
	 */
	public final static long MONTH = 4 * WEEK;
	
	//general control stop
	public final static String STOP = "STOP NOW";
	
	// Default ressource name in the container
	public final static String MY_RESSOURCE = "jdbc/RoSeS";
		
	/**
	 * The non-final fields from here on are defaults that setConstants may overwrite at run time.
	 * Only names that are also regexMap keys can be exported or imported.
	 */
	public static String SQL_DRIVER = "com.mysql.jdbc.Driver";
	public static String SQL_CONNECTION = "jdbc:mysql://localhost:3306/crawler";
	public static String SQL_LOGIN = "root";
	public static String SQL_MDP = "changeme";
	
	/* chemin absolu sous UNIX ou Windows où seront stockés les flux */
	public static String OUTPUT_DIRECTORY = "/home/feeduser/tmp/";

	/* indique si l'extracteur de flux doit vérifier la validité de la syntaxe */
	public static boolean SAX_VALIDATE = false; 
	
	/* fréquence d'affichage de statistiques */
	public static int EXTRACTOR_STAT = 10; 
	
	//Output
	public static String OUTPUT = "roses.storage.ItemOutputStorage";
	/**
	 * OUTPUT and FRESHNESS hold fully qualified class names as plain text.
	 */
	public static String FRESHNESS = "roses.freshness.FeedFreshnessDefault";
	
	/*
	 * Emulator
	 */
	public static long EMULATOR_SPEED = 100;
	
	/* temps d'attente entre deux vérification des nouveaux feeds  */
	public static int FEEDS_ANALYZER_SLEEP_TIME = 20; 
	public static int MAX_ERRORS = 100;
	public static int PERCENT_ERRORS_CALLS = 25; 
	public static int MIN_POOL_SIZE = 20;
	public static int MAX_POOL_SIZE = 30;
	public static int CAPACITY = 40;
	public static int READ_TIMEOUT = 16;
	public static int PACKET_SIZE = 1024; 
	/**
	 * 15*MINUTE is 900 seconds; MAX_AVG_PUB_DATE is DAY, 86400 seconds.
	 */
	public static long MIN_AVG_PUB_DATE = 15*MINUTE;
	public static long MAX_AVG_PUB_DATE = DAY;
	public static int PERCENT_WITH_DATE_TIME = 25;
	
	/**
	 * ERROR_TIME defaults to 1800 seconds.
	 */
	public static long ERROR_TIME = 30*MINUTE;
	public static int PERCENT_ERROR_TIME= 25; 
	public static int PERCENT_SLEEP_TIME= 35; 
	
	/**
	 * setConstants logs this value as the feed count after loading.
	 */
	public static int MAP_CAPACITY = 20000;

	/**
	 * Returns the base names of regular files in dir ending in ".properties.xml". dir must name a
	 * readable directory; otherwise File.list returns null and the loop throws.
	 */
	public static String[] getSettings(String dir)
	{
		File f = new File(dir);
        // The filter keeps only regular files with the suffix, so subfolders named that way are
        // skipped.
        String fileNameList[] = f.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				boolean result = false;
				File f = new File(dir + "/" + name);
				if (f.isFile() && name.endsWith(".properties.xml")) 
					{result = true;}
				return result;
			}
        });
        // Strips the suffix, so "daily.properties.xml" becomes "daily". lastIndexOf cuts at the
        // last occurrence, so "a.properties.xml.properties.xml" yields "a.properties.xml".
        for (int i = 0 ; i < fileNameList.length ; i++) {
        	fileNameList[i] = fileNameList[i].substring(0, fileNameList[i].lastIndexOf(".properties.xml"));
        }
        
        return fileNameList;
	}

	/**
	 * Builds a Properties holding the current value of every regexMap field, as text. Numbers are
	 * the stored values, so a later setConstants call without "sel" keys restores them unchanged.
	 */
	public static Properties getConstants() 
	{ 
        Properties p = new Properties();
        
		// Iteration follows the HashMap, so key order is unspecified.
		Object key[] = regexMap.keySet().toArray();
		
        for (int i = 0; i < key.length ; i++) {
			String fieldName = (String)key[i];
			try 
			{ 
                Field f = Constants.class.getDeclaredField(fieldName);
                String type = f.getType().getName();
                String value = "";
                
                if (type.equals("int"))
                {
                	// The Field itself is passed as the receiver; for static fields reflection
                	// ignores the receiver.
                	value = ""+f.getInt(f);
                }
                // An int field also passes through this second if/else chain, but no later branch
                // matches "int", so its value is kept. For example, MIN_AVG_PUB_DATE exports as
                // "900".
                if (type.equals("long"))
                {
                	value = ""+f.getLong(f);                	
                }
                else if (type.equals("java.lang.String"))
                {
                	value = (String)f.get(f);
                }
                
                else if (type.equals("boolean"))
                {
                	value = ""+f.getBoolean(f);                	
                }				
				p.setProperty(fieldName, value);
			}
			catch (Exception e) {/* keys without a matching field are skipped */}
        }
        
        return p;
	}

	/**
	 * Copies each property onto the static field of the same name, after checking the value
	 * against that field's regexMap pattern. Each property is handled on its own, so one bad entry
	 * does not stop the rest.
	 */
	public static void setConstants(Properties p) {
		
		Enumeration properties = p.propertyNames();

		while (properties.hasMoreElements()) {
			String fieldName = properties.nextElement().toString();
			String value = p.getProperty(fieldName);
			try {
				Field f = Constants.class.getDeclaredField(fieldName);
				String type = f.getType().getName();

				LOG.debug(fieldName + " = " + value + ", " + type);
				
				// optional "sel" + field name property gives a multiplier for numeric values
				int unit = 1;
				// For example, MIN_AVG_PUB_DATE=15 with selMIN_AVG_PUB_DATE=60 stores 900. The
				// "sel" keys are themselves enumerated too; having no field, they end in the
				// catch.
				if (p.getProperty("sel"+fieldName) != null)
				{
					// A non-numeric multiplier throws NumberFormatException, so the property is
					// skipped and the error is logged.
					unit = Integer.parseInt(p.getProperty("sel"+fieldName));
				}
				
				// matches requires the whole value to fit. A key with no regexMap entry passes a
				// null pattern, which throws into the catch, so only regexMap fields can be set.
				if (value.matches(regexMap.get(fieldName))) {

					if (type.equals("int")) {
						// The product is not checked, so a large value times the unit wraps around
						// in int arithmetic.
						f.setInt(f, Integer.parseInt(value) * unit);
					}
					else if (type.equals("long")) {
						f.setLong(f, Long.parseLong(value) * unit);
					}					
					else if (type.equals("java.lang.String")) {
						f.set(f, value);
					}
					else if (type.equals("boolean")) {
						LOG.debug("Boolean: "+fieldName+", "+value);
						// Boolean.parseBoolean returns true only for "true" in any letter case, so
						// "on" is mapped first; any other text sets false.
						if (value.equals("on")) value = "true";
						
						f.setBoolean(f, Boolean.parseBoolean(value));
					}
				} else if (fieldName.equals("SQL_CONNECTION")) {
					f.set(f, value);
				} else if (fieldName.equals("OUTPUT_DIRECTORY")) {
					f.set(f, value);
				}
				
			}
			catch (Exception ex) {
				// Logs the failure and moves on to the next property.
				LOG.error(ex.getMessage(), ex);
			}
		}		
        	// Logged once after all properties, showing the resulting values.
        	LOG.warn("Nb feeds : "+MAP_CAPACITY
					+", Avg PubDate ("+MIN_AVG_PUB_DATE+"/"+MAX_AVG_PUB_DATE+")"
					+", Error time : "+ERROR_TIME
					+", validate : "+SAX_VALIDATE);

	}
		
	
}
