/*
 * Immutable description of one stream topic: its id, label string resource, group name and colour
 * hex string, with equality over all four fields.
 */
package app.map;

/**
 * A stream topic tag; the fixed set lives in [TopicCatalog].
 */
public final class Topic {
    public final String colorHex;
    /**
     * Category name that TopicCatalog.groupByCategory groups by.
     */
    public final String group;
    /**
     * Lower-case key under which TopicCatalog indexes the topic.
     */
    public final String id;
    public final int labelRes;

    public Topic(String id, int labelRes, String group, String colorHex) {
        this.id = id;
        this.labelRes = labelRes;
        this.group = group;
        this.colorHex = colorHex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Topic)) {
            return false;
        }
        Topic topic = (Topic) obj;
        // id, group and colorHex must be non-null, because equals and hashCode call methods on
        // them.
        return this.id.equals(topic.id) && this.labelRes == topic.labelRes && this.group.equals(topic.group) && this.colorHex.equals(topic.colorHex);
    }

    @Override
    public final int hashCode() {
        return this.colorHex.hashCode() + ((this.id.hashCode() * 31 + this.labelRes) * 31 + this.group.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Topic(id=");
        sb.append(this.id);
        sb.append(", labelRes=");
        sb.append(this.labelRes);
        sb.append(", group=");
        sb.append(this.group);
        sb.append(", colorHex=");
        return sb.append(this.colorHex).append(")").toString();
    }
}
