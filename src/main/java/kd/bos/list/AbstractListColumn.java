/*
 * Base column of a list view: it stores display settings, the owning entity and a context, and
 * turns them into the client-side column description. createColumn writes a column map with an
 * embedded editor map, adding optional keys such as alignment, fixed state, colors and font size
 * only when they differ from their defaults. getListColumnConfigMap starts from the interface's
 * default config, then forces visible to 0 for a field that CoreSingleOrgContextHelper says to
 * hide in single-org mode or for a blacklisted field. Sorting, ordering, hyperlink, field-key and
 * filter members return null or false, and their setters discard the value.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.report.util.ColumnKeyUtil;
import kd.bos.form.CoreSingleOrgContextHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractListColumn extends Control implements IListColumn {
    /**
     * Serves both as the textAlign default and as the marker createColumn checks before leaving
     * text-align out of the column map.
     */
    private static final String DEFAULT = "default";

    private boolean is_HeaderField = true;
    private String entityName;
    private LocaleString entityCaption;
    /**
     * Matches the DefaultValueAttribute on getVisible.
     */
    private int visible = 11;
    private boolean is_Fixed;
    private String parentViewKey;
    private Container parent;
    private LocaleString caption;
    private LocaleString width;

    private String foreColor;
    /**
     * createColumn sends fs only when the size is not 12, so this default never reaches the editor
     * map.
     */
    private int fontSize = 0xc;// 默认为12 点

    private String backColor;

    private String textAlign = DEFAULT;

    private int seq;

    private Map<String, Object> userConfigColumnSettings;

    /**
     * Field keys to hide; hideBlackFields compares them with the part of the list field key before
     * the first dot, so "org" hides "org.name".
     */
    private List<String> blackFields = new ArrayList();

    /**
     * Must be set before getListColumnConfigMap is called with a non-null entity type, because
     * hideBlackFields reads isSingleOrgMode from it.
     */
    private ListColumnContext listColumnContext;
    /**
     * 表头单元格背景色
     */
    private String tableHeaderCellBackColor;

    @Override
    public void setContext(ListColumnContext listColumnContext) {
        this.listColumnContext = listColumnContext;
    }

    @Override
    public ListColumnContext getContext() {
        return listColumnContext;
    }

    @Override
    public Container getParent() {
        return parent;
    }

    @Override
    public void setParent(Container parent) {
        this.parent = parent;
    }

    @Override
    public String getParentViewKey() {
        return parentViewKey;
    }

    @Override
    public void setParentViewKey(String parentViewKey) {
        this.parentViewKey = parentViewKey;
    }

    /**
     * Returns null here and the matching setters below ignore their argument, so this class on its
     * own supplies no sort, order, sequence type, class name or field name.
     */
    @Override
    public SortType getSortType() {
        return null;
    }

    @Override
    public String getOrder() {
        return null;
    }

    @Override
    public void setOrder(String order) {
    }

    @Override
    public SeqColumnType getSeqColType() {
        return null;
    }

    @Override
    public String getSeqColumnType() {
        return null;
    }

    @Override
    public void setSeqColumnType(String seqColumnType) {
    }

    @Override
    public String getClassName() {
        return null;
    }

    @Override
    public void setClassName(String className) {
    }

    @Override
    public String getFieldName() {
        return null;
    }

    @Override
    public void setFieldName(String fieldName) {
    }

    @Override
    @SimplePropertyAttribute(name = "Fixed")
    public boolean isFixed() {
        return is_Fixed;
    }

    @Override
    public void setFixed(boolean isFixed) {
        is_Fixed = isFixed;
    }

    /**
     * 列设计时的顺序
     */
    @Override
    @SimplePropertyAttribute
    public int getSeq() {
        return seq;
    }

    @Override
    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    @SimplePropertyAttribute
    @DefaultValueAttribute("default")
    public String getTextAlign() {
        return textAlign;
    }

    @Override
    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    @Override
    public boolean isHyperlink() {
        return false;
    }

    @Override
    public void setHyperlink(boolean isHyperlink) {
    }

    @Override
    @SimplePropertyAttribute
    public LocaleString getCaption() {
        return caption;
    }

    @Override
    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    @Override
    @SimplePropertyAttribute
    public LocaleString getWidth() {
        return width;
    }

    @Override
    public void setWidth(LocaleString width) {
        this.width = width;
    }

    @Override
    @SimplePropertyAttribute
    public int getFontSize() {
        return fontSize;
    }

    @Override
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    @SimplePropertyAttribute
    public String getBackColor() {
        return backColor;
    }

    @Override
    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    @Override
    @SimplePropertyAttribute
    public String getForeColor() {
        return foreColor;
    }

    @Override
    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    @Override
    public String getListFieldKey() {
        return null;
    }

    @Override
    public void setListFieldKey(String strRealKey) {
    }

    /**
     * 可见设置
     */
    @Override
    @SimplePropertyAttribute
    @DefaultValueAttribute("11")
    public int getVisible() {
        return visible;
    }

    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }

    /**
     * 控件的类型
     */
    @SdkInternal
    protected String getBizType() {
        // Written to the editor map's type key; a subclass overrides it to choose another editor.
        return "text";
    }

    /**
     * 原始控件类型，默认无
     */
    String getOrgBizType() {
        // A null or blank result leaves oriType out of the editor map.
        return null;
    }

    /**
     * 列类型
     */
    @Override
    public int getColType() {
        // Sent as coltype by createColumn.
        return 1;
    }

    /**
     * 列对应的数据库字段key
     */
    protected String getFieldKey() {
        // Passed through ColumnKeyUtil.getColumnKey to form the column's dataIndex; null in this
        // class.
        return null;
    }

    @SimplePropertyAttribute(name = "TableHeaderCellBackColor")
    public String getTableHeaderCellBackColor() {
        return tableHeaderCellBackColor;
    }

    public void setTableHeaderCellBackColor(String tableHeaderCellBackColor) {
        this.tableHeaderCellBackColor = tableHeaderCellBackColor;
    }

    @Override
    public Map<String, Object> createClientConfig() {
        // Adds the entity name on top of the Control config.
        Map<String, Object> map = super.createClientConfig();
        map.put("entity", getEntityName());
        return map;
    }

    // 生成列的前端配置
    @Override
    public Map<String, Object> createColumn(MainEntityType entityType) {
        // The map is rebuilt on every call; entity, dataIndex, coltype, header, w and vi are
        // always present, even when their values are null.
        Map<String, Object> column = new HashMap<>();
        column.put("entity", getEntityName());
        column.put("dataIndex", ColumnKeyUtil.getColumnKey(getFieldKey()));
        column.put("coltype", getColType());
        column.put("header", getCaption());
        column.put("w", getWidth());
        column.put("vi", getUserVisible());
        // Alignment comes from getUserTextAlign rather than the textAlign field and is omitted
        // when it equals "default".
        if (!DEFAULT.equals(getUserTextAlign())) {
            column.put("text-align", getUserTextAlign());
        }
        // isFixed is written only when true, so a missing key means not fixed.
        if (getUserFixed()) {
            column.put("isFixed", getUserFixed());
        }
        // The header cell background goes in the column map, while the cell fore and back colors
        // go in the editor map below.
        if (StringUtils.isNotBlank(getTableHeaderCellBackColor())) {
            column.put("thcb", getTableHeaderCellBackColor());
        }

        Map<String, Object> editor = new HashMap<>();
        editor.put("type", getBizType());
        if (StringUtils.isNotBlank(this.getOrgBizType())) {
            editor.put("oriType", this.getOrgBizType());
        }
        if (StringUtils.isNotBlank(getForeColor())) {
            editor.put("fc", getForeColor());
        }
        if (StringUtils.isNotBlank(getBackColor())) {
            editor.put("bc", getBackColor());
        }
        // Example: font size 14 adds fs=14; the default 12 adds nothing.
        if (getFontSize() != 12) {
            editor.put("fs", getFontSize());
        }
        column.put("editor", editor);

        return column;
    }

    /**
     * 设置实体标识
     */
    @Override
    public void setEntityName(String name) {
        this.entityName = name;
    }

    /**
     * 获取实体标识
     */
    @Override
    public String getEntityName() {
        return entityName;
    }

    /**
     * 设置实体标题
     */
    @Override
    public void setEntityCaption(LocaleString entityCaption) {
        this.entityCaption = entityCaption;
    }

    /**
     * 获取实体标题
     */
    @Override
    public LocaleString getEntityCaption() {
        return entityCaption;
    }

    /**
     * 设置单据头字段 true：单据头字段
     */
    @Override
    public void setHeaderField(boolean isHeaderField) {
        this.is_HeaderField = isHeaderField;
    }

    /**
     * 获取是否单据头字段
     */
    @Override
    public boolean isHeaderField() {
        return is_HeaderField;
    }

    /**
     * 获取用户自定义存储的信息
     */
    @Override
    public Map<String, Object> getUserConfigColumnSettings() {
        return userConfigColumnSettings;
    }

    /**
     * 设置用户自定义存储的信息
     */
    @Override
    public void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSettings) {
        this.userConfigColumnSettings = userConfigColumnSettings;
    }

    @Override
    public List<String> getBlackFields() {
        return blackFields;
    }

    @Override
    public void setBlackFields(List<String> blackFields) {
        this.blackFields = blackFields;
    }

    @Override
    public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
        // The interface default builds the map; this override only adds the hiding rule.
        Map<String, Object> listColumnConfigMap = IListColumn.super.getListColumnConfigMap(entityType);
        hideBlackFields(entityType, listColumnConfigMap);
        return listColumnConfigMap;
    }

    // 单组织模式下需隐藏的组织字段，或黑名单中的字段，设为不可见
    void hideBlackFields(MainEntityType entityType, Map<String, Object> listColumnConfigMap) {
        // Nothing is hidden when entityType is null.
        if (entityType != null) {
            // Both checks use getListFieldKey, which returns null in this class, so the blacklist
            // test applies only in a subclass that returns a key.
            FilterField filterField = FilterField.create(entityType, getListFieldKey());
            // Evaluation short-circuits: the context is queried first, then filterField; a key
            // such as "org.name" counts as blacklisted when blackFields contains "org".
            if (
                    (this.getContext().isSingleOrgMode() && (filterField != null && CoreSingleOrgContextHelper.isNeedHideOrg(filterField)))
                            || (getListFieldKey() != null && getBlackFields().contains(getListFieldKey().split("\\.")[0]))
            ) {
                // Overwrites whatever visible value the default config set.
                listColumnConfigMap.put("visible", 0);
            }
        }
    }

    /**
     * Column ordering and filtering are off in this class, and the setters below discard the flag.
     */
    @Override
    public boolean isColumnOrderAndFilter() {
        return false;
    }

    @Override
    public void setColumnOrderAndFilter(boolean columnOrderAndFilter) {
    }

    @Override
    public boolean isColumnOrder() {
        return false;
    }

    @Override
    public void setColumnOrder(boolean columnOrder) {
    }

    @Override
    public boolean isColumnFilter() {
        return false;
    }

    @Override
    public void setColumnFilter(boolean columnFilter) {
    }
}
