// Stand-in for the platform's IDataStorage: the raw values a DynamicObject stores, read by property.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataStorage {
    /** The value stored for the property, or null; nothing is computed or created. */
    Object getLocalValue(IDataEntityProperty property);
}
