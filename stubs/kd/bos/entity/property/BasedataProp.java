// Stand-in for the platform's BasedataProp: a field referring to a basedata record; its complex type is the basedata's entity type (registered in EntityMetadataCache under the base entity id), and the record's id is kept beside it under "<name>_id".
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.OrgFullNameService;

public class BasedataProp extends DynamicComplexProperty implements IBasedataField {
    private String baseEntityId;
    private String displayProp;
    private String editSearchProp;
    private String numberProp = "number";
    private String orgProp;
    private String orgFunc;
    private String flexPropertyKey;
    private String layoutId;
    private boolean mustInput;
    private boolean needReLoad;

    public BasedataProp() {
    }

    public BasedataProp(String name, String baseEntityId) {
        super(name, null);
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The type set on the property, else the entity type registered under the base entity id. */
    @Override
    public DynamicObjectType getComplexType() {
        DynamicObjectType type = super.getComplexType();
        if (type == null && baseEntityId != null) {
            type = resolveComplexType();
            setComplexType(type);
        }
        return type;
    }

    /** The type of the referenced basedata when none is set: the one registered under the base entity id. */
    protected DynamicObjectType resolveComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    /** The name of the companion property holding the referenced record's id. */
    public String getRefIdPropName() {
        return getName() + "_id";
    }

    /** Stores the record and, beside it, its id (a value that is no record is taken as the id). */
    @Override
    public void setValue(Object dataEntity, Object value) {
        DynamicObject entity = (DynamicObject) dataEntity;
        entity.set(getName(), value);
        entity.set(getRefIdPropName(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
    }

    @Override
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /** The field typed into when searching: "name" or (by default) "number". */
    public String getEditSearchProp() {
        return editSearchProp;
    }

    /** The key of the number field of the referenced basedata. */
    public String getNumberProp() {
        return numberProp;
    }

    @Override
    public String getOrgProp() {
        return orgProp;
    }

    public void setOrgProp(String orgProp) {
        this.orgProp = orgProp;
    }

    @Override
    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    /** The key of the referenced basedata's flex field that a flex field on this form follows, or null. */
    public String getFlexPropertyKey() {
        return flexPropertyKey;
    }

    public void setFlexPropertyKey(String flexPropertyKey) {
        this.flexPropertyKey = flexPropertyKey;
    }

    /** The list layout (form id) the picker opens with, or null for the basedata's own list. */
    public String getLayoutId() {
        return layoutId;
    }

    @Override
    public boolean isMustInput() {
        return mustInput;
    }

    public void setNeedReLoad(boolean needReLoad) {
        this.needReLoad = needReLoad;
    }

    @Override
    public String getFilterControlType() {
        return "basedata";
    }

    /** The display value is the referenced record's name (or number when it has no name). */
    @Override
    public Object getBasePropDisplayValue(Object dataEntity) {
        Object value = dataEntity == null ? null : getValueFast(dataEntity);
        if (!(value instanceof DynamicObject)) {
            return value == null ? "" : value;
        }
        DynamicObject record = (DynamicObject) value;
        Object name = read(record, nameKey(record));
        return name != null ? name : StringUtils.defaultString((String) read(record, numberKey(record)));
    }

    /**
     * What the client shows for a referenced record: [number, display text, search text, long
     * number, full name]. The display text joins the values of the display fields (comma separated,
     * default the name; "fullname" is the full name) with spaces; the search text is the name when the edit-search field is
     * "name", else the number. Null when there is no record.
     */
    public Object getBindingBasedataValue(Object value, String displayProp) {
        if (!(value instanceof DynamicObject)) {
            return null;
        }
        DynamicObject record = (DynamicObject) value;
        Object number = read(record, numberKey(record));
        Object name = read(record, nameKey(record));
        Object display = name != null ? name : number;
        if (StringUtils.isNotBlank(displayProp)) {
            List<String> parts = new ArrayList<>();
            for (String key : displayProp.split(",")) {
                Object v = "fullname".equalsIgnoreCase(key.trim()) ? fullName(record) : read(record, key.trim());
                if (v != null && !v.toString().isEmpty()) {
                    parts.add(v.toString());
                }
            }
            display = String.join(" ", parts);
        }
        Object search = "name".equals(editSearchProp) ? name : number;
        return new Object[] {number, display, search, read(record, "longnumber"), fullName(record)};
    }

    /**
     * The record's full name: its own "fullname" value, else the one OrgFullNameService loaded
     * for this request (an org field showing full names preloads them before binding).
     */
    private Object fullName(DynamicObject record) {
        Object own = read(record, OrgFullNameService.FULL_NAME);
        return own != null ? own : OrgFullNameService.getOrgFullName(getBaseEntityId(), record.getPkValue());
    }

    private String numberKey(DynamicObject record) {
        if (record.getDataEntityType() instanceof BasedataEntityType) {
            String key = ((BasedataEntityType) record.getDataEntityType()).getNumberProperty();
            if (key != null) {
                return key;
            }
        }
        return numberProp;
    }

    private static String nameKey(DynamicObject record) {
        if (record.getDataEntityType() instanceof BasedataEntityType) {
            return ((BasedataEntityType) record.getDataEntityType()).getNameProperty();
        }
        return "name";
    }

    /** The record's value under key, multi-language text in the current language; null when absent. */
    private static Object read(DynamicObject record, String key) {
        if (key == null || key.isEmpty() || !record.containsProperty(key)) {
            return null;
        }
        Object v = record.get(key);
        return v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v;
    }
}
