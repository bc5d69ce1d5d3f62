package roses.manager.normalizer;

/**
 * A feed read by a normal form publication: type 0 is a catalog source, type 1 a publication.
 * Two feeds are equal when they have the same type and id.
 */
public class Feed {
    private final int id;
    private final int type;
    private final String name;

    public Feed(int id, int type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Feed)) return false;
        Feed feed = (Feed) o;
        return type == feed.type && id == feed.id;
    }

    @Override
    public int hashCode() {
        return 31 * type + id;
    }
}
