/*
 * Implements ItemOutput by storing each incoming pack and feed through a Storage instance, and
 * exports then empties the item tables at most once per day of elapsed time. The constructor loads
 * Storage's caches, then start() sets the clock origin so that elapsed offsets continue from the
 * largest TimeStamp already in the pack table. putItem turns the current offset into the pack's
 * timestamp, first calling dump, which writes the pack, item, itemcategory and itemextension
 * tables to dated files with SELECT INTO OUTFILE and then deletes their rows. The dump threshold
 * is shared state across calls through the savePoint field.
 */
package roses.storage;

import java.sql.SQLException;
import java.util.Calendar;

import org.apache.log4j.Logger;

import roses.constants.Constants;
import roses.constants.Errors;
import roses.db.JDBCQuery;
import roses.db.JDBCStatement;
import roses.feedExtractor.FeedExtractor;
import roses.freshness.FeedFreshnessDefault;
import roses.structures.Feed;
import roses.structures.Pack;
import roses.structures.output.ItemOutput;

public class ItemOutputStorage implements ItemOutput 
{
	protected static Logger LOG = Constants.LOG;

	/**
	 * start is the wall-clock origin for diff(); savePoint is the offset at which the last dump
	 * ran, 0 until the first one.
	 */
	protected long start = 0;
	protected long savePoint = 0;

	protected JDBCQuery myQuery;
	protected Storage storage = new Storage();
	
	public ItemOutputStorage() 
	{
		try
		{
			// Fills Storage's category, version and last-update caches; on failure the error is
			// logged and the object is still built with empty caches.
			this.storage.load();
		} catch(Exception e)
		{
			Constants.LOG.info(Errors.printError(Errors.ERROR_JDBC_CONNECTION), e);
		}

		// Default origin: offsets count from construction unless start() finds stored packs.
		this.start=System.currentTimeMillis();
		FeedFreshnessDefault.STAT = true;
		this.start();
	}
		
	public void start() 
	{
		// Replaces the default origin when the pack table has rows; with an empty table or a null
		// MAX, start keeps the constructor's value.
		this.myQuery = new JDBCQuery();
		this.myQuery.addQuery("SELECT MAX(TimeStamp) from pack");

		try 
		{  
			JDBCStatement statement = FeedExtractor.myCon.executeQuery(myQuery);	     
			Object[] o =statement.getNextRow();
			if (o != null && o[0] != null) 
			{
				// Moves the origin back by the stored maximum so diff() resumes from it, e.g. a
				// stored maximum of 90000000 makes diff() return 90000000 now; that exceeds one
				// day against savePoint 0, so the dump below runs at once.
				this.start = System.currentTimeMillis() - ((Long)o[0]).longValue();
				this.dump(this.diff());
			}
			FeedExtractor.myCon.free(statement);
		} 
		catch(SQLException e) {}
	}
	
	protected long diff() 
	{
		return System.currentTimeMillis()-start;
	}
	
	public void putItem(Pack pack) 
	{
		try 
		{
			// Local offset, distinct from the field, taken once so the dump check and the stored
			// pack timestamp use the same value.
			long savePoint = this.diff();
			dump(savePoint);
			storage.packSave(pack, savePoint);
		
		} catch(SQLException e) 
		{
			LOG.error(Integer.valueOf(122), e);
		}
	}

	public void putFeed(Feed feedInfo) 
	{
		storage.saveLastFeedUpdate(feedInfo);
	}

	public void reset() 
	{
		try
		{
			// Clears the same four tables that dump exports, without writing files first.
			FeedExtractor.myCon.executeUpdate("DELETE from item");
			FeedExtractor.myCon.executeUpdate("DELETE from itemcategory");
			FeedExtractor.myCon.executeUpdate("DELETE from itemextension"); 
			
			FeedExtractor.myCon.executeUpdate("DELETE from pack");
		}catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * synchronized so concurrent putItem calls cannot run the export and deletes twice for the
	 * same day.
	 */
	private synchronized void dump(long savePoint) 
	{
		// one day in milliseconds
		if (savePoint-this.savePoint > 86400000L) 
		{
			String query= "";
			try 
			{
				JDBCStatement s;

				Calendar c = Calendar.getInstance();
				// Builds a zero-padded year-month-day prefix from today's calendar; Calendar.MONTH
				// is zero-based, so month index 2 becomes "03".
				String date = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH) +1<10 ? "0" : "")+(c.get(Calendar.MONTH) +1)+"-"+(c.get(Calendar.DAY_OF_MONTH)<10 ? "0": "")+c.get(Calendar.DAY_OF_MONTH) ;

				LOG.warn("SAVE POINT : "+Constants.OUTPUT_DIRECTORY+date);

				//PACK
				query = "SELECT * INTO OUTFILE '"+Constants.OUTPUT_DIRECTORY+date+"_pack.sql' FROM pack";
				s = FeedExtractor.myCon.executeQuery( query);
				FeedExtractor.myCon.free(s);
				//ITEM
				query = "SELECT * INTO OUTFILE '"+Constants.OUTPUT_DIRECTORY+date+"_item.sql' FROM item";
				s = FeedExtractor.myCon.executeQuery( query);
				FeedExtractor.myCon.free(s);
				// CATEGORY
				query = "SELECT * INTO OUTFILE '"+Constants.OUTPUT_DIRECTORY+date+"_itemcategory.sql' FROM itemcategory";
				s = FeedExtractor.myCon.executeQuery( query);
				FeedExtractor.myCon.free(s);
				
				// EXTENSION
				query = "SELECT * INTO OUTFILE '"+Constants.OUTPUT_DIRECTORY+date+"_itemextension.sql' FROM itemextension";
				s = FeedExtractor.myCon.executeQuery( query);
				FeedExtractor.myCon.free(s);
				



				// Rows are deleted only after all four exports returned; any SQLException skips
				// the remaining steps and jumps to the catch.
				query = "DELETE FROM itemextension";
				FeedExtractor.myCon.executeUpdate(query);	

				query = "DELETE FROM itemcategory";
				FeedExtractor.myCon.executeUpdate(query);

				query = "DELETE FROM item";
				FeedExtractor.myCon.executeUpdate(query);
				
				query = "DELETE FROM pack";
				FeedExtractor.myCon.executeUpdate(query);

				this.savePoint = savePoint;
			} catch(SQLException e) 
			{
				System.out.println(query);
				e.printStackTrace();
			}
			// Also reached after a failure, so the next attempt waits until the offset advances
			// another day past this one.
			this.savePoint = savePoint;
		}
	}
}
