package kd.bos.form.operate.webapi;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IBaseDataService;

/**
 * Converts the values a web API request posts for a basedata field. A value names a record by
 * id ({"id": ...}), by an explicit field ({"importprop": "field", "field": value}), by number
 * ({"number": ...}) or name ({"name": ...}), or is a plain number text. The records named by
 * number or name are looked up once for all rows, within the row's use organization.
 */
public class ApiBasedataPropConverter extends ApiPropConverter {

    private static final String NUMBER = "number";
    private static final String NAME = "name";
    private static final String ID = "id";
    private static final String IMPORTPROP = "importprop";

    /**
     * Items seen by beginParseValue and not looked up yet, in the order they were seen.
     */
    private final Set<BasedataItem> pendingItems = new LinkedHashSet<>();

    /**
     * Records posted by id, by entity name, not looked up yet.
     */
    private final Map<String, Set<Object>> pendingIds = new LinkedHashMap<>();

    public BasedataProp getBasedataProp() {
        return (BasedataProp) getProp();
    }

    @Override
    public int getConvertSeq() {
        return ApiPropConvertSeq.BasedataProp.getValue();
    }

    /**
     * The referenced basedata type. For an item-class field it is the type the row's type field
     * names (posted or already on the row); null when the row names none.
     */
    public BasedataEntityType getRefBDType(RowMapper rowMapper) {
        BasedataProp prop = getBasedataProp();
        if (prop instanceof ItemClassProp) {
            String typePropName = ((ItemClassProp) prop).getTypePropName();
            Object type = rowMapper == null ? null : rowMapper.getValueFromSourceObj(typePropName, false);
            if (StringUtils.isBlank(type) && rowMapper != null && rowMapper.getTargetObj() != null) {
                type = readRowValue(rowMapper, typePropName);
            }
            if (type instanceof DynamicObject) {
                type = ((DynamicObject) type).getPkValue();
            }
            if (StringUtils.isBlank(type)) {
                return null;
            }
            IDataEntityType dt = EntityMetadataCache.getDataEntityType(type.toString());
            return dt instanceof BasedataEntityType ? (BasedataEntityType) dt : null;
        }
        return (BasedataEntityType) prop.getComplexType();
    }

    /**
     * The field a default import key stands for: "number" the type's number property, "name" its
     * name property; any other key is a field name already.
     */
    public String convertDefaultImportProp(BasedataEntityType refPropType, String importprop) {
        if (refPropType != null) {
            if (NUMBER.equals(importprop) && StringUtils.isNotBlank(refPropType.getNumberProperty())) {
                return refPropType.getNumberProperty();
            }
            if (NAME.equals(importprop) && StringUtils.isNotBlank(refPropType.getNameProperty())) {
                return refPropType.getNameProperty();
            }
        }
        return importprop;
    }

    /**
     * The organization records are looked up in: the organization the field's org property holds
     * on the row when it names one, otherwise the request's main organization.
     */
    public Long getUseOrgId(RowMapper rowMapper) {
        String orgProp = getBasedataProp().getOrgProp();
        if (StringUtils.isNotBlank(orgProp) && rowMapper != null && rowMapper.getTargetObj() != null) {
            Object org = readRowValue(rowMapper, orgProp);
            if (org instanceof DynamicObject) {
                org = ((DynamicObject) org).getPkValue();
            }
            if (org instanceof Number) {
                return ((Number) org).longValue();
            }
        }
        return getContext().getMainOrgId();
    }

    /**
     * The text that identifies the posted record, or null when the value names none (null, blank,
     * or a map holding only an id).
     */
    @SuppressWarnings("unchecked")
    public BasedataItem buildBasedataItem(RowMapper rowMapper, Object val) {
        if (val == null || val instanceof DynamicObject) {
            return null;
        }
        BasedataEntityType bdType = getRefBDType(rowMapper);
        if (bdType == null) {
            return null;
        }
        String searchKey;
        Object searchValue;
        if (val instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) val;
            Object importprop = map.get(IMPORTPROP);
            if (StringUtils.isNotBlank(importprop)) {
                searchKey = importprop.toString();
                searchValue = map.get(searchKey);
            } else if (map.containsKey(NUMBER)) {
                searchKey = convertDefaultImportProp(bdType, NUMBER);
                searchValue = map.get(NUMBER);
            } else if (map.containsKey(NAME)) {
                searchKey = convertDefaultImportProp(bdType, NAME);
                searchValue = map.get(NAME);
            } else {
                return null;
            }
        } else {
            searchKey = convertDefaultImportProp(bdType, NUMBER);
            searchValue = val;
        }
        if (StringUtils.isBlank(searchKey) || StringUtils.isBlank(searchValue)) {
            return null;
        }
        return new BasedataItem(bdType.getName(), getUseOrgId(rowMapper), searchKey, searchValue.toString());
    }

    @Override
    public void beginParseValue(RowMapper rowMapper, Object value) {
        Object id = getPostedId(value);
        if (id != null) {
            BasedataEntityType bdType = getRefBDType(rowMapper);
            if (bdType != null) {
                pendingIds.computeIfAbsent(bdType.getName(), k -> new LinkedHashSet<>())
                        .add(convertPkValue(bdType, id));
            }
            return;
        }
        BasedataItem item = buildBasedataItem(rowMapper, value);
        if (item != null && !getContext().getBasePKs().containsKey(item)) {
            pendingItems.add(item);
        }
    }

    /**
     * Looks up the collected records: those posted by id in one query per entity, the others in
     * one query per entity, search field and organization. Found records go to the context's
     * records, and each item's primary key to its basedata keys.
     */
    @Override
    public void endParseValue() {
        for (Map.Entry<String, Set<Object>> entry : pendingIds.entrySet()) {
            QFilter filter = new QFilter(ID, "in", new ArrayList<>(entry.getValue()));
            for (DynamicObject obj : ORM.create().find(entry.getKey(), new QFilter[] { filter })) {
                addBaseObj(entry.getKey(), obj);
            }
        }
        pendingIds.clear();

        Map<String, List<BasedataItem>> groups = new LinkedHashMap<>();
        for (BasedataItem item : pendingItems) {
            String groupKey = item.getEntityNumber() + "|" + item.getSearchKey() + "|" + item.getUseOrgId();
            groups.computeIfAbsent(groupKey, k -> new ArrayList<>()).add(item);
        }
        for (List<BasedataItem> items : groups.values()) {
            lookUp(items);
        }
        pendingItems.clear();
    }

    @Override
    protected void execSetValue(RowMapper rowMapper, DynamicObject activeRow, Object value) {
        Object pk = null;
        if (value != null && !(value instanceof DynamicObject)) {
            Object id = getPostedId(value);
            BasedataEntityType bdType = getRefBDType(rowMapper);
            if (id != null) {
                pk = convertPkValue(bdType, id);
            } else {
                BasedataItem item = buildBasedataItem(rowMapper, value);
                if (item != null) {
                    if (!getContext().getBasePKs().containsKey(item)) {
                        List<BasedataItem> items = new ArrayList<>(1);
                        items.add(item);
                        lookUp(items);
                    }
                    pk = getContext().getBasePKs().get(item);
                }
                if (pk == null && item != null) {
                    String tips = ResManager.loadKDString("字段[%1$s]的值[%2$s]在基础资料中不存在。",
                            "ApiBasedataPropConverter_0", "bos-form-metadata");
                    getContext().addErrorInfo(rowMapper != null ? rowMapper.getExcelRowIndex() : 0,
                            String.format(tips, getDisplayName(), item.getSearchValue()));
                    return;
                }
            }
        } else {
            pk = value;
        }
        getContext().getModel().setFieldValueForWebApi(getProp(), activeRow, pk, getContext().isCheckImportable());
    }

    /**
     * Posted ids are strings in JSON; a long primary key gets them as Long.
     */
    static Object convertPkValue(BasedataEntityType bdType, Object id) {
        if (id instanceof String && bdType != null && bdType.getPrimaryKey() != null
                && bdType.getPrimaryKey().getDbType() == Types.BIGINT) {
            try {
                return Long.parseLong(((String) id).trim());
            } catch (NumberFormatException e) {
                return id;
            }
        }
        return id;
    }

    @SuppressWarnings("unchecked")
    private static Object getPostedId(Object value) {
        if (value instanceof Map && ((Map<String, Object>) value).containsKey(ID)) {
            Object id = ((Map<String, Object>) value).get(ID);
            return StringUtils.isBlank(id) ? null : id;
        }
        return null;
    }

    /**
     * One query for items of the same entity, search field and organization.
     */
    private void lookUp(List<BasedataItem> items) {
        BasedataItem first = items.get(0);
        List<Object> values = new ArrayList<>(items.size());
        for (BasedataItem item : items) {
            values.add(item.getSearchValue());
        }
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter(first.getSearchKey(), "in", values));
        Long orgId = first.getUseOrgId();
        if (orgId != null && orgId != 0L) {
            IBaseDataService baseDataService = getContext().getModel().getService(IBaseDataService.class);
            if (baseDataService != null) {
                QFilter orgFilter = baseDataService.getBaseDataFilter(first.getEntityNumber(), orgId);
                if (orgFilter != null) {
                    filters.add(orgFilter);
                }
            }
        }
        Map<String, Object> found = new HashMap<>();
        for (DynamicObject obj : ORM.create().find(first.getEntityNumber(), filters.toArray(new QFilter[0]))) {
            Object key = obj.get(first.getSearchKey());
            if (key != null) {
                // the first record found for a text wins
                found.putIfAbsent(key.toString(), obj.getPkValue());
            }
            addBaseObj(first.getEntityNumber(), obj);
        }
        for (BasedataItem item : items) {
            Object pk = found.get(String.valueOf(item.getSearchValue()));
            if (pk != null) {
                getContext().getBasePKs().put(item, pk);
            }
        }
    }

    private void addBaseObj(String entityName, DynamicObject obj) {
        getContext().getBaseObjs().computeIfAbsent(entityName, k -> new HashMap<>()).put(obj.getPkValue(), obj);
    }

    private Object readRowValue(RowMapper rowMapper, String propName) {
        RowDataModel rowDataModel = new RowDataModel(rowMapper.getTargetObj().getDataEntityType().getName(),
                getContext().getModel().getDataEntityType());
        rowDataModel.setRowContext(rowMapper.getTargetObj());
        return rowDataModel.getValue(propName);
    }

    private String getDisplayName() {
        return getProp().getDisplayName() == null ? getProp().getName() : getProp().getDisplayName().toString();
    }
}
