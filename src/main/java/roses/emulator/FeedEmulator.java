/*
 * Replays feed packs stored in a database in time-stamp order, handing each to an output class
 * named in the settings, with pauses that reproduce the recorded gaps scaled by a speed
 * percentage. loadSettings must run first, since it sets the output, the logger, the speed and the
 * shared connection. start then launches two threads over the synchronized results list:
 * PackExtractor pages packs and their items out of the database and queues them, while Emulation
 * takes them from the front, sleeps and emits them. The extract flag holds the extractor back when
 * the queue grows past 100, and the two end flags drive hasFinished.
 */
package roses.emulator;

import java.io.FileInputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

import roses.constants.Constants;
import roses.db.JDBCConnection;
import roses.db.JDBCStatement;
import roses.structures.Item;
import roses.structures.Pack;
import roses.structures.output.ItemOutput;

public class FeedEmulator {

	/**
	 * A static connection shared by both inner classes; checkMemory may close and replace it while
	 * the extractor runs.
	 */
	protected static JDBCConnection myCon = null;
	protected Logger LOG;
	protected ItemOutput itemOutput;
	/**
	 * Wall-clock millis when the last pack was emitted; lastTime holds that pack's recorded time
	 * stamp, and together they turn stamp gaps into sleeps.
	 */
	protected long time;
	protected long lastTime;
	protected boolean endPackExtractor = false;
	protected boolean endEmulation = false;
	protected boolean extract = true;
	/**
	 * Percent of the recorded gap to wait: 100 reproduces it and 50 halves it. It is overwritten
	 * from the settings in loadSettings.
	 */
	protected long waitSpeed = 100;
	/**
	 * Counts the pack queries issued; the progress log divides by it to get a per-query average.
	 */
	protected static int lookUps = 0;

	protected Emulation emulation;
	protected PackExtractor packExtractor;

	/**
	 * Queue from the extractor to the emulation; it is synchronized because each side runs on its
	 * own thread.
	 */
	protected List<EmulatedPack> results = Collections
			.synchronizedList(new ArrayList<EmulatedPack>());

	public FeedEmulator() {
		emulation = new Emulation();
		packExtractor = new PackExtractor("");

	}

	/**
	 * Returns true when the settings or the output class failed to load, false on success; e.g.
	 * settings emulator reads emulator.properties.xml. The connection is opened whatever the
	 * outcome.
	 */
	public boolean loadSettings(String settings) {
		boolean error = true;

		try {
			Properties p = new Properties();
			String file = settings + ".properties.xml";

			p.loadFromXML(new FileInputStream(file));

			Constants.setConstants(p);

			// The output class is named in the settings and must be an ItemOutput with a
			// no-argument constructor.
			itemOutput = (ItemOutput) Class.forName(Constants.OUTPUT)
					.newInstance();

			error = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		LOG = Constants.LOG;
		LOG.warn("Wait speed : " + waitSpeed + "%");

		waitSpeed = Constants.EMULATOR_SPEED;

		try {
			myCon = new JDBCConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return error;

	}

	/**
	 * Loads emulator.properties.xml and starts both threads; main then returns while the threads
	 * keep running.
	 */
	public static void main(String[] args) {
		try {
			FeedEmulator feed = new FeedEmulator();

			feed.loadSettings("emulator");
			feed.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {

		// Resets the pacing baseline; because lastTime is 0, the first pack's gap is its full
		// stamp.
		time = System.currentTimeMillis();
		lastTime = 0;

		Thread t = new Thread(this.packExtractor);
		t.start();
		t = new Thread(this.emulation);
		t.start();
	}

	/**
	 * True only after both threads have set their end flags at the end of their run methods.
	 */
	public boolean hasFinished() {
		if (endPackExtractor && endEmulation)
			return true;
		else
			return false;
	}

	protected class Emulation implements Runnable {
		/**
		 * Counters for progress output; the constructor also resets the shared lookUps count.
		 */
		int nbItems = 0;
		int maxPack = 0;
		EmulatedPack pack;

		public Emulation() {
			maxPack = 0;
			nbItems = 0;
			lookUps = 0;
		}

		public void run() {

			try {

				// Blocks until the extractor has queued its first pack or has ended.
				while (results.size() == 0 && !endPackExtractor) {
					Thread.sleep(100);
				}
			} catch (Exception e) {
			}

			// Keeps consuming while the extractor may still add packs or packs remain; the inner
			// wait and the empty check below end the loop once the extractor is done and the queue
			// is drained.
			while (!endPackExtractor || results.size() > 0) {
				try {
					while (results.size() == 0 && !endPackExtractor) {
						Thread.sleep(100);
					}
					if (results.size() == 0)
						break;

					pack = results.remove(0);

					// Sleep = (stamp gap since the previous pack minus real time since the
					// previous emission) × waitSpeed / 100. E.g. stamps 60000 then 90000 give a
					// gap of 30000; if 5000 ms have passed since time, 25000 remains, and at
					// waitSpeed 50 the thread sleeps 12500 ms. A result of zero or less means no
					// sleep.
					long newTime = pack.timeStamp;
					long oldTime = newTime;
					newTime -= lastTime;
					lastTime = oldTime;

					newTime -= System.currentTimeMillis() - time;
					newTime = newTime * waitSpeed / 100;
					if (newTime > 0)
						Thread.sleep(newTime);

					nbItems += pack.getNbNewItems();
					maxPack++;

					// Emission comes after the pause, so the output receives packs at the replayed
					// pace.
					itemOutput.putItem(pack);

					// Releases the extractor once the backlog falls under 100 packs.
					if (results.size() < 100) {
						extract = true;
					}

					// Every 1000 packs, logs the replayed hour (lastTime divided by 3600000 ms)
					// and the integer average of items per query. lookUps is at least 1 here,
					// because a pack is queued only after a query.
					if (maxPack % 1000 == 0) {
						LOG.info(" -> " + (lastTime / (60 * 60 * 1000))
								+ "h, nbItems :" + nbItems + ", Nb req pack : "
								+ lookUps + ", Max pack : " + maxPack
								+ ", avg : " + (nbItems / lookUps));
						System.out.print("\n" + maxPack / 1000 + " : ");

						System.gc();
					}

					if (maxPack % 100 == 0) {
						System.out.print(".");
					}

					// Marks this emission as the baseline for the next pack's elapsed time.
					time = System.currentTimeMillis();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			System.out.println("\nnbItems : " + nbItems + "\nLook Ups : "
					+ lookUps + "\nMax pack : " + maxPack);
			System.out.println("Emulator.emulation finished!");
			endEmulation = true;
		}
	}

	protected class PackExtractor implements Runnable {

		/**
		 * Pages at most 100 packs per query in ascending stamp order; the lower bound TimeStamp >
		 * lastPack is appended between the two parts.
		 */
		protected String queryPack = "SELECT FeedId, PackNum, TimeStamp From pack Where ";
		protected String queryPackEnd = " ORDER BY TimeStamp ASC LIMIT 0, 100";

		protected String queryItem = "SELECT ItemNum, GUID, PubDate, Link, Title, Description, Content, Author, Source, Enclosure From item Where ";
		protected String queryItemEnd = " ORDER BY ItemNum ASC";

		protected String feedIds = "";
		/**
		 * The emulator passes an empty string, which leaves the feed filter off.
		 */
		protected boolean hasFeedId = false;

		protected StringBuffer packQueryBuffer = new StringBuffer();
		protected StringBuffer itemQueryBuffer = new StringBuffer();
		protected Object[] result;

		protected long lastPack = 0;
		protected JDBCStatement statementPack;
		protected JDBCStatement statementItem;

		protected Item item;

		/**
		 * The free-memory floor is 15 percent of the maximum heap; e.g. a 1024 MB maximum gives
		 * about 153 MB.
		 */
		protected long threshold;
		protected Runtime runtime = Runtime.getRuntime();

		public PackExtractor(String feedIds) {

			if (feedIds != null && feedIds.length() > 0) {
				this.feedIds = feedIds;
				this.hasFeedId = true;
			}

			threshold = (runtime.maxMemory() * 15L) / 100L;
		}

		public void run() {

			// Both queries start with their fixed SELECT part; the conditions
			// are appended and removed again on each pass
			packQueryBuffer.append(queryPack);
			itemQueryBuffer.append(queryItem);

			int cycle = 0;
			// Stops when a query returns no rows, or after 100 completed passes, i.e. at most 100
			// × 100 = 10000 packs.
			while (endPackExtractor == false && cycle < 100) {

				try {

					// ////////////////////////////
					// Pack extraction
					// ////////////////////////////

					if (hasFeedId == true) {
						packQueryBuffer.append("FeedIds IN (");
						packQueryBuffer.append(feedIds);
						packQueryBuffer.append(") AND ");
					}

					packQueryBuffer.append("TimeStamp > ");
					packQueryBuffer.append(lastPack);
					packQueryBuffer.append(queryPackEnd);

					lookUps++;

					statementPack = myCon.executeQuery(packQueryBuffer.toString());

					result = statementPack.getNextRow();

					if (result == null) {
						endPackExtractor = true;
						break;
					}

					do {
						// The casts fix the column types: FeedId and PackNum as Integer, TimeStamp
						// as Long. Any other type throws ClassCastException, which the catch below
						// prints, and the pass is then retried from the last stamp reached.
						int feedId = (Integer) result[0];
						long packNum = ((Integer) result[1]).longValue();
						// The lastPack field keeps the largest stamp seen,
						// which pages the next query.
						long timeStamp = (Long) result[2];

						// Creates The pack
						EmulatedPack pack = new EmulatedPack(feedId, packNum,
								timeStamp);

						// Gets the Pack's items
						this.extractItems(pack, feedId, packNum);

						// Queues the pack for the emulation
						results.add(pack);

						// Keeps the most recent time stamp...
						this.lastPack = Math.max(this.lastPack, timeStamp);
					} while ((result = statementPack.getNextRow()) != null);

					myCon.free(statementPack);
					checkMemory();

					// Pauses the extractor when more than 100 packs are waiting; Emulation sets
					// extract again when the backlog drops under 100.
					if (results.size() > 100)
						extract = false;

					while (!extract) {
						Thread.sleep(100);
					}

					System.out
							.println("Emulator.packExtractor cycle = " + cycle);
					cycle++;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Cuts the conditions back off, also after a failed pass, so the next pass
				// rebuilds them from the updated lastPack.
				packQueryBuffer.delete(queryPack.length(), packQueryBuffer.length());
			}
			System.out.println("Emulator.packExtractor finished!");
			endPackExtractor = true;
		}

		/**
		 * When free heap falls under the threshold, drops and reopens the shared connection, with
		 * a garbage collection in between.
		 */
		protected void checkMemory() {

			if (runtime.freeMemory() < this.threshold) {
				try {
					myCon.closeConnection();
					myCon = null;

					System.gc();

					myCon = new JDBCConnection();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Appends the feed and pack conditions to the fixed item query, loads each row into an
		 * Item and adds it to the pack. It reuses the result field that run also uses; run
		 * reassigns result before reading it again.
		 */
		protected void extractItems(EmulatedPack pack, int feedId, long packNum) {

			itemQueryBuffer.append("FeedId = ");
			itemQueryBuffer.append(feedId);
			itemQueryBuffer.append(" AND ");
			itemQueryBuffer.append("PackNum = ");
			itemQueryBuffer.append(packNum);
			itemQueryBuffer.append(queryItemEnd);

			try {
				statementItem = myCon.executeQuery(itemQueryBuffer.toString());

				while ((result = statementItem.getNextRow()) != null) {
					item = new Item(feedId);// setting the feed id

					// Column indexes follow the SELECT list; ItemNum (0) and Author (7) are
					// fetched but not copied.
					item.GUID = (String) result[1];
					item.pubDate = (java.sql.Timestamp) result[2];
					item.link = (String) result[3];
					item.title = (String) result[4];
					item.description = (String) result[5];
					item.content = (String) result[6];
					item.source = (String) result[8];
					item.enclosure = (String) result[9];

					pack.addItem(item);

				}
				myCon.free(statementItem);
			} catch (SQLException e) {

			}

			// Runs even after an SQLException, which leaves the pack with the items read so far,
			// so the buffer always returns to its fixed prefix.
			itemQueryBuffer.delete(queryItem.length(), itemQueryBuffer.length());
		}
	}

	/**
	 * A Pack plus its recorded time stamp, which pages the extraction queries and sets the
	 * emulation's pauses.
	 */
	protected class EmulatedPack extends Pack {

		protected long timeStamp;

		public EmulatedPack(int feedId, long packNum, long timeStamp) {
			super(feedId, packNum);

			this.timeStamp = timeStamp;
		}

	}
}
