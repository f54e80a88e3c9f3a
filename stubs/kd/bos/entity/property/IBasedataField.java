// Stand-in for the platform's IBasedataField: a property referring to basedata (single or multi select): the basedata's entity and type, the field shown, the org field that limits it.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IBasedataField extends IFieldHandle {
    /** The entity number of the referenced basedata. */
    String getBaseEntityId();

    /** The entity type of the referenced basedata. */
    IDataEntityType getComplexType();

    /** The referenced fields shown in the field, comma separated (for example "number,name"), or null for the name. */
    String getDisplayProp();

    /** The key of the org field whose value limits the basedata offered, or null. */
    String getOrgProp();

    /** The org function the basedata is controlled by (for example "01"), or null. */
    String getOrgFunc();
}
