package roses.manager.analyser;

import java.sql.SQLException;
import java.util.Iterator;

import roses.catalog.Catalog;

/**
 * This is the second pass of the analyse. 2 roles:
 * 
 * - check, for every query source of type URL, if it is already known by
 *   the system
 *      if yes, change type to source and set ID
 *      if no, insert it as a system source, get the id
 * - add the publication to the catalog (unless restoring)
 * 
 */
public class Analyser2emePasse {
    /**
     * Created lazily on the first getInstance call, which also obtains the catalog instance.
     */
    private static Analyser2emePasse analyser2emePasse = null;
    
    // instance of the catalog
    private final Catalog catalog;
    
    /**
     * 
     * @throws InstantiationException Thrown if the instantiation of the Catalog 
     * singleton fails
     * @throws IllegalAccessException Thrown if the developer of the Catalog class
     * made it private
     * @throws ClassNotFoundException Thrown if a class to instanciate is not found
     * (mysql or postgres driver)
     */
    private Analyser2emePasse() throws IllegalAccessException,
            ClassNotFoundException, InstantiationException {
        catalog = Catalog.getInstance();
    }
    
    /**
     * Returns an instance of the analyser
     * 
     * @return An instance of Analyser
     * @throws InstantiationException Thrown if the instantiation of the Catalog 
     * singleton fails
     * @throws IllegalAccessException Thrown if the developer of the Catalog class
     * made it private
     * @throws ClassNotFoundException Thrown if a class to instanciate is not found
     * (mysql or postgres driver)
     */
    public static Analyser2emePasse getInstance() throws IllegalAccessException,
            ClassNotFoundException, InstantiationException {
        if (analyser2emePasse == null) {
            analyser2emePasse = new Analyser2emePasse();
        }
        
        return analyser2emePasse;
    }
    
    /**
     * Perform the second pass of the analyse
     * 
     * @param publication The publication that we are analysing. We need it as an
     *        argument because we access its sources and QuerySource s.
     * @param restore Set to true when restoring from database and set to false
     *        when parsing a publication. Some checks are different in these two
     *        situations.
     * @throws SQLException Thrown when using the catalog
     */
    public void analyse(Publication publication, boolean restore)
            throws SQLException {
        // for every querySource in the publication
        Iterator<QuerySource> iterator = publication.querySourcesIterator();
        while (iterator.hasNext()) {
        	QuerySource querySource = iterator.next();
        	
        	// if it is not querying a URL (type 0), continue to the next
        	if (querySource.getType() != 0) {
        		// Only type 0 (raw URL) sources need resolving. Sources and publications already
        		// carry catalog ids from the first pass.
        		continue;
        	}
            
            // get the url of the QuerySource
            String url = querySource.getValue();
            
            // check if it an url already known by the system
            int id;
            // A URL that is already registered reuses its source id; otherwise a system source is
            // inserted for it.
            id = catalog.getSourceIdByUrl(url, "demo"); // FIXME DETERMINISTIC user defined
            
            // if it is a new source, add it to the source table
            if (id == -1) {
                id = catalog.insertSystemSource(url, "demo");  // FIXME DETERMINISTIC user defined
            }
            
            // set the type to source (type 1) and set the id
            querySource.setType(1);
            // After the loop, no type 0 source is left in the publication.
            querySource.setId(id);
        }
        
        // if everything OK, add the publication to the catalog, if we are not in
        // restore mode (otherwise we would get an exception as the name of the
        // publication exists)
        if (!restore) {
            // Runs only after every URL is resolved, so an SQLException while resolving keeps the
            // publication out of the catalog. On restore the stored row already exists, and the
            // publication id is not set here.
            int publicationId =
                    catalog.insertPublication(publication.getName(), publication.getQuery());
            publication.setId(publicationId);
        }
    }
}
