package roses;

import java.sql.Statement;

import roses.catalog.Catalog;

/**
 * Empties the tables of the test database (created from schema.sql by .ci/run).
 */
public class TestDatabase {

	public static void empty() throws Exception {
		Statement st = Catalog.getInstance().getConnection().createStatement();
		for (String table : new String[] {"urls", "tracks", "source", "publication", "keywords", "feed", "pack", "item",
				"itemcategory", "itemextension", "feedcategory", "feedextension"}) {
			st.executeUpdate("DELETE FROM " + table);
		}
		st.close();
	}
}
