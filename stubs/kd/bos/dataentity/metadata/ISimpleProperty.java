// Stand-in for the platform's ISimpleProperty: a scalar property, possibly the primary key, with an optional default value, a database type and privacy settings.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
    boolean isPrimaryKey();

    /** True when the value equals the declared default (such values are left out when serializing). */
    boolean isDefaultValue(Object value);

    /** The java.sql.Types code of the stored value. */
    int getDbType();

    /** True when the stored value is encrypted. */
    default boolean isEncrypt() {
        return false;
    }

    /** The privacy (desensitising) type; 0 when the field is not private. */
    default int getPrivacyType() {
        return 0;
    }
}
