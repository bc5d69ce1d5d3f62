package roses.manager.analyser;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roses.catalog.Catalog;
import roses.evaluation.operators.predicates.And;
import roses.evaluation.operators.predicates.Attribute;
import roses.evaluation.operators.predicates.AttributeGetter;
import roses.evaluation.operators.predicates.Contains;
import roses.evaluation.operators.predicates.CountBasedWindowPredicate;
import roses.evaluation.operators.predicates.JoinPredicate;
import roses.evaluation.operators.predicates.Not;
import roses.evaluation.operators.predicates.Or;
import roses.evaluation.operators.predicates.Predicate;
import roses.evaluation.operators.predicates.SelectionPredicate;
import roses.evaluation.operators.predicates.Similar;
import roses.evaluation.operators.predicates.TimeBasedWindowPredicate;
import roses.evaluation.operators.predicates.TimeUnit;
import roses.evaluation.operators.predicates.WindowPredicate;
import roses.manager.analyser.exceptions.AlreadyDefinedAliasException;
import roses.manager.analyser.exceptions.AlreadyDefinedPublicationException;
import roses.manager.analyser.exceptions.AlreadyDefinedSourceException;
import roses.manager.analyser.exceptions.AnalyseException;
import roses.manager.analyser.exceptions.UnknownAliasException;
import roses.manager.analyser.exceptions.UnknownQuerySourceException;
import roses.manager.parser.ParserTreeConstants;
import roses.manager.parser.RosesSimpleNode;

/**
 * This is the first pass of the analyse. 2 roles:
 * 
 * - check semantic of a new ROSeS publication
 *      no name duplicated (sources and publications). no alias duplicated.
 * - fill the publication object, providing the source of the publication for 
 *   future modules (optimization and execution)
 * 
 * In order to check the semantic, this analyser uses the catalog
 */
public class Analyser implements ParserTreeConstants {
    /**
     * Clause markers passed down the recursive readers. They decide whether a feed variable is
     * registered as a return alias or a join alias, and whether nested Or/And/Not operands are
     * read as selection or join predicates.
     */
    private static final int RETURN_CLAUSE = 0;
    private static final int JOIN_CLAUSE = 1;
    
    /**
     * Created lazily on the first getInstance call, which also obtains the catalog instance.
     */
    private static Analyser analyser = null;
    /**
     * Static and never reset, so ids keep growing across every publication analysed in this
     * process. Each successful analyse call leaves it one past the last id it used, so the next
     * publication starts on an unused id.
     */
    private static int feedId=0;
    private static Publication publication;
	
	/**
	 * Alias maps, recreated at the start of every analyse call. Keys keep the case written in the
	 * query, but every lookup compares ignoring case, so "A" and "a" are the same alias.
	 */
	private static Map<String, Integer> returnClauseVariables;
	private static Map<String, Integer> joinClauseVariables;
	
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
    private Analyser() throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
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
	public static Analyser getInstance() throws InstantiationException,
			IllegalAccessException, ClassNotFoundException {
		if (analyser == null) {
			analyser = new Analyser();
		}
		
		return analyser;
	}
	
	/**
	 * Perform the first pass of the analyse with as argument the syntax tree.
	 * 
	 * @param publication The publication that we are analysing, filled by this
     *        analyser.
	 * @param queryNode The tree of the ROSeS language script
	 * @param restore Set to true when restoring from database and set to false
     *        when parsing a publication. Some checks are different in these two
     *        situations.
     * @throws AnalyseException Thrown when the semantic of the publication is not
     *         correct.
	 * @throws SQLException Thrown by the catalog, when reading from the database
	 * @throws ClassNotFoundException 
	 * @throws InstantiationException 
	 * @throws IllegalAccessException 
	 */
	public void analyse(Publication publication, RosesSimpleNode queryNode, boolean restore) 
            throws AnalyseException, SQLException, IllegalAccessException,
            InstantiationException, ClassNotFoundException {
        // instantiate the publication that we analyse
        this.publication = publication;
        
		// Both maps are emptied before reading. The clauses must then be read in the order below:
		// join clauses look their aliases up in the return map, and the where clause looks in both
		// maps.
		returnClauseVariables = new HashMap<String, Integer>();
		joinClauseVariables = new HashMap<String, Integer>();
        
        // get the name of the query (child 0 of queryNode)
        publicationName((RosesSimpleNode) queryNode.jjtGetChild(0), restore);
        // get the return clause (child 1 of queryNode)
        returnClause((RosesSimpleNode) queryNode.jjtGetChild(1));
        // get the join clauses (child 2 of queryNode)
        joinClauses((RosesSimpleNode) queryNode.jjtGetChild(2));
        // if there is a where clause
        if (queryNode.jjtGetNumChildren() == 4) {
            // get the clause (child 3 of queryNode)
            whereClause((RosesSimpleNode) queryNode.jjtGetChild(3));
        }
        
        // at the end of the analyse, if the publication has correctly been analysed
        // (if there was any semantic problem an exception had to be thrown, and
        // we should not arrive here), the next feed id is incremented when going
        // out of the analyser. So we are ready to analyse another publication.
        feedId++;
	}

    /**
     * Get the query name.
     * 
     * @param feedNameNode jjtGetChild(0) of the query node
     * @param restore <code>true</code> if we are restoring the node and we want 
     *        to ignore the fact that publication already exists
     * @throws SQLException Thrown by the catalog, when reading from the database.
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     */
    private void publicationName(RosesSimpleNode feedNameNode, boolean restore)
            throws SQLException, AnalyseException {
        // get the name of the publication
        String publicationName = (String) feedNameNode.jjtGetValue();
        
        // only check for semantics if we are really analysing a publication. If
        // we are restoring it from disk, it is possible that it already exists
        if (!restore) {
            // if it is a source, throw an exception
            if (catalog.getSourceId(publicationName, "demo") != -1) {
                // A new publication may not reuse the name of an existing source or publication.
                // These checks are skipped on restore, because the publication's own stored row
                // would match.
                throw new AlreadyDefinedSourceException(publicationName);
            }
            // if it is a publication thrown an exception
            if (catalog.getPublicationId(publicationName) != -1) {
                throw new AlreadyDefinedPublicationException(publicationName);
            }
        }
        
        // if everything seems fine, set the name
        publication.setName(publicationName);
    }

    /**
     * Get the return clause. It can be a union clause or a feed clause
     * 
     * @param returnNode The node containing the return clause.
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    private void returnClause(RosesSimpleNode returnNode)
            throws AnalyseException, SQLException, IllegalAccessException,
            InstantiationException, ClassNotFoundException {
		// check node type
        switch(returnNode.getId()) {
        case JJTUNION:
            // Each union child takes the current feedId, which then advances by one; the union
            // itself takes the id after the last child. Example: starting at 0 with two feeds, the
            // children get 0 and 1, the union gets 2, and the return id set below is 2.
            union(returnNode, RETURN_CLAUSE);
            break;
        case JJTFEED:
            this.feed(returnNode, RETURN_CLAUSE);
            break;
        // Any other node type registers nothing, but the return id is still set to the current
        // feedId.
        default:
            break;
        }
        
        // At this point feedId is the id of the whole return clause: the single feed's id, or the
        // union's id.
        publication.setReturnId(this.feedId);
    }

    /**
     * Read a union node and subsequently read all its feed / union children.
     * 
     * @param unionNode The node containing a union operation in the Roses language.
     * @param clause The clause type of this operation. Possible values are 
     *        Analyser.RETURN_CLAUSE and Analyser.JOIN_CLAUSE
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    private void union(RosesSimpleNode unionNode, int clause)
            throws AnalyseException, SQLException, IllegalAccessException,
            InstantiationException, ClassNotFoundException {
        // create a set of ids
        Set<Integer> ids = new HashSet<Integer>();
        
        // for every child, perform the corresponding operation
        for (int i=0; i<unionNode.jjtGetNumChildren(); i++) {
            // get the child
            RosesSimpleNode feedNode = (RosesSimpleNode) unionNode.jjtGetChild(i);
            // call feed to resolve it
            this.feed(feedNode, clause);
            // put the id of what has just been read in the Set
            ids.add(this.feedId);
            // move to the next feed id before reading the next element
            this.feedId++;
        }
        
        // add a new union operation in the publication, with the set of ids.
        publication.addUnion(this.feedId, ids);
    }
    
    /**
     * Get a feed node.
     * 
     * @param feedNode The node containing the feed clause.
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    private void feed(RosesSimpleNode feedNode, int clause)
            throws AnalyseException, SQLException, IllegalAccessException,
            InstantiationException, ClassNotFoundException {
        // num of children of feedNode is:
        // 2 => no variable
        // 3 => variables
        
        // check the type of the node to call the right function (0 is the index
        // of the child we are interested in)
        RosesSimpleNode childNode = (RosesSimpleNode)feedNode.jjtGetChild(0);
        // Nested items are read recursively. A nested feed keeps the same feedId, so its
        // selections and variable attach to the same id as this feed. A nested union advances
        // feedId, so this feed's own predicates and variable attach to the union's id.
        switch (childNode.getId()) {
        case JJTFEEDNAME:
            feedName(childNode);
            break;
        case JJTSTRING:
            string(childNode);
            break;
        case JJTFEED:
            this.feed(childNode, clause);
            break;
        case JJTUNION:
            union(childNode, clause);
            break;
        default :
            break;
        }
        
        // get the predicates
        SelectionPredicate selectionPredicate = predicates((RosesSimpleNode) 
                feedNode.jjtGetChild(1));
        
        // if we got a valid result, add a selection node into the publication
        if (selectionPredicate != null) {
            // The selection is keyed by the current feedId, which is the union's id when the child
            // was a union. An empty predicate list adds no selection.
            publication.addSelection(this.feedId, selectionPredicate);
        }
        
        // if there is a variable
        if (feedNode.jjtGetNumChildren() == 3) {
            // get the variable node
            RosesSimpleNode variableNode = (RosesSimpleNode)feedNode.jjtGetChild(2);
            // check if we are in a return clause or in join clause
            if (clause == RETURN_CLAUSE) {
                // Return aliases only need to be unique among themselves. Join aliases are also
                // checked against the return aliases.
                this.returnVariable(variableNode);
            }
            else {
                this.onVariable(variableNode);
            }
        }
    }

    /**
     * Got a string as node, so create a URL query source (with id -1) and add it
     * for the current feed.
     * 
     * @param stringNode The node containing the source of the RSS flow (a string).
     */
    private void string(RosesSimpleNode stringNode) {
        // get the url (and remove trailing and heading '\"')
        String url = (String) stringNode.jjtGetValue();
        // Drops the first and last characters, which are the surrounding quotes, so "abc" becomes
        // abc. The literal must therefore hold at least those two characters.
        url = url.substring(1, url.length()-1);
        
        // create a new source (type 0: url) and add it for the current feed
        QuerySource querySource = new QuerySource(0, url, -1);
        // Type 0 marks a raw URL. The -1 id is replaced by the second pass, which turns this
        // source into type 1 with a catalog source id.
        publication.addSource(this.feedId, querySource);
    }
    
    /**
     * Get a feed name. Check if it is a publication or a source, and set the id of the
     * source used.
     * 
     * @param feedNameNode The node containing the name of the feed.
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     * @throws SQLException Thrown by the catalog, when reading from the database.
     */
    private void feedName(RosesSimpleNode feedNameNode) throws SQLException,
            AnalyseException {
        // get the name of the source
        String feedName = (String) feedNameNode.jjtGetValue();
        
        QuerySource querySource = null;
        
        // check if it is a source (type 1)
        // FIXME Deterministic user defined.
        int sourceId = catalog.getSourceId(feedName, "demo");
        // Sources are tried before publications, so a name that is both resolves as a source (type
        // 1). A result of -1 means not found.
        if (sourceId != -1) {
            querySource = new QuerySource(1, feedName,
                    sourceId);
        } else {
        	// else check if it is a publication (type 2)
        	int publicationId = catalog.getPublicationId(feedName);
        	// The publication is referenced by its catalog id, as type 2.
        	if (publicationId != -1) {
        		querySource = new QuerySource(2,
        				feedName, publicationId);
        	} else {
        	    // A name that is neither a source nor a publication aborts the whole analysis.
        	    throw new UnknownQuerySourceException(feedName);
        	}
        }
        
        // add this source for the current feed
        publication.addSource(this.feedId, querySource);
    }
    
    /**
     * Get predicates. With 0 children there is no predicate, with 1 child it is
     * the predicate. In the other case, put an And node as root of the tree and
     * move the current children as children of the root.
     * 
     * The syntax tree should look like that at the end:
     *          And
     *         /   \
     *       ...   ...
     * 
     * @param predicatesNode The node containing a list of predicates.
     * @throws ClassNotFoundException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     */
    private SelectionPredicate predicates(RosesSimpleNode predicatesNode)
            throws IllegalAccessException, InstantiationException,
            ClassNotFoundException {
        // check number of children
        if (predicatesNode.jjtGetNumChildren() == 0) {
            // With no predicate the result is null, and the caller adds no selection for this
            // feed. With several predicates, each child is read with selectionPredicate and all of
            // them are joined in one And.
            return null;
        } else if (predicatesNode.jjtGetNumChildren() == 1) {
            // get the only child of predicatesNode (don't need to check the
            // type of this child, as selectionPredicate will do that for us).
            return this.selectionPredicate((RosesSimpleNode)predicatesNode.jjtGetChild(0));
        } else {
            // several predicates: we implicitly make a conjunction of the
            // conditions.
            return this.conjunction(predicatesNode, Analyser.RETURN_CLAUSE);
        }
    }

    /**
     * Get predicate, actually check the type of a node to call the corresponding
     * function.
     * 
     * @param predicateNode The node containing the predicate.
     * @throws ClassNotFoundException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     */
    private SelectionPredicate selectionPredicate(RosesSimpleNode predicateNode)
            throws IllegalAccessException, InstantiationException, ClassNotFoundException {
    	// Stays null for any node id not listed below.
    	SelectionPredicate selectionPredicate = null;
    	
        // get the type of the child (-> call corresponding method)
        switch(predicateNode.getId()) {
        case JJTCONTAINS:
        	selectionPredicate = contains(predicateNode);
            break;
        case JJTDISJUNCTION:
            // The clause flag keeps nested operands in the same family: children of a selection
            // Or, And or Not are read again through selectionPredicate.
            selectionPredicate = disjunction(predicateNode, Analyser.RETURN_CLAUSE);
            break;
        case JJTCONJUNCTION:
            selectionPredicate = conjunction(predicateNode, Analyser.RETURN_CLAUSE);
            break;
        case JJTNEGATION:
            selectionPredicate = negation(predicateNode, Analyser.RETURN_CLAUSE);
            break;
        default:
            break;
        }
        
        return selectionPredicate;
    }

    /**
     * Get join predicate, actually check the type of a node to call the corresponding
     * function.
     * 
     * @param joinPredicateNode The node containing the join predicate.
     * @throws ClassNotFoundException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     */
    private JoinPredicate joinPredicate(RosesSimpleNode joinPredicateNode)
            throws IllegalAccessException, InstantiationException,
            ClassNotFoundException {
        // Stays null for any node id not listed below.
        JoinPredicate joinPredicate = null;
        
        switch(joinPredicateNode.getId()) {
        case JJTSIMILAR:
            joinPredicate = similar(joinPredicateNode);
            break;
        case JJTJOINDISJUNCTION:
            // Children of a join Or, And or Not are read again through joinPredicate, so a join
            // tree holds only join predicates.
            joinPredicate = disjunction(joinPredicateNode, Analyser.JOIN_CLAUSE);
            break;
        case JJTJOINCONJUNCTION:
            joinPredicate = conjunction(joinPredicateNode, Analyser.JOIN_CLAUSE);
            break;
        case JJTJOINNEGATION:
            joinPredicate = negation(joinPredicateNode, Analyser.JOIN_CLAUSE);
            break;
        default:
            break;
        }
        
        return joinPredicate;
    }

    /**
     * Wrap all the children of a disjunction node into an Or predicate.
     * 
     * @param disjunctionNode The node containing a list of predicates.
     * @param clause The clause type of this operation. Possible values are
     *        Analyser.RETURN_CLAUSE and Analyser.JOIN_CLAUSE
     * @throws ClassNotFoundException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     */
    private Or disjunction(RosesSimpleNode disjunctionNode, int clause)
            throws IllegalAccessException, InstantiationException,
            ClassNotFoundException {
        // create the objet to return
        Or or = new Or();
        
        // get all the child nodes, and wrap all of them
        for (int i=0; i<disjunctionNode.jjtGetNumChildren(); i++) {
        	// according to the type of the predicate (select, join) provide the
        	// right method to call to wrap it
        	Predicate predicate;
        	// Each operand is dispatched by clause. A join disjunction can therefore only contain
        	// similar or nested join operators, and a selection disjunction only contains and
        	// nested selection operators.
        	if (clause == Analyser.RETURN_CLAUSE) {
        		predicate = selectionPredicate((RosesSimpleNode)disjunctionNode.jjtGetChild(i));
        	} else {
        		predicate = joinPredicate((RosesSimpleNode)disjunctionNode.jjtGetChild(i));
        	}
        	
            or.addPredicate(predicate);
        }
        
        // return it
        return or;
    }

    /**
     * Wrap all the children of a conjunction node into an And predicate.
     * 
     * @param conjunctionNode The node containing a list of predicates.
     * @param clause The clause type of this operation. Possible values are
     *        Analyser.RETURN_CLAUSE and Analyser.JOIN_CLAUSE
     * @throws ClassNotFoundException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     */
    private And conjunction(RosesSimpleNode conjunctionNode, int clause)
            throws IllegalAccessException, InstantiationException,
            ClassNotFoundException {
        // create the objet to return
        And and = new And();
        
        // get all the child nodes, and wrap all of them
        for (int i=0; i<conjunctionNode.jjtGetNumChildren(); i++) {
        	// according to the type of the predicate (select, join) provide the
        	// right method to call to wrap it
        	Predicate predicate;
        	// Same dispatch by clause as in disjunction. Operands are added in the order they were
        	// written.
        	if (clause == Analyser.RETURN_CLAUSE) {
        		predicate = selectionPredicate((RosesSimpleNode)conjunctionNode.jjtGetChild(i));
        	} else {
        		predicate = joinPredicate((RosesSimpleNode)conjunctionNode.jjtGetChild(i));
        	}
        	
            and.addPredicate(predicate);
        }
        
        // return it
        return and;
    }

    /**
     * A negation node always has 1 child.
     * 
     * @param negationNode The node containing a list of predicates.
     * @param clause The clause type of this operation. Possible values are
     *        Analyser.RETURN_CLAUSE and Analyser.JOIN_CLAUSE
     * @throws ClassNotFoundException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     */
    private Not negation(RosesSimpleNode negationNode, int clause)
            throws IllegalAccessException, InstantiationException,
            ClassNotFoundException {
    	// according to the type of the predicate (select, join) provide the
    	// right method to call to wrap it
    	Predicate predicate;
    	// A negation wraps exactly one operand, so only child 0 is read.
    	if (clause == Analyser.RETURN_CLAUSE) {
    		predicate = selectionPredicate((RosesSimpleNode)negationNode.jjtGetChild(0));
    	} else {
    		predicate = joinPredicate((RosesSimpleNode)negationNode.jjtGetChild(0));
    	}
    	
        // create the objet to return
        return new Not(predicate);
    }

    /**
     * Get contains predicate.
     * 
     * @param containsNode The node containing the contains predicate, with left
     *        node being the attribute and right node being the value
     * @throws ClassNotFoundException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     */
    private Contains contains(RosesSimpleNode containsNode) throws IllegalAccessException,
            InstantiationException, ClassNotFoundException {
    	// get the attribute name in the contains node, left child
    	String attribute = (String)((RosesSimpleNode)containsNode.jjtGetChild(0)).jjtGetValue();
    	
    	// create the corresponding attribute getter (XXX check if exists!)
    	Attribute attributeToGet;
    	// Attribute names match ignoring case: "TITLE", "Title" and "title" all give
    	// Attribute.TITLE.
    	if (attribute.equalsIgnoreCase("title")) {
    		attributeToGet = Attribute.TITLE;
    	} else if (attribute.equalsIgnoreCase("link")) {
    		attributeToGet = Attribute.LINK;
    	} else if (attribute.equalsIgnoreCase("description")) {
    		attributeToGet = Attribute.DESCRIPTION;
    	} else if (attribute.equalsIgnoreCase("author")) {
    		attributeToGet = Attribute.AUTHOR;
    	} else if (attribute.equalsIgnoreCase("category")) {
    		attributeToGet = Attribute.CATEGORY;
    	} else if (attribute.equalsIgnoreCase("pubDate")) {
    		attributeToGet = Attribute.PUB_DATE;
    	} else if (attribute.equalsIgnoreCase("keywords")) {
    		attributeToGet = Attribute.KEYWORDS;
    	} else {
    	    attributeToGet = null;
    	}
    	// unknown attribute: no attribute getter
    	AttributeGetter attributeGetter = attributeToGet == null ? null
    	        : new AttributeGetter(attributeToGet);
    	
    	// get the value in the node (and remove trailing and heading '\"')
        String value = (String) ((RosesSimpleNode)containsNode.jjtGetChild(1)).jjtGetValue();
        // Quotes are stripped as in string(): "abc" becomes abc.
        value = value.substring(1, value.length()-1);
        
        // create the contains predicate
        return new Contains(attributeGetter, value);
    }

    /**
     * Get similar join predicate. One child is the variable with its attribute,
     * the other one is the window with its attribute, in any order.
     * 
     * @param similarNode The node containing the similar join predicate, with left
     *        node being the attribute, right node being the window, with its attribute
     */
    private Similar similar(RosesSimpleNode similarNode) {
    	// XXX we don't do any check here! Before doing the checks here, we have
    	// to provide the possibility to get the element in the childs
    	
    	// get the two children
    	RosesSimpleNode leftChild = (RosesSimpleNode) similarNode.jjtGetChild(0);
    	RosesSimpleNode rightChild = (RosesSimpleNode) similarNode.jjtGetChild(1);
    	
    	// decide who is the window child, and who is the variable child (to
    	// make the grammar not sensible to the order)
    	String leftAttribute;
    	String rightAttribute;
    	// The JJTATTRIBUTE child is the variable side, and its value is the attribute name. The
    	// other child is the window side, which holds its attribute in its first child.
    	// leftAttribute therefore always comes from the variable side and rightAttribute from the
    	// window side, whatever order the two were written in.
    	if (leftChild.getId() == JJTATTRIBUTE) { // variable with attribute
    		leftAttribute = (String)leftChild.jjtGetValue();
    		rightAttribute = (String)((RosesSimpleNode) rightChild.jjtGetChild(0)).jjtGetValue();
    	} else {
    		leftAttribute = (String)rightChild.jjtGetValue();
    		rightAttribute = (String)((RosesSimpleNode) leftChild.jjtGetChild(0)).jjtGetValue();
    	}
    	
    	// create the corresponding attribute getter (XXX check if exists!)
    	AttributeGetter leftAttributeGetter;
    	// Same case-insensitive mapping as in contains. An unknown name leaves the getter null.
    	if (leftAttribute.equalsIgnoreCase("title")) {
    		leftAttributeGetter = new AttributeGetter(Attribute.TITLE);
    	} else if (leftAttribute.equalsIgnoreCase("link")) {
    		leftAttributeGetter = new AttributeGetter(Attribute.LINK);
    	} else if (leftAttribute.equalsIgnoreCase("description")) {
    		leftAttributeGetter = new AttributeGetter(Attribute.DESCRIPTION);
    	} else if (leftAttribute.equalsIgnoreCase("author")) {
    		leftAttributeGetter = new AttributeGetter(Attribute.AUTHOR);
    	} else if (leftAttribute.equalsIgnoreCase("category")) {
    		leftAttributeGetter = new AttributeGetter(Attribute.CATEGORY);
    	} else if (leftAttribute.equalsIgnoreCase("pubDate")) {
    		leftAttributeGetter = new AttributeGetter(Attribute.PUB_DATE);
    	} else if (leftAttribute.equalsIgnoreCase("keywords")) {
    		leftAttributeGetter = new AttributeGetter(Attribute.KEYWORDS);
    	} else {
    	    leftAttributeGetter = null;
    	}
        
    	// create the corresponding attribute getter (XXX check if exists!)
    	AttributeGetter rightAttributeGetter;
    	// Same mapping for the window side's attribute.
    	if (rightAttribute.equalsIgnoreCase("title")) {
    		rightAttributeGetter = new AttributeGetter(Attribute.TITLE);
    	} else if (rightAttribute.equalsIgnoreCase("link")) {
    		rightAttributeGetter = new AttributeGetter(Attribute.LINK);
    	} else if (rightAttribute.equalsIgnoreCase("description")) {
    		rightAttributeGetter = new AttributeGetter(Attribute.DESCRIPTION);
    	} else if (rightAttribute.equalsIgnoreCase("author")) {
    		rightAttributeGetter = new AttributeGetter(Attribute.AUTHOR);
    	} else if (rightAttribute.equalsIgnoreCase("category")) {
    		rightAttributeGetter = new AttributeGetter(Attribute.CATEGORY);
    	} else if (rightAttribute.equalsIgnoreCase("pubDate")) {
    		rightAttributeGetter = new AttributeGetter(Attribute.PUB_DATE);
    	} else if (rightAttribute.equalsIgnoreCase("keywords")) {
    		rightAttributeGetter = new AttributeGetter(Attribute.KEYWORDS);
    	} else {
    	    rightAttributeGetter = null;
    	}
        
        // create the similar predicate
        return new Similar(leftAttributeGetter, rightAttributeGetter);
    }

    /**
     * The return clause. Fill the returnVariables map. Throws an exception if
     * two variables have the same name
     * 
     * @param variableNode The node containing the variable
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     */
    private void returnVariable(RosesSimpleNode variableNode)
            throws AnalyseException {
        // get the variable
        String currentVar = (String) variableNode.jjtGetValue();
        
        // check if it is not duplicated
        Set<String> vars = returnClauseVariables.keySet();
        // The keys are scanned instead of calling containsKey, so that the duplicate check ignores
        // case.
        boolean duplicate = false;
        for (String var : vars) {
        	if (var.equalsIgnoreCase(currentVar)) {
        		duplicate = true;
        		break;
        	}
        }
                
        // if alias duplicated, rise an exception
        if (duplicate) {
            throw new AlreadyDefinedAliasException(currentVar);
        }

        // if we did not fail, then put the new variable
		returnClauseVariables.put(currentVar, this.feedId);
    }

    /**
     * The join clause. Check that the variable of the on clause is not alredy
     * defined in the return clause or in the join clause. Add it in the join
     * clause variables map
     * 
     * @param variableNode The node containing the variable
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     */
    private void onVariable(RosesSimpleNode variableNode)
            throws AnalyseException {
        // get the variable
        String currentVar = (String) variableNode.jjtGetValue();
        
        // check if it is not duplicated
        Set<String> returnVars = returnClauseVariables.keySet();
        // A join alias must be unused in both the return map and the join map, compared ignoring
        // case.
        boolean duplicate = false;
        for (String var : returnVars) {
        	if (var.equalsIgnoreCase(currentVar)) {
        		duplicate = true;
        		break;
        	}
        }
                
        // if alias duplicated, rise an exception
        if (duplicate) {
            throw new AlreadyDefinedAliasException(currentVar);
        }

        // check if it is not duplicated in join clause
        Set<String> joinVars = joinClauseVariables.keySet();
        // duplicate is still false here, because a match in the return map has already thrown.
        for (String var : joinVars) {
        	if (var.equalsIgnoreCase(currentVar)) {
        		duplicate = true;
        		break;
        	}
        }
                
        // if alias duplicated, rise an exception
        if (duplicate) {
            throw new AlreadyDefinedAliasException(currentVar);
        }
        
        // if we did not fail, then put the new variable
		joinClauseVariables.put(currentVar, this.feedId);
    }
    
    /**
     * Get join clauses. Iterate on them to deal with them.
     * 
     * @param joinsNode The node containing every join clause as children.
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     */
    private void joinClauses(RosesSimpleNode joinsNode) throws AnalyseException, SQLException, IllegalAccessException, InstantiationException, ClassNotFoundException {
		// Join clauses are read in order, and each one takes fresh ids after those of the previous
		// clause.
		for (int i=0; i<joinsNode.jjtGetNumChildren(); i++) {
		    this.joinClause((RosesSimpleNode) joinsNode.jjtGetChild(i));
		}
    }

    /**
     * Get a join clause: the window predicate, the union/feed node, the with
     * variable and the join predicate, and bind them into the publication.
     * 
     * @param joinNode The node containing a join clause.
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    private void joinClause(RosesSimpleNode joinNode) throws AnalyseException, SQLException, IllegalAccessException, InstantiationException, ClassNotFoundException {
    	// increase the feedId as we are creating a new join
    	this.feedId++;
    	
        // get the window node -> it's a WindowPredicate
        WindowPredicate windowPredicate = windowPredicate((RosesSimpleNode)
                joinNode.jjtGetChild(0));
        
        // get the next node. After reading it, the feedId corresponds to the
        // second item in the join clause.
        RosesSimpleNode secondFeedNode = (RosesSimpleNode) joinNode.jjtGetChild(1);
        // feedId was advanced at the start of this clause, so the second item gets an id past the
        // return clause's ids. Example: with a return clause of one feed at id 0, a feed here gets
        // id 1 and the window id is 1. A union of two feeds here would give the children 1 and 2
        // and the union 3, and the window id would be 3.
        switch (secondFeedNode.getId()) {
        case JJTUNION:
            // the method does not return anything, but the feedId
            // corresponds to the second item (and the last one used)
            this.union(secondFeedNode, Analyser.JOIN_CLAUSE);
            break;
        case JJTFEED:
            this.feed(secondFeedNode, Analyser.JOIN_CLAUSE);
            break;
        // Any other node type registers nothing, but the window id is still the advanced feedId.
        default:
            break;
        }
        
        // the feedId points to the second item, used for the window
        Integer idForWindow = this.feedId;
        
        // re use the joinNode, as now, we will deal with the on clause
        joinNode = (RosesSimpleNode) joinNode.jjtGetChild(2);
        
        // get the variable
        Integer variableId = withVariable((RosesSimpleNode) joinNode.jjtGetChild(0));
        
        // get the join predicate
        JoinPredicate joinPredicate =
                joinPredicate((RosesSimpleNode) joinNode.jjtGetChild(1));
        
        // bind the join into the publication
        publication.addJoin(variableId, joinPredicate, windowPredicate,
                idForWindow);
    }
    
    /**
     * Get the window predicate of the join clause
     * 
     * @param windowPredicateNode The node containing the number and the unit
     */
	private WindowPredicate windowPredicate(RosesSimpleNode windowPredicateNode) {
		// get the size of the window
		int number = (Integer)((RosesSimpleNode)windowPredicateNode.jjtGetChild(0)).jjtGetValue();
		
		// get the unit
		String unit = (String)((RosesSimpleNode)windowPredicateNode.jjtGetChild(1)).jjtGetValue();
		
		// according to the unit produce the corresponding predicate
		if (unit.equalsIgnoreCase("items")) {
		    // Unit names compare ignoring case. "items" gives a window counted in entries; the
		    // other units give a time window of number units.
		    return new CountBasedWindowPredicate(number);
		} else if (unit.equalsIgnoreCase("seconds")) {
			return new TimeBasedWindowPredicate(number, TimeUnit.SECONDS);
		} else if (unit.equalsIgnoreCase("minutes")) {
			return new TimeBasedWindowPredicate(number, TimeUnit.MINUTES);
		} else if (unit.equalsIgnoreCase("hours")) {
			return new TimeBasedWindowPredicate(number, TimeUnit.HOURS);
		} else if (unit.equalsIgnoreCase("days")) {
			return new TimeBasedWindowPredicate(number, TimeUnit.DAYS);
		} else if (unit.equalsIgnoreCase("weeks")) {
			return new TimeBasedWindowPredicate(number, TimeUnit.WEEKS);
		} else if (unit.equalsIgnoreCase("months")) {
			return new TimeBasedWindowPredicate(number, TimeUnit.MONTHS);
		}
		
		// Any other unit gives null, which is passed to addJoin as is.
		return null;
	}

    /**
     * Get the where clause
     * 
     * @param whereClauseNode The node containing all the where predicates in its children
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    private void whereClause(RosesSimpleNode whereClauseNode) throws AnalyseException, IllegalAccessException, InstantiationException, ClassNotFoundException {
		// Clauses are read in order. In each one the alias is resolved before its predicate is
		// read, so an unknown alias throws first.
		for (int i=0; i<whereClauseNode.jjtGetNumChildren(); i++) {
		    this.satisfies((RosesSimpleNode) whereClauseNode.jjtGetChild(i));
		}
	}
    
    /**
     * Get a selection predicate. No need to check if the alias is defined
     * here, not defined, the method called will throw an exception. Just
     * need to add a new selection for the id associated with the alias.
     * 
     * @param satisfiesNode The node containing an alias and a predicate
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    private void satisfies(RosesSimpleNode satisfiesNode) throws AnalyseException, IllegalAccessException, InstantiationException, ClassNotFoundException {
    	// get the feedId
    	Integer id = whereVariable((RosesSimpleNode) satisfiesNode.jjtGetChild(0));
    	
    	// get the selection predicate
    	SelectionPredicate selectionPredicate =
                selectionPredicate((RosesSimpleNode) satisfiesNode.jjtGetChild(1));
    	
    	// insert a new selection predicate in the publication
        publication.addSelection(id, selectionPredicate);
    }
    
    /**
     * Check that an alias exists, and returns the corresponding id.
     * 
     * @param variableNode The node containing the variable
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     */
    private Integer whereVariable(RosesSimpleNode variableNode)
            throws AnalyseException {
    	// get the variable
        String currentVar = (String) variableNode.jjtGetValue();
                
        // check in the return clause
        Set<Map.Entry<String, Integer>> returnVariablesEntries =
                returnClauseVariables.entrySet();
        // Return aliases are searched first. Because onVariable rejects a join alias that matches
        // a return alias, at most one of the two maps can match.
        boolean resolved = false;
        Integer id = null;
        for (Map.Entry<String, Integer> variablesEntry : returnVariablesEntries) {
			String var = variablesEntry.getKey();
        	if (var.equalsIgnoreCase(currentVar)) {
				id = variablesEntry.getValue();
				resolved = true;
        		break;
        	}
        }
        
        // check in join clause if necessary
        if (!resolved) {
        	Set<Map.Entry<String, Integer>> joinVariablesEntries = joinClauseVariables.entrySet();
        	for (Map.Entry<String, Integer> variablesEntry : joinVariablesEntries) {
    			String var = variablesEntry.getKey();
            	if (var.equalsIgnoreCase(currentVar)) {
    				id = variablesEntry.getValue();
    				resolved = true;
            		break;
            	}
            }
        }
                
        // if alias not defined, rise an exception
        if (!resolved) {
            // The alias was found in neither map.
            throw new UnknownAliasException(currentVar);
        }

        return id;
    }
    
    /**
     * Check that an alias exists in the return clause.
     * 
     * @param variableNode The node containing the variable
     * @throws AnalyseException Thrown if an analyse semantic error happens.
     */
    private Integer withVariable(RosesSimpleNode variableNode)
            throws AnalyseException {
    	// get the variable that we are looking for!
        String currentVar = (String) variableNode.jjtGetValue();
                        
        // fail by default
        boolean resolved = false;
        
        // check if this variable had been declared in the return clause
        Set<Map.Entry<String, Integer>> variablesEntries = returnClauseVariables.entrySet();
        // Only return-clause aliases are accepted here. A join alias, even one that is already
        // defined, throws UnknownAliasException.
        Integer id = null;
        for (Map.Entry<String, Integer> variablesEntry : variablesEntries) {
			String var = variablesEntry.getKey();
        	if (var.equalsIgnoreCase(currentVar)) {
				id = variablesEntry.getValue();
				resolved = true;
        		break;
        	}
        }
        
        // if variable not defined, rise an exception
        if (!resolved) {
            throw new UnknownAliasException(currentVar);
        }
        
        return id;
    }
}
