// Stand-in for the platform's DataEntitySerializerOption: what DataEntitySerializer writes of an entity: nested records, entry rows, the entity state.
package kd.bos.dataentity.serialization;

public class DataEntitySerializerOption {
    private boolean includeComplexProperty = true;
    private boolean includeCollectionProperty = true;
    private boolean includeDataEntityState = true;

    /** True to write nested records in full; false writes only their ids. */
    public boolean isIncludeComplexProperty() {
        return includeComplexProperty;
    }

    public void setIncludeComplexProperty(boolean includeComplexProperty) {
        this.includeComplexProperty = includeComplexProperty;
    }

    /** True to write entry rows; false leaves them out. */
    public boolean isIncludeCollectionProperty() {
        return includeCollectionProperty;
    }

    public void setIncludeCollectionProperty(boolean includeCollectionProperty) {
        this.includeCollectionProperty = includeCollectionProperty;
    }

    /** True to write which values changed since loading. */
    public boolean isIncludeDataEntityState() {
        return includeDataEntityState;
    }

    public void setIncludeDataEntityState(boolean includeDataEntityState) {
        this.includeDataEntityState = includeDataEntityState;
    }
}
