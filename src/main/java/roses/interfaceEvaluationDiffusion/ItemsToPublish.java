/*
 * Carries packets from evaluation to diffusion through one shared blocking queue. The queue, the
 * poll timeout and its time unit are taken from Properties when the first getInstance call builds
 * the single instance. Producers call put and consumers call poll.
 */
package roses.interfaceEvaluationDiffusion;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import roses.common.Properties;

public class ItemsToPublish {
    private static ItemsToPublish itemsToPublish;

    private final BlockingQueue<Packet> BLOCKING_QUEUE;
    private final long POLL_TIMEOUT;
    private final TimeUnit POLL_TIME_UNIT;

    private ItemsToPublish() {
        Properties properties = Properties.getInstance();
        BLOCKING_QUEUE = properties.getItemsToPublishBlockingQueue();
        POLL_TIMEOUT = properties.getItemsToPublishPollTimeout();
        POLL_TIME_UNIT = properties.getItemsToPublishPollTimeUnit();
    }

    public static ItemsToPublish getInstance() {
        if (itemsToPublish == null)
            itemsToPublish = new ItemsToPublish();
        return itemsToPublish;
    }

    public void put(Packet packet) throws InterruptedException {
        BLOCKING_QUEUE.put(packet);
    }

    /**
     * Returns null when no packet arrives within POLL_TIMEOUT in POLL_TIME_UNIT, so callers must
     * check for null.
     */
    public Packet poll() throws InterruptedException {
        return BLOCKING_QUEUE.poll(POLL_TIMEOUT, POLL_TIME_UNIT);
    }
}
