/*
 * Binds the rows of one entry (detail table) in the form's data model to a grid and keeps the
 * grid's column summaries. loadRows turns a batch of row entities into per-row bind values. Before
 * binding, it preloads flex values and organisation display data for all rows together, and it
 * puts a number-format provider into the model context only while the rows are bound.
 * getEntryDataEntities reads one page of rows, either filtered or unfiltered, and for mobile card
 * sub-entries copies each row's flex model values into it. Summaries are lazy: summary() and
 * setAmountTotalFloatButtomData queue decimal field keys into lazySummaryFields and register the
 * grid with the client proxy. postLazySummaryAction later computes or reuses totals, sends them,
 * and, unless isCalcAllSummary is set, stores them as JSON in the page cache.
 */
package kd.bos.form.control;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.SummaryToField;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.OrgFullNameService;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.form.flex.FlexEditData;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@KSObject
public class EntryGrid extends AbstractGrid
        implements ISupportInitialize, IConfirmCallBack, ICloseCallBack , IIsvFlag{
    /**
     * Key of the entry this grid shows; getSummaryInfo compares every decimal field's entry key
     * against it, so it must be set before summaries are read.
     */
    private String entryKey;

    /**
     * In-memory copy of the totals cached in the page cache, filled lazily by getTotalCache; keys
     * are amount field keys and their bottom-summary keys.
     */
    private Map<String, BigDecimal> gridSummaryMap;

    private boolean isInterveneTotal = false;

    /**
     * Parent binding context handed to every row's BindingContext in loadRows.
     */
    private BindingContext bctx = null;

    /**
     * When true, postLazySummaryAction neither reads nor writes the page-cache totals, so every
     * queued field is computed again.
     */
    @SdkInternal protected boolean isCalcAllSummary = false;

    /**
     * True only while loadRows is binding rows, which is after the org data has been preloaded; it
     * is set back to false before loadRows returns.
     */
    private boolean isPreLoadOrgDatas = false;

    /**
     * Keys of decimal fields waiting for their summary; postLazySummaryAction uses them up and
     * then clears them.
     */
    private Set<String> lazySummaryFields = new HashSet<>(3);

    private java.util.List<Object> loadRows(IDataEntityType entityType, java.util.List<RowDataEntity> objs, NumberFormatProvider formatProvider) {
        // The flex preload gets a copy of the row list; the org preload and the binding loop read
        // objs directly.
        java.util.List<RowDataEntity> objects = new ArrayList<>(objs);
        FlexValueFormatter flexValueFormatter = preLoadFlexValue(objects);
        java.util.List<Object> rows = new ArrayList<>(10);
        // Context key unique to this grid; for example, grid key "entryentity" gives
        // "MVC_ENTRYGRIDFMTPROVIDER_entryentity".
        String fmtProviderKey = String.format("MVC_ENTRYGRIDFMTPROVIDER_%s",getKey());
        ((IDataModel)this.getModel()).putContextVariable(fmtProviderKey,formatProvider);
        // Returns one service per org-related property, whether or not it reloaded data, so the
        // loop below can reset every one.
        java.util.List<OrgFullNameService> list = preLoadOrgDatas(objs);
        isPreLoadOrgDatas = true;
        // Rows are bound in input order, and each result is one list of bind values, so
        // rows.get(i) matches objs.get(i).
        for (RowDataEntity obj : objs) {
            BindingContext bindCtx =
                    new BindingContext(entityType, obj.getDataEntity(), obj.getRowIndex(), this.bctx, flexValueFormatter);
            java.util.List<Object> rowBindValue = getRowBindValue(bindCtx);
            rows.add(rowBindValue);
        }
        // Drops the org data preloaded for this batch once binding is done.
        for (OrgFullNameService orgFullNameService : list) {
            orgFullNameService.resetOrgDatas();
        }
        ((IDataModel)this.getModel()).removeContextVariable(fmtProviderKey);
        isPreLoadOrgDatas = false;
        return rows;
    }

    /**
     * Collects the distinct organisation properties shown in the grid: OrgProp fields, plus single
     * or multi-select base data fields whose base entity is bos_org or bos_adminorg. For each one,
     * it loads the full display data for all referenced ids in a single call instead of once per
     * row.
     */
    private java.util.List<OrgFullNameService> preLoadOrgDatas(java.util.List<RowDataEntity> objects)
    {
        java.util.List<OrgFullNameService> list = new ArrayList<>(10);
        // With no rows there is nothing to load; this also protects the objects.get(0) call below.
        if (CollectionUtils.isEmpty(objects)) return list ;
        java.util.List<IDataEntityProperty> basedataProps = new ArrayList<>(10);
        for (  Control ctl :getControls() ) {
            // The contains checks stop two controls bound to the same property from adding it
            // twice.
            if(ctl instanceof OrgEdit && !basedataProps.contains(((OrgEdit) ctl).getProperty()))
            {
                OrgEdit orgEdit = (OrgEdit)ctl;
                if (orgEdit.getProperty() != null && orgEdit.getProperty() instanceof OrgProp){
                    OrgProp orgProp = (OrgProp) orgEdit.getProperty();
                    basedataProps.add(orgProp);
                }
            }
            else if(ctl instanceof MulBasedataEdit  && !basedataProps.contains(((MulBasedataEdit) ctl).getProperty()))
            {
                MulBasedataEdit mulBasedataEdit = (MulBasedataEdit)ctl;
                //组织多选才需缓存组织数据
                if (mulBasedataEdit.getProperty() != null && mulBasedataEdit.getProperty() instanceof MulBasedataProp){
                    MulBasedataProp mulBasedataProp = (MulBasedataProp) mulBasedataEdit.getProperty();
                    if(!"bos_org".equals(mulBasedataProp.getBaseEntityId()) &&
                            !"bos_adminorg".equals(mulBasedataProp.getBaseEntityId())){
                        // A multi-select whose base entity is not an organisation is skipped
                        // entirely.
                        continue;
                    }
                    basedataProps.add(mulBasedataProp);
                }
            }
            else if(ctl instanceof BasedataEdit   && !basedataProps.contains(((BasedataEdit) ctl).getProperty()))
            {
                BasedataEdit basedataEdit = (BasedataEdit)ctl;
                //只有组织基础资料才需缓存组织数据
                if (basedataEdit.getProperty() != null && basedataEdit.getProperty() instanceof BasedataProp){
                    BasedataProp basedataProp = (BasedataProp) basedataEdit.getProperty();
                    if(!"bos_org".equals(basedataProp.getBaseEntityId()) &&
                            !"bos_adminorg".equals(basedataProp.getBaseEntityId())){
                        continue;
                    }
                    basedataProps.add(basedataProp);
                }
            }
        }
        for (IDataEntityProperty prop: basedataProps) {
            Object o = null;
            if (prop instanceof OrgProp)
            {
                o = (OrgProp) prop;
            }else if (prop instanceof BasedataProp){
                o = (BasedataProp) prop;
            }else if (prop instanceof MulBasedataProp){
                MulBasedataProp mulBasedataProp = (MulBasedataProp) prop;
                // For a multi-select, the item type's "fbasedataid" property is the one that gets
                // loaded, and it takes over the collection property's org function.
                IDataEntityType dType = mulBasedataProp.getDynamicCollectionItemPropertyType();
                o = (BasedataProp) dType.getProperties().get("fbasedataid");
                ((BasedataProp) o).setOrgFunc(mulBasedataProp.getOrgFunc());
            }
            java.util.List<Long> pks = new ArrayList<>(10);
            OrgFullNameService orgFullNameService = new OrgFullNameService((BasedataProp) o);
            // Whether to reload is decided once per property from the first row's entity and the
            // display property.
            boolean isNeedLoad = orgFullNameService.isNeedReLoadOrgData(objects.get(0).getDataEntity(),((BasedataProp) o).getDisplayProp());
            // The service is recorded before the reload check, so loadRows resets even services
            // that loaded nothing.
            list.add(orgFullNameService);
            if(!isNeedLoad){
               continue;
            }
            ((BasedataProp)o).setNeedReLoad(true);
            for (RowDataEntity rowDataEntity: objects) {
                DynamicObject dataEntity = rowDataEntity.getDataEntity();
                if (prop instanceof MulBasedataProp)
                {
                    // Multi-select rows keep each selected id under "fbasedataid_id" in their item
                    // collection.
                    DynamicObjectCollection orgObjs =  dataEntity.getDynamicObjectCollection(prop.getName());
                    if(orgObjs != null && !orgObjs.isEmpty()){
                        for (DynamicObject orgObj : orgObjs)
                        {
                            // Ids are collected without duplicates across all rows; for example,
                            // org ids 1, 1, 2 give pks [1, 2].
                            if (!pks.contains(orgObj.getLong("fbasedataid_id"))) pks.add(orgObj.getLong("fbasedataid_id"));
                        }
                    }
                }else {
                    DynamicObject orgObj = dataEntity.getDynamicObject(prop.getName());
                    if(orgObj != null && !pks.contains(orgObj.getLong("id"))) pks.add(orgObj.getLong("id"));
                }
            }
            // If no row references an organisation, no reload call is made.
            if (!pks.isEmpty()) orgFullNameService.reLoadOrgData(pks);
        }
        return list;
    }

    /**
     * Finds the distinct flex properties of the grid's FlexEdit controls and, if there are any,
     * caches their values for all given rows in one formatter. The formatter is always returned,
     * even empty, so loadRows can pass it to every binding context.
     */
    private FlexValueFormatter preLoadFlexValue(java.util.List<RowDataEntity> objects)
    {
        java.util.List<FlexProp> flexProps = new ArrayList<>(10);
        FlexValueFormatter flexValueFormatter = new FlexValueFormatter();
        for (  Control ctl :getControls() )
        {
            if(ctl instanceof FlexEdit  && !flexProps.contains(((FlexEdit) ctl).getProperty()))
            {
                FlexProp flexProp = (FlexProp) ((FlexEdit) ctl).getProperty();
                if (flexProp != null){
                    flexProps.add(flexProp);
                }
            }
        }
        if(!CollectionUtils.isEmpty(flexProps))
        {
            DynamicObjectCollection dataEntities = new DynamicObjectCollection();
            for (RowDataEntity object : objects)
            {
                dataEntities.add(object.getDataEntity());
            }
            // With an empty row list, no preload call is made.
            if(!CollectionUtils.isEmpty(dataEntities))
            {
                flexValueFormatter.preLoadFlexValueToCache(flexProps,dataEntities);
            }
        }
        return flexValueFormatter;
    }

    private void handleFlexSplit(java.util.List<FieldEdit> fieldEdits)
    {
        // When the page cache holds "true" under "<grid key>_FlexSplitChange", the split display
        // is left as it is; otherwise each flex field runs splitShow.
        String cacheKey = String.format("%s_%s", getKey(), "FlexSplitChange");
        if("true".equals(getView().getPageCache().get(cacheKey))){
            return;
        }
        for (FieldEdit ctl : fieldEdits)
        {
            if(ctl instanceof FlexEdit)
            {
                ((FlexEdit) ctl).splitShow();
            }
        }
    }

    /**
     * Row count after the entry filter is applied; it throws KDBizException when the grid has no
     * entry key configured.
     */
    protected int getRowCount()  {
        IDataModel model = (IDataModel) view.getService(IDataModel.class);
        if(getEntryKey() == null){
            throw new KDBizException(BosErrorCode.bOS,
                    new Object[]{ResManager.loadKDString("移动表单中配置的单据体未关联单据体。", "EntryGrid_0", "bos-form-metadata", new Object[0])});
        }
        return model.getFilterEntryRowCount(getEntryKey());
    }

    /**
     * When true, getEntryDataEntities returns the unfiltered rows in the range instead of the
     * filtered ones.
     */
    private boolean loadAllEntryRowsInFilter = false;

    private Set<String> fmtinfoSet;

    /**
     * Both branches pass the same start and end indexes to the model; they differ only in whether
     * the entry filter is applied.
     */
    protected DynamicObject[] getEntryDataEntities(int startIndex, int endIndex) {
        IDataModel model = (IDataModel) view.getService(IDataModel.class);
        if (loadAllEntryRowsInFilter) {
            DynamicObject[] entryEntity = model.getEntryEntity(getEntryKey(), startIndex, endIndex);
            //手机版sub hook
            IDataEntityProperty property = model.getProperty(getEntryKey());
            // Mobile sub-entry rows also get their flex values filled before they are returned.
            if (isMobileSubEntryProperty(property)) {
                fillSubEntryWithFlexModel(entryEntity, property, startIndex);
            }
            return entryEntity;
        }
        DynamicObject[] filterEntryRows = model.getFilterEntryRows(getEntryKey(), startIndex, endIndex);
        //手机版sub hook
        IDataEntityProperty property = model.getProperty(getEntryKey());
        if (isMobileSubEntryProperty(property)) {
            fillSubEntryWithFlexModel(filterEntryRows,property, startIndex);
        }
        return filterEntryRows;
    }

    private boolean isMobileSubEntryProperty(IDataEntityProperty property){
        // All four conditions must hold: a mobile view, a card entry grid, a sub-entry property
        // and a parent entry.
        return view instanceof IMobileView && this instanceof CardEntry && property instanceof SubEntryProp && property.getParent() != null;
    }

    /**
     * 将flex model的值填充到subEntryRows
     */
    private void fillSubEntryWithFlexModel(DynamicObject[] subEntryRows, IDataEntityProperty property, int startIndex){
        // Only FlexEdit fields need filling; if there are none, the rows are returned unchanged.
        java.util.List<FlexEdit> flexEdits = new ArrayList<>();
        for (FieldEdit fe : getFieldEdits()) {
            if(fe instanceof FlexEdit){
                flexEdits.add((FlexEdit) fe);
            }
        }
        if(flexEdits.isEmpty()){
            return;
        }
        // The sub-entry rows are taken to belong to the parent entry's current row.
        int parentRowIndex = getModel().getEntryCurrentRowIndex(property.getParent().getName());
        for (DynamicObject subEntryRow : subEntryRows) {
            // seq is 1-based. For example, seq 12 with startIndex 10 gives model row 11, stored at
            // array position 1.
            int rowIndex = subEntryRow.getInt("seq") - 1;
            int subEntryRowIndex = rowIndex - startIndex;
            for (FlexEdit fe : flexEdits) {
                IDataModel fm = fe.getFlexModel(rowIndex, parentRowIndex);
                FlexEntireData flexEntireData = new FlexEntireData();
                flexEntireData.setFlexData(fm.getDataEntityType(), fm.getDataEntity());
                FlexEditData fed = new FlexEditData(fe, flexEntireData, entryKey,rowIndex);
                // The concatenated flex text is written only when it is not blank, while the flex
                // id below is always written.
                if (StringUtils.isNotBlank(fed.getFlexEntireData().concatFlexData())) {
                    DynamicObjectType dt = ((FlexProp)fed.getFlexEdit().getProperty()).getFlexDataType();
                    DynamicObject flexData = new DynamicObject(dt);
                    flexData.set("value", fed.getFlexEntireData().concatFlexData());
                    // 存储flex的值：字符串
                    subEntryRows[subEntryRowIndex].set(fed.getFlexEdit().getKey(), flexData);
                }
                // 存储flex的id
                subEntryRows[subEntryRowIndex].set(fed.getFlexEdit().getKey() + "_id", Long.valueOf(fed.getFlexEntireData().getId()));
            }
        }
    }

    /**
     * 根据编辑框配置参数判断并刷新汇总信息
     *
     */
    @SdkInternal
    public void summary() {
        // Passes false, so every summarised decimal field is queued whatever the client filter
        // state.
        summary(false);
    }

    /**
     * 根据编辑框配置参数判断并刷新汇总信息
     *
     */
    @SdkInternal
    public void summary(boolean isChangedRow) {
        for (Control control : getFieldEdits()) {
            if ((control instanceof DecimalEdit)) {
                // For a changed row, fields are queued only when the client-side entry filter has
                // not changed.
                if ((!isChangedRow) || !isClientEntryFilterChanged()) {
                    setAmountTotalFloatButtomData(control.getKey());
                }
            }
        }
        // Cached totals are cleared whenever any decimal field has summary settings.
        if (existSummaryField()) {
            clearAllSummaryCache();
        }
    }

    /**
     * Decides whether paging can keep the current summaries. It returns false when the row limit
     * is exceeded, or when filtered summing over paged client-side rows would leave some rows out
     * of what was rendered.
     */
    private boolean canSkipSummaryOnPaging() {
        if (exceedEntryRowCount()) return false;
        if (isServerFilterModle())
        {
            return true;
        }
        else
        {
            if (!isSumWithFilter()) return true;
            if (!isNeedPaged()) return true;//一页显示，不分页，同上判断不退出汇总
            int count = getModel().getEntryRowCount(getEntryKey());
            // Example: 50 rows counted with a page size of 100, but only 30 rows in the entry
            // collection, means a client-side filter is active, so the summary must be
            // recalculated.
            if (count <= getModel().getEntryPageSize()) {
                //汇总行数 <=单据体的pagesize，而实际已提交到前台渲染的行数 < 需要汇总的所有行数，说明在客户端过滤，要继续汇总
                DynamicObjectCollection entryEntity = getModel().getEntryEntity(getEntryKey());
                if ((count) > entryEntity.size())
                {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean existSummaryField() {
        for (Control control : getFieldEdits()) {
            if (!(control instanceof DecimalEdit))
                continue;
            if (!(getSummaryInfo(control.getKey()).isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fields without summary settings are ignored; otherwise the field is queued and the grid is
     * registered with the client for a lazy summary.
     */
    public void setAmountTotalFloatButtomData(String amountKey) {
        if (getSummaryInfo(amountKey).isEmpty())
            return;
        addLazySummaryCtl(amountKey);
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        proxy.addLazySummaryGrid(this.getKey());
    }

    /**
     * Returns up to two entries. "setFloatBottom" holds the summary type as a string for a field
     * that is not desensitised and uses SUM, MAX, MIN, AVG or COUNT. "summaryField" holds the
     * target key when the DecimalProp sums into a field that exists in the model. An empty map
     * means the field is not summarised.
     */
    private Map<String, String> getSummaryInfo(String amountKey) {
        Map<String, String> summaryMap = new HashMap<>();
        Control control = getView().getControl(amountKey);
        if (!(control instanceof DecimalEdit)){
            return summaryMap;
        }
        DecimalEdit decimalEdit = (DecimalEdit) control;

        // Decimal fields that belong to a different entry are not summarised by this grid.
        if (!entryKey .equals((( DecimalEdit ) control ).getEntryKey())) {
            // 非单据体金额字段不处理
            return summaryMap;
        }
        if ((!decimalEdit.isDesensitizeField(false))
                && (    (decimalEdit.getSummary() == SummaryType.SUM.getValue())
                    ||(decimalEdit.getSummary() == SummaryType.MAX.getValue())
                    ||(decimalEdit.getSummary() == SummaryType.MIN.getValue())
                    ||(decimalEdit.getSummary() == SummaryType.AVG.getValue())
                    ||(decimalEdit.getSummary() == SummaryType.COUNT.getValue())
                )) {
            summaryMap.put("setFloatBottom", String.valueOf(decimalEdit.getSummary()));
        }

        if (decimalEdit.getProperty() != null && decimalEdit.getProperty() instanceof DecimalProp) {
            SummaryToField summaryToField = ((DecimalProp) decimalEdit.getProperty()).getSummaryToField();
            if (summaryToField != null && summaryToField.getSumType() == SummaryType.SUM.getValue()
                    && StringUtils.isNotBlank(summaryToField.getFieldKey())) {
                String fieldKey = summaryToField.getFieldKey();
                if (StringUtils.isNotBlank(fieldKey) && getModel().getProperty(fieldKey) != null)
                    summaryMap.put("summaryField", fieldKey);
            }
        }
        return summaryMap;
    }

    /**
     * Loads the page-cache JSON once per instance. JSON parsing can produce numbers that are not
     * BigDecimal, so those values are converted in place; null values stay null.
     */
    private Map<String, BigDecimal> getTotalCache() {
        if (gridSummaryMap != null){
            return gridSummaryMap;
        }
        String gridSummary = getView().getPageCache().get(getGridSummaryKey());
        gridSummaryMap = new HashMap<>();
        if (gridSummary != null) {
            gridSummaryMap = (Map<String, BigDecimal>) SerializationUtils.fromJsonString(gridSummary, Map.class);
            for (Map.Entry<String, BigDecimal> keyValue : gridSummaryMap.entrySet()) {
                boolean isBigDecimal = keyValue.getValue() instanceof BigDecimal;
                if (!isBigDecimal && keyValue.getValue() != null && !isBigDecimal) {

                    Object value = keyValue.getValue();
                    keyValue.setValue(toBigDecimal(value));

                }
            }
        }
        return gridSummaryMap;
    }

    /**
     * Null and empty strings become zero. Float and Double go through their decimal string, so
     * 0.1f becomes 0.1 rather than its binary expansion. Other numbers go through double, so
     * Integer 5 becomes 5.0, and any other object is parsed from its toString.
     */
    private BigDecimal toBigDecimal(Object o) {
        if (o == null) {
            return BigDecimal.ZERO;
        }
        if (o instanceof String && StringUtils.isEmpty(o.toString()))
            return BigDecimal.ZERO;
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Number) {
            if (o instanceof Float) {
                return new BigDecimal(Float.toString(((Float) o)));
            }
            if (o instanceof Double) {
                return new BigDecimal(Double.toString(((Double) o)));
            }
            return BigDecimal.valueOf(((Number) o).doubleValue());
        }

        return new BigDecimal(o.toString());
    }

    /**
     * 延后的汇总信号，用于处理不需立即体现在汇总上的情况
     */
    @SdkInternal
    public void postLazySummaryAction()
    {
        // With nothing queued, it returns at once.
        Set<String> ctlKeys = this.lazySummaryFields;
        if (ctlKeys.isEmpty())
            return;
        if (isInterveneTotal()) {
            // In intervened mode the model totals by the set's string form, for example "[amount,
            // tax]", and the method returns before the queue is cleared.
            getModel().totalEntriesByCondition(lazySummaryFields.toString(), null);
            return;
        } else {
            // When isCalcAllSummary is set, the map stays empty, so no cached total is reused.
            Map<String, BigDecimal> gridSummaryMap = new HashMap<>();
            if (!isCalcAllSummary){
                gridSummaryMap = getTotalCache();
            }
            //预处理汇总记录的数据，如果存在全量汇总且没有改变的汇总字段记录则记录到下方set集合中进行批量处理
            Set<EntrySummary> gridSummarySet = new HashSet<>(16);
            for (String amountKey : ctlKeys) {
                Control control = getView().getControl(amountKey);
                if (!(control instanceof DecimalEdit))
                    continue;
                String controlPropName = ((DecimalEdit) control).getControlPropName();
                Map<String, String> summaryInfo = getSummaryInfo(amountKey);
                EntrySummary entrySummary = new EntrySummary();
                // A field with no floating-bottom summary type gets type 0.
                entrySummary.setSummary(summaryInfo.get("setFloatBottom") == null ? 0 : Integer.parseInt(summaryInfo.get("setFloatBottom")));
                entrySummary.setKey(amountKey);
                entrySummary.setAmountFieldKey(((DecimalEdit) control).getFieldKey());
                entrySummary.setCurrencyKey(controlPropName);
                // The currency control value is read only when the entry has at least one row.
                if (StringUtils.isNotBlank(controlPropName) && getModel().getEntryRowCount(this.entryKey) > 0) {
                    entrySummary.setControlDynObj((DynamicObject) getModel().getValue(controlPropName));
                }
                // A total already in the cache is sent straight away with its bottom-summary value
                // and is not computed again.
                if (gridSummaryMap.containsKey(amountKey)) {
                    entrySummary.setSumValue(gridSummaryMap.get(amountKey));
                    entrySummary.setFloatButtomSumValue(gridSummaryMap.get(getButtomSummaryKey(amountKey)));
                    callClientAction(amountKey, entrySummary);
                    continue;
                }
                gridSummarySet.add(entrySummary);
            }
            //统一计算汇总，然后进行统一的分发
            boolean isGiveUpFlag = calculateSum(gridSummarySet);
            for (EntrySummary entrySummary:gridSummarySet){
                if (!isGiveUpFlag){
                    entrySummary.setFloatButtomSumValue(null);
                    entrySummary.setSumValue(null);
                }
                String amountKey = entrySummary.getKey();
                this.callClientAction(amountKey,entrySummary);
                if (!isCalcAllSummary){
                    // Only non-null sums go into the cache, so a field that was not computed is
                    // computed again next time.
                    if (entrySummary.getSumValue() != null ){
                        gridSummaryMap.put(amountKey, entrySummary.getSumValue());
                        gridSummaryMap.put(this.getButtomSummaryKey(amountKey), entrySummary.getFloatButtomSumValue());
                    }
                }
            }
            if (!isCalcAllSummary){
                // The updated totals, including any that were reused, are written back to the page
                // cache as JSON.
                getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(gridSummaryMap));
            }
        }
        // The queue is emptied only after every field has been sent.
        clearLazySummaryCtl();
    }

    /**
     *
     * @param fieldKey 单据体金额字段key
     * @param oldValue 旧值
     * @param newValue 新值
     */
    @SdkInternal
    @Deprecated
    public void onAmountChange(String fieldKey, BigDecimal oldValue, BigDecimal newValue) {
        // Wraps the single old/new pair in a one-element list and uses the batch path.
        java.util.List<Tuple<BigDecimal, BigDecimal>> valueList = new ArrayList<>(1);
        valueList.add(new Tuple<>(oldValue, newValue));
        onBatchAmountChange(fieldKey, valueList);
    }
}
