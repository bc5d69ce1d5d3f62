package roses.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import roses.TestDatabase;

public class CatalogTest {

	@Test
	public void registeredSourceIsFoundByName() throws Exception {
		TestDatabase.empty();
		Catalog catalog = Catalog.getInstance();
		int id = catalog.insertUserSource("lemonde", "http://127.0.0.1:1/lemonde.xml", "news", "demo");
		assertTrue(id > 0);
		assertEquals(id, catalog.getSourceId("lemonde", "demo"));
		assertEquals(-1, catalog.getSourceId("lemonde", "other"));
	}
}
