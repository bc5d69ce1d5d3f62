package roses.manager;

import graphviz.Dot2image;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;

import roses.catalog.Catalog;
import roses.common.Properties;
import roses.evaluation.CurrentQueryPlan;
import roses.evaluation.Dispatcher;
import roses.evaluation.graphs.Graph;
import roses.evaluation.schedulers.Scheduler;
import roses.manager.analyser.Analyser;
import roses.manager.analyser.Analyser2emePasse;
import roses.manager.analyser.Publication;
import roses.manager.analyser.exceptions.AnalyseException;
import roses.manager.dotGenerator.DotGenerator;
import roses.manager.dotGenerator.DotGraph;
import roses.manager.generator.Generator;
import roses.manager.normalizer.NormalFormGraph;
import roses.manager.normalizer.NormalFormPublication;
import roses.manager.normalizer.Normalizer;
import roses.manager.optimizer.Optimizer;
import roses.manager.optimizer.generator.OptimalGraphGenerator;
import roses.manager.optimizer.selection.OptimalTree;
import roses.manager.optimizer.selection.SteinerTree;
import roses.manager.optimizer.selection.vca.VCATree;
import roses.manager.parser.ParseException;
import roses.manager.parser.Parser;
import roses.manager.parser.RosesSimpleNode;
import roses.manager.reoptimizer.RuntimeQueryInserter;
import roses.manager.scriptParser.ScriptParser;

/**
 * Singleton that takes a query through parsing and two analysis passes, then generation or
 * optimisation, into the current query plan. It holds every pipeline singleton it uses.
 */
public class Manager {
    private static Manager manager;

    private final Catalog catalog;
    private final Parser parser;
    private final ScriptParser scriptParser;
    private final Analyser analyser;
    private final Analyser2emePasse analyser2emePasse;
    private final Generator generator;
    private final Normalizer normalizer;
    private final Optimizer optimizer;
    private final OptimalGraphGenerator optimalGraphGenerator;
    private final DotGenerator dotGenerator;
    private final Dot2image dot2image;
    private final DotGraph dotGraph;
    private final RuntimeQueryInserter runtimeQueryInserter;
    private final CurrentQueryPlan currentQueryPlan;
    private final Dispatcher dispatcher;
    private final Scheduler scheduler;
    private final Graph graph;

    /**
     * Both values are read once, when the manager is built (after the catalog, which a servlet may
     * set up), so later changes to the properties have no effect here. In generate,
     * OPTIMIZER_ALGORITHM 0 means plain generation. Any other value
     * normalises and then factorises: 1 uses Steiner, 2 uses VCA and anything else uses OVCA.
     */
    private final boolean DOTTIFY;
    private final int OPTIMIZER_ALGORITHM;

    private Manager() throws InstantiationException, ClassNotFoundException, IllegalAccessException {
        catalog = Catalog.getInstance();
        DOTTIFY = Properties.getInstance().getDottify();
        OPTIMIZER_ALGORITHM = Properties.getInstance().getOptimizerAlgorithm();
        parser = Parser.getInstance();
        scriptParser = ScriptParser.getInstance();
        analyser = Analyser.getInstance();
        analyser2emePasse = Analyser2emePasse.getInstance();
        generator = Generator.getInstance();
        normalizer = Normalizer.getInstance();
        optimizer = Optimizer.getInstance();
        optimalGraphGenerator = OptimalGraphGenerator.getInstance();
        dotGenerator = DotGenerator.getInstance();
        dot2image = Dot2image.getInstance();
        dotGraph = DotGraph.getInstance();
        runtimeQueryInserter = RuntimeQueryInserter.getInstance();
        currentQueryPlan = CurrentQueryPlan.getInstance();
        dispatcher = Dispatcher.getInstance();
        scheduler = Scheduler.getInstance();
        graph = Graph.getInstance();
    }

    /**
     * Differs from the no-arg constructor only in obtaining the catalog with the servlet.
     */
    private Manager(HttpServlet servlet) throws InstantiationException, ClassNotFoundException, IllegalAccessException {
        catalog = Catalog.getInstance(servlet);
        DOTTIFY = Properties.getInstance().getDottify();
        OPTIMIZER_ALGORITHM = Properties.getInstance().getOptimizerAlgorithm();
        parser = Parser.getInstance();
        scriptParser = ScriptParser.getInstance();
        analyser = Analyser.getInstance();
        analyser2emePasse = Analyser2emePasse.getInstance();
        generator = Generator.getInstance();
        normalizer = Normalizer.getInstance();
        optimizer = Optimizer.getInstance();
        optimalGraphGenerator = OptimalGraphGenerator.getInstance();
        dotGenerator = DotGenerator.getInstance();
        dot2image = Dot2image.getInstance();
        dotGraph = DotGraph.getInstance();
        runtimeQueryInserter = RuntimeQueryInserter.getInstance();
        currentQueryPlan = CurrentQueryPlan.getInstance();
        dispatcher = Dispatcher.getInstance();
        scheduler = Scheduler.getInstance();
        graph = Graph.getInstance();
    }

    /**
     * Whichever overload runs first fixes the instance. A later call with a servlet gets the
     * existing manager, whose catalog was not built with that servlet.
     */
    public static Manager getInstance() throws InstantiationException, ClassNotFoundException, IllegalAccessException {
        if (manager == null)
            manager = new Manager();
        return manager;
    }

    /**
     * Returns the existing manager unchanged if one exists, ignoring the servlet.
     */
    public static Manager getInstance(HttpServlet servlet) throws InstantiationException, ClassNotFoundException, IllegalAccessException {
        if (manager == null)
            manager = new Manager(servlet);
        return manager;
    }

    /**
     * Adds a publication to the already active exprESL queries so, without multi-query optimization.
     *
     * @param query the publication to add.
     * @throws ParseException             if the query cannot be parsed.
     * @throws SQLException               if a sql problem occurs.
     * @throws AnalyseException           if the graph is malformed.
     * @throws IllegalAccessException     if a problem occurs during class creation.
     * @throws InstantiationException     if a problem occurs during class creation.
     * @throws ClassNotFoundException     if a problem occurs during class creation.
     * @throws IOException                if a problem occurs during the generation of dot file and image.
     */
    public void addPublicationWithoutOptimization(String query) throws ParseException, SQLException,
            AnalyseException, IllegalAccessException, InstantiationException, ClassNotFoundException, IOException {
        RosesSimpleNode singleQueryNode = parser.parseQuery(query);
        // The parse result wraps the query, and its first child is the query node the analyser
        // expects.
        RosesSimpleNode queryNode = (RosesSimpleNode) singleQueryNode.jjtGetChild(0);
        Publication publication = new Publication(query);
        catalog.connect();
        // false here matches analyseQuery with insertIntoDatabase set. Restoring passes true
        // instead.
        analyser.analyse(publication, queryNode, false);
        analyser2emePasse.analyse(publication, false);
        generator.generate(publication);
        catalog.close();
        // The publication joins the plan only after both passes and generation have returned and
        // the catalog is closed.
        currentQueryPlan.addPublication(publication);
        // Images are drawn only for this publication and the whole physical graph, after the plan
        // already contains it.
        if(DOTTIFY) {
            generateQueryPlanImage(publication);
            generatePhysicalGraphImage();
        }
    }

    /**
     * Restored all the publication and associated info in the dbms.
     *
     * @throws ParseException         if the query cannot be parsed.
     * @throws SQLException           if a sql problem occurs.
     * @throws AnalyseException       if the graph is malformed.
     * @throws IOException            if a problem occurs during the generation of dot file and image.
     * @throws IllegalAccessException if a problem occurs during class creation.
     * @throws InstantiationException if a problem occurs during class creation.
     * @throws ClassNotFoundException if a problem occurs during class creation.
     */
    public void restoreSystem() throws ParseException, SQLException, AnalyseException, IOException, IllegalAccessException, InstantiationException, ClassNotFoundException {
        // Sources are reset before any publication is re-analysed. All publications are restored
        // over one connection, then generated together in a single batch.
        catalog.connect();
        catalog.resetSources();
        List<Publication> publications = catalog.getAllPublications();
        for (Publication publication : publications){
            restorePublication(publication);
        }
        catalog.close();
        // true makes generate replace the plan's normal form graph instead of merging into it. The
        // graph is rebuilt from every stored publication.
        this.generate(publications, true);
        if (DOTTIFY) {
            generateQueryPlanImages(publications);
            generatePhysicalGraphImage();
        }
    }

    /**
     * Restored the publication and associated info in the dbms.
     *
     * @param publication the publication to restore.
     * @throws ParseException         if the query cannot be parsed.
     * @throws SQLException           if a sql problem occurs.
     * @throws AnalyseException       if the graph is malformed.
     * @throws IllegalAccessException if a problem occurs during class creation.
     * @throws InstantiationException if a problem occurs during class creation.
     * @throws ClassNotFoundException if a problem occurs during class creation.
     */
    private void restorePublication(Publication publication) throws ParseException, SQLException, AnalyseException,
            IllegalAccessException, InstantiationException, ClassNotFoundException {
        RosesSimpleNode singleQueryNode = parser.parseQuery(publication.getQuery());
        RosesSimpleNode queryNode = (RosesSimpleNode) singleQueryNode.jjtGetChild(0);
        // Both passes run with true, the same flag analyseQuery uses when not inserting into the
        // database, because these publications already come from the catalog.
        analyser.analyse(publication, queryNode, true);
        analyser2emePasse.analyse(publication, true);
    }

    /**
     * Imports all the queries stored in a script file.
     *
     * @param script the script filepath.
     * @return queries
     * @throws roses.manager.scriptParser.ParseException if one of the queries could not be parsed.
     * @throws FileNotFoundException if the script file could not be found.
     */
    public List<String> importScript(String script) throws roses.manager.scriptParser.ParseException, FileNotFoundException {
        return scriptParser.parse(script);
    }

    /**
     * Analyses all the queries.
     *
     * @param insertIntoDatabase if true, the publications will be serialized into the database.
     * @return publications.
     * @throws ParseException         if one of the queries could not be parsed.
     * @throws SQLException           if a sql problem occurs.
     * @throws AnalyseException       if the graph is malformed.
     * @throws IOException            if a problem occurs during the generation of dot file and image.
     * @throws IllegalAccessException if a problem occurs during class creation.
     * @throws InstantiationException if a problem occurs during class creation.
     * @throws ClassNotFoundException if a problem occurs during class creation.
     */
    public List<Publication> analyseQueries(List<String> queries, boolean insertIntoDatabase) throws
            ParseException, SQLException, AnalyseException, IOException, IllegalAccessException, InstantiationException, ClassNotFoundException {
        // An empty list gives an empty result. The first failing query throws and discards the
        // publications analysed before it.
        List<Publication> publications = new ArrayList<>();
        for (String query : queries) {
            Publication publication = analyseQuery(query, insertIntoDatabase);
            publications.add(publication);
        }
        return publications;
    }

    /**
     * Analyses a single query.
     * @param query the query to parse.
     * @param insertIntoDatabase if true, the publications will be serialized into the database.
     * @return publication.
     * @throws ParseException         if the query could not be parsed.
     * @throws SQLException           if a sql problem occurs.
     * @throws AnalyseException       if the graph is malformed.
     * @throws IOException            if a problem occurs during the generation of dot file and image.
     * @throws IllegalAccessException if a problem occurs during class creation.
     * @throws InstantiationException if a problem occurs during class creation.
     * @throws ClassNotFoundException if a problem occurs during class creation.
     */
    public Publication analyseQuery(String query, boolean insertIntoDatabase) throws ParseException, SQLException,
            AnalyseException, IOException, IllegalAccessException, InstantiationException, ClassNotFoundException {
        // Opens no catalog connection of its own, unlike the add methods.
        RosesSimpleNode singleQueryNode = parser.parseQuery(query);
        RosesSimpleNode queryNode = (RosesSimpleNode) singleQueryNode.jjtGetChild(0);
        Publication publication = new Publication(query);
        // The flag is inverted for both passes: inserting into the database passes false and not
        // inserting passes true.
        analyser.analyse(publication, queryNode, !insertIntoDatabase);
        if (insertIntoDatabase)
            analyser2emePasse.analyse(publication, false);
        else
            analyser2emePasse.analyse(publication, true);
        return publication;
    }

    /**
     * Generates the queries.
     *
     * @param publications the new queries to generate.
     * @param restoringSystem if we are restoring the system.
     * @throws IOException if a problem occurs during the generation of dot file and image.
     * @throws SQLException if a sql problem occurs.
     */
    public void generate(List<Publication> publications, boolean restoringSystem) throws IOException, SQLException {
        // With 0, normalisation and factorisation are skipped, and the publications are generated
        // directly without multi-query sharing.
        if (OPTIMIZER_ALGORITHM == Optimizer.NONE_ALGORITHM) {
            generator.generate(publications);
            currentQueryPlan.addPublications(publications);
        } else {
            // regrouping
            NormalFormGraph normalFormGraph = normalize(publications);
            // factorize (select optimal subgraph)
            List<? extends OptimalTree> optimalTrees = factorize(normalFormGraph);
            // generate the final graph
            optimalGraphGenerator.generate(optimalTrees, normalFormGraph);
            // update current query plan
            currentQueryPlan.addPublications(publications);
            // On restore, the new graph covers every publication, so it replaces the stored one.
            // Otherwise it only covers the new ones and is added to the existing graph.
            if(restoringSystem)
                currentQueryPlan.setNormalFormGraph(normalFormGraph);
            else
                currentQueryPlan.addNormalFormGraph(normalFormGraph);
            // The trees are always appended, even on restore.
            currentQueryPlan.addOptimalTrees(optimalTrees);
        }
    }

    /**
     * Normalizes all the queries.
     *
     * @param publications the queries to normalize.
     * @return the new normal form graph without optimizations.
     * @throws IOException if a problem occurs during the generation of dot file and image.
     */
    public NormalFormGraph normalize(List<Publication> publications) throws IOException {
        // regrouping
        List<NormalFormPublication> normalFormPublications = new ArrayList<>();
        // Each publication is normalised on its own first. Sharing between them is found later in
        // factorize on the merged graph.
        for (Publication publication : publications) {
            NormalFormPublication normalFormPublication = normalizer.normalize(publication);
            normalFormPublications.add(normalFormPublication);
        }
        // merge all graphs into the global graph
        NormalFormGraph normalFormGraph = new NormalFormGraph();
        normalFormGraph.addNormalFormPublications(normalFormPublications);
        System.out.println("queries normalized and normal graph created!");
        return normalFormGraph;
    }

    /**
     * Finds the optimal factorization of the graph of publications seen as a multi-query normal form graph
     */
    public List<? extends OptimalTree> factorize(NormalFormGraph normalFormGraph) throws SQLException, IOException {
        // get optimal (factorized) normal form graph
        if (OPTIMIZER_ALGORITHM == Optimizer.STEINER_ALGORITHM) {
            return steinerFactorization(normalFormGraph);
        }
        else if (OPTIMIZER_ALGORITHM == Optimizer.VCA_ALGORITHM) {
            return vcaFactorization(normalFormGraph);
        }
        else {
            return ovcaFactorization(normalFormGraph);
        }
    }

    public List<SteinerTree> steinerFactorization(NormalFormGraph normalFormGraph) throws SQLException, IOException {
        System.out.println("Steiner algorithm:");
        return optimizer.optimizeSteiner(normalFormGraph);
    }

    public List<VCATree> vcaFactorization(NormalFormGraph normalFormGraph) throws SQLException, IOException {
        System.out.println("VCA algorithm:");
        List<VCATree> vcaTrees = optimizer.optimizeVCA(normalFormGraph);
        // The total is only printed, as the sum of per-tree costs. For example, trees costing 2.5
        // and 4 print 6.5.
        float vcaCost = 0;
        for (VCATree vcaTree : vcaTrees) {
            vcaCost += vcaTree.cost();
        }
        System.out.println("vca algo cost = " + vcaCost);
        return vcaTrees;
    }

    public List<VCATree> ovcaFactorization(NormalFormGraph normalFormGraph) throws SQLException, IOException {
        System.out.println("OVCA algorithm:");
        List<VCATree> vcaTrees = optimizer.optimizeOVCA(normalFormGraph);
        // Same cost reporting as vcaFactorization, applied to the OVCA trees.
        float vcaCost = 0;
        for (VCATree vcaTree : vcaTrees) {
            vcaCost += vcaTree.cost();
        }
        System.out.println("optimized vca algo cost = " + vcaCost);
        return vcaTrees;
    }

    /**
     * Adds a publication to the already active exprESL queries.
     * Optimization is made by finding the closet ancestor to the publication.
     *
     * @param query the publication to add.
     * @throws ParseException         if the query cannot be parsed.
     * @throws SQLException           if a sql problem occurs.
     * @throws ClassNotFoundException if a problem occurs during class creation.
     * @throws InstantiationException if a problem occurs during class creation.
     * @throws IllegalAccessException if a problem occurs during class creation.
     * @throws AnalyseException       if the graph is malformed.
     */
    public void addPublicationWithSmallestAncestor(String query) throws ParseException, SQLException,
            ClassNotFoundException, InstantiationException, IllegalAccessException, AnalyseException {
        // The runtime inserter places the new publication into the existing plan, in place of the
        // generator. No images are drawn here even when DOTTIFY is set.
        RosesSimpleNode singleQueryNode = parser.parseQuery(query);
        RosesSimpleNode queryNode = (RosesSimpleNode) singleQueryNode.jjtGetChild(0);
        Publication publication = new Publication(query);
        catalog.connect();
        analyser.analyse(publication, queryNode, false);
        analyser2emePasse.analyse(publication, false);
        // Runs while the catalog connection is still open, before close.
        runtimeQueryInserter.insert(publication);
        catalog.close();
        currentQueryPlan.addPublication(publication);
    }

    /**
     * Draws the queries.
     *
     * @param publications the new queries to draw.
     * @throws IOException if a problem occurs during the generation of dot file and image.
     */
    public void generateQueryPlanImages(List<Publication> publications) throws IOException {
        for (Publication publication : publications) {
            generateQueryPlanImage(publication);
        }
    }

    /**
     * Draws the query.
     *
     * @param publication the new query to draw.
     * @throws IOException if a problem occurs during the generation of dot file and image.
     */
    private void generateQueryPlanImage(Publication publication) throws IOException {
        // The dot file must be written before dot2image renders it to PNG.
        dotGenerator.generate(publication);
        dot2image.execute(publication, "png");
    }

    /**
     * Draws the physical query graph.
     *
     * @throws IOException if a problem occurs during the generation of dot file and image.
     */
    public void generatePhysicalGraphImage() throws IOException {
        // The dot file must exist before it is rendered to PNG.
        dotGraph.generateDotFile();
        dot2image.executeGraph("png");
    }

    /**
     * Deletes all active exprESL queries.
     *
     * @throws SQLException if a sql problem occurs.
     */
    public void deletePublications() throws SQLException {
        // Removes publications from the catalog only. The in-memory current query plan is not
        // changed here.
        catalog.connect();
        catalog.deletePublications();
        catalog.close();
    }
}
