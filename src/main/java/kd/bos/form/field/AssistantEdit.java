/*
 * Supplies the F7 lookup, the list filters and the new-record form for an assistant-data field,
 * all limited to the field's assistant-data group. When the list is opened, createShowListForm
 * works out whether another field names this one as its parent and stores that in isParentAsst;
 * getOtherFilters then reads that flag to build the query filters. A field named by
 * controlPropName can tie this field to a parent value: child fields are limited to that parent's
 * direct children, and parent fields to enabled descendants found by long number. Organisation
 * filters come from a context variable, the field's own org property or the entity's main org.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IAssistantDataService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.CoreBusinessDataServiceHelper;
import kd.sdk.annotation.SdkPublic;

/**
 * @Description 辅助资料列
 */
@KSObject
@SdkPublic
public class AssistantEdit extends BasedataEdit {
    private static final Log log = LogFactory.getLog(AssistantEdit.class);
    //辅助资料组
    private static final String FORMID_ASSISTANTDATAGROUP = "bos_assistantdatagroup";
    /**
     * Entity that holds the assistant-data records. getAllChildrenNonLeaf queries it for
     * descendants and reads each parent's long number from it.
     */
    private static final String ASSISTANT_DATA_ENTITYID = "bos_assistantdata_detail";

    private static final String PROP_LONG_NUMBER = "longnumber";
    private static final String PROP_CTRL_STRATEGY = "ctrlstrategy";
    private static final String PROP_IS_LEAF = "isleaf";
    private static final String PROP_CREATE_ORG = "createorg";
    private static final String PROP_ENABLE = "enable";
    private static final String PROP_PARENT = "parent";
    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    /**
     * Key of another field in the same model whose value is the parent record. When set, the
     * lookup list shows only rows under that parent.
     */
    private String controlPropName;
    /**
     * Written by createShowListForm and read by getOtherFilters. Before the list form is built it
     * keeps its default of false unless the setter is called, so the leaf-only filter applies.
     */
    private boolean isParentAsst;
    private String parentAsstId;

    @KSMethod
    @SimplePropertyAttribute
    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    @Override
    protected ListShowParameter createShowListForm(BasedataProp prop) {
        ListShowParameter para = super.createShowListForm(prop);
        AssistantProp asstProp = (AssistantProp) prop;

        isParentAsst = isParentAsst(asstProp);
        para.setCustomParam("isParentAsst", isParentAsst);


        // The group id is parsed from the property's assistant type id, so that id must be numeric
        // text or parseLong throws.
        Long grouId = Long.parseLong(asstProp.getAsstTypeId());
        // A controlling field is set, so the list form is told this is a child field. It also
        // receives the current parent's id and name, when a parent is chosen, so it can show them.
        if (StringUtils.isNotEmpty(controlPropName)) {
            para.setCustomParam("isChildAsst", true);
            if (StringUtils.isNotBlank(grouId)) {
                DynamicObject dynamicObject = (DynamicObject) getModel().getValue(controlPropName);
                Long parentId = null;
                if (dynamicObject != null) {
                    parentId = (Long) dynamicObject.getPkValue();
                    String parentName = dynamicObject.getString("name");
                    para.setCustomParam("assistantParentId", parentId.toString());
                    para.setCustomParam("assistantParentName", parentName);
                }
                // This filter limits rows to the group and to the selected parent.
                List<QFilter> filters = new ArrayList<>();
                filters.add(new QFilter("group", "=", grouId));
                filters.add(new QFilter("parent", "=", parentId));
                ListFilterParameter listFilterParameter = new ListFilterParameter(filters, null);
                para.setListFilterParameter(listFilterParameter);
                para.setCustomParam("prop_assistant_type_id", grouId);
            }
        } else if (grouId > -1) {
            List<QFilter> filters = new ArrayList<>();
            QFilter filter = new QFilter("group", "=", grouId);
            filters.add(filter);
            ListFilterParameter listFilterParameter = new ListFilterParameter(filters, null);
            para.setListFilterParameter(listFilterParameter);
            para.setCustomParam("prop_assistant_type_id", grouId);
        }
        // Both paths use the group's localized name as the caption.
        para.setCaption(getGroupName(grouId));
        return para;
    }

    @Override
    protected ListShowParameter createShowMobileListForm(BasedataProp prop) {
        // The mobile list gets only the group caption. It skips the parent/child params and
        // filters that the desktop list adds.
        ListShowParameter para = super.createShowMobileListForm(prop);
        AssistantProp asstProp = (AssistantProp) prop;
        Long grouId = Long.parseLong(asstProp.getAsstTypeId());
        para.setCaption(getGroupName(grouId));
        return para;
    }

    @Override
    protected BaseShowParameter createShowForm(IBasedataField prop) {
        // Opens the base entity's edit form in add-new state. The assistant type id is passed as a
        // custom param so the new record starts in this field's group.
        BaseShowParameter para = new BaseShowParameter();
        FormConfig formConfig = FormMetadataCache.getFormConfig(getBaseEntityId());
        para.setBillStatus(BillOperationStatus.ADDNEW);
        para.getOpenStyle().setShowType(formConfig.getShowType());
        String formId = formConfig.getEntityTypeId();
        if (StringUtils.isNotBlank(formId)) {
            para.setFormId(formId);
        }
        para.setCustomParam("_Assistant_Group_", ((AssistantProp) getProperty()).getAsstTypeId());
        return para;
    }

    /**
     * 获取辅助资料组名称
     *
     * @param grouId
     * @return
     */
    private String getGroupName(Long grouId) {

        // The default caption is a localized resource string. It is replaced only when the group
        // record loads from cache and has a localized name.
        String name = ResManager.loadKDString("辅助资料详情", "AssistantEdit_0", BOS_FORM_METADATA, new Object[0]);

        if (grouId != null) {
            DynamicObject groupObj = CoreBusinessDataServiceHelper.loadSingleFromCache(grouId,
                    FORMID_ASSISTANTDATAGROUP, "id, name");
            if (groupObj != null) {
                ILocaleString localeName = groupObj.getLocaleString("name");
                name = localeName != null ? localeName.getLocaleValue() : name;
            }
        }
        return name;
    }

    @Override
    protected List<QFilter> getOtherFilters() {
        List<QFilter> filters = super.getOtherFilters();

        // Non-parent fields may select leaf records only. Parent fields may also select inner
        // nodes.
        if (!isParentAsst) {
            QFilter filter = new QFilter("isleaf", "=", "1");
            filters.add(filter);
        }

        AssistantProp assistantProp = (AssistantProp) this.getProperty();

        GroupProp groupProp = assistantProp.geGroupProp(); // 辅助资料组
        if (groupProp != null) {
            // Limits rows to this field's assistant-data group, using the group property's own
            // field name.
            QFilter f1 = new QFilter(groupProp.getName(), "=", Long.valueOf(Long.parseLong(assistantProp.getAsstTypeId())));
            filters.add(f1);

            //按组织过滤
            if (this.isFilterByOrg(assistantProp)) {
                filters.addAll(buildFilterByOrg(assistantProp));
            }

            // Without a controlling field, the filters stop at group, leaf and org.
            if (StringUtils.isBlank(controlPropName)) {
                return filters;
            }
            DynamicObject dynamicObject = (DynamicObject) getModel().getValue(controlPropName);
            Long parentId = null;
            if (dynamicObject != null) {
                parentId = (Long) dynamicObject.getPkValue();
            }

            if (parentId == null) {
                // There is no parent value, so this adds a condition that cannot hold. The list
                // stays empty until the controlling field is filled in.
                filters.add(new QFilter("1", "=", 0));
            } else {
                if (isParentAsst) {
                    // A parent-level field that is itself controlled gets all enabled descendants
                    // of the chosen record, not only its direct children.
                    Set<Object> children = getAllChildrenNonLeaf(parentId, Long.parseLong(assistantProp.getAsstTypeId()));
                    filters.add(new QFilter("id", "in", children));
                } else {
                    filters.add(new QFilter("parent", "=", parentId));
                }
            }
        }
        return filters;
    }

    /**
     * 构建辅助资料过滤条件
     *
     * @param
     * @return
     */
    public String buildAsstFilter(String id, String parentId) {
        // Builds a plain SQL condition text. For example, id "5" and parentId "3" give "FID = '5'
        // and FParentId = '3'". An empty or null parentId leaves only the FID part.
        String specFilter = String.format("FID = '%s' ", id);
        if (!StringUtils.isEmpty(parentId)) {
            specFilter += String.format(" and FParentId = '%s'", parentId);
        }
        return specFilter;
    }

    /**
     * 判断是否按组织过滤，1、属性指定按组织过滤；2、孤儿元数据是否有主业务组织
     *
     * @param asstProp
     * @return boolean
     */
    protected boolean isFilterByOrg(AssistantProp asstProp) {
        String orgField = asstProp.getOrgProp();

        IDataEntityType dt = this.getDataModel().getDataEntityType();
        // Returns false only when the property names no org field and the entity is a main entity
        // without a main org. Any other entity type, or a set org field, turns org filtering on.
        if (StringUtils.isEmpty(orgField) && dt instanceof MainEntityType && ((MainEntityType) dt).getMainOrg() == null) {
            return false;
        }

        return true;
    }

    protected List<QFilter> buildFilterByOrg(AssistantProp asstProp) {
        List<Long> useOrgIds = getUseOrgIds(asstProp);
        // 无使用组织，同列表取数逻辑
        if (useOrgIds.isEmpty()) {
            return new ArrayList(0);
        }

        List<QFilter> filters = new ArrayList(0);
        String assistType = asstProp.getAsstTypeId();
        // The group record is looked up by the assistant type id. If it is not cached, groupId
        // falls back to 0 before the service builds the org filter.
        Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(new String[]{assistType}, EntityMetadataCache.getDataEntityType("bos_assistantdatagroup"));
        DynamicObject group = objs.get(Long.parseLong(assistType));
        long groupId = null == group ? 0L : ((Long) group.getPkValue()).longValue();

        IAssistantDataService assistantDataService = ServiceFactory.getService(IAssistantDataService.class);
        QFilter qfilter = assistantDataService.getAssistantDataFilter(Long.valueOf(groupId), useOrgIds);
        filters.add(qfilter);
        return filters;
    }

    /**
     * 获取使用组织
     *
     * @param asstProp
     * @return
     */
    private List<Long> getUseOrgIds(AssistantProp asstProp) {
        try {
            // A list of org ids put in the model's context variables overrides everything else. If
            // reading it fails, the error is logged and the lookup goes on to the field-based
            // sources.
            List<Long> userOrgIds = (List) this.getModel().getContextVariable("bos_plugin_userOrgIds");
            if (null != userOrgIds) {
                return userOrgIds;
            }
        } catch (Exception e) {
            log.error("获取辅助资料使用组织发生异常...", e);
        }

        //先获取属性指定字段
        String orgField = asstProp.getOrgProp();
        // With no org field on the property, the entity's main org field is used instead.
        if (StringUtils.isBlank(orgField)) {
            MainEntityType dt = getView().getModel().getDataEntityType();
            orgField = dt.getMainOrg();
        }

        if (StringUtils.isNotBlank(orgField)) {
            DynamicObject org = (DynamicObject) this.getModel().getValue(orgField);
            if (org != null) {
                // Returns a one-element list holding the selected org's id. When no org is
                // selected, an empty list is returned, and buildFilterByOrg then adds no filter.
                return new ArrayList(Collections.singletonList((Long) org.getPkValue()));
            }
        }

        return Collections.emptyList();
    }

    /**
     * 根据分录指定的属性判别是一级辅助资料还是二级辅助资料
     *
     * @param prop
     * @return
     */
    private boolean isParentAsst(AssistantProp prop) {
        // Walks the other properties of the same entity. If any assistant property names this
        // control's id as its parent, this field is the parent level.
        DataEntityPropertyCollection properties = prop.getParent().getProperties();
        String itemId = getId();
        for (IDataEntityProperty property : properties) {
            if (property instanceof AssistantProp) {
                String asstParentId = ((AssistantProp) property).getAsstParentId();
                if (StringUtils.isNotEmpty(asstParentId) && asstParentId.equals(itemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取所有已启用的下级节点。
     *
     * @param parentId 上级资料FID
     * @param groupId 辅助资料组FID
     * @return 所有孩子FID
     */
    private Set<Object> getAllChildrenNonLeaf(Long parentId, Long groupId) {
        // The parent's long number is the prefix for the descendant search, and its create org may
        // narrow the search further. The record must exist in cache, or getString fails on null.
        DynamicObject parent = CoreBusinessDataServiceHelper.loadSingleFromCache(parentId, ASSISTANT_DATA_ENTITYID, "createorg,longnumber");
        String longNumber = parent.getString(PROP_LONG_NUMBER);
        ParentBasedataProp parentProperty = (ParentBasedataProp) EntityMetadataCache.getDataEntityType(ASSISTANT_DATA_ENTITYID).getProperties().get(PROP_PARENT);
        String longNumberDelimiter = parentProperty.getLongNumberDLM();
        QFilter filter = new QFilter(PROP_ENABLE, "=", Boolean.TRUE);
        // The delimiter is appended so that the parent itself and siblings that only share leading
        // characters are left out. For example, with delimiter "." and long number "01", the
        // pattern "01.%" matches "01.02" and "01.02.03" but not "01" or "010".
        filter.and(PROP_LONG_NUMBER, "like", longNumber + longNumberDelimiter + "%");

        // 辅助资料组，检查以下分配策略。
        DynamicObject group = CoreBusinessDataServiceHelper.loadSingleFromCache(groupId, FORMID_ASSISTANTDATAGROUP, PROP_CTRL_STRATEGY);
        String ctrlStrategy = group.getString(PROP_CTRL_STRATEGY);
        // When the group's control strategy is "7", descendants must also have the parent's create
        // org. That org may be stored as a record or as a raw Long; otherwise 0 is used.
        if ("7".equals(ctrlStrategy)) {
            Long createOrgId = 0L;
            Object value = parent.get(PROP_CREATE_ORG);
            if (value instanceof DynamicObject) {
                createOrgId = (Long) ((DynamicObject) value).getPkValue();
            } else if (value instanceof Long) {
                createOrgId = (Long) value;
            }
            filter.and(PROP_CREATE_ORG, "=", createOrgId);
        }

        Set<Object> childrenPks = new HashSet<>(16);
        // Only ids are queried. The DataSet is closed by try-with-resources once every row has
        // been added to the set.
        try (DataSet ds = ORM.create().queryDataSet(this.getClass().getName(), ASSISTANT_DATA_ENTITYID, "id", new QFilter[]{filter})) {
            ds.forEach(row -> childrenPks.add(row.get("id")));
        }
        return childrenPks;
    }

    @KSMethod
    @SimplePropertyAttribute
    public boolean isParentAsst() {
        return isParentAsst;
    }

    public void setParentAsst(boolean parentAsst) {
        isParentAsst = parentAsst;
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getParentAsstId() {
        return parentAsstId;
    }

    public void setParentAsstId(String parentAsstId) {
        this.parentAsstId = parentAsstId;
    }
}
