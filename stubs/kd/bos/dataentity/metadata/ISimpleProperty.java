// Stand-in for the platform's ISimpleProperty: a scalar property, possibly the primary key, with an optional default value.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
    boolean isPrimaryKey();

    /** True when the value equals the declared default (such values are left out when serializing). */
    boolean isDefaultValue(Object value);
}
