/*
 * Keeps in-memory maps from lowercase category and syndication version names to integer ids,
 * mirrored in the category and syndicationversion tables, plus per-feed last-update times in a
 * fixed array indexed by feedId modulo MAP_CAPACITY. load() fills all three from the database;
 * getCategory and getVersion answer from the maps and, on a miss, take the next id after the
 * table's maximum and insert a row. saveLastFeedUpdate limits feedSave, which replaces a feed's
 * row together with its category and extension rows, to one call per slot per throttle interval.
 * packSave inserts a pack row, then one item row per item with its category and extension rows,
 * passing text through verifyString.
 */
package roses.storage;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import roses.constants.Constants;
import roses.db.JDBCQuery;
import roses.db.JDBCStatement;
import roses.exception.FatalException;
import roses.feedExtractor.FeedExtractor;
import roses.structures.Feed;
import roses.structures.Item;
import roses.structures.Pack;

public class Storage 
{
	//FEED DATA
	private long[] lastFeedUpdate;
	/**
	 * Minimum gap between two feedSave calls for one slot: 2880000 ms is 48 minutes.
	 */
	private final long feedTimeUpdate = 2880000;

	private HashMap<String,Integer> categories;
	private HashMap<String,Integer> versions;

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own formatter; the pattern
	 * matches SQL DATETIME text.
	 */
	protected static ThreadLocal<DateFormat> DATEFORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	
	public Storage()
	{
		// Slots are shared by feed ids that are equal modulo MAP_CAPACITY, e.g. ids 3 and 3 +
		// MAP_CAPACITY use one timestamp.
		lastFeedUpdate = new long[Constants.MAP_CAPACITY];
		for(int i=0;i< Constants.MAP_CAPACITY;i++)
			lastFeedUpdate[i]=0;
		
		categories = new HashMap<String,Integer>(5000);
		versions = new HashMap<String,Integer>(20);
	}
	
	/**
	 * The UTF-8 round trip leaves well-formed text unchanged; lowercasing makes "News" and "news"
	 * map to one id.
	 */
	protected String normalize(String s) 
	{
		try 
		{
			byte[] utf8 = s.getBytes("UTF-8");
			s = new String(utf8, "UTF-8");
		} catch(UnsupportedEncodingException e) {}
		return s.toLowerCase();
	}

	/**
	 * Returns 0 for null or empty input; feedSave and packSave write no category row for id 0.
	 */
	public int getCategory(String category)
	{
		if(category == null || category.compareTo("") == 0)
		{
			return 0;
		}
		
		category = this.normalize(category);

		Integer value = categories.get(category);
		
		if (value == null)
		{
			return this.saveCategory(category);
		}
		else
		{
			return value.intValue();
		}
	}
	
	public int getVersion(String version)
	{
		if(version == null || version.compareTo("") == 0)
		{
			return 0;
		}
		
		version = this.normalize(version);

		Integer value = versions.get(version);
		
		if (value == null)
		{
			return this.saveVersion(version);
		}
		else
		{
			return value.intValue();
		}
	}
	
	/**
	 * Stores the name as given, without normalize; load uses this to cache names exactly as
	 * stored.
	 */
	public void putCategory(int id, String name)
	{
		categories.put(name, id);
	}

	public void putVersion(int id, String name)
	{
		versions.put(name, id);
	}

	public synchronized void saveLastFeedUpdate(Feed feed)
	{
		// Example: a slot still at 0 gives an age of the whole epoch offset, so the first call for
		// a feed always saves; a second call within 48 minutes is skipped.
		long date = lastFeedUpdate[feed.getFeedId()% Constants.MAP_CAPACITY];
		long time = System.currentTimeMillis()-date;

		if (time > feedTimeUpdate)
		{
			// The slot is stamped before feedSave runs, so a failing save is not retried until the
			// interval passes again.
			lastFeedUpdate[feed.getFeedId()% Constants.MAP_CAPACITY] = System.currentTimeMillis();
			feedSave(feed);
		}
	}

	private synchronized int saveCategory(String category)
	{
		try 
		{
			// New ids are one past the current maximum, or 1 when the table is empty or MAX is
			// null.
			JDBCStatement statement = FeedExtractor.myCon.executeQuery("SELECT MAX(Category) from category");

			int c = 1;
			Object[] o;
			
			if( (o = statement.getNextRow()) != null && o[0] != null)
				c = ((Integer)o[0]).intValue() + 1;

			FeedExtractor.myCon.free(statement);

			FeedExtractor.myCon.executeUpdate("INSERT INTO category (`Category`, `Name`) values ("+c+", '"+verifyString(category)+"')");
			
			// The map is updated only after the insert returned; any exception returns 0 and
			// leaves no entry, so the next lookup tries again.
			this.putCategory(c, category );
			
			return c;
		} catch (Exception e)
		{			
			return 0;
		}
	}
	
	private synchronized int saveVersion(String version)
	{
		try 
		{
			// Checks the table first so a version already stored but missing from the map reuses
			// its id instead of getting a new one.
			JDBCStatement statement = FeedExtractor.myCon.executeQuery("SELECT VERSIONID from syndicationversion WHERE VERSION like '"+verifyString(version)+"'");

			int c=1;
			Object[] o = statement.getNextRow();
			
			if(o != null && o[0] != null)
			{
				c = ((Integer)o[0]).intValue();

				this.putVersion(c, version );

				FeedExtractor.myCon.free(statement);
				return c;
			}

			FeedExtractor.myCon.free(statement);
			
			statement = FeedExtractor.myCon.executeQuery("SELECT MAX(VERSIONID) from syndicationversion");
			o = statement.getNextRow();
			
			// A MAX over an empty table yields a row holding null, giving id 1.
			if(o[0] == null)
			{
				c=1;
			}
			else
			{
				c = ((Integer)o[0]).intValue() + 1;
			}

			FeedExtractor.myCon.free(statement);


			FeedExtractor.myCon.executeUpdate("INSERT INTO syndicationversion (`VERSIONID`, `VERSION`) values ("+c+", '"+verifyString(version)+"')");
			this.putVersion(c, version );

			
			return c;
		} catch (Exception e)
		{			
			return 0;
		}
	}
	
	/**
	 * Expects the driver to return Integer ids and a Date for lastUpdate; a different type throws
	 * ClassCastException out of load.
	 */
	public void load() throws FatalException, SQLException
	{
		/*
		 * Category 
		 */
		JDBCStatement statement = FeedExtractor.myCon.executeQuery("SELECT Category, Name from category");
		Object[] o = statement.getNextRow();
		int i;
		
		while (o != null)
		{
			i = ((Integer) o[0]).intValue();
			this.putCategory(i, (String) o[1]);
			
			o = statement.getNextRow();
		}
		FeedExtractor.myCon.free(statement);
		/*
		 * Version
		 */
		statement = FeedExtractor.myCon.executeQuery("SELECT VERSIONID, VERSION from syndicationversion");
	    o = statement.getNextRow();
		
		while (o != null)
		{
			i = ((Integer) o[0]).intValue();
			this.putVersion(i, (String) o[1]);
			
			o = statement.getNextRow();
		}
		FeedExtractor.myCon.free(statement);
		/*
		 * LASTUPDATE
		 */
	    statement = FeedExtractor.myCon.executeQuery("SELECT feedId, lastUpdate from feed");

		o=statement.getNextRow();
		
		//LastUpdate = int feedid (unique) | timeStamp
		while (o != null)
		{
			// Feeds without a lastUpdate keep slot value 0, so their first saveLastFeedUpdate
			// saves immediately.
			if (o[0] != null && o[1] != null) 
			{
				lastFeedUpdate[((Integer)o[0]).intValue()%Constants.MAP_CAPACITY]= ((Date)o[1]).getTime();
			}
			
			o = statement.getNextRow();
		}
		FeedExtractor.myCon.free(statement);
	}

	public String verifyString(String s) 
	{
		if (s==null) return "";

		// Doubles single quotes and removes backslashes, e.g. O'Bri\en becomes O''Brien; null
		// becomes "".
		return s.replaceAll("'","''").replaceAll("\\\\","");
	}


	public void feedSave(Feed feedInfo) 
	{
		try 
		{
			JDBCQuery myQuery = new JDBCQuery();
			// Delete then insert replaces the feed's row; lastUpdate is set by the database's
			// NOW().
			myQuery.addQuery("DELETE FROM feed where FeedId="+feedInfo.getFeedId());
			FeedExtractor.myCon.executeUpdate(myQuery);	
			
			myQuery=new JDBCQuery();
			StringBuffer query = new StringBuffer("INSERT INTO feed (`FeedId`, `lastUpdate`, `URL`, `Link`, `Title`, `GUID`, `Description`, `Language`, ");
			query.append("`Author`, `TTL`, `skipHours`, `skipDays`, `LastPubDate`, `Contributor`, `Generator`, ");
			query.append("`Logo`, `Icon`, `Copyright`, `Rating`, `Cloud`, `Docs`, `WebMaster`, `textInput`, `Version`) values (");
			query.append(feedInfo.getFeedId());
			query.append(",NOW(),'");
			query.append(verifyString(feedInfo.getURL()));
			query.append("','");
			query.append(verifyString(feedInfo.getLink()));
			query.append("','");
			query.append(verifyString(feedInfo.getTitle()));
			query.append("','");
			query.append(verifyString(feedInfo.getGuid()));
			query.append("','");
			query.append(verifyString(feedInfo.getDescription()));
			query.append("','");
			query.append(verifyString(feedInfo.getLanguage()));
			query.append("','");
			query.append(verifyString(feedInfo.getAuthor()));
			query.append("',");
			query.append(feedInfo.getTtl());
			query.append(",");
			query.append(feedInfo.getSkipHours());
			query.append(",");
			query.append(feedInfo.getSkipDays());  
			query.append(", ");   
			// Each optional element is stored as 1 when present and 0 otherwise.
			query.append(feedInfo.isLastPubDate()? 1 : 0);
			query.append(",");
			query.append(feedInfo.isContributor()? 1 : 0);
			query.append(",");
			query.append(feedInfo.isGenerator()? 1 : 0); 
			query.append(",");
			query.append(feedInfo.isLogo()? 1 : 0);
			query.append(",");
			query.append(feedInfo.isIcon()? 1 : 0);
			query.append(",");
			query.append(feedInfo.isCopyright()? 1 : 0);
			query.append(",");
			query.append(feedInfo.isRating()? 1 : 0);
			query.append(",");
			query.append(feedInfo.isCloud()? 1 : 0);
			query.append(",");
			query.append(feedInfo.isDocs()? 1 : 0);
			query.append(",");
			query.append(feedInfo.isWebMaster()? 1 : 0);
			query.append(",");
			query.append(feedInfo.isTextInput()? 1 : 0);
			query.append(",");
			
			// Version id comes from getVersion, 0 for a null or empty version.
			query.append(this.getVersion(feedInfo.getVersion()));
			
			query.append(")"); 

			
			myQuery = new JDBCQuery();
			myQuery.addQuery(query.toString());
			
			FeedExtractor.myCon.executeUpdate(myQuery);
			
			query.delete(0, query.length());
		
			
			int[] categoryIds = new int[feedInfo.getCategories().size()];
			int categoryId;

			int j=0;
			boolean foundedCategory;
			myQuery = new JDBCQuery();
			myQuery.addQuery("DELETE FROM feedcategory Where FeedId = "+feedInfo.getFeedId());
			FeedExtractor.myCon.executeUpdate(myQuery);
			// Duplicate ids are skipped by scanning earlier entries, e.g. "A", "a", "B" give ids
			// 5, 5, 7 and only 5 and 7 are inserted.
			for (String category : feedInfo.getCategories()) 
			{
				byte[] utf8 = category.getBytes("UTF-8");
				category = new String(utf8, "UTF-8");

				categoryId = this.getCategory(category);
				
				foundedCategory=false;
				
				categoryIds[j]=categoryId;
				for(int k=0;k<j;k++)
					if(categoryIds[k]==categoryId)
						foundedCategory=true;
				
				j++;
				
				if(categoryId != 0 && !foundedCategory)
				{
					myQuery = new JDBCQuery();
					myQuery.addQuery("INSERT INTO feedcategory VALUES ("+feedInfo.getFeedId()+","+categoryId+")");
					FeedExtractor.myCon.executeUpdate(myQuery);
				}
			}
			
			myQuery = new JDBCQuery();
			myQuery.addQuery("DELETE FROM feedextension WHERE FeedId= "+feedInfo.getFeedId());
			FeedExtractor.myCon.executeUpdate(myQuery);
			
			// Extensions are numbered from 0 in list order; array elements are written in order 0,
			// 2, 1, 3, 4.
			int i = 0;
			
			for (String[] ext : feedInfo.getExtensions()) 
			{
				myQuery = new JDBCQuery(); 
				myQuery.addQuery("INSERT INTO feedextension VALUES ("+feedInfo.getFeedId()+","+i+",'"+verifyString(ext[0])+"','"+verifyString(ext[2])+"','"+verifyString(ext[1])+"','"+verifyString(ext[3])+"', '"+verifyString(ext[4])+"')");
				FeedExtractor.myCon.executeUpdate(myQuery);
				i+=1;
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * diff is stored as the pack's timestamp column, the value start() later reads back through
	 * MAX(TimeStamp).
	 */
	public void packSave(Pack pack,long diff) throws SQLException 
	{
		List<Item> itemsToStore = pack.getItems();
		
		FeedExtractor.myCon.executeUpdate("INSERT INTO pack values ("+pack.feedId()+", "+pack.getPackNum()+", "+diff+", "+pack.getNbItems()+", "+pack.getNbNewItems()+")");
		
		int i=-1;
		String startQuery = "INSERT INTO item (`FeedId`, `PackNum`, `ItemNum`, `GUID`, `PubDate`, `Link`, `Title`, `Description`, `Content`, `Author`, `Enclosure`) values (";
		
		StringBuffer query= new StringBuffer();
			
		for(Item item : itemsToStore) 
		{
			try 
			{
				// Authors are joined as name(second field)|name(second field), with the trailing
				// pipe removed.
				StringBuffer authors = new StringBuffer();
				if (item.authors!=null) 
				{
										
					for(String [] author : item.authors) 
					{
						authors.append(author[0]);
						authors.append("(");
						authors.append(author[1]);
						authors.append(")|");
					}
					authors.delete(authors.length()-1, authors.length());
				}

				query.append(startQuery);
				query.append(pack.feedId());
				query.append(",");
				query.append(pack.getPackNum());
				query.append(",");
				
				// Item numbers start at 0 and are taken before the insert, so a failing item still
				// uses up its number.
				i=i+1;
				query.append(i);
				
				query.append(",'");
				query.append(verifyString(item.GUID));
				query.append("','");
				
				// A missing pubDate is replaced by the current time.
				if (item.pubDate==null)
					query.append(Storage.DATEFORMAT.get().format(new Date()));
				else
					query.append(Storage.DATEFORMAT.get().format(item.pubDate));

				query.append("','");
				query.append(verifyString(item.link));
				query.append("','");
				query.append(verifyString(item.title));
				query.append("','");
				query.append(verifyString(item.description));
				query.append("','");
				query.append(verifyString(item.content));
				query.append("','");
				query.append(verifyString(authors.toString()));
				query.append("','");
				query.append(verifyString(item.enclosure));
				query.append("')");
				
				FeedExtractor.myCon.executeUpdate(query.toString());				
				query.delete(0, query.length());

				
			    int[] categoryIds = new int[item.categories.size()];
				
				int j=0;
				int categoryId;
				boolean foundedCategory=false;

				// Same duplicate skip as in feedSave, keyed by feed, pack number and item number.
				for(String category : item.categories) 
				{
					categoryId = this.getCategory(category);
					
					foundedCategory = false;
					categoryIds[j] = categoryId;
					for(int k=0;k<j;k++)
						if(categoryIds[k]==categoryId)
							foundedCategory=true;
					
					j++;

					if(categoryId != 0 && !foundedCategory)
					{
						FeedExtractor.myCon.executeUpdate("INSERT INTO itemcategory VALUES ("+pack.feedId()+","+pack.getPackNum()+","+i+","+categoryId+")");
					}
				}
				
				// Extension numbering restarts at 0 for each item; elements are written in order
				// 0, 2, 1, 3.
				j=0;
				if (item.extensions!=null) 
				{
					for(String [] ext : item.extensions) 
					{
						FeedExtractor.myCon.executeUpdate("INSERT INTO itemextension VALUES ("+pack.feedId()+","+pack.getPackNum()+","+i+","+j+",'"+verifyString(ext[0])+"','"+verifyString(ext[2])+"','"+verifyString(ext[1])+"','"+verifyString(ext[3])+"')");
						j++;
					}
				}

			} catch(Exception e) 
			{
				// Clears a partly built query so the next item starts from an empty buffer; one
				// failed item does not stop the rest.
				query.delete(0, query.length());
				e.printStackTrace();
			}
		} 
	}
}
