// Stand-in for the platform's MulBasedataProp: a multi-select basedata field: rows of its item type, each holding one selected record under the item type's basedata property ("fbasedataid" with its id beside it).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty implements IBasedataField {
    public static final String REF_BASE_PROP = "fbasedataid";

    private String baseEntityId;
    private String displayProp;
    private String orgProp;
    private String orgFunc;
    private boolean mustInput;

    public MulBasedataProp(String name, DynamicObjectType itemType, String baseEntityId) {
        super(name, itemType);
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The basedata property of the item type that holds each selected record, or null. */
    public BasedataProp getRefBaseProp() {
        DynamicObjectType itemType = getItemType();
        IDataEntityProperty p = itemType == null ? null : itemType.getProperties().get(REF_BASE_PROP);
        return p instanceof BasedataProp ? (BasedataProp) p : null;
    }

    /** The name of the item property holding each selected record's id. */
    public String getRefIdProp() {
        BasedataProp ref = getRefBaseProp();
        return ref == null ? REF_BASE_PROP + "_id" : ref.getRefIdPropName();
    }

    /** The type of the selected records: the item type's basedata property's type. */
    @Override
    public DynamicObjectType getComplexType() {
        BasedataProp ref = getRefBaseProp();
        return ref == null ? null : ref.getComplexType();
    }

    @Override
    public String getDisplayProp() {
        return displayProp;
    }

    @Override
    public String getOrgProp() {
        return orgProp;
    }

    @Override
    public String getOrgFunc() {
        return orgFunc;
    }

    @Override
    public boolean isMustInput() {
        return mustInput;
    }

    @Override
    public String getFilterControlType() {
        return "basedata";
    }
}
