/*
 * Carries packets from acquisition to evaluation through one shared blocking queue. The queue, the
 * poll timeout and its time unit are read from Properties once, when the first getInstance call
 * builds the single instance. Producers call put and consumers call poll.
 */
package roses.interfaceAcquisitionEvaluation;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import roses.common.Properties;

public class ItemsToEvaluate {
    private static ItemsToEvaluate itemsToEvaluate;

    private final BlockingQueue<Packet> BLOCKING_QUEUE;
    private final long POLL_TIMEOUT;
    private final TimeUnit POLL_TIME_UNIT;

    private ItemsToEvaluate() {
        Properties properties = Properties.getInstance();
        BLOCKING_QUEUE = properties.getItemsToEvaluateBlockingQueue();
        POLL_TIMEOUT = properties.getItemsToEvaluatePollTimeout();
        POLL_TIME_UNIT = properties.getItemsToEvaluatePollTimeUnit();
    }

    public static ItemsToEvaluate getInstance() {
        if (itemsToEvaluate == null)
            itemsToEvaluate = new ItemsToEvaluate();
        return itemsToEvaluate;
    }

    /**
     * BlockingQueue.put waits for free space when the queue is bounded and full.
     */
    public void put(Packet packet) throws InterruptedException {
        BLOCKING_QUEUE.put(packet);
    }

    /**
     * Waits at most POLL_TIMEOUT in POLL_TIME_UNIT and returns null if no packet arrives in that
     * time, so callers must handle null.
     */
    public Packet poll() throws InterruptedException {
        return BLOCKING_QUEUE.poll(POLL_TIMEOUT, POLL_TIME_UNIT);
    }
}
