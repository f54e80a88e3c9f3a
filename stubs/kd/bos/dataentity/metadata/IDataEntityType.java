// Stand-in for the platform's IDataEntityType: a named entity type with its properties and a way to create instances.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    DataEntityPropertyCollection getProperties();

    Object createInstance();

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
