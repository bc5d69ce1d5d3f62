/*
 * Single shared unbounded FIFO of dynamic tasks between producers and the executor loop;
 * getInstance is synchronized so concurrent first calls get one instance.
 */
package roses.manager.reoptimizer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import roses.manager.reoptimizer.dynamicTasks.DynamicTask;

public class DynamicTaskQueue {

    private static DynamicTaskQueue dynamicTaskQueue;

    private final BlockingQueue<DynamicTask> BLOCKING_QUEUE =
            new LinkedBlockingQueue<DynamicTask>();
    
    private DynamicTaskQueue() {
    }

    public static synchronized DynamicTaskQueue getInstance() {
        if(dynamicTaskQueue == null) {
            dynamicTaskQueue = new DynamicTaskQueue();
        }
        return dynamicTaskQueue;
    }

    public void put(final DynamicTask dynamicTask) throws InterruptedException {
        BLOCKING_QUEUE.put(dynamicTask);
    }

    /**
     * Waits at most one second and returns null if no task arrived, letting the caller recheck its
     * stop flag.
     */
    public DynamicTask poll() throws InterruptedException {
        return BLOCKING_QUEUE.poll(1L, TimeUnit.SECONDS);
    }
}
