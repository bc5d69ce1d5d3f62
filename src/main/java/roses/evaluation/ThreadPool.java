/*
 * Wraps a single ThreadPoolExecutor, created on the first getInstance call, on which evaluation
 * Tasks run. Its core and maximum sizes, keep-alive time, time unit and work queue all come from
 * Properties at that moment.
 */
package roses.evaluation;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import roses.common.Properties;

public class ThreadPool {
	private static ThreadPool threadPool;
	private final ExecutorService executorService;
	private final int CORE_POOL_SIZE;
	private final int MAXIMUM_POOL_SIZE;
	private final long KEEP_ALIVE_TIME;
	private final TimeUnit TIME_UNIT;
	private final BlockingQueue<Runnable> WORK_QUEUE;
	
	
	private ThreadPool() {
		Properties properties = Properties.getInstance();
		CORE_POOL_SIZE = properties.getThreadPoolCorePoolSize();
		MAXIMUM_POOL_SIZE = properties.getThreadPoolMaximumPoolSize();
		KEEP_ALIVE_TIME = properties.getThreadPoolKeepAliveTime();
		TIME_UNIT = properties.getThreadPoolTimeUnit();
		// The queue object from Properties is handed to the executor as is. ThreadPoolExecutor
		// starts threads beyond the core size only when this queue refuses an offer, so its
		// capacity decides whether the maximum size is ever reached.
		WORK_QUEUE = properties.getThreadPoolWorkQueue();
		executorService = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT, WORK_QUEUE);
	}
	
	public static ThreadPool getInstance() {
		if (threadPool == null) {
			threadPool = new ThreadPool();
		}
		return threadPool;
	}

	public void shutdownNow() {
		// Running tasks are interrupted and queued ones are dropped. The cached instance stays in
		// place, so later execute calls are rejected by the executor's default handler.
		executorService.shutdownNow();
	}
	
	public void execute(Task task) {
		executorService.execute(task);
	}

}
