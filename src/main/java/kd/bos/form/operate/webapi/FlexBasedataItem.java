package kd.bos.form.operate.webapi;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.BasedataItem;

/**
 * A basedata item a flex field names, with the property it is posted for, the basedata type, and
 * the record's id when the request gave one.
 */
public class FlexBasedataItem extends BasedataItem {

    private final String propName;

    private final BasedataEntityType basedataType;

    private Object pkId;

    public FlexBasedataItem(String propName, String entityNumber, BasedataEntityType basedataType, Long useOrgId,
            String searchKey, String searchValue) {
        super(entityNumber, useOrgId, searchKey, searchValue);
        this.propName = propName;
        this.basedataType = basedataType;
    }

    public String getPropName() {
        return propName;
    }

    public BasedataEntityType getBasedataType() {
        return basedataType;
    }

    @Override
    public String getSearchValue() {
        Object value = super.getSearchValue();
        return value == null ? null : value.toString();
    }

    /**
     * The record's primary key, converted to a long when the type's key is one.
     */
    public Object getPkId() {
        return ApiBasedataPropConverter.convertPkValue(basedataType, pkId);
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
