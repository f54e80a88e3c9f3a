// Stand-in for the platform's ICollectionProperty: a property holding a list of items.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
    /** The entity type of the items, or null when items carry their own type (or are plain values). */
    IDataEntityType getItemType();
}
