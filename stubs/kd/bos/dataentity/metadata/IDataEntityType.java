// Stand-in for the platform's IDataEntityType: a named entity type with its properties and a way to create instances.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    DataEntityPropertyCollection getProperties();

    Object createInstance();

    ISimpleProperty getPrimaryKey();
}
