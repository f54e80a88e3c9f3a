/*
 * Builds the column setup of an entry grid and sends it to the client. It reads the form's client
 * metadata, finds the entry's column list and merges it with the user's saved grid rows (order,
 * hiding, width, alignment, left and right freezing), the grid's freeze and initial-visibility
 * lists and, when the grid filters on the server, per-column filter and sort operators.
 * renderGridConfig(view, entryId) loads the saved rows and passes them to updateGridConfig, which
 * sends only per-column changes through updateGridColumnMetaData. The deprecated overload rebuilds
 * and resends the whole column list through createGridColumns. Both first send the cell-sum flag,
 * and each send first asks the proxy to drop a queued call of the same kind for that entry.
 * Dynamic columns built from the grid's controls are cached in the page cache, and the freeze
 * helpers rewrite the freeze list they are given.
 */
package kd.bos.form.gridconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.operate.FlexGridConfigRow;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.filter.ListColumnCompareHelper;
import kd.bos.form.ICallParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormUserConfig;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.field.TimeRangeEdit;
import kd.bos.form.flex.FlexSplitColsCache;
import kd.bos.form.flex.FlexSplitColumn;
import kd.bos.list.AbstractListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.IListColumnConfig;
import kd.bos.list.IListColumnGroupConfig;
import kd.bos.list.ListColumnCompareType;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.param.constant.UserParaType;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.userconfig.GridConfigDAO;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class GridConfigRenderUtils {
    /**
     * Key under which the client form metadata lists child items; getEntryRuntimeMeta searches
     * down through it to find the entry.
     */
    private static final String KEY_ITEMS = "items";

    public static final String ENTRYFIELD_SETTING = "entryfield_setting";

    public static final String SETTING_IN_ENTRY = "setting_in_entry";

    private static final String CHILDREN = "children";

    /**
     * Type name given to every tracing span created here.
     */
    private static final String TYPE_NAME = "GridConfigUitls";

    private static final String SPAN_COMPARETYPES = "compareTypes";

    private static final String SPAN_FIELDNAME = "fieldname";

    /**
     * Client method name; it is used both to send column updates and to match earlier queued
     * updates so they can be dropped.
     */
    private static final String UPDATE_GRIDCOLUMN_METADATA = "updateGridColumnMetaData";

    /**
     * Entry-metadata key for a grid-wide order and filter setting. When it is an Integer, 0 allows
     * both filter and sort, 3 allows only filter, 2 allows only sort, and any other value allows
     * neither. Any other type defers to each column's own flags.
     */
    private static final String KEY_ORDERANDFILTER = "orderAndFilter";

    /**
     * Column properties that carry server-side filter and sort state. They are copied from the
     * runtime metadata into updates, and the update equality check ignores them.
     */
    private static final List<String> FILTERANDSORT_COLUMN_PROPS = Arrays.asList("sort", "filter", "filterItems", "isBaseData", "comboItems");

    /**
     * isExtBosOrg looks for this value as a substring of a basedata type's inherit path.
     */
    private static final String BOS_ORG = "73f9bf0200001dac";

    /**
     * The values buildGridConfigFlex passes to setFlexSplit for split and merged flex columns.
     */
    private static final int FLEX_SPLIT_STAT = 1;

    private static final int FLEX_MERGE_STAT = 0;

    /**
     * Not instantiable; all behaviour is in static methods.
     */
    private GridConfigRenderUtils() {
    }

    /**
     * 个性化设置--控制网格设置数据<br>
     * 推荐使用renderGridConfig(IFormView view, String entryId) 重载方法进行控制。
     *
     * @param view                  -当前表单
     * @param entryId               -分录id
     * @param gridConfigurationRows -配置集合
     */
    @Deprecated
    public static void renderGridConfig(IFormView view, String entryId, List<GridConfigurationRow> gridConfigurationRows) {
        // The cell-sum flag is sent on every call, even when the method later finds nothing to
        // render.
        setCellSum(view, entryId);
        List<Map<String, String>> freezeList = null;
        List<Map<String, String>> initField = null;
        // The freeze list and initial-field list exist only on an EntryGrid; for any other control
        // both stay null and server filter mode is off.
        Control control = view.getControl(entryId);
        if (control instanceof EntryGrid) {
            // 获取分录上锁定列设置信息
            freezeList = ((EntryGrid) view.getControl(entryId)).getFreezeList();
            initField = ((EntryGrid) view.getControl(entryId)).getInitField();
        }
        String formId = view.getFormShowParameter().getFormId();
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        // Columns are rebuilt only when there is something to apply: saved rows, frozen columns,
        // server filter mode or initial visibility settings. Otherwise the client keeps its
        // default columns.
        if (!CollectionUtils.isEmpty(gridConfigurationRows) || !CollectionUtils.isEmpty(freezeList) || isServerFilterModle(control) || !CollectionUtils.isEmpty(initField)) {
            // 获取分录的运行时配置信息
            Map<String, Object> entryMeta = getEntryRuntimeMeta(formId, entryId);
            if (entryMeta != null) {
                Map<String, Object> configMeta = new HashMap<>(16);
                List<Map<String, Object>> columnMeta = (List<Map<String, Object>>) entryMeta.get("columns");
                // Columns for visible grid controls that are missing from the metadata are
                // appended to the same list held inside entryMeta. Appending them first lets the
                // freeze, visibility and operator steps below see them too.
                List<Map<String, Object>> dynamicCreateColumns = getDynamicCreateColumns(view, entryId, columnMeta);
                if (!CollectionUtils.isEmpty(dynamicCreateColumns)) {
                    columnMeta.addAll(dynamicCreateColumns);
                }
                if (!CollectionUtils.isEmpty(freezeList)) {
                    setListColumnFixed(columnMeta, freezeList);
                }
                // 设置默认初始化显示字段
                if (!CollectionUtils.isEmpty(initField)) {
                    setInitField(columnMeta, initField);
                }
                if (isServerFilterModle(control)) {
                    // Runs after the dynamic columns are appended, so they also get sort and
                    // filter operators.
                    setColumnCompareOperators(view, columnMeta, entryMeta.get(KEY_ORDERANDFILTER));
                }
                // Keeps the first two columns in place and orders the rest by the saved rows; see
                // mergeConfigAndMeta.
                List<Map<String, Object>> reorderMeta = mergeConfigAndMeta(columnMeta, gridConfigurationRows);
                entryMeta.put("columns", reorderMeta);
                // The payload carries every key of the entry metadata, with columns replaced by
                // the reordered list.
                configMeta.putAll(entryMeta);

                // Only an earlier createGridColumns call for this entry whose argument map holds
                // columns is dropped. The cell-sum call from setCellSum has no columns key, so it
                // stays queued.
                proxy.removeInvokeControlMethod(param -> Optional.ofNullable(param)
                        .filter(p -> entryId.equals(p.getkey()) && "createGridColumns".equals(p.getmethodname()))
                        .map(ICallParameter::getargs)
                        .filter(args -> args.length > 0 && args[0] instanceof Map && ((Map<String, Object>) args[0]).containsKey("columns"))
                        .isPresent(), true);
                proxy.invokeControlMethod(entryId, "createGridColumns", configMeta);
            }
        }
    }

    /**
     * Loads the user's saved rows and applies them through updateGridConfig. Without an
     * IFormUserConfig service the rows come from GridConfigDAO. With one, a missing or blank
     * setting gives an empty list, and updateGridConfig then returns early unless freeze data,
     * initial fields or server filter mode give it work.
     */
    public static void renderGridConfig(IFormView view, String entryId) {
        List<GridConfigurationRow> gridConfigurationRows = null;
        // 获取用户保存的配置项
        IFormUserConfig service = view.getService(IFormUserConfig.class);
        if (service == null) {
            GridConfigDAO gridConfigDAO = new GridConfigDAO();
            gridConfigurationRows = gridConfigDAO.getGridConfig(view.getFormShowParameter().getFormId(), entryId);
        } else {
            // The user-config key is derived from the form id and the entry id.
            String key = GridConfigDAO.buildUserConfigKey(view.getFormShowParameter().getFormId(), entryId);
            UserConfig userConfig = service.loadUserConfig(key);
            if (userConfig == null || StringUtils.isBlank(userConfig.getSetting())) {
                gridConfigurationRows = new ArrayList<>();
            } else {
                // The stored setting is a JSON array of GridConfigurationRow.
                gridConfigurationRows = SerializationUtils.fromJsonStringToList(userConfig.getSetting(), GridConfigurationRow.class);
            }
        }
        updateGridConfig(view, entryId, gridConfigurationRows);
    }

    /**
     * 恢复默认排序/过滤等信息
     */
    public static void resetGridConfig(IFormView view, String entryId) {
        // A null row list with isReset set skips the early return and uses the metadata defaults
        // as the rows, so every column gets explicit visibility, alignment and freeze values and
        // the client reverts to them.
        updateGridConfig(view, entryId, null, true);
    }

    /**
     * 控制网格设置数据
     *
     * @param view                        -当前表单
     * @param entryId                     -分录id
     * @param userGridConfigurationRows   -高级设置数据
     */
    private static void updateGridConfig(IFormView view, String entryId, List<GridConfigurationRow> userGridConfigurationRows) {
        updateGridConfig(view, entryId, userGridConfigurationRows, false);
    }

    /**
     * Builds per-column updates and sends them through updateGridColumnMetaData. Defaults are
     * computed from the metadata (getFieldApInfo), adjusted by the freeze and initial-field lists,
     * and merged with the user rows. Each resulting row becomes a change map against the runtime
     * column metadata, and in server filter mode dynamic columns add their filter and sort
     * properties.
     */
    private static void updateGridConfig(IFormView view, String entryId
            , List<GridConfigurationRow> userGridConfigurationRows, boolean isReset) {
        // The span is closed by try-with-resources; tags are added only when it reports realtime
        // tracing.
        try(EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "updateGridConfig")) {
            if (span.isRealtime()) {
                span.addTag("entryId", entryId);
                span.addLocaleTag("userGridConfigurationRows", userGridConfigurationRows);
                span.addLocaleTag("isReset", isReset);
            }
            // As in the deprecated overload, the cell-sum flag is sent before the early-return
            // check.
            setCellSum(view, entryId);
            String formId = view.getFormShowParameter().getFormId();
            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            Control control = view.getControl(entryId);
            List<Map<String, String>> freezeList = null;
            List<Map<String, String>> initField = null;
            if (control instanceof EntryGrid) {
                // 获取分录上锁定列设置信息
                freezeList = ((EntryGrid) view.getControl(entryId)).getFreezeList();
                initField = ((EntryGrid) view.getControl(entryId)).getInitField();
            }
            List<GridConfigurationRow> gridConfigurationRows = null;

            boolean serverFilterModle = isServerFilterModle(control);
            // 配置参数、锁列数据皆为空，以及非后台模式，初始化列表显示字段皆为空
            if (!isReset && CollectionUtils.isEmpty(userGridConfigurationRows) && CollectionUtils.isEmpty(freezeList) && !serverFilterModle && CollectionUtils.isEmpty(initField)) {
                return;
            }
            // 默认元数据配置
            List<GridConfigurationRow> entityGridConfigurationRows = getFieldApInfo(view, formId, entryId);
            if (entityGridConfigurationRows == null) {
                entityGridConfigurationRows = new ArrayList<>(1);
            }
            // 获取分录的运行时配置信息
            Map<String, Object> entryMeta = getEntryRuntimeMeta(formId, entryId);
            if (entryMeta != null) {
                List<Map<String, Object>> columnMetas = (List<Map<String, Object>>) entryMeta.get("columns");
                if (!CollectionUtils.isEmpty(freezeList)) {
                    // Freezing goes both onto the default rows (as freeze and freezer flags) and
                    // onto the raw column maps (as isFixed and isFixedRight). Reset updates then
                    // take the freeze flags from the rows, while normal updates compare the user
                    // rows against metadata that already carries the entry's freeze list.
                    setListColumnFixed(entityGridConfigurationRows, freezeList);
                    setListColumnFixed(columnMetas, freezeList);
                }
                // 设置默认初始化显示字段
                if (!CollectionUtils.isEmpty(initField)) {
                    // Initial visibility is applied only to the default rows. A user row for the
                    // same field takes its place in combineGridConfigurationRow, so saved user
                    // choices win.
                    setInitField(entityGridConfigurationRows, initField);
                }
                // Example: user rows [c, a] with default rows [a, b, c] give [c, a, b]; user rows
                // for fields no longer in the metadata are dropped.
                if (!CollectionUtils.isEmpty(userGridConfigurationRows)) {
                    gridConfigurationRows = combineGridConfigurationRow(userGridConfigurationRows, entityGridConfigurationRows);
                } else {
                    gridConfigurationRows = entityGridConfigurationRows;
                }
                // Without runtime columns no update is sent.
                if (columnMetas != null && columnMetas.size() > 0) {
                    List<Map<String, Object>> dynamicColumnList = null;
                    // Unlike the deprecated overload, dynamic columns and operators are added here
                    // only in server filter mode.
                    if (serverFilterModle) {
                        dynamicColumnList = getDynamicCreateColumns(view, entryId, columnMetas);
                        if (!CollectionUtils.isEmpty(dynamicColumnList)) {
                            columnMetas.addAll(dynamicColumnList);
                        }
                        setColumnCompareOperators(view, columnMetas, entryMeta.get(KEY_ORDERANDFILTER));
                    }
                    // Built after the dynamic columns are appended and their operators set, so
                    // lookups by dataIndex, including nested children, also find the dynamic
                    // columns.
                    Map<String, Map<String, Object>> columnMetaMap = getColumnMetaMap(columnMetas);
                    List<Map<String, Object>> updateGridConfigurationList = getUpdateGridConfigurationList(gridConfigurationRows, columnMetaMap
                            , isReset, serverFilterModle);
                    // Dynamic columns contribute only their dataIndex and filter and sort
                    // properties.
                    if (!CollectionUtils.isEmpty(dynamicColumnList)) {
                        updateGridConfigurationList.addAll(getUpdateGridConfigurationByDynamicColumnList(
                                columnMetaMap, dynamicColumnList));
                    }
                    Map<String, Object> configMeta = new HashMap<>(1);
                    // rk and seq head the list and carry only their dataIndex. When no update was
                    // produced, an empty map is still sent.
                    if (!CollectionUtils.isEmpty(updateGridConfigurationList)) {
                        List<Map<String, Object>> sysColumnList = getSysColumnList(columnMetaMap);
                        sysColumnList.addAll(updateGridConfigurationList);
                        configMeta.put("columns", sysColumnList);
                    }
                    if (span.isRealtime()) {
                        span.addLocaleTag("serverFilterModle", serverFilterModle);
                        span.addLocaleTag("columnMetaMap", columnMetaMap);
                        span.addLocaleTag("freezeList", freezeList);
                        span.addLocaleTag("dynamicColumnList", dynamicColumnList);
                        span.addLocaleTag("configMeta", configMeta);
                    }
                    // An earlier queued update for this entry is dropped only when its columns
                    // match this one per isEqUpdateGridColumnMetaData, ignoring the filter and
                    // sort properties. An earlier update with different content stays queued.
                    proxy.removeInvokeControlMethod(param -> Optional.ofNullable(param)
                            .filter(p -> entryId.equals(p.getkey()) && UPDATE_GRIDCOLUMN_METADATA.equals(p.getmethodname()))
                            .map(ICallParameter::getargs)
                            .filter(args -> args.length > 0 && args[0] instanceof Map
                                    && isEqUpdateGridColumnMetaData(configMeta, (Map<String, Object>) args[0]))
                            .isPresent(), true);
                    proxy.invokeControlMethod(entryId, UPDATE_GRIDCOLUMN_METADATA, configMeta);
                }
            }
        }
    }

    /**
     * 控制网格禁用服务高级设置功能
     *
     * @param view     当前表单
     * @param entryId  分录id
     */
    public static void disableGridConfig(IFormView view, String entryId){
        // The metadata is looked up by the view's entity id rather than the show parameter's form
        // id. The entry's columns are sent as stored, with no saved settings, freezing or
        // operators applied.
        Map<String, Object> entryMeta = getEntryRuntimeMeta(view.getEntityId(), entryId);
        if(entryMeta != null){
            List<Map<String, Object>> columnMeta = (List<Map<String, Object>>) entryMeta.get("columns");
            entryMeta.put("columns", columnMeta);
            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            proxy.invokeControlMethod(entryId, "createGridColumns", entryMeta);
        }
    }

    /**
     * 个性化设置--获取网格默认数据
     *
     * @param view    -当前表单
     * @param formId  -表单id
     * @param entryId -分录id
     * @return 网格默认数据
     */
    public static List<GridConfigurationRow> getFieldApInfo(IFormView view, String formId, String entryId) {
        // entryMeta is parsed fresh from JSON on each call, so removing rk and seq below never
        // affects other callers.
        Map<String, Object> entryMeta = getEntryRuntimeMeta(formId, entryId);
        List<Map<String, Object>> columnMeta = entryMeta == null ? new ArrayList<>() : (List<Map<String, Object>>) entryMeta.get("columns");
        Iterator<Map<String, Object>> iterator = columnMeta.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> colMeta = iterator.next();

            // 忽略序号及行key列
            Object dataIndex = colMeta.get("dataIndex");
            if ("rk".equals(dataIndex) || "seq".equals(dataIndex)) {
                iterator.remove();
            }
        }
        return buildGridConfiguration(view, columnMeta);
    }

    /**
     * Turns raw column maps into GridConfigurationRow beans, recursing into children. A column is
     * included only when its vi value is present and non-blank, bit 8 is set, and the bit for the
     * current page status is set. Example: vi 13 (8+4+1) is kept in ADDNEW and VIEW but skipped in
     * EDIT. Statuses not tested here never cause a skip. A vi that is not an integer makes
     * parseInt throw.
     */
    private static List<GridConfigurationRow> buildGridConfiguration(IFormView view, List<Map<String, Object>> columnMeta) {
        List<GridConfigurationRow> currentFields = new ArrayList<>(columnMeta.size());
        for (int i = 0; i < columnMeta.size(); i++) {
            Map<String, Object> colMeta = columnMeta.get(i);
            if (colMeta != null) {
                String visibleStr = colMeta.get("vi") == null ? "" : colMeta.get("vi").toString();
                if(!StringUtils.isBlank(visibleStr)){

                    int visible = Integer.parseInt(visibleStr);
                    // 输出配置数据时，跳过不可见的行
                    if ((visible & 8) == 8) {
                        // 根据不同页面模式，是否可见
                        if (view instanceof IBillView) {
                            // A bill view tests two more status bits, 16 for SUBMIT and 32 for
                            // AUDIT; other views only have ADDNEW, EDIT and VIEW checked.
                            BillOperationStatus billOperationStatus = ((BillShowParameter) view.getFormShowParameter()).getBillStatus();
                            if ((billOperationStatus == BillOperationStatus.ADDNEW && (visible & 1) != 1)
                                    || (billOperationStatus == BillOperationStatus.EDIT && (visible & 2) != 2)
                                    || (billOperationStatus == BillOperationStatus.VIEW && (visible & 4) != 4)
                                    || (billOperationStatus == BillOperationStatus.SUBMIT && (visible & 16) != 16)
                                    || (billOperationStatus == BillOperationStatus.AUDIT && (visible & 32) != 32))
                                continue;
                        } else {
                            OperationStatus operationStatus = view.getFormShowParameter().getStatus();
                            if ((operationStatus == OperationStatus.ADDNEW && (visible & 1) != 1)
                                    || (operationStatus == OperationStatus.EDIT && (visible & 2) != 2)
                                    || (operationStatus == OperationStatus.VIEW && (visible & 4) != 4))
                                continue;
                        }

                        // The header map from language to text is copied entry by entry into the
                        // LocaleString.
                        LocaleString name = new LocaleString();
                        if (colMeta.get("header") != null) {
                            Map<String, String> headerMap = (Map<String, String>) colMeta.get("header");
                            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                                name.setItem(entry.getKey(), entry.getValue());
                            }
                        }
                        int width = 0;
                        if (colMeta.get("w") != null) {
                            Map<String, String> widthMap = (Map<String, String>) colMeta.get("w");
                            // The width comes from the first entry that is non-blank, not a
                            // percentage, and whose key does not contain resId. The px suffix is
                            // removed and the fraction dropped, so 120.5px becomes 120. Without
                            // such an entry the width stays 0.
                            for (Map.Entry<String, String> entry : widthMap.entrySet()) {
                                // 百分比跳过，无法转换
                                if(StringUtils.isNotBlank(entry.getValue()) && !entry.getValue().contains("%")){
                                    if(entry.getKey().contains("resId")){
                                        continue;
                                    }
                                    // 截取整数部分
                                    width = Integer.parseInt(entry.getValue().replace("px", "").split("\\.")[0]);
                                    break;
                                }
                            }
                        }

                        // Non-string alignment falls back to default; a non-string dataIndex gives
                        // a null field key.
                        Object align = colMeta.get("text-align");
                        String textAlign = align instanceof String ? (String) align : "default";
                        Object k = colMeta.get("dataIndex");
                        String key = k instanceof String ? (String) k : null;
                        GridConfigurationRow bean = new GridConfigurationRow(name, width, textAlign, key);

                        // Children go through the same visibility rules, so a visible group can
                        // end up with fewer children than its metadata lists.
                        Object children = colMeta.get(CHILDREN);
                        if (children != null) {
                            bean.setChildren(buildGridConfiguration(view, (List<Map<String, Object>>) children));
                        }
                        // May replace the bean with a FlexGridConfigRow, which is why the result
                        // is assigned back.
                        bean = buildGridConfigFlex(view, bean, colMeta);
                        currentFields.add(bean);
                    }

                }
            }
        }
        return currentFields;
    }

    /**
     * Only columns whose editor map is missing or has type flexfield get past the first check. The
     * split columns cached in the page under the key fieldKey.splitCols become children with width
     * 0 and default alignment, and they replace any children built from the metadata. With no
     * cache entry, or an empty split set, the bean is returned unchanged.
     */
    private static GridConfigurationRow buildGridConfigFlex(IFormView view, GridConfigurationRow bean, Map<String, Object> colMeta) {
        if (colMeta != null) {
            Object editor = colMeta.get("editor");
            if (editor instanceof Map && !StringUtils.equals("flexfield",
                    (String) ((Map<String, Object>) editor).get("type")))
                return bean;
        }

        String pageCacheKey = bean.getFieldKey() + ".splitCols";
        String flexSplitCols = view.getPageCache().get(pageCacheKey);
        if (StringUtils.isBlank(flexSplitCols))
            return bean;

        FlexSplitColsCache flexSplitColsCache = SerializationUtils.fromJsonString(flexSplitCols, FlexSplitColsCache.class);
        Set<FlexSplitColumn> flexSplitColumnSet = flexSplitColsCache.getAllSplitColumnSet();
        List<GridConfigurationRow> flexChildren = new ArrayList<>(flexSplitColumnSet.size());
        for (FlexSplitColumn splitColumn : flexSplitColumnSet) {
            LocaleString columnName = splitColumn.getColumnName();
            String dataIndex = (String) splitColumn.getDataIndex();
            GridConfigurationRow configurationRow = new GridConfigurationRow(columnName, 0, "default", dataIndex);
            flexChildren.add(configurationRow);
        }
        if (!flexChildren.isEmpty()) {
            // The flex row copies the plain bean's settings. Split state is 1 when the field
            // splits by default and 0 otherwise, and a missing FlexEdit control counts as
            // splitting by default.
            FlexGridConfigRow row = new FlexGridConfigRow();
            row.copy(bean);
            FlexEdit flexEdit = (FlexEdit) view.getControl(bean.getFieldKey());
            row.setDefaultSplit(flexEdit == null ? true : flexEdit.isDefaultSplit());
            if (row.isDefaultSplit()) {
                row.setFlexSplit(FLEX_SPLIT_STAT);
            } else {
                row.setFlexSplit(FLEX_MERGE_STAT);
            }
            row.setChildren(flexChildren);
            row.setFlexMaxSize(0);
            bean = row;
        }

        return bean;
    }

    /**
     * Loads and parses the form's client metadata from MetadataService on every call; nothing is
     * cached here.
     */
    private static Map<String, Object> getEntryRuntimeMeta(String formId, String entryId) {

        // 获取表单的客户端元数据
        MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
        String metadataString = metadataService.loadClientFormMeta(formId);
        Map<String, Object> meta = (Map<String, Object>) SerializationUtils.fromJsonString(metadataString, Map.class);
        return getEntryRuntimeMeta(entryId, meta);
    }

    /**
     * Depth-first search through nested items lists. The first map that has an id equal to entryId
     * and a columns key is returned, so an earlier match in document order wins. Null metadata, or
     * metadata with no items list or an empty one, gives null.
     */
    private static Map<String, Object> getEntryRuntimeMeta(String entryId, Map<String, Object> meta) {
        if (meta == null || !meta.containsKey(KEY_ITEMS)
                || !(meta.get(KEY_ITEMS) instanceof List)) {
            return null;
        }
        List<Map<String, Object>> items = (List<Map<String, Object>>) meta.get(KEY_ITEMS);
        if (items == null || items.isEmpty()) {
            return null;
        }
        for (Map<String, Object> item : items) {
            if (item.containsKey("id") && item.containsKey("columns")
                    && Objects.equals(entryId, item.get("id"))) {
                return item;
            }
            else   {
                // Recursing into an item only goes further when the item has its own items list.
                Map<String, Object> metadata = getEntryRuntimeMeta(entryId, item);

                if (metadata != null) {
                    return metadata;
                }
            }
        }
        return null;
    }

    /**
     * Lists with fewer than three columns are returned as they are. Otherwise the first two are
     * removed from the input list and kept at the head, and the rest are ordered by the settings.
     * Example: columns [x, y, a, b, c] with settings [c, a] give [x, y, c, a, b].
     */
    private static List<Map<String, Object>> mergeConfigAndMeta(List<Map<String, Object>> columnMeta, List<GridConfigurationRow> setting) {

        if (columnMeta == null || columnMeta.size() < 3) return columnMeta;
        // 前两列保持原位置
        List<Map<String, Object>> newMeta = new ArrayList<>(columnMeta.size());
        newMeta.add(columnMeta.get(0));
        columnMeta.remove(0);

        newMeta.add(columnMeta.get(0));
        columnMeta.remove(0);

        newMeta.addAll(combineRuntimeMeta(columnMeta, setting));


        return newMeta;
    }

    /**
     * Applies the saved rows to the runtime column maps and orders them. Columns named by a row
     * come first, in row order, and get that row's hide, freeze, width and alignment. Rows whose
     * field has no column are ignored. Columns no row names follow in their original order. If
     * either list is empty, the column list is returned unchanged.
     */
    private static List<Map<String, Object>> combineRuntimeMeta(List<Map<String, Object>> columnMeta, List<GridConfigurationRow> setting) {
        if (CollectionUtils.isEmpty(columnMeta) || CollectionUtils.isEmpty(setting)) {
            return columnMeta;
        }
        // The LinkedHashMap keeps metadata order for the columns left over at the end; with
        // duplicate dataIndex values the first column is kept.
        Map<Object, Map<String, Object>> colsRunTimeMetaMap = columnMeta.stream().collect(Collectors.toMap(item -> item.get("dataIndex"), Function.identity(), (o2, o21) -> o2, LinkedHashMap::new));

        List<Map<String, Object>> newMeta = new ArrayList<>(columnMeta.size());
        for (Iterator<GridConfigurationRow> it = setting.iterator(); it.hasNext(); ) {
            GridConfigurationRow bean = it.next();
            String fieldKey = bean.getFieldKey();
            Map<String, Object> colMeta = colsRunTimeMetaMap.get(fieldKey);
            if (colMeta != null) {
                // A blank visibility becomes 0x3f, all six status bits set, before a hide setting
                // can override it with 0.
                if (StringUtils.isBlank(colMeta.get("vi"))) {
                    colMeta.put("vi", 0x3f);
                }
                // Hiding and freezing only ever set values here; a row that is not frozen never
                // clears isFixed that the metadata already has.
                if (bean.isHide()) {
                    colMeta.put("vi", 0);
                }
                if (bean.isFreeze()) {
                    colMeta.put("isFixed", bean.isFreeze());
                }
                if (bean.isFreezer()) {
                    colMeta.put("isFixedRight", true);
                }
                // A width of 0 means no saved width. A saved width is stored only under the
                // current request language, replacing widths for all other languages.
                if (bean.getColWidth() != 0) {
                    // 列宽仅按当前语言设置
                    RequestContext rs = RequestContext.get();
                    colMeta.put("w", new LocaleString(rs.getLang().name(), Integer.valueOf(bean.getColWidth())));
                }
                if (bean.getTextAlign() != null) {
                    colMeta.put("text-align", bean.getTextAlign());
                }
                // Removing the matched column means only columns no row names are appended after
                // the loop.
                colsRunTimeMetaMap.remove(fieldKey);
                newMeta.add(colMeta);
                // Children are merged in the same way against the row's own children, so a group
                // keeps its saved child order.
                Object children = colMeta.get(CHILDREN);
                if (children != null) {
                    colMeta.put(CHILDREN, combineRuntimeMeta((List<Map<String, Object>>) colMeta.get(CHILDREN), bean.getChildren()));
                }
            }

        }
        // 未在设置中的字段追加在后
        newMeta.addAll(colsRunTimeMetaMap.values());
        return newMeta;
    }


    /**
     * 根据锁列数据设置列的锁定状态
     *
     * @param listColumns 表格数据列；
     * @param freezeList  锁列数据
     */
    public static void setListColumnFixed(List<?> listColumns, List<Map<String, String>> freezeList) {
        // Marks columns as frozen from the entry's freeze list for four column shapes: list
        // columns, list column configs, GridConfigurationRow beans and raw column maps. Flags are
        // only ever set to true. Right-side freezing applies only to beans and maps. Both helper
        // maps rewrite the isfreeze and isfreezer values inside freezeList itself.
        if (CollectionUtils.isEmpty(freezeList))
            return;

        Map<String, String> freezeMap = resetFreezeList(freezeList);
        Map<String, String> freezerMap = resetFreezerList(freezeList);
        for (Object column : listColumns) {
            if (column instanceof IListColumn) {
                String columnkey = ((IListColumn) column).getListFieldKey();
                // A list column without a list field key falls back to its control key; a column
                // with neither is skipped.
                if (StringUtils.isBlank(columnkey) && column instanceof AbstractListColumn) {
                    columnkey = ((AbstractListColumn) column).getKey();
                }
                if (StringUtils.isBlank(columnkey))
                    continue;

                boolean isFreeze = Boolean.parseBoolean(freezeMap.get(columnkey));
                if (isFreeze) {
                    ((IListColumn) column).setFixed(isFreeze);
                }
            } else if (column instanceof IListColumnConfig) {
                // A frozen column config that is also a Container passes the freeze on to its
                // children through setFixed.
                String columnkey = ((IListColumnConfig) column).getListFieldKey();
                if (StringUtils.isBlank(columnkey))
                    continue;

                boolean isFreeze = Boolean.parseBoolean(freezeMap.get(columnkey));
                if (isFreeze) {
                    ((IListColumnConfig) column).setFixed(isFreeze);
                    //判断是否是Container类型
                    if (column instanceof Container) {
                        // 将子类全部设置为锁定
                        setFixed(column);
                    }
                }
            } else if (column instanceof GridConfigurationRow) {
                String columnkey = ((GridConfigurationRow) column).getFieldKey();
                if (StringUtils.isBlank(columnkey))
                    continue;

                boolean isFreeze = Boolean.parseBoolean(freezeMap.get(columnkey));
                if (isFreeze) {
                    ((GridConfigurationRow) column).setFreeze(isFreeze);
                }
                boolean isFreezer = Boolean.parseBoolean(freezerMap.get(columnkey));
                if (isFreezer) {
                    ((GridConfigurationRow) column).setFreezer(isFreezer);
                }
            } else if (column instanceof Map) {
                // Maps are matched by dataIndex; a missing dataIndex becomes an empty key and the
                // column is skipped.
                String columnkey = ((Map<String, Object>) column).get("dataIndex") == null ? "" : (String) ((Map<String, Object>) column).get("dataIndex");
                if (StringUtils.isBlank(columnkey))
                    continue;

                boolean isFreeze = Boolean.parseBoolean(freezeMap.get(columnkey));
                if (isFreeze) {
                    ((Map<String, Object>) column).put("isFixed", isFreeze);
                }
                boolean isFreezer = Boolean.parseBoolean(freezerMap.get(columnkey));
                if (isFreezer) {
                    ((Map<String, Object>) column).put("isFixedRight", isFreezer);
                }
            }
        }
    }

    /**
     * Fixes every AbstractListColumn directly inside the container. Nested column groups are fixed
     * and recursed into, so whole subtrees freeze together; other controls are left alone.
     */
    private static void setFixed(Object column) {
        //判断是否是Container类型
        if (column instanceof Container) {
            List<Control> items = ((Container) column).getItems();
            for (int i = 0; i < items.size(); i++) {
                Control control = items.get(i);

                if (control instanceof IListColumnGroupConfig) {
                    ((IListColumnGroupConfig) control).setFixed(true);
                    // 递归设置所有控件为锁定
                    setFixed(control);
                } else if (control instanceof AbstractListColumn) {
                    ((AbstractListColumn) control).setFixed(true);
                }
            }
        }
    }

    /**
     * Makes left freezing contiguous. The last entry marked isfreeze true is found, and every
     * earlier entry is set to true in the shared map. Example: a false, b false, c true, d false
     * becomes a, b and c true with d still false. If no entry is true, the index stays 0 and
     * nothing changes. For duplicate freezelistkey values the later entry wins.
     */
    private static Map<String, String> resetFreezeList(List<Map<String, String>> freezeList) {
        Map<String, String> map = new HashMap<>(16);
        int index = 0;
        if (!CollectionUtils.isEmpty(freezeList)) {
            for (int i = freezeList.size() - 1; i >= 0; i--) {
                boolean isFreeze = Boolean.parseBoolean(freezeList.get(i).get("isfreeze"));
                if (isFreeze) {
                    index = i;
                    break;
                }
            }
            for (int j = 0; j < index; j++) {
                freezeList.get(j).put("isfreeze", "true");
            }
            map = freezeList.stream().collect(Collectors.toMap(k -> k.get("freezelistkey"), v -> v.get("isfreeze"), (x, y) -> y));
            return map;
        }
        return map;
    }

    /**
     * Makes right freezing contiguous. The first entry marked isfreezer true is found, and every
     * later entry is set to true. Example: a false, b true, c false, d false becomes b, c and d
     * true. If none is true, the index is the last entry and nothing changes. A missing isfreezer
     * maps to false.
     */
    private static Map<String, String> resetFreezerList(List<Map<String, String>> freezeList) {
        Map<String, String> map = new HashMap<>(16);
        if (!CollectionUtils.isEmpty(freezeList)) {
            int index = freezeList.size() - 1;
            for (int i = 0; i < freezeList.size(); i++) {
                boolean isFreezer = Boolean.parseBoolean(freezeList.get(i).get("isfreezer"));
                if (isFreezer) {
                    index = i;
                    break;
                }
            }
            for (int j = freezeList.size() - 1; j > index; j--) {
                freezeList.get(j).put("isfreezer", "true");
            }
            map = freezeList.stream().collect(Collectors.toMap(k -> k.get("freezelistkey"), v -> v.get("isfreezer") != null ? v.get("isfreezer") : "false", (x, y) -> y));
            return map;
        }
        return map;
    }

    /**
     * 设置初始化显示字段的默认可见性
     *
     * @param listColumns 表格数据列
     * @param initField   初始化显示字段
     */
    public static void setInitField(List<?> listColumns, List<Map<String, String>> initField) {
        // Maps fieldkey to isvisible, where a later duplicate wins, and applies it to each column
        // and its children through setInitFieldVi.
        if (CollectionUtils.isEmpty(initField)) {
            return;
        }
        Map<String, String> visibleMap = initField.stream().collect(HashMap::new, (m, k) -> m.put(k.get("fieldkey"), k.get("isvisible")), HashMap::putAll);
        for (Object column : listColumns) {
            setInitFieldVi(column, visibleMap);
        }
    }

    /**
     * Rows not listed are made visible, rows listed with an isvisible that is not true (ignoring
     * case) are hidden, and rows listed as visible keep their current hide flag. Raw maps can only
     * be hidden, by setting vi to 0; they are never made visible here.
     */
    private static void setInitFieldVi(Object column, Map<String, String> visibleMap) {
        if (column instanceof GridConfigurationRow) {
            String columnKey = ((GridConfigurationRow) column).getFieldKey();
            if (!visibleMap.containsKey(columnKey)) {
                ((GridConfigurationRow) column).setHide(false);
            } else {
                // parseBoolean returns false for null or any text other than true, so a missing
                // isvisible also hides the column.
                if (Boolean.FALSE.equals(Boolean.parseBoolean(visibleMap.get(columnKey)))) {
                    ((GridConfigurationRow) column).setHide(true);
                }
            }
            List<GridConfigurationRow> children = ((GridConfigurationRow) column).getChildren();
            if (children != null && !children.isEmpty()) {
                for (GridConfigurationRow row : children) {
                    setInitFieldVi(row, visibleMap);
                }
            }
        } else if (column instanceof Map) {
            String columnKey = ((Map<String, Object>) column).get("dataIndex") == null ? "" : (String) ((Map<String, Object>) column).get("dataIndex");
            if (visibleMap.containsKey(columnKey)) {
                if (Boolean.FALSE.equals(Boolean.parseBoolean(visibleMap.get(columnKey)))) {
                    ((Map<String, Object>) column).put("vi", 0);
                }
            }
            List<Map> children = (List<Map>) ((Map<String, Object>) column).get(CHILDREN);
            if (children != null && !children.isEmpty()) {
                for (Map row : children) {
                    setInitFieldVi(row, visibleMap);
                }
            }
        }
    }

    /**
     * Any control that is not an EntryGrid, null included, counts as not filtering on the server.
     */
    private static boolean isServerFilterModle(Control control) {
        if (control instanceof EntryGrid) {
            return ((EntryGrid) control).isServerFilterModle();
        }
        return false;
    }


    /**
     * Fills in each column's filter and sort settings, recursing into children first.
     * Multi-basedata, item-class and flex properties, as well as date-range and time-range
     * editors, get neither filter nor sort, and time properties get sort only. These checks come
     * before the orderAndFilter setting is consulted, so that setting cannot turn them on. All
     * other columns get operators built from a FilterField, with added in and not-in operators and
     * an optional enum-value operator.
     */
    private static void setColumnCompareOperators(IFormView view, List<Map<String, Object>> columnMeta, Object orderAndFilter) {
        try(EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "setColumnCompareOperators")) {
            // Read on every call, including each recursive call for a column's children.
            boolean enableentryenumfilter = isEnableentryenumfilter();
            for (Map<String, Object> column : columnMeta) {
                String fieldName = (String) column.get("dataIndex");
                ArrayList children = column.get("children") == null ? null : (ArrayList) column.get("children");
                if (!CollectionUtils.isEmpty(children)) {
                    setColumnCompareOperators(view, children, orderAndFilter);
                }
                // 设置，多选控件及标签列无操作符
                IDataEntityProperty property = view.getModel().getProperty(fieldName);
                if ((property instanceof MulBasedataProp) || (property instanceof ItemClassProp) || (property instanceof FlexProp)) {
                    column.put("sort", false);
                    column.put("filter", false);
                    continue;
                }
                // 设置，选择日期范围无操作符
                Control ctrl = view.getControl(fieldName);
                if (ctrl instanceof DateRangeEdit || ctrl instanceof TimeRangeEdit) {
                    column.put("sort", false);
                    column.put("filter", false);
                    continue;
                }
                // 设置，时间控件仅支持排序
                if ((property instanceof TimeProp)) {
                    column.put("sort", true);
                    column.put("filter", false);
                    continue;
                }

                Object sort = column.get("sort");
                Object filter = column.get("filter");

                // 设置，过滤列操作符
                if (isSupportFilter(orderAndFilter, filter)) {
                    String type = null;
                    // For basedata display properties, the filter targets field.displayProp as
                    // text, for example material.name. Organisation fields displayed by fullname
                    // or longnumber get neither filter nor sort.
                    String[] displayProps = EntityTypeUtil.getBasedataDisplayProps(property);
                    if (displayProps != null && displayProps.length > 0) {
                        if (isOrgProp(property)
                                && ("fullname".equals(displayProps[0].toLowerCase()) || "longnumber".equals(displayProps[0].toLowerCase()))) {
                            column.put("filter", false);
                            column.put("sort", false);
                            continue;
                        }
                        fieldName = fieldName + '.' + displayProps[0];
                        type = "text";
                    }
                    // A basedata-property editor's reference display path replaces the field name
                    // worked out above.
                    String basedataPropRefDisplayName = getBasedataPropRefDisplayName(ctrl);
                    if (StringUtils.isNotBlank(basedataPropRefDisplayName)) {
                        fieldName = basedataPropRefDisplayName;
                    }

                    // FilterField is created fresh for every column, so the compare-type changes
                    // below never carry over to another column.
                    FilterField filterField = FilterField.create(view.getModel().getDataEntityType(), fieldName);
                    if (span.isRealtime()) {
                        span.addTag(SPAN_FIELDNAME, fieldName);
                        span.addLocaleTag(SPAN_COMPARETYPES, filterField == null ? "null" : SerializationUtils.toJsonString(filterField.getCompareTypes()));
                    }

                    // A basedata-property editor that resolves to a combo or boolean field is
                    // filtered as a combo.
                    if (ctrl instanceof BasedataPropEdit
                            && filterField != null) {
                        if (filterField.getFieldProp() instanceof ComboProp
                                || filterField.getFieldProp() instanceof BooleanProp) {
                            type = "combo";
                        }
                    }
                    CompareType inCompareType = null;
                    CompareType notInCompareType = null;

                    LocaleString localeMarkedWord = ResManager.getLocaleString("\u7c98\u8d34Excel\u591a\u4e2a\u503c\u6216\u9017\u53f7\u5206\u9694\u5339\u914d", "GridConfigRenderUtils_0", "bos-form-metadata");
                    // Organisation fields use the org-specific in and not-in operators; other
                    // fields use the plain ones. Both are marked amongAt and given the shared
                    // marked-word text.
                    if (filterField != null) {
                        if (property instanceof OrgProp) {
                            inCompareType = filterField.getCompareType(CompareTypeEnum.ORGIN.getId());
                            if (inCompareType != null) {
                                inCompareType.setAmongAt(true);
                                inCompareType.setMarkedWord(localeMarkedWord);
                            }
                            notInCompareType = filterField.getCompareType(CompareTypeEnum.ORGNOTIN.getId());
                            if (notInCompareType != null) {
                                notInCompareType.setAmongAt(true);
                                notInCompareType.setMarkedWord(localeMarkedWord);
                            }
                        } else {
                            inCompareType = filterField.getCompareType(CompareTypeEnum.IN.getId());
                            if (inCompareType != null) {
                                inCompareType.setAmongAt(true);
                                inCompareType.setMarkedWord(localeMarkedWord);
                            }
                            notInCompareType = filterField.getCompareType(CompareTypeEnum.NOTIN.getId());
                            if (notInCompareType != null) {
                                notInCompareType.setAmongAt(true);
                                notInCompareType.setMarkedWord(localeMarkedWord);
                            }
                        }
                    }
                    //过滤逻辑
                    column.put("filter", true);
                    // The helper receives the column map; the additions below then look for a
                    // filterItems list in that same map.
                    ListColumnCompareHelper.setColumnCompareOperators(filterField, column, new HashMap<>(0), null, type, null, null, new ArrayList<>(), false);
                    // In and not-in are added for basedata fields and basedata-property
                    // references. Not-in is passed in as coming after in, so it lands directly
                    // behind it.
                    if ((inCompareType != null) && (notInCompareType != null) &&
                            ((StringUtils.isNotBlank(basedataPropRefDisplayName)) || (property instanceof BasedataProp))) {
                        addInCompareTypeByBasedataProp(column, type, inCompareType, null);
                        addInCompareTypeByBasedataProp(column, type, notInCompareType, inCompareType);
                    }
                    // The exact-class check limits this to MuliLangTextProp and TextProp
                    // themselves; subclasses do not match.
                    if (inCompareType != null && notInCompareType != null &&
                            (property != null && property.getClass() != null) &&
                            (property.getClass() == MuliLangTextProp.class || property.getClass() == TextProp.class)) {
                        addInCompareTypeByTextProp(column, type, inCompareType, null);
                        addInCompareTypeByTextProp(column, type, notInCompareType, inCompareType);
                    }

                    // 支持枚举值过滤
                    if(enableentryenumfilter && isSupportOptionValueFilter(property, filterField, ctrl)){
                        // Runs only when the system parameter enables enum-value filtering and the
                        // field supports it (see isSupportOptionValueFilter).
                        addOptionValueCompareType(column, filterField, ctrl);
                    }

                } else {
                    column.put("filter", false);
                }
                // 设置，排序列操作符
                if (isSupportSort(orderAndFilter, sort)) {
                    // Sort is decided separately from filter, from the grid-wide setting or the
                    // column's own sort flag.
                    column.put("sort", true);
                } else {
                    column.put("sort", false);
                }
            }
        }
    }

    /**
     * 生成动态列
     *
     * @param columnMetas -列的运行时信息
     */
    private static List<Map<String, Object>> getDynamicCreateColumns(IFormView view, String entryId, List<Map<String, Object>> columnMetas) {

        // The cache key uses the root control's key and the entry id. Once the page cache holds a
        // list for it, that list is returned without checking columnMetas or the grid's controls
        // again.
        String cacheKey = getPageCacheDynamicCreateColumn(view.getRootControl().getKey(), entryId);
        String dynamiccolumnStr = view.getPageCache().get(cacheKey);
        if (StringUtils.isNotBlank(dynamiccolumnStr)) {
            return (List<Map<String, Object>>) SerializationUtils.fromJsonString(dynamiccolumnStr, List.class);
        }

        Control control = view.getControl(entryId);
        if (control instanceof EntryGrid) {
            //分录控件的所有字段
            List<Control> items = ((EntryGrid) control).getItems();
            // Empty metadata or an empty control list gives an empty list that is not cached.
            if (CollectionUtils.isEmpty(columnMetas) || CollectionUtils.isEmpty(items)) {
                return new ArrayList<>(0);
            }
            Map<String, Map<String, Object>> columnMetaMap = getColumnMetaMap(columnMetas);
            Set<Object> dynamicColumnSet = new HashSet<>(10);
            List<Map<String, Object>> dynamicColumnList = getDynamicCreateColumns(columnMetaMap, dynamicColumnSet, items);
            view.getPageCache().put(cacheKey, SerializationUtils.toJsonString(dynamicColumnList));
            return dynamicColumnList;
        }
        return new ArrayList<>(0);
    }

    /**
     * 生成动态列
     *
     * @param columnMetaMap    -列的运行时信息
     * @param dynamicColumnSet -添加的字段
     * @param items            -控件列表
     */
    private static List<Map<String, Object>> getDynamicCreateColumns(Map<String, Map<String, Object>> columnMetaMap, Set<Object> dynamicColumnSet, List<Control> items) {
        // Builds column maps for visible controls that have no runtime column. dynamicColumnSet is
        // shared across the recursion so no key is added twice. Field editors become filterable
        // columns; operation columns get no filter or sort and use their key as header. Containers
        // become group columns with their qualifying children attached.
        Map<String, Object> column = null;
        Map<String, Object> editor = null;

        List<Map<String, Object>> dynamicColumnMeta = new ArrayList<>(10);
        for (Control ctl : items) {
            {
                if (!ctl.isInvisible() && columnMetaMap.get(ctl.getKey()) == null) {
                    // 运行时元数据中没有则新增
                    String key = ctl.getKey();
                    if (dynamicColumnSet.contains(key)) {
                        continue;
                    }
                    // 添加普通字段
                    if (ctl instanceof FieldEdit) {
                        // Flat fields are skipped, as are fields whose property has no filter
                        // control type.
                        FieldEdit edit = (FieldEdit) ctl;
                        if (edit.isFlatField()) {
                            continue;
                        }
                        //根据字段的类型对应的filterControlType 去做相关类型的控制
                        IDataEntityProperty fieldProp = edit.getProperty();
                        if (!(fieldProp instanceof IFieldHandle)) {
                            continue;
                        }
                        editor = new HashMap<>(1);
                        editor.put("type", ((IFieldHandle) fieldProp).getFilterControlType());

                        column = new HashMap<>(5);
                        column.put("editor", editor);
                        column.put("dataIndex", key);
                        column.put("header", edit.getDisplayName());
                        column.put("l", ctl.getLockIntegerVal());
                        column.put("vi", ctl.getVisibleIntegerVal());
                        dynamicColumnMeta.add(column);
                        dynamicColumnSet.add(key);
                        // 添加行按钮列
                    } else if (ctl instanceof OperationColumn) {
                        // Operation columns set sort and filter false up front, so
                        // setColumnCompareOperators still processes them but they start from false
                        // flags.
                        column = new HashMap<>(5);
                        column.put("sort", false);
                        column.put("filter", false);
                        column.put("header", key);
                        column.put("dataIndex", key);
                        column.put("vi", ctl.getVisibleIntegerVal());
                        column.put("l", ctl.getLockIntegerVal());
                        dynamicColumnMeta.add(column);
                        dynamicColumnSet.add(key);
                    } else if (ctl instanceof Container) {
                        // 添加容器控件
                        if (isHasFlatFieldInContainer((Container) ctl)) {
                            // Containers holding a flat field at any depth, or holding no items,
                            // are skipped entirely.
                            continue;
                        }

                        column = new HashMap<>(4);
                        column.put("header", key);
                        column.put("dataIndex", key);
                        column.put("vi", ctl.getVisibleIntegerVal());
                        column.put("l", ctl.getLockIntegerVal());
                        dynamicColumnMeta.add(column);
                        // The container's key is recorded before its children are processed;
                        // children that already have runtime columns are not added again.
                        dynamicColumnSet.add(key);
                        // 添加容器的内部字段
                        if (!CollectionUtils.isEmpty(((Container) ctl).getItems())) {
                            List<Map<String, Object>> dynamicCreateColumns = getDynamicCreateColumns(columnMetaMap, dynamicColumnSet, ((Container) ctl).getItems());
                            column.put(CHILDREN, dynamicCreateColumns);
                        }
                    }
                }
            }
        }

        return dynamicColumnMeta;
    }

    /**
     * Key format dynamiccreatecolumn.rootKey.entryId; callers pass the root control key as the
     * first argument.
     */
    private static String getPageCacheDynamicCreateColumn(String formId, String entryId) {
        return String.format("dynamiccreatecolumn.%s.%s", formId, entryId);
    }

    /**
     * Returns true for a container with no items as well, which makes getDynamicCreateColumns skip
     * empty containers.
     */
    private static boolean isHasFlatFieldInContainer(Container container) {
        List<Control> items = container.getItems();
        if (CollectionUtils.isEmpty(items)) {
            return true;
        }
        // items 必定不为空，走到这里
        for (Control ctl : items) {
            if (ctl instanceof FieldEdit) {
                FieldEdit edit = (FieldEdit) ctl;
                if (edit.isFlatField()) {
                    return true;
                }
            } else if (ctl instanceof Container) {
                if (isHasFlatFieldInContainer((Container) ctl)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sends only the isCellSum flag through createGridColumns, after asking the proxy to drop any
     * earlier queued call for this entry that also carried isCellSum.
     */
    private static void setCellSum(IFormView view, String entryId) {
        // 设置计算列,从系统选项参数中获取value
        Map<String, Object> configMeta = new HashMap<>(1);
        configMeta.put("isCellSum", getCellSum(view, entryId));
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        proxy.removeInvokeControlMethod(param -> Optional.ofNullable(param)
                .filter(p -> entryId.equals(p.getkey()) && "createGridColumns".equals(p.getmethodname()))
                .map(ICallParameter::getargs)
                .filter(args -> args.length > 0 && args[0] instanceof Map
                        && ((Map) args[0]).containsKey("isCellSum"))
                .isPresent(), true);
        proxy.invokeControlMethod(entryId, "createGridColumns", configMeta);
    }

    private static boolean getCellSum(IFormView view, String entryId) {
        String formId = view.getFormShowParameter().getFormId();
        // Reads the current user's grid option parameter for this form and entry from the
        // bos_gridoptiontpl template.
        DynamicObject parameter = ParameterReader.getUserOptionParameter(RequestContext.get().getCurrUserId(),
                formId, "bos_gridoptiontpl", UserParaType.GRID, entryId);
        // Cell sums default to on when there is no parameter or it has no iscellsum property.
        boolean isCellSum = true;
        if (parameter != null && parameter.containsProperty("iscellsum")) {
            isCellSum = parameter.getBoolean("iscellsum");
        }
        return isCellSum;
    }

    /**
     * 根据网格设置数据改变网格字段显示.
     *
     * @param gridConfigurationRows  -网格设置数据集合
     * @param colMetaMap             -当前实际字段元数据
     * @param isReset                -是否恢复默认
     * @param serverFilterModle      --是否后台过滤
     * @return 更新数据集合
     */
    private static List<Map<String, Object>> getUpdateGridConfigurationList(List<GridConfigurationRow> gridConfigurationRows
            , Map<String, Map<String, Object>> colMetaMap, boolean isReset, boolean serverFilterModle) {
        // Turns each row into a change map keyed by dataIndex, recursing into children. On reset,
        // vi and text-align come from the metadata and the freeze flags from the row. Otherwise vi
        // is sent only as 0 for hidden rows, alignment only when it differs from the metadata, and
        // a freeze flag when the row sets it or it differs from the metadata. A row with no
        // metadata still yields an update with its dataIndex.
        if (CollectionUtils.isEmpty(gridConfigurationRows)) {
            return new ArrayList<>(0);
        }
        List<Map<String, Object>> updateGridConfigurationList = new ArrayList<>(gridConfigurationRows.size());
        for (GridConfigurationRow gridConfigurationRow : gridConfigurationRows) {
            String fieldKey = gridConfigurationRow.getFieldKey();
            Map<String, Object> updateColInfo = new HashMap<>(16);
            updateColInfo.put("dataIndex", fieldKey);
            String textAlignMeta = "default";
            // Used when the column has no metadata or no vi: no alignment, all six visibility bits
            // set, and no freezing.
            int visbleValMeta = 0x3f;
            boolean freezeMeta = false;
            boolean freezerMeta = false;
            Map<String, Object> colMeta = colMetaMap.get(fieldKey);
            if (colMeta != null) {
                textAlignMeta = colMeta.get("text-align") instanceof String ? (String) colMeta.get("text-align") : "default";
                visbleValMeta = colMeta.get("vi") == null ? 0x3f : Integer.parseInt(colMeta.get("vi").toString());
                freezeMeta = colMeta.get("isFixed") == null ? false : Boolean.parseBoolean(colMeta.get("isFixed").toString());
                freezerMeta = colMeta.get("isFixedRight") == null ? false : Boolean.parseBoolean(colMeta.get("isFixedRight").toString());
            }

            if (isReset) {
                updateColInfo.put("vi", visbleValMeta);
                updateColInfo.put("text-align", textAlignMeta);
                updateColInfo.put("isFixed", gridConfigurationRow.isFreeze());
                updateColInfo.put("isFixedRight", gridConfigurationRow.isFreezer());
            } else {
                if (gridConfigurationRow.isHide()) {
                    updateColInfo.put("vi", 0);
                }
                String textAlign = gridConfigurationRow.getTextAlign();
                if (StringUtils.isNotBlank(textAlign) && !textAlignMeta.equals(textAlign)) {
                    updateColInfo.put("text-align", textAlign);
                }

                boolean freeze = gridConfigurationRow.isFreeze();
                // Example: metadata isFixed true and row freeze false sends isFixed false to
                // unfreeze; both false sends nothing.
                if (gridConfigurationRow.isFreeze()
                        || !(freezeMeta == freeze)) {
                    updateColInfo.put("isFixed", freeze);
                }
                boolean freezer = gridConfigurationRow.isFreezer();
                if (gridConfigurationRow.isFreezer()
                        || !(freezerMeta == freezer)) {
                    updateColInfo.put("isFixedRight", freezer);
                }
            }
            // In server filter mode the filter and sort state built by setColumnCompareOperators
            // travels with each update.
            if (colMeta != null && serverFilterModle) {
                for (String prop : FILTERANDSORT_COLUMN_PROPS) {
                    if (colMeta.get(prop) != null) {
                        updateColInfo.put(prop, colMeta.get(prop));
                    }
                }
            }

            //处理flexfield 字段 暂不支持动态设置
            if (!CollectionUtils.isEmpty(gridConfigurationRow.getChildren()) && !isFlexfield(colMeta)) {
                // Children of flexfield columns, detected from the column metadata's editor type,
                // get no updates.
                List<Map<String, Object>> childrenUpdateList =
                        getUpdateGridConfigurationList(gridConfigurationRow.getChildren(), colMetaMap, isReset, serverFilterModle);
                if (!CollectionUtils.isEmpty(childrenUpdateList)) {
                    updateColInfo.put(CHILDREN, childrenUpdateList);
                }
            }
            updateGridConfigurationList.add(updateColInfo);
        }
        return updateGridConfigurationList;
    }

    /**
     * 将动态列表应用于列表中原始的服务器过滤设置
     *
     * @param colMetaMap        -当前列表字段信息
     * @param dynamicColumnList -动态字段集合（包含了字段及子字段）
     */
    private static List<Map<String, Object>> getUpdateGridConfigurationByDynamicColumnList(Map<String, Map<String, Object>> colMetaMap
            , List<Map<String, Object>> dynamicColumnList) {
        // For dynamic columns only the dataIndex and the filter and sort properties are sent,
        // looked up in colMetaMap, which already holds those columns and their operators. Children
        // are handled recursively; empty input returns null.
        if (colMetaMap == null || CollectionUtils.isEmpty(dynamicColumnList)) {
            return null;
        }
        Map<String, Object> updateColInfo;
        List<Map<String, Object>> updateGridConfigurationList = new ArrayList<>(dynamicColumnList.size());
        for (Map<String, Object> columnMap : dynamicColumnList) {
            // A missing dataIndex becomes an empty key, so no metadata is found and only the
            // dataIndex goes out.
            String fieldKey = columnMap.get("dataIndex") == null ? "" : (String) columnMap.get("dataIndex");
            updateColInfo = new HashMap<>(16);
            updateColInfo.put("dataIndex", fieldKey);
            // 复制服务器过滤相关属性
            Map<String, Object> colMeta = colMetaMap.get(fieldKey);
            if (colMeta != null) {
                for (String prop : FILTERANDSORT_COLUMN_PROPS) {
                    if (colMeta.get(prop) != null) {
                        updateColInfo.put(prop, colMeta.get(prop));
                    }
                }
            }
            List<Map<String, Object>> childrenDynamicColumnList = columnMap.get(CHILDREN) == null ? null :
                    (List<Map<String, Object>>) columnMap.get(CHILDREN);
            if (childrenDynamicColumnList != null) {
                List<Map<String, Object>> childrenUpdateList = getUpdateGridConfigurationByDynamicColumnList(colMetaMap, childrenDynamicColumnList);
                if (!CollectionUtils.isEmpty(childrenUpdateList)) {
                    updateColInfo.put(CHILDREN, childrenUpdateList);
                }
            }

            updateGridConfigurationList.add(updateColInfo);
        }
        return updateGridConfigurationList;
    }

    /**
     * 获取dataIndex 与 字段元信息的映射
     *
     * @param columnMetas -列的运行时信息
     */
    private static Map<String, Map<String, Object>> getColumnMetaMap(List<Map<String, Object>> columnMetas) {
        // Flattens the column tree into one map by dataIndex. Children are added after their
        // parent, so a duplicate key deeper down replaces the earlier entry.
        Map<String, Map<String, Object>> columnMetaMap = new HashMap<>(columnMetas.size());
        for (Map<String, Object> column : columnMetas) {
            String fieldName = (String) column.get("dataIndex");
            columnMetaMap.put(fieldName, column);
            ArrayList children = column.get("children") == null ? null : (ArrayList) column.get("children");
            if (!CollectionUtils.isEmpty(children)) {
                columnMetaMap.putAll(getColumnMetaMap(children));
            }
        }
        return columnMetaMap;
    }

    /**
     * Equal only when both maps hold columns lists of the same size whose entries match position
     * by position.
     */
    private static boolean isEqUpdateGridColumnMetaData(Map<String, Object> configMetaMap, Map<String, Object> lastConfigMetaMap) {
        if (configMetaMap == null || lastConfigMetaMap == null) {
            return false;
        }
        if (!(configMetaMap.get("columns") instanceof List) || !(lastConfigMetaMap.get("columns") instanceof List)) {
            return false;
        }
        List<Map<String, Object>> updateGridConfigurationList = (List<Map<String, Object>>) configMetaMap.get("columns");
        List<Map<String, Object>> lastUpdateGridConfigurationList = (List<Map<String, Object>>) lastConfigMetaMap.get("columns");
        if (updateGridConfigurationList.size() != lastUpdateGridConfigurationList.size()) {
            return false;
        }
        if (!isEqUpdateGridColumnMetaData(updateGridConfigurationList, lastUpdateGridConfigurationList)) {
            return false;
        }
        return true;
    }

    /**
     * Each pair of maps must have the same size. Filter and sort properties are skipped. A null on
     * either side, or differing value classes, counts as unequal. Strings, Integers and Booleans
     * are compared by their text, and lists are compared recursively. Values of other types are
     * not compared, so they never make two maps unequal.
     */
    private static boolean isEqUpdateGridColumnMetaData(List<Map<String, Object>> updateGridConfigurationList
            , List<Map<String, Object>> lastUpdateGridConfigurationList) {
        if (updateGridConfigurationList.size() != lastUpdateGridConfigurationList.size()) {
            return false;
        }
        for (int i = 0; i < updateGridConfigurationList.size(); i++) {
            Map<String, Object> gridConfigurationMap = updateGridConfigurationList.get(i);
            Map<String, Object> lastGridConfigurationMap = lastUpdateGridConfigurationList.get(i);
            if (gridConfigurationMap.size() != lastGridConfigurationMap.size()) {
                return false;
            }
            for (Map.Entry<String, Object> map : gridConfigurationMap.entrySet()) {
                String key = map.getKey();
                if (FILTERANDSORT_COLUMN_PROPS.contains(key)) {
                    continue;
                }
                Object value = map.getValue();
                Object lastValue = lastGridConfigurationMap.get(key);
                // A key missing from the other map yields null here, so with equal sizes differing
                // key sets are always unequal.
                if (value == null || lastValue == null) {
                    return false;
                }
                String className = value.getClass().getName();
                if (!className.equals(lastValue.getClass().getName())) {
                    return false;
                }
                if (value instanceof String
                        || value instanceof Integer
                        || value instanceof Boolean) {
                    if (!StringUtils.equals(value + "", lastValue + "")) {
                        return false;
                    }
                } else if (value instanceof List) {
                    // children
                    List<Map<String, Object>> childrenUpdateList = (List<Map<String, Object>>) value;
                    List<Map<String, Object>> lastChildrenUpdateList = (List<Map<String, Object>>) lastValue;
                    if (!isEqUpdateGridColumnMetaData(childrenUpdateList, lastChildrenUpdateList)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 获取行key列及序号列
     */
    private static List<Map<String, Object>> getSysColumnList(Map<String, Map<String, Object>> columnMetaMap) {
        // rk and seq are sent with only their dataIndex, so the client keeps their settings while
        // they still lead the column list.
        List<Map<String, Object>> sysList = new ArrayList<>(2);
        if (columnMetaMap.get("rk") != null) {
            Map<String, Object> updateColInfo = new HashMap<>(1);
            updateColInfo.put("dataIndex", "rk");
            sysList.add(updateColInfo);
        }
        if (columnMetaMap.get("seq") != null) {
            Map<String, Object> updateColInfo = new HashMap<>(1);
            updateColInfo.put("dataIndex", "seq");
            sysList.add(updateColInfo);
        }
        return sysList;
    }

    /**
     * True only when the metadata's editor is a map whose type is flexfield; missing metadata
     * counts as not flex.
     */
    private static boolean isFlexfield(Map<String, Object> colMeta) {
        if (colMeta != null && colMeta.get("editor") instanceof Map) {
            //处理flexfield 字段 暂不支持动态设置
            Map editorMap = (Map) colMeta.get("editor");
            String type = editorMap.get("type") == null ? "" : (String) editorMap.get("type");
            if ("flexfield".equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps user rows in user order for fields that still exist in the entity rows, and merges
     * their children the same way. Entity rows that no user row names are appended after them. The
     * user row objects themselves are kept, so their settings win and their children lists are
     * replaced in place.
     */
    private static List<GridConfigurationRow> combineGridConfigurationRow(List<GridConfigurationRow> userRows, List<GridConfigurationRow> entityRows) {
        // With duplicate field keys among the entity rows, the later one is used.
        Map<String, GridConfigurationRow> entityRowsMap = new LinkedHashMap<>(entityRows.size());
        for (GridConfigurationRow entityRow : entityRows) {
            entityRowsMap.put(entityRow.getFieldKey(), entityRow);
        }
        List<GridConfigurationRow> newRows = new ArrayList<>(userRows.size());
        // 按用户顺序保留仍存在的字段，其余字段追加在后
        for (Iterator<GridConfigurationRow> userRowIt = userRows.iterator(); userRowIt.hasNext(); ) {
            GridConfigurationRow userRow = userRowIt.next();
            GridConfigurationRow entityRow = entityRowsMap.get(userRow.getFieldKey());
            if (entityRow != null) {
                newRows.add(userRow);
                entityRowsMap.remove(userRow.getFieldKey());
                List<GridConfigurationRow> userRowChildren = userRow.getChildren();
                List<GridConfigurationRow> entityRowChildren = entityRow.getChildren();
                // Rows where neither side has children keep their children unchanged.
                if (CollectionUtils.isEmpty(userRowChildren) && CollectionUtils.isEmpty(entityRowChildren)) {
                    continue;
                }
                userRow.setChildren(combineGridConfigurationRow(userRowChildren, entityRowChildren));
            }
        }
        newRows.addAll(entityRowsMap.values());
        return newRows;
    }

    /**
     * 判断当前字段是否支持过滤功能
     *
     * @param orderAndFilter 全局排序过滤配置
     * @param filter         当前字段过滤设置
     * @return 是否支持过滤
     */
    private static boolean isSupportFilter(Object orderAndFilter, Object filter) {
        // A grid-wide Integer setting overrides the column flags: only 0 and 3 allow filtering.
        // Without it, a missing column flag allows filtering, while a non-Boolean flag or false
        // denies it.
        if (orderAndFilter instanceof Integer) {
            int orderAndFilterMode = (Integer) orderAndFilter;

            if (orderAndFilterMode != 0 && orderAndFilterMode != 3) {
                return false;
            }
        } else if (filter != null) {
            if (!(filter instanceof Boolean) || !(boolean) filter) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断当前字段是否支持排序功能
     *
     * @param orderAndFilter 全局排序过滤配置
     * @param sort           当前字段排序设置
     * @return 是否支持排序
     */
    private static boolean isSupportSort(Object orderAndFilter, Object sort) {
        // Same rules as isSupportFilter, except that the grid-wide values allowing sort are 0 and
        // 2.
        if (orderAndFilter instanceof Integer) {
            int orderAndFilterMode = (Integer) orderAndFilter;
            if (orderAndFilterMode != 0 && orderAndFilterMode != 2) {
                return false;
            }
        } else if (sort != null) {
            if (!(sort instanceof Boolean) || !(boolean) sort) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds an in or not-in operator to the column's filterItems when the filter type is text. A
     * null type falls back to the editor's type. Nothing is added when the id is already present
     * or the list is empty. With five or more entries the new operator goes right after
     * previousCompareType, or at index 5 when that is missing; shorter lists get it at the end.
     * Example: with eight entries, in goes to index 5 and not-in then goes to index 6, right
     * behind in.
     */
    private static void addInCompareTypeByBasedataProp(Map<String, Object> column, String type, CompareType compareType, CompareType previousCompareType) {
        if (column.get("editor") instanceof Map) {
            Map<String, Object> editor = (HashMap) column.get("editor");
            if (editor.get("type") != null && type == null) {
                type = editor.get("type").toString();
            }
        }

        // 向过滤条件列表中增加包含于和不包含于的条件
        if ("text".equals(type) && column.get("filterItems") instanceof List) {
            List<ListColumnCompareType> listColumnCompareTypes = (ArrayList) column.get("filterItems");
            if (exitsCompareType(listColumnCompareTypes, compareType.getId())) {
                return;
            }
            if (!CollectionUtils.isEmpty(listColumnCompareTypes)) {
                ListColumnCompareType listColumnCompareType = new ListColumnCompareType(compareType.getId(),
                        compareType.getName(), compareType.getValue(), compareType.getInputCtlType(), false);
                listColumnCompareType.setAmongAt(compareType.isAmongAt());
                if (compareType.getMarkedWord() != null) {
                    listColumnCompareType.setMarkedWord(compareType.getMarkedWord().toString());
                }

                // 放在前一个比较符之后，找不到时放在第6位
                if (listColumnCompareTypes.size() >= 5) {
                    boolean isFindPreviousCompareType = false;
                    for (int i = 0; i < listColumnCompareTypes.size(); i++) {
                        ListColumnCompareType columnCompareType = listColumnCompareTypes.get(i);
                        if (columnCompareType != null && previousCompareType != null &&
                                previousCompareType.getId().equals(columnCompareType.getId())) {
                            listColumnCompareTypes.add(i + 1, listColumnCompareType);
                            isFindPreviousCompareType = true;
                            break;
                        }
                    }
                    if (!isFindPreviousCompareType) {
                        listColumnCompareTypes.add(5, listColumnCompareType);
                    }
                } else {
                    listColumnCompareTypes.add(listColumnCompareType);
                }
            }
        }
    }

    /**
     * Same as addInCompareTypeByBasedataProp, but the localeText filter type also qualifies.
     */
    private static void addInCompareTypeByTextProp(Map<String, Object> column, String type, CompareType compareType, CompareType previousCompareType) {
        if (column.get("editor") instanceof Map) {
            Map<String, Object> editor = (HashMap) column.get("editor");
            if (editor.get("type") != null && type == null) {
                type = editor.get("type").toString();
            }
        }

        // 向过滤条件列表中增加包含于和不包含于的条件
        if (("text".equals(type) || "localeText".equals(type))
                && column.get("filterItems") instanceof List) {
            List<ListColumnCompareType> listColumnCompareTypes = (ArrayList) column.get("filterItems");
            if (exitsCompareType(listColumnCompareTypes, compareType.getId())) {
                return;
            }
            if (!CollectionUtils.isEmpty(listColumnCompareTypes)) {
                ListColumnCompareType listColumnCompareType = new ListColumnCompareType(compareType.getId(),
                        compareType.getName(), compareType.getValue(), compareType.getInputCtlType(), false);
                listColumnCompareType.setAmongAt(compareType.isAmongAt());
                if (compareType.getMarkedWord() != null) {
                    listColumnCompareType.setMarkedWord(compareType.getMarkedWord().toString());
                }

                // 放在前一个比较符之后，找不到时放在第6位
                if (listColumnCompareTypes.size() >= 5) {
                    boolean isFindPreviousCompareType = false;
                    for (int i = 0; i < listColumnCompareTypes.size(); i++) {
                        ListColumnCompareType columnCompareType = listColumnCompareTypes.get(i);
                        if (columnCompareType != null && previousCompareType != null &&
                                previousCompareType.getId().equals(columnCompareType.getId())) {
                            listColumnCompareTypes.add(i + 1, listColumnCompareType);
                            isFindPreviousCompareType = true;
                            break;
                        }
                    }
                    if (!isFindPreviousCompareType) {
                        listColumnCompareTypes.add(5, listColumnCompareType);
                    }
                } else {
                    listColumnCompareTypes.add(listColumnCompareType);
                }
            }
        }
    }



    /**
     * 获取基础资料属性字段引用的显示字段名.
     */
    @SdkInternal
    public static String getBasedataPropRefDisplayName(Control ctrl) {
        // Returns the filter path for a basedata-property editor. An explicit reference display
        // property gives refBasedataProp.refDisplayProp. Otherwise the referenced basedata type's
        // display property is resolved, so a reference material whose display resolves to name
        // gives material.name. Any other control, or a display name that cannot be resolved, gives
        // null.
        String basedataPropRefDisplayName = null;
        if (ctrl instanceof BasedataPropEdit) {
            BasedataPropEdit basedataPropEdit = (BasedataPropEdit) ctrl;
            if (basedataPropEdit.getRefDisplayProp() == null) {
                if (basedataPropEdit.getProperty() instanceof BasedataProp) {
                    BasedataProp baseProp = (BasedataProp) basedataPropEdit.getProperty();
                    if (baseProp.getComplexType() instanceof BasedataEntityType) {
                        BasedataEntityType dt = (BasedataEntityType) baseProp.getComplexType();
                        String displayPropertyName = getBasedataDisplayPropertyName(dt, baseProp.getDisplayProp());
                        if (StringUtils.isNotBlank(displayPropertyName)) {
                            basedataPropRefDisplayName = basedataPropEdit.getRefBasedataProp()
                                    + "." + displayPropertyName;
                        }
                    }
                }
            } else {
                basedataPropRefDisplayName = basedataPropEdit.getRefBasedataProp()
                        + "." + basedataPropEdit.getRefDisplayProp();
            }
        }
        return basedataPropRefDisplayName;
    }

    /**
     * A display property the type actually has is used directly. Otherwise the type's name
     * property is used, or the number property when there is no name property. A display property
     * equal to number, ignoring case, uses the number property whenever it is non-blank. The
     * result may be null.
     */
    private static String getBasedataDisplayPropertyName(BasedataEntityType dt, String displayProp) {
        // 满足基础资料集字段对应基础资料展示字段
        IDataEntityProperty prop = dt.findProperty(displayProp);
        if (prop != null) {
            return prop.getName();
        }

        String nameKey = dt.getNameProperty();
        String numberKey = dt.getNumberProperty();
        String key = (nameKey == null ? numberKey : nameKey);

        // 对基础资料集字段为number做特例处理
        if ("number".equalsIgnoreCase(displayProp)) {
            if (StringUtils.isNotBlank(numberKey)) {
                key = numberKey;
            }
        }
        return key;
    }

    /**
     * 判断属性是否为组织
     */
    public static boolean isOrgProp(IDataEntityProperty property) {
        // True for OrgProp, and for complex properties whose basedata type is named bos_org or
        // whose inherit path contains BOS_ORG.
        if (property instanceof OrgProp) {
            return true;
        }
        if (property instanceof DynamicComplexProperty) {
            DynamicObjectType dynamicComplexPropertyType = ((DynamicComplexProperty) property)
                    .getDynamicComplexPropertyType();
            if (dynamicComplexPropertyType instanceof BasedataEntityType) {
                BasedataEntityType dt = (BasedataEntityType) dynamicComplexPropertyType;
                if (isExtBosOrg(dt.getInheritPath(), dt.getName()))
                    return true;
            }
        }
        return false;
    }

    /**
     * 判断是否扩展自BOS_ORG
     *
     * @param inheritPath path
     * @param name        name
     */
    private static boolean isExtBosOrg(String inheritPath, String name) {

        return (StringUtils.equals("bos_org", name)) || (StringUtils.contains(inheritPath, BOS_ORG));
    }

    /**
     * Enum-value filtering applies to plain text properties (not large text or text area),
     * basedata properties, and basedata-property editors whose filter field resolves to a plain
     * text property.
     */
    private static boolean isSupportOptionValueFilter(IDataEntityProperty property, FilterField filterField, Control ctrl) {
        if(!isSupportOptionValueTextProp(property)
                && !(property instanceof BasedataProp)
                && !(ctrl instanceof BasedataPropEdit && filterField != null && isSupportOptionValueTextProp(filterField.getFieldProp()))){
            return false;
        }

        return true;
    }

    private static boolean isSupportOptionValueTextProp(IDataEntityProperty property) {
        if (property instanceof TextProp
                && !(property instanceof LargeTextProp) && !(property instanceof TextAreaProp)) {
            return true;
        }
        return false;
    }

    /**
     * The FilterField's compare types are extended first, so the lookup for the option-value
     * operator that follows sees the extended list. The operator is put at the front of
     * filterItems unless an operator with its id is already there.
     */
    private static void addOptionValueCompareType(Map<String, Object> column, FilterField filterField, Control ctrl) {
        //添加FilterField中支持的FieldCompare
        if (filterField != null) {
            addFilterFieldCompareTypes(filterField, ctrl);
            CompareType enumFilterCompareType = filterField.getCompareType(CompareTypeEnum.OPTIONVALUEFILTER.getId());
            if (enumFilterCompareType != null && column.get("filterItems") instanceof List) {
                List<ListColumnCompareType> listColumnCompareTypes = (ArrayList) column.get("filterItems");
                if (exitsCompareType(listColumnCompareTypes, CompareTypeEnum.OPTIONVALUEFILTER.getId())) {
                    return;
                }

                ListColumnCompareType listColumnCompareType = new ListColumnCompareType(enumFilterCompareType.getId(),
                        enumFilterCompareType.getName(), enumFilterCompareType.getValue(),
                        enumFilterCompareType.getInputCtlType(), false);
                listColumnCompareTypes.add(0, listColumnCompareType);
            }
        }
    }

    /**
     * Linear search of the operator list by id.
     */
    private static boolean exitsCompareType(List<ListColumnCompareType> listColumnCompareTypes, String compareTypeId) {
        for (ListColumnCompareType listColumnCompareType : listColumnCompareTypes) {
            if (compareTypeId.equals(listColumnCompareType.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The check uses the filter field's source property. Each compare type of metadata group 16 is
     * copied and marked as a visible field comparison, and ,16 is appended to the group id.
     * Calling this twice on the same FilterField would add the copies twice;
     * setColumnCompareOperators creates a fresh one per column.
     */
    private static void addFilterFieldCompareTypes(FilterField filterField, Control ctrl) {
        if (filterField != null && isSupportOptionValueFilter(filterField.getSrcFieldProp(), filterField, ctrl)) {
            List<CompareType> allCompareTypes = new ArrayList<>(10);
            allCompareTypes.addAll(filterField.getCompareTypes());

            List<CompareType> fieldCompareList = FilterMetadata.get().getCompareTypes("16");
            for (CompareType compareType : fieldCompareList) {
                CompareType newCompareType = new CompareType(compareType);
                newCompareType.setFieldCompare(true);
                newCompareType.setVisible(true);
                allCompareTypes.add(newCompareType);
            }

            filterField.setCompareTypes(allCompareTypes);
            String oldCompareGroupID = filterField.getCompareGroupID();
            StringBuilder newCompareGroupId = new StringBuilder(oldCompareGroupID);
            newCompareGroupId.append(",16");
            filterField.setCompareGroupID(newCompareGroupId.toString());
        }
    }

    /**
     * Reads the cached system parameters for a fixed application and view type at the parameter
     * root organisation. True only when enableentryenumfilter is Boolean.TRUE; missing or empty
     * parameters give false.
     */
    private static boolean isEnableentryenumfilter() {
        AppParam param = new AppParam();
        param.setAppId("83bfebc800003dac");
        param.setViewType("15");
        param.setOrgId(ServiceSvcFactory.getService(IParameterHelperService.class).getParamRootOrgId());
        Map<String, Object> devParams = ParameterReader.loadSystemParameterFromCache(param);
        if (devParams != null && devParams.size() > 0) {
            Object enableOptionValueFilter = devParams.get("enableentryenumfilter");

            return enableOptionValueFilter != null && Boolean.TRUE.equals(enableOptionValueFilter);
        }

        return false;
    }
}
