/*
 * Looks up keyword selectivities for each feed and returns them to the optimizer. The first
 * request for a feed reads that feed's selectivities from the catalog and caches the map, and
 * later requests for the same feed are served from the cache. A keyword with no catalog value gets
 * a configured default.
 */
package roses.manager.optimizer;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import roses.catalog.Catalog;
import roses.common.Properties;

public class CostEstimator
{
	private static CostEstimator costEstimator;
	private final Catalog catalog;
	
	/**
	 * Maps feed name to keyword to selectivity; it is static, so every instance shares it, and
	 * nothing here ever removes an entry.
	 */
	private final static Map<String, Map<String, Float>> allSelectivities = new HashMap<String, Map<String, Float>>();
	
	private final static float UNKNOWN_SELECTIVITY;
	
	private CostEstimator() throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		catalog = Catalog.getInstance();
	}
	
	public static CostEstimator getInstance() throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		if ( costEstimator == null )
		{
			costEstimator = new CostEstimator();
		}
		
		return costEstimator;
	}
	
	static
	{
		// Read once when the class loads, so later changes to the properties are not seen.
		UNKNOWN_SELECTIVITY = Properties.getInstance().getCostEstimatorUnknownSelectivity();
	}
	
	public float getSelectivity( String feedName, String keyword ) throws SQLException
	{
		Map<String, Float> feedSelectivities = allSelectivities.get( feedName );
		
		// selectivities of a feed are loaded from the catalog once and cached
		if ( feedSelectivities == null )
		{
			catalog.connect();
			feedSelectivities = catalog.getSelectivities( "demo", feedName );
			catalog.close();
			
			allSelectivities.put( feedName, feedSelectivities );
		}

		Float selectivity = feedSelectivities.get( keyword );
		
		// A keyword missing from the feed's map, for example one the catalog never recorded, falls
		// back to the configured default.
		if ( selectivity == null )
		{
			return UNKNOWN_SELECTIVITY;
		}
			
		return selectivity;
	}
}
