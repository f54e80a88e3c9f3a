// Stand-in for the platform's IDataEntityProperty: a named, typed property of an entity type that reads and writes its value on an entity.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    Class<?> getPropertyType();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    /** The entity type that holds this property (null until registered in one). */
    IDataEntityType getParent();

    /** The caption shown for the property, or null. */
    LocaleString getDisplayName();

    /** Reads the value without side effects such as creating empty collections. */
    default Object getValueFast(Object dataEntity) {
        return getValue(dataEntity);
    }
}
