/*
 * Pairs a publication id with the items to publish for it, for transfer through ItemsToPublish;
 * the list reference is kept exactly as passed to the constructor.
 */
package roses.interfaceEvaluationDiffusion;

import java.util.List;

import roses.common.Item;

public class Packet {
    private final int publicationId;
    private final List<Item> items;
    private int lastItemId;

    public Packet(int publicationId, List<Item> items) {
        this.publicationId = publicationId;
        this.items = items;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public List<Item> getItems() {
        return items;
    }
}
