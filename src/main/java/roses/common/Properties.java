/*
 * Loads application settings once from an XML properties file and exposes them through typed
 * getters on one shared instance. The first getInstance call builds that instance. It reads
 * properties.xml from the working directory, or reads /WEB-INF/properties.xml through the servlet
 * context when a servlet is passed. Later calls return the same object whatever their argument.
 * initValues parses numbers and time units and turns selector strings into queue, scheduler,
 * graph, outputter and optimizer choices.
 */
package roses.common;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import roses.diffusion.NOOPOutputter;
import roses.diffusion.Outputter;
import roses.diffusion.RSSOutputter;
import roses.diffusion.TextOutputter;
import roses.diffusion.TraceOutputter;
import roses.diffusion.XMLOutputter;
import roses.evaluation.graphs.Graph;
import roses.evaluation.graphs.RandomStrategyGraph;
import roses.evaluation.graphs.RoundRobinStrategyGraph;
import roses.evaluation.schedulers.RandomScheduler;
import roses.evaluation.schedulers.RoundRobinScheduler;
import roses.evaluation.schedulers.Scheduler;
import roses.interfaceAcquisitionEvaluation.Packet;
import roses.manager.optimizer.Optimizer;

public class Properties {

    /**
     * Stays null until a getInstance call finishes building the instance. If construction throws,
     * it remains null and the next call tries again.
     */
    private static Properties properties;

    /**
     * These three switches default to true and are not read from the file; only setGui, setGraph
     * and setCrawl change them.
     */
    private boolean WITH_GUI = true;
    private boolean WITH_GRAPH = true;
    private boolean WITH_CRAWL = true;

    /**
     * Raw strings from Catalog.dbms, Catalog.driver and Catalog.connection; each is null when its
     * key is absent.
     */
    private String catalog_dbms;
    private String catalog_driver;
    private String catalog_connection;

    // Catalog
    private String CATALOG_HOST;
    private String CATALOG_DATABASE;
    private String CATALOG_USER;
    private String CATALOG_PASSWORD;

    // ItemsToEvaluate
    private BlockingQueue<Packet> ITEMS_TO_EVALUATE_BLOCKING_QUEUE;
    private long ITEMS_TO_EVALUATE_POLL_TIMEOUT;
    private TimeUnit ITEMS_TO_EVALUATE_POLL_TIME_UNIT;
    // Dispatcher
    private long DISPATCHER_PAUSE_TIME;
    // Source
    private long SOURCE_PAUSE_TIME;
    // ThreadPool 
    private int THREAD_POOL_CORE_POOL_SIZE;
    private int THREAD_POOL_MAXIMUM_POOL_SIZE;
    private long THREAD_POOL_KEEP_ALIVE_TIME;
    private TimeUnit THREAD_POOL_TIME_UNIT;
    /**
     * Created once in initValues, so every getThreadPoolWorkQueue caller receives this same queue
     * instance.
     */
    private BlockingQueue<Runnable> THREAD_POOL_WORK_QUEUE;
    // Scheduler 
    private Scheduler SCHEDULER;
    private long SCHEDULER_RALENTI_TIME;
    private long SCHEDULER_PAUSE_TIME;
    // Graph strategy
    private Graph GRAPH;
    // BufferedQueue
    private int BUFFERED_QUEUE_BUFFER_SIZE;
    // Publisher
    private int PUBLICATION_PACKET_SIZE;
    // ItemsToPublish
    private BlockingQueue<roses.interfaceEvaluationDiffusion.Packet> ITEMS_TO_PUBLISH_BLOCKING_QUEUE;
    private long ITEMS_TO_PUBLISH_POLL_TIMEOUT;
    private TimeUnit ITEMS_TO_PUBLISH_POLL_TIME_UNIT;
    // Outputer
    private Outputter OUTPUTTER;
    private String OUTPUTTER_DIRECTORY;
    private String OUTPUTTER_FORMAT;
    private String OUTPUTTER_URL;
    //XSL
    private String OUTPUTTER_XSL;
    // XMLizer
    private String XMLIZER_DIRECTORY;
    // GraphMLizer
    private String GRAPHMLIZER_DIRECTORY;
    // dottify
    private boolean DOTTIFY;
    // DotGenerator
    private String DOT_GENERATOR_DIRECTORY;
    // GraphViz
    private String GRAPH_VIZ_DOT;
    // Optimizer
    private int OPTIMIZER_ALGORITHM;
    // Selection atoms
    private float SELECTION_ATOM_SELECTIVITY; 
    private float SUBSUMPTION_GRAPH_FEED_RATE; 
    // Cost estimator
    private float COST_ESTIMATOR_UNKNOWN_SELECTIVITY;
    // Dynamic Task Executor
    private long DYNAMIC_TASK_EXECUTOR_PAUSE_TIME;
    // Runtime Optimizer
    private int RUNTIME_OPTIMIZER_CHECK_TREE_COST_DIVERGENCE_EVERY;
    private float RUNTIME_OPTIMIZER_SMOOTHING_FACTOR;
    private float RUNTIME_OPTIMIZER_DIVERGENCE_THRESHOLD;
    // User simulator
    private long USER_SIMULATOR_RALENTI_TIME;

    /**
     * Reads properties.xml relative to the process working directory. If the file is missing or is
     * not valid XML properties, the stack trace is printed and initValues still runs on the
     * possibly empty set.
     */
    private Properties() {

        // Loads properties to be initialised and stored in the static Properties object.        
        java.util.Properties properties = new java.util.Properties();       

        // try-with-resources closes the stream whether or not loading succeeds.
        try (FileInputStream fileInputStream = new FileInputStream("properties.xml")) {

            properties.loadFromXML(fileInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initValues(properties);
    }

    /**
     * Reads /WEB-INF/properties.xml through the servlet's context. getResourceAsStream returns
     * null when the resource is absent, so loadFromXML throws. That exception is caught and
     * printed, and initValues then runs on an empty set.
     */
    private Properties(HttpServlet servlet){

        // Loads properties to be initialised and stored in the static Properties object.        
        java.util.Properties props = new java.util.Properties();

        ServletContext context = servlet.getServletContext();

        try (InputStream fileInputStream = context.getResourceAsStream("/WEB-INF/properties.xml")) {

            props.loadFromXML(fileInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initValues(props);
    }

    /**
     * Copies every setting out of the loaded set. Numeric and time-unit keys must be present and
     * well formed, because the parse methods and TimeUnit.valueOf throw on a missing or bad value.
     * Selector strings are dereferenced with equals, so a missing selector key throws too. Any
     * such throw escapes the constructor and getInstance.
     */
    private void initValues(java.util.Properties properties) {
        // Catalog
        this.catalog_dbms = properties.getProperty("Catalog.dbms");

          this.catalog_connection = properties.getProperty("Catalog.connection");
          this.catalog_driver = properties.getProperty("Catalog.driver");

        this.CATALOG_HOST = properties.getProperty("Catalog.host");
        this.CATALOG_DATABASE = properties.getProperty("Catalog.database");
        this.CATALOG_USER = properties.getProperty("Catalog.user");
        this.CATALOG_PASSWORD = properties.getProperty("Catalog.password");

        // ItemsToEvaluate
        String itemsToEvaluateBlockingQueue=properties.getProperty("ItemsToEvaluate.blockingQueue");   
        // Exact, case-sensitive match; any other value leaves the queue null. The array form is
        // bounded at 1000 packets, so put blocks once 1000 are waiting. The linked form is
        // effectively unbounded.
        if (itemsToEvaluateBlockingQueue.equals("LinkedBlockingQueue")) {
            this.ITEMS_TO_EVALUATE_BLOCKING_QUEUE = new LinkedBlockingQueue<Packet>();
        } else if (itemsToEvaluateBlockingQueue.equals("ArrayBlockingQueue")) {
            this.ITEMS_TO_EVALUATE_BLOCKING_QUEUE = new ArrayBlockingQueue<Packet>(1000);         
        } else {
            this.ITEMS_TO_EVALUATE_BLOCKING_QUEUE = null;
        }
        this.ITEMS_TO_EVALUATE_POLL_TIMEOUT = Long.parseLong(properties.getProperty("ItemsToEvaluate.poll.timeout"));
        // TimeUnit.valueOf needs the exact constant name, for example MILLISECONDS. A lowercase
        // value such as milliseconds throws IllegalArgumentException.
        this.ITEMS_TO_EVALUATE_POLL_TIME_UNIT = TimeUnit.valueOf(properties.getProperty("ItemsToEvaluate.poll.timeUnit"));     

        // Dispatcher
        this.DISPATCHER_PAUSE_TIME = Long.parseLong(properties.getProperty("Dispatcher.pauseTime"));

        // Source
        this.SOURCE_PAUSE_TIME = Long.parseLong(properties.getProperty("Source.pauseTime"));

        // ThreadPool
        this.THREAD_POOL_CORE_POOL_SIZE = Integer.parseInt(properties.getProperty("ThreadPool.corePoolSize"));
        this.THREAD_POOL_MAXIMUM_POOL_SIZE = Integer.parseInt(properties.getProperty("ThreadPool.maximumPoolSize"));
        this.THREAD_POOL_KEEP_ALIVE_TIME = Long.parseLong(properties.getProperty("ThreadPool.keepAliveTime"));
        this.THREAD_POOL_TIME_UNIT = TimeUnit.valueOf(properties.getProperty("ThreadPool.timeUnit"));   

        String threadPoolQueuingStrategy=properties.getProperty("ThreadPool.queuingStrategy");
        // Maps the descriptive strategy name to a work queue. A SynchronousQueue stores no
        // elements, so each insert must meet a waiting taker. A LinkedBlockingQueue is effectively
        // unbounded. An ArrayBlockingQueue holds at most 1000 tasks. Unmatched names, including
        // different casing, give null.
        if (threadPoolQueuingStrategy.equals("Direct handoffs")) {
            this.THREAD_POOL_WORK_QUEUE = new SynchronousQueue<Runnable>();
        } else if (threadPoolQueuingStrategy.equals("Unbounded queues")) {
            this.THREAD_POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>();
        } else if (threadPoolQueuingStrategy.equals("Bounded queues")) {
            this.THREAD_POOL_WORK_QUEUE = new ArrayBlockingQueue<Runnable>(1000);
        } else {
            this.THREAD_POOL_WORK_QUEUE = null;
        }

        // Scheduler
        String scheduler=properties.getProperty("Scheduler");
        // One key sets two fields, so the scheduler and graph strategy always come from the same
        // family. For example, RoundRobin yields RoundRobinScheduler with RoundRobinStrategyGraph;
        // any other value makes both null.
        if (scheduler.equals("Random")) {
            this.SCHEDULER = RandomScheduler.getInstance();
            this.GRAPH = RandomStrategyGraph.getInstance();
        } else if (scheduler.equals("RoundRobin")) {
            this.SCHEDULER = RoundRobinScheduler.getInstance();
            this.GRAPH = RoundRobinStrategyGraph.getInstance();
        } else {
            this.SCHEDULER = null;
            this.GRAPH = null;
        }
        // These two pause values are read even when the scheduler name was not recognised.
        this.SCHEDULER_RALENTI_TIME = Long.parseLong(properties.getProperty("Scheduler.ralentiTime"));
        this.SCHEDULER_PAUSE_TIME = Long.parseLong(properties.getProperty("Scheduler.pauseTime"));

        // BufferedQueue
        this.BUFFERED_QUEUE_BUFFER_SIZE = Integer.parseInt(properties.getProperty("BufferedQueue.bufferSize"));

        // Publication
        this.PUBLICATION_PACKET_SIZE = Integer.parseInt(properties.getProperty("Publication.packetSize"));

        // ItemsToPublish
        String itemsToPublishBlockingQueue=properties.getProperty("ItemsToPublish.blockingQueue");                
        // Same rule as the evaluation queue: exact name, capacity 1000 for the array form, null
        // otherwise. This is a separate queue instance holding diffusion packets.
        if (itemsToPublishBlockingQueue.equals("LinkedBlockingQueue")) {
            this.ITEMS_TO_PUBLISH_BLOCKING_QUEUE = new LinkedBlockingQueue<roses.interfaceEvaluationDiffusion.Packet>();
        } else if (itemsToPublishBlockingQueue.equals("ArrayBlockingQueue")) {
            this.ITEMS_TO_PUBLISH_BLOCKING_QUEUE = new ArrayBlockingQueue<roses.interfaceEvaluationDiffusion.Packet>(1000);
        } else {
            this.ITEMS_TO_PUBLISH_BLOCKING_QUEUE = null;
        }
        this.ITEMS_TO_PUBLISH_POLL_TIMEOUT = Long.parseLong(properties.getProperty("ItemsToPublish.poll.timeout"));
        this.ITEMS_TO_PUBLISH_POLL_TIME_UNIT = TimeUnit.valueOf(properties.getProperty("ItemsToPublish.poll.timeUnit"));     

        // Outputter
        String outputter = properties.getProperty("Outputter");
        // Unlike the other selectors, this match ignores case, so rss and Rss both give the .rss
        // extension and RSSOutputter. NOOP and unknown values both leave the format null, but only
        // NOOP supplies an outputter.
        if (outputter.toUpperCase().equals("TXT")) {
            this.OUTPUTTER_FORMAT=".txt";
            this.OUTPUTTER = TextOutputter.getInstance();
        } else if (outputter.toUpperCase().equals("LOG")) {
            this.OUTPUTTER_FORMAT=".log";
            this.OUTPUTTER = TraceOutputter.getInstance();
        } else if (outputter.toUpperCase().equals("RSS")) {
            this.OUTPUTTER_FORMAT=".rss";
            this.OUTPUTTER = RSSOutputter.getInstance();
        } else if (outputter.toUpperCase().equals("XML")) {
            this.OUTPUTTER_FORMAT=".xml";
            this.OUTPUTTER = XMLOutputter.getInstance();         
        } else if (outputter.toUpperCase().equals("NOOP")) {
            this.OUTPUTTER_FORMAT=null;
            this.OUTPUTTER = NOOPOutputter.getInstance();            
        } else {
            this.OUTPUTTER_FORMAT=null;
            this.OUTPUTTER = null;
        }
        this.OUTPUTTER_XSL = properties.getProperty("Outputter.xsl");
        this.OUTPUTTER_DIRECTORY = properties.getProperty("Outputter.directory");
        this.OUTPUTTER_URL = properties.getProperty("Outputter.url");

        // XMLizer
        this.XMLIZER_DIRECTORY = properties.getProperty("XMLizer.directory");

        // GraphMLizer
        this.GRAPHMLIZER_DIRECTORY = properties.getProperty("GraphMLizer.directory");
        
        // dottify
        String dottify = properties.getProperty("dottify");
        // Only the exact string Yes turns this on; yes, true or any other present value gives
        // false.
        if (dottify.equals("Yes")) {
            this.DOTTIFY = true;
        } else {
            this.DOTTIFY = false;
        }
        
        // DotGenerator
        this.DOT_GENERATOR_DIRECTORY = properties.getProperty("DotGenerator.directory");

        // GraphViz
        this.GRAPH_VIZ_DOT = properties.getProperty("GraphViz.dot");
        
        // Optimizer
        String optimizerAlgorithm = properties.getProperty("Optimizer.algorithm");
        // Any other name, including a misspelled one, maps to the optimised VCA rather than failing.
        if (optimizerAlgorithm.equals("None")) {
            this.OPTIMIZER_ALGORITHM = Optimizer.NONE_ALGORITHM;
        } else if (optimizerAlgorithm.equals("Steiner")) {
            this.OPTIMIZER_ALGORITHM = Optimizer.STEINER_ALGORITHM;
        } else if (optimizerAlgorithm.equals("VCA")) {
            this.OPTIMIZER_ALGORITHM = Optimizer.VCA_ALGORITHM;
        } else {
            this.OPTIMIZER_ALGORITHM = Optimizer.OVCA_ALGORITHM;
        }
        
        // Selection atoms
        this.SELECTION_ATOM_SELECTIVITY = Float.parseFloat(properties.getProperty("SelectionAtom.selectivity"));
        this.SUBSUMPTION_GRAPH_FEED_RATE = Float.parseFloat(properties.getProperty("SubsumptionGraph.feedRate"));

        // Cost estimator
        this.COST_ESTIMATOR_UNKNOWN_SELECTIVITY = Float.parseFloat(properties.getProperty("CostEstimator.unknownSelectivity"));

        // Dynamic Task Executor
        this.DYNAMIC_TASK_EXECUTOR_PAUSE_TIME = Long.parseLong(properties.getProperty("DynamicTaskExecutor.pauseTime"));
        
        // Runtime Optimizer
        this.RUNTIME_OPTIMIZER_CHECK_TREE_COST_DIVERGENCE_EVERY = Integer.parseInt(properties.getProperty("RuntimeOptimizer.checkTreeCostDivergenceEvery"));
        // Also stored without a range check; the threshold on the next line is treated the same
        // way.
        this.RUNTIME_OPTIMIZER_SMOOTHING_FACTOR = Float.parseFloat(properties.getProperty("RuntimeOptimizer.smoothingFactor"));
        this.RUNTIME_OPTIMIZER_DIVERGENCE_THRESHOLD = Float.parseFloat(properties.getProperty("RuntimeOptimizer.divergenceThreshold"));        
       
        // User simulator
        this.USER_SIMULATOR_RALENTI_TIME = Long.parseLong(properties.getProperty("UserSimulator.ralentiTime"));
    }

    /**
     * Delegates with null, so it reads properties.xml from the working directory unless an
     * instance already exists, possibly one built from a servlet.
     */
    public static Properties getInstance(){
        return Properties.getInstance(null);
    }
    
    /**
     * Synchronized so concurrent first calls build only one instance. The servlet argument matters
     * only on the first successful call and is ignored afterwards.
     */
    public static synchronized Properties getInstance(HttpServlet servlet) {
        
        if (Properties.properties == null) {
            if (servlet != null) {
                Properties.properties = new Properties(servlet);
            } else {
                Properties.properties = new Properties();
            }
        }

        return Properties.properties;
    }

    // Catalog
    public String getCatalogHost() {
        return this.CATALOG_HOST;
    }

    public String getCatalogDatabase() {
        return this.CATALOG_DATABASE;
    }  

    public String getCatalogUser() {
        return this.CATALOG_USER;
    }  

    public String getCatalogPassword() {
        return this.CATALOG_PASSWORD;
    }    

    // ItemsToEvaluate
    public BlockingQueue<roses.interfaceAcquisitionEvaluation.Packet> getItemsToEvaluateBlockingQueue() {
        // Returns the shared queue itself, so every caller puts to and takes from the same
        // instance. It is null if the configured name matched neither queue type.
        return this.ITEMS_TO_EVALUATE_BLOCKING_QUEUE;
    }
  
    public long getItemsToEvaluatePollTimeout() {
        return this.ITEMS_TO_EVALUATE_POLL_TIMEOUT;
    }

    public TimeUnit getItemsToEvaluatePollTimeUnit() {
        return this.ITEMS_TO_EVALUATE_POLL_TIME_UNIT;
    }

    // Dispatcher
    public long getDispatcherPauseTime() {
        return this.DISPATCHER_PAUSE_TIME;
    }

    // Source
    public long getSourcePauseTime() {
        return this.SOURCE_PAUSE_TIME;
    }

    // ThreadPool
    public int getThreadPoolCorePoolSize() {
        return this.THREAD_POOL_CORE_POOL_SIZE;
    }

    public int getThreadPoolMaximumPoolSize() {
        return this.THREAD_POOL_MAXIMUM_POOL_SIZE;
    }

    public long getThreadPoolKeepAliveTime() {
        return this.THREAD_POOL_KEEP_ALIVE_TIME;
    }

    public TimeUnit getThreadPoolTimeUnit() {
        return this.THREAD_POOL_TIME_UNIT;
    }

    public BlockingQueue<Runnable> getThreadPoolWorkQueue() {
        // Null when the queuing strategy name was not recognised.
        return this.THREAD_POOL_WORK_QUEUE;
    }

    // Scheduler
    public Scheduler getScheduler() {
        return this.SCHEDULER;
    }

    public long getSchedulerRalentiTime() {
        return this.SCHEDULER_RALENTI_TIME;
    }

    public long getSchedulerPauseTime() {
        return this.SCHEDULER_PAUSE_TIME;
    }

    // Graph strategy
    public Graph getGraph() {
        return this.GRAPH;
    }

    // BufferedQueue
    public int getBufferedQueueBufferSize() {
        return this.BUFFERED_QUEUE_BUFFER_SIZE;
    }

    // Publication
    public int getPublicationPacketSize() {
        return this.PUBLICATION_PACKET_SIZE;
    }

    // ItemsToPublish
    public BlockingQueue<roses.interfaceEvaluationDiffusion.Packet> getItemsToPublishBlockingQueue() {
        return this.ITEMS_TO_PUBLISH_BLOCKING_QUEUE;
    }

    public long getItemsToPublishPollTimeout() {
        return this.ITEMS_TO_PUBLISH_POLL_TIMEOUT;
    }

    public TimeUnit getItemsToPublishPollTimeUnit() {
        return this.ITEMS_TO_PUBLISH_POLL_TIME_UNIT;
    }

    // Outputter
    public Outputter getOutputter() {
        return this.OUTPUTTER;
    }

    public String getOutputterDirectory() {
        return this.OUTPUTTER_DIRECTORY;
    }

    public String getOutputterUrl() {
        return this.OUTPUTTER_URL;
    }
   
    /**
     * Replaces the default true; nothing in this class reads the file for this flag.
     */
    public void setGui(boolean with_gui) {
        this.WITH_GUI = with_gui;
    }

    public boolean withGui() {
        return this.WITH_GUI;
    }

    public void setGraph(boolean with_graph) {
    	this.WITH_GRAPH = with_graph;
    }
    
    public boolean withGraph() {
        return this.WITH_GRAPH;
    }
    
    public String getOutputterFormat() {
        // Includes the leading dot, for example .xml; null for NOOP or an unrecognised outputter.
        return this.OUTPUTTER_FORMAT;
    }

    // XMLizer
    public String getXMLizerDirectory() {
        return this.XMLIZER_DIRECTORY;
    }
    
    // GraphMLizer
    public String getGraphMLizerDirectory() {
        return this.GRAPHMLIZER_DIRECTORY;
    }
    
    // dottify
    public boolean getDottify() {
        return this.DOTTIFY;
    }

    // DotGenerator
    public String getDotGeneratorDirectory() {
        return this.DOT_GENERATOR_DIRECTORY;
    }

    // GraphViz
    public String getGraphVizDot() {
        return this.GRAPH_VIZ_DOT;
    }

    // Optimizer
    public int getOptimizerAlgorithm() {
        // Returns one of the four Optimizer algorithm constants chosen in initValues.
        return this.OPTIMIZER_ALGORITHM;
    }
    
    // Selection atoms
    public float getSelectionAtomSelectivity() {
        return this.SELECTION_ATOM_SELECTIVITY;
    }
    
    public float getSubsumptionGraphFeedRate() {
        return this.SUBSUMPTION_GRAPH_FEED_RATE;
    }
    
    // Cost estimator
    public float getCostEstimatorUnknownSelectivity() {
        return this.COST_ESTIMATOR_UNKNOWN_SELECTIVITY;
    }

    // Dynamic Task Executor
    public long getDynamicTaskExecutorPauseTime() {
        return this.DYNAMIC_TASK_EXECUTOR_PAUSE_TIME;
    }

    // Runtime Optimizer
    public int getRuntimeOptimizerCheckTreeCostDivergenceEvery() {
        return this.RUNTIME_OPTIMIZER_CHECK_TREE_COST_DIVERGENCE_EVERY;
    }
    
    public float getRuntimeOptimizerSmoothingFactor() {
        return this.RUNTIME_OPTIMIZER_SMOOTHING_FACTOR;
    }
    
    public float getRuntimeOptimizerDivergenceThreshold() {
        return this.RUNTIME_OPTIMIZER_DIVERGENCE_THRESHOLD;
    }

    // User simulator
    public long getUserSimulatorRalentiTime() {
        // Returned in whatever unit the file uses; unlike the queue timeouts, no TimeUnit is
        // stored alongside it.
        return this.USER_SIMULATOR_RALENTI_TIME;
    }
    // XSL
    public String getOutputterXSL() {
        return this.OUTPUTTER_XSL;
    }

    /**
     * Raw string from Catalog.connection, null when the key is absent; it is neither parsed nor
     * checked here.
     */
    public String getCatalogConnection(){
            return this.catalog_connection;
    }
    
    public String getCatalogDriver() {
            return this.catalog_driver;
    }
    
    public String getCatalogDBMS(){
             return this.catalog_dbms;
        }

    
    public void setCrawl(boolean crawl) {
        this.WITH_CRAWL = crawl;
    }
    
    public boolean withCrawl() { return this.WITH_CRAWL; }
}
