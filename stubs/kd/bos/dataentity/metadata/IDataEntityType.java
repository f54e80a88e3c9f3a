// Stand-in for the platform's IDataEntityType: a named entity type with its properties, its parent type and a way to create instances.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();

    DataEntityPropertyCollection getProperties();

    Object createInstance();

    /** The type that holds this one (an entry's entity, a sub-entry's entry), or null for a main type. */
    IDataEntityType getParent();

    /** The key of the database route the entity's tables live in, or null. */
    default String getDBRouteKey() {
        return null;
    }

    /** The first simple property marked as primary key, or null. */
    default ISimpleProperty getPrimaryKey() {
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof ISimpleProperty && ((ISimpleProperty) p).isPrimaryKey()) {
                return (ISimpleProperty) p;
            }
        }
        return null;
    }
}
