/*
 * Pairs a source id with the item list taken from that source, for transfer through
 * ItemsToEvaluate; the list reference is kept as passed in.
 */
package roses.interfaceAcquisitionEvaluation;

import java.util.List;

import roses.common.Item;

public class Packet {
    private final int sourceId;
    private final List<Item> items;

    public Packet(int sourceId, List<Item> items) {
        this.sourceId = sourceId;
        this.items = items;
    }

    public int getSourceId() {
        return sourceId;
    }

    public List<Item> getItems() {
        return items;
    }
}
