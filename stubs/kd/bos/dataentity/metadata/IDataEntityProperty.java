// Stand-in for the platform's IDataEntityProperty: a named, typed property that reads and writes its value on an entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    Class<?> getPropertyType();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);
}
