/*
 * Builds the client-side data for an entry grid, one row at a time, and pushes display-format and
 * pause state to the client view. getRowBindValue walks the grid's controls for a row and collects
 * each cell's bound value. It passes each value through the registered PackageDataEvent listeners
 * and then applies desensitizing and read masking. It also collects per-row control properties.
 * getNumberFormatProvider turns the grid's decimal, date and basedata-property columns into
 * FmtFields and builds a NumberFormatProvider over a slice of entry rows. The row-format helpers
 * and setUnitRowFmtInfo use that provider. The stop counters and updateCellFmt overloads forward
 * state to IClientViewProxy under this grid's key.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.ITreeEntryType;
import kd.bos.entity.NumberFormatInitParam;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.FmtBaseDataPropField;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.form.BinderMap;
import kd.bos.form.BindingContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.ExRateConfigUtil;
import kd.bos.form.field.ExchangeRateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.LargeTextOtherEdit;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class EntryGrid extends AbstractGrid implements ISupportInitialize, IConfirmCallBack, ICloseCallBack, IIsvFlag {

    /**
     * Used as the entry property key when fetching a single row entity for row formatting and when
     * asking the model whether filter-and-sort mode is on.
     */
    private String entryKey; // 绑定的单据实体

    /**
     * Holds one nested map per key; getFmtInfo(String) creates the nested map on first access but
     * never creates this outer map.
     */
    private Map<String, Object> fmtinfo; // 设置的控件的显示格式

    /**
     * Nesting counter rather than a flag, so paired stop/resume calls from different callers can
     * overlap; cell updates stay paused while it is above zero.
     */
    private int stopUpdateCellLevel = 0;

    /**
     * Called in list order for every control of every packaged row; each listener may change the
     * format value, no-link keys, combo list, cell format or row selectability before they are
     * read back.
     */
    private java.util.List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

    /**
     * When true, each BasedataEdit is marked as read from the entry grid while its bound value is
     * fetched, and the mark is cleared after that control's event is processed.
     */
    private boolean isPreLoadOrgDatas = false;


    /**
     * Returns the row as a positional list the client reads by index, built in this order: two
     * index slots, three identity slots, one value per non-flat field or operation column, three
     * empty maps, and a final control-properties map.
     */
    public java.util.List<Object> getRowBindValue(BindingContext bindingContext) {

        java.util.List<Object> entryRow = new ArrayList<Object>();
        // Two index slots, zero-based then one-based; for row index 4 the list starts with 4, 5.
        entryRow.add(Integer.valueOf(bindingContext.getRowIndex()));
        entryRow.add(Integer.valueOf(bindingContext.getRowIndex() + 1));
        // Tree entries carry their primary key and parent id as strings plus the group-node flag,
        // so the client can rebuild the hierarchy.
        if (bindingContext.getDataEntity() != null && bindingContext.getDataEntity() instanceof DynamicObject
                && bindingContext.getEntityEntityType() != null
                && bindingContext.getEntityEntityType() instanceof ITreeEntryType) {
            DynamicObject obj = (DynamicObject) bindingContext.getDataEntity();
            entryRow.add("" + obj.getPkValue());
            entryRow.add("" + obj.get("pid"));
            entryRow.add(obj.get("isGroupNode"));
        } else {
            // 卡片分录标记,使用实体内部id
            if (this instanceof CardEntry && bindingContext.getDataEntity() instanceof DynamicObject
                    && ((DynamicObject) bindingContext.getDataEntity()).getDataEntityState() != null) {
                // A card entry uses the entity's instance id in the first identity slot; any other
                // non-tree grid leaves it null.
                entryRow.add(((DynamicObject) bindingContext.getDataEntity()).getDataEntityState().getInstanceId());
            } else {
                entryRow.add(null);
            }
            entryRow.add(null); // 非树形没有父节点ID
        }


        // Accumulated across all controls of the row and emitted together in the final
        // control-properties map.
        java.util.List<String> noLinkKey = new ArrayList<String>();
        boolean canSelectRow = true;
        Map<String, java.util.List<Object>> comboListMap = new HashMap<>(10);
        Map<String, Object> cellFmtListMap = new HashMap<>(10);
        // Controls that are neither FieldEdit nor OperationColumn still raise a PackageDataEvent
        // with a null value but add no slot to the row.
        for (Control ctl : getControls()) {
            Object formatVal = null;
            java.util.List<OperationColItem> operationColItems = new ArrayList<>();
            if (ctl instanceof FieldEdit) {
                FieldEdit fldEdit = (FieldEdit) ctl;
                // Large text fields show the model value of the companion "<fieldKey>_tag" field,
                // falling back to the bound value only when the tag is blank and the bound value
                // is not.
                if (fldEdit instanceof LargeTextOtherEdit) {
                    formatVal = this.view.getModel().getValue(fldEdit.getFieldKey() + "_tag", bindingContext.getRowIndex());
                    if (StringUtils.isBlank(formatVal) && StringUtils.isNotBlank(fldEdit.getBindingValue(bindingContext))) {
                        formatVal = fldEdit.getBindingValue(bindingContext);
                    }
                } else {
                    if (fldEdit instanceof BasedataEdit && isPreLoadOrgDatas)
                        ((BasedataEdit) fldEdit).setFromEntryGrid(true);
                    formatVal = fldEdit.getBindingValue(bindingContext);
                }
            } else if (ctl instanceof OperationColumn) {
                for (OperationColItem operationColItem : ((OperationColumn) ctl).getOperationColItems()) {
                    OperationColItem newOperationColItem = new OperationColItem(operationColItem);
                    operationColItems.add(newOperationColItem);
                }
                formatVal = operationColItems;
            }

            // The event carries the raw bound value; later steps read the value back from the
            // event, so listener changes take effect.
            PackageDataEvent packageDataEvent = new PackageDataEvent(ctl, (DynamicObject) bindingContext.getDataEntity(), formatVal, bindingContext.getRowIndex());
            for (Consumer<PackageDataEvent> consumer : packageDataListeners) {
                consumer.accept(packageDataEvent);
            }
            //判断是否为脱敏字段，如果是，则设置脱敏状态，并将数据修改为脱敏展示数据
            if (ctl instanceof FieldEdit) {
                FieldEdit fldEdit = (FieldEdit) ctl;
                // Desensitizing runs after the listeners, so it masks whatever value they left. A
                // PLAINTEXT strategy leaves the value as is. CLICKVIEW masks it and allows the
                // detail to be shown. Any other strategy masks it without that option. The state
                // is always recorded, false when not masked.
                if (fldEdit.isDesensitizeField()) {
                    boolean isDesen = false;
                    boolean canShowDetail = false;
                    if (fldEdit.isDesensitized(bindingContext)) {
                        String strategy = PrivacyCenterUtils.getDesensitizeStrategy(fldEdit.getDesenPropByEntry(), "FORM", getModel().getDataEntity());
                        if (!"PLAINTEXT".equals(strategy)) {
                            if ("CLICKVIEW".equals(strategy)) {
                                canShowDetail = true;
                            }
                            Object value = fldEdit.getDesensitizeValue(packageDataEvent.getFormatValue());
                            packageDataEvent.setFormatValue(value);
                            isDesen = true;
                        }
                    }
                    fldEdit.setDesensitizedState(bindingContext, isDesen, canShowDetail);
                }
            }
            if (ctl instanceof OperationColumn) {
                entryRow.add(((OperationColumn) ctl).getBindingOperationColItems(operationColItems));
            } else if (ctl instanceof FieldEdit) {
                // Flat fields get no slot of their own in the row list, so they must not advance
                // the positional columns.
                if (((FieldEdit) ctl).isFlatField()) {
                    continue;
                }
                Object v = packageDataEvent.getFormatValue();
                // 字段不可读时以掩码显示
                if (!((FieldEdit) ctl).isCanRead()) {
                    // Unreadable fields show a fixed mask. A locale value is replaced by a
                    // LocaleValue, so the cell keeps the same value shape.
                    if (v instanceof ILocaleValue) {
                        v = new LocaleValue("******");
                    } else {
                        v = "******";
                    }
                }
                entryRow.add(v);
            }

            // Each event's canSelectRow is assigned over the previous one, so the value from the
            // row's last processed control is what reaches the "disabled" check below.
            noLinkKey.addAll(packageDataEvent.getNoLinkKey());
            canSelectRow = packageDataEvent.isCanSelectRow();
            if (packageDataEvent.getComboList() != null) {
                comboListMap.computeIfAbsent(ctl.getKey(), k -> packageDataEvent.getComboList());
            }
            if (packageDataEvent.getCellFmtMap() != null && !packageDataEvent.getCellFmtMap().isEmpty()) {
                cellFmtListMap.computeIfAbsent(ctl.getKey(), k -> packageDataEvent.getCellFmtMap());
            }
            if (ctl instanceof BasedataEdit && isPreLoadOrgDatas)
                ((BasedataEdit) ctl).setFromEntryGrid(false);
        }
        // Three placeholder maps keep the control-properties map at its fixed position as the last
        // element.
        entryRow.add(new HashMap(0));
        entryRow.add(new HashMap(0));
        entryRow.add(new HashMap(0));
        Map<String, Object> cprop = new HashMap<>(16);//ControlProps的属性
        // The provider is looked up per grid key from the model's context variables; when present,
        // only the format entry for this exact row index is sent as "fmtinfo".
        String fmtProviderKey = String.format("MVC_ENTRYGRIDFMTPROVIDER_%s", getKey());
        NumberFormatProvider formatProvider =
                (NumberFormatProvider) getModel().getContextVariable(fmtProviderKey);
        if (formatProvider != null) {
            Map<String, Map<String, Object>> fmt = null;
            Map<Integer, Map<String, Map<String, Object>>> rowAllFmtInfo = formatProvider.getRowAllFmtInfo();
            if (!CollectionUtils.isEmpty(rowAllFmtInfo)) {
                fmt = rowAllFmtInfo.get(bindingContext.getRowIndex());
                if (fmt != null) {
                    cprop.put("fmtinfo", fmt);
                }
            }
        }
        if (!noLinkKey.isEmpty()) {
            cprop.put("nolink", noLinkKey);
        }
        if (!canSelectRow) {
            cprop.put("disabled", !canSelectRow);
        }
        Map<String, java.util.List<Object>> comboListItems = new HashMap<>(10);
        // Each combo item becomes a five-element list of value, caption, image key, visibility and
        // disabled flag; entries that are not ComboItem are dropped.
        comboListMap.forEach((key, comboList) -> {
            java.util.List<Object> listItems =
                    comboList.stream()
                            .filter(itemObj -> itemObj instanceof ComboItem)
                            .map(itemObj -> {
                                ComboItem item = (ComboItem) itemObj;
                                return java.util.Arrays.asList(item.getValue(), item.getCaption(),
                                        item.getImageKey(), item.isItemVisible(), item.isDisable());
                            }).collect(Collectors.toList());
            comboListItems.put(key, listItems);
            cprop.put("options", comboListItems);
        });
        if (!cellFmtListMap.isEmpty()) {
            cprop.put("cellfmt", cellFmtListMap);
        }
        // The exchange-rate scan runs only once per row; per-column scales are computed only when
        // such a column exists and precision control is enabled.
        boolean hasExRateColumn = false;
        for (Control ctl : getControls()) {
            if (ctl instanceof ExchangeRateEdit) {
                hasExRateColumn = true;
                break;
            }
        }
        if (hasExRateColumn && ExRateConfigUtil.isEnableExRatePrecisionControl()) {
            for (Control ctl : getControls()) {
                if (ctl instanceof ExchangeRateEdit) {
                    // The scale depends on the row's data entity, so it is sent per row under the
                    // column key as "ssc".
                    int ssc = ((ExchangeRateProp) ((ExchangeRateEdit) ctl).getProperty()).getEnsureScale(getModel(), bindingContext.getDataEntity());
                    Map<String, Object> map = new HashMap<>();
                    map.put("ssc", ssc);
                    cprop.put(ctl.getKey(), map);
                }
            }
        }
        entryRow.add(cprop); // entryRow 的最后一列
        return entryRow;
    }

    /**
     * Builds a one-row provider whose start index equals the row, so the provider's row map is
     * looked up by that same absolute index.
     */
    private Map getRowFmtInfo(int row) {
        Map<String, Object> fmtInfo = new HashMap<>(16);

        NumberFormatProvider fmtProvider = getNumberFormatProvider(new DynamicObject[]{(DynamicObject) getModel().getEntryRowEntity(entryKey, row)}, row);
        Map rowFmt = fmtProvider.getRowAllFmtInfo();
        if (!CollectionUtils.isEmpty(rowFmt)) {
            fmtInfo.put("fmtinfo", rowFmt.get(row));
        }
        return fmtInfo;
    }

    /**
     * True while more stop requests than resume requests have been made.
     */
    public boolean isStopUpdateCell() {
        return this.stopUpdateCellLevel > 0;
    }

    // 暂停更新单元格
    public void setStopUpdateCell(boolean isStop) {
        // Every stop must be matched by a resume. For example, two stops and one resume leave the
        // level at 1, so the client is still told updates are paused.
        if (isStop) {
            this.stopUpdateCellLevel++;
        } else {
            this.stopUpdateCellLevel--;
        }
        // The client is sent the derived paused state after every change, not the raw counter.
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.stopUpdateGridCell(getKey(), isStopUpdateCell());

    }

    /**
     * Counter with the same nesting rules as stopUpdateCellLevel, applied to row-selection change
     * events.
     */
    private int stopSelectRowLevel = 0;

    @Override
    public boolean isStopSelectRow() {
        return this.stopSelectRowLevel > 0;
    }

    // 暂停选中行变更事件
    public void setStopSelectRow(boolean isStop) {
        // A resume only lifts the pause once every earlier stop has been matched.
        if (isStop) {
            this.stopSelectRowLevel++;
        } else {
            this.stopSelectRowLevel--;
        }
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.stopSelectGridRow(getKey(), isStopSelectRow());

    }

    /**
     * 更新列的格式
     *
     * @param fieldKey 字段标识
     */
    public void updateColFmt(String fieldKey) {
        // Only asks the client to refresh the column's format; the format data itself is not sent
        // here.
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(getKey(), "updateColFmt", fieldKey);
    }

    /**
     * Convenience overload that wraps the single key and row into the map form sent to the client.
     */
    public void updateCellFmt(String fieldKey, int rowIndex) {
        updateCellFmt(Arrays.asList(fieldKey), rowIndex);
    }

    public void updateCellFmt(java.util.List<String> fieldKeys, int rowIndex) {
        Map<Integer, java.util.List<String>> fmt = new HashMap<>();
        fmt.put(rowIndex, fieldKeys);
        updateCellFmt(fmt);
    }

    /**
     * Keys of the mapping are row indexes and values are the field keys to refresh in that row.
     */
    public void updateCellFmt(Map<Integer, java.util.List<String>> rowsFmtMapping) {
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.updateCellFmt(getKey(), rowsFmtMapping);
    }


    /**
     * Only DecimalEdit, DateTimeEdit, DateRangeEdit and BasedataPropEdit columns produce format
     * fields; other edits and flat fields are ignored.
     */
    private NumberFormatProvider getNumberFormatProvider(DynamicObject[] dataEntitys, int rowStartIndex) {
        IDataModel model = view.getModel();
        @SuppressWarnings("rawtypes")
        ICollectionProperty entry = (ICollectionProperty) model.getProperty(getEntryKey());
        @SuppressWarnings({"rawtypes", "unchecked"})
        IDataEntityType entryType = entry.getItemType();
        java.util.List<FmtField> fmtFields = new ArrayList<>();
        for (FieldEdit ctl : getFieldEdits()) {
            if (ctl.isFlatField()) {
                continue;
            }
            if (ctl instanceof DecimalEdit) {
                @SuppressWarnings("unchecked")
                IDataEntityProperty prop = (IDataEntityProperty) entryType.getProperties().get(ctl.getFieldKey());
                String propName = ((DecimalEdit) ctl).getControlPropName();
                FmtField fmtField = new FmtField(prop, ctl.getKey(), propName);
                fmtFields.add(fmtField);
            } else if (ctl instanceof DateTimeEdit) {
                // A DateEdit gets no related organization; other DateTimeEdit columns pass the
                // relate-org value from their DateTimeProp.
                @SuppressWarnings("unchecked")
                IDataEntityProperty prop = (IDataEntityProperty) entryType.getProperties().get(ctl.getFieldKey());
                FmtField fmtField = new FmtField(prop, ctl.getKey(),
                        ctl instanceof DateEdit ? null : ((DateTimeProp) prop).getRelateOrg());
                fmtFields.add(fmtField);
            } else if (ctl instanceof DateRangeEdit) {
                // 日期范围时分精度取开始日期
                @SuppressWarnings("unchecked")
                IDataEntityProperty prop =
                        (IDataEntityProperty) entryType.getProperties().get(((DateRangeEdit) ctl).getStartDateFieldKey());
                // A date range takes its time precision from the start date property, looked up by
                // the start date field key instead of the control's own field key.
                FmtField fmtField = new FmtField(prop, ctl.getKey(), null);
                fmtFields.add(fmtField);
            } else if (ctl instanceof BasedataPropEdit) {
                @SuppressWarnings("unchecked")
                IDataEntityProperty prop =
                        (IDataEntityProperty) entryType.getProperties().get(ctl.getFieldKey());
                String refDisplayProp =
                        ((BasedataPropEdit) ctl).getRefDisplayProp();
                // A basedata property column is formatted only when it has a reference display
                // property, which is used for both name arguments.
                if (StringUtils.isNotBlank(refDisplayProp)) {
                    FmtBaseDataPropField fmtField =
                            new FmtBaseDataPropField(prop, ctl.getKey(), refDisplayProp, refDisplayProp);
                    ((java.util.List) fmtFields).add(fmtField);
                }
            }
        }
        // The given rows are wrapped in a collection of the entry's item type under the entry's
        // parent, so the provider sees them as rows of this entry.
        DynamicCollectionProperty entryProp = (DynamicCollectionProperty) getModel().getProperty(getEntryKey());
        java.util.List<DynamicObject> dynamicObjects = Arrays.asList(dataEntitys);
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection(
                entryProp.getDynamicCollectionItemPropertyType(), entryProp.getParent(), dynamicObjects);
        // Material precision from the model, the user's format object and the filter-and-sort mode
        // all shape the formats the provider produces.
        NumberFormatInitParam initParam = new NumberFormatInitParam(FmtInfoUtils.applyMaterialPrecision(getModel()));
        initParam.setDataEntity(getModel().getDataEntity());
        initParam.setDataEntitys(dynamicObjectCollection);
        initParam.setFmtFields(fmtFields);
        initParam.setFormatObject(getFormatObjectFromModel());
        // Lets the provider key its per-row results by the absolute row index of the first entity
        // passed in, not by position in the array.
        initParam.setRowStartIndex(rowStartIndex);// 记录数据开始位置
        initParam.setFilterAndSortModel(getModel().isFilterAndSortModel(entryKey));
        NumberFormatProvider numberFormatProvider = new NumberFormatProvider(initParam);
        return numberFormatProvider;
    }

    /**
     * Resolves the current user's format once per model and reuses it from the context variable on
     * later calls.
     */
    private FormatObject getFormatObjectFromModel() {
        FormatObject formatObject = (FormatObject) getModel().getContextVariable("EntryGrid_Bind_FormatObject");
        if (formatObject != null) {
            return formatObject;
        }
        formatObject = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
        getModel().putContextVariable("EntryGrid_Bind_FormatObject", formatObject);
        return formatObject;
    }

    /**
     * Returns the column-level formats for a row slice as four maps: column, currency, unit and
     * time zone.
     */
    private Map<String, Object> getFmtInfo(DynamicObject[] dataEntitys, int rowStartIndex) {
        NumberFormatProvider numberFormatProvider = getNumberFormatProvider(dataEntitys, rowStartIndex);
        Map<String, Object> numFmtInfo = new HashMap<String, Object>();
        numFmtInfo.put("colfmt", numberFormatProvider.getColfmt());
        numFmtInfo.put("currencyfmt", numberFormatProvider.getCurrencyfmt());
        numFmtInfo.put("unitfmt", numberFormatProvider.getUnitfmt());
        numFmtInfo.put("timezonefmt", numberFormatProvider.getTimeZoneFmt());
        return numFmtInfo;
    }

    /**
     * Returns null only when fmtinfo has never been assigned; otherwise an empty nested map is
     * created and stored for a key seen for the first time.
     */
    private Map<String, Object> getFmtInfo(String key) {
        if (this.fmtinfo == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> numFmt = (Map<String, Object>) this.fmtinfo.get(key);
        if (numFmt == null) {
            numFmt = new HashMap<String, Object>();
            this.fmtinfo.put(key, numFmt);
        }
        return numFmt;
    }

    /**
     * Kept only to forward to setFmtInfo with the same arguments.
     */
    @Deprecated
    @SdkInternal
    public void setNumFmtInfo(IDataEntityProperty prop, DynamicObject value) {
        setFmtInfo(prop, value);
    }

    /**
     * 获取所有子级CONTROL
     *
     * @param propertyName 属性名
     */
    @SuppressWarnings("unchecked")
    private <T extends Control> java.util.List<T> getChildEdits(String propertyName) {

        // 子级元数据
        BinderMap binderMap = null;

        // Child controls come only from the form's cached binder map, so a form without one always
        // yields an empty list.
        if (view.getFormShowParameter().getFormConfig().isHasBinderMap()) {
            binderMap = (BinderMap) FormMetadataCache.getControl(view.getFormShowParameter().getFormId(), "_bindermap_");
        }

        java.util.List<Control> fes = new ArrayList<Control>();
        if (binderMap != null) {
            // Binder map keys are the lowercased property name followed by ".child"; keys the view
            // cannot resolve to a control are skipped.
            java.util.List<String> sf = (java.util.List<String>) binderMap.getMap().get(propertyName.toLowerCase() + ".child");
            if (sf != null) {
                for (String key : sf) {
                    if (view.getControl(key) != null) {
                        fes.add(view.getControl(key));
                    }
                }
            }

        }
        return (java.util.List<T>) (java.util.List) fes;
    }

    /**
     * A negative row index refreshes unit formats for every row shown on the current page;
     * otherwise only the given row is refreshed.
     */
    @SdkInternal
    public void setUnitRowFmtInfo(MaterielProp materialProp, int rowIndex) {
        boolean isSplitPage = isNeedPaged();
        if (rowIndex < 0) {
            int startIndex = 0;
            int endIndex = 0;
            int rowCount = getRowCount();
            if (isSplitPage) {
                // Example: page 3 with 20 rows per page gives start 40; the end is capped at the
                // total row count, so a last page may be shorter.
                startIndex = (getEntryState().getCurrentPageIndex() - 1)
                        * getEntryState().getPageRows();
                endIndex = Math.min(startIndex + getPageRow(), rowCount);
            } else {
                endIndex = rowCount;
            }
            DynamicObject[] dataEntitys = getEntryDataEntities(startIndex, endIndex);
            NumberFormatProvider provider = getNumberFormatProvider(dataEntitys, startIndex);
            Map<Integer, Map<String, Object>> allRowfmtInfo = provider.getRowFmtInfo();
            for (Map.Entry<Integer, Map<String, Object>> row : allRowfmtInfo.entrySet()) {
                Map<String, Object> rowFmtInfo = new HashMap<String, Object>(16);
                Map<String, Object> unitFmt = new HashMap<String, Object>(16);
                // Each row's provider data is nested as fmtinfo then unitfmt before it is set as
                // that row's custom property.
                unitFmt.put("unitfmt", row.getValue());
                rowFmtInfo.put("fmtinfo", unitFmt);
                setCustomProperties("fmtinfo", row.getKey().intValue(), rowFmtInfo);
            }
        } else {
            int relativeIndex = rowIndex;
            if (isSplitPage) {
                int pageRows = getEntryState().getPageRows();
                int pageIndex = getEntryState().getCurrentPageIndex();
                // The client addresses rows within the current page, so the absolute index is made
                // relative; row 45 on page 3 with 20 rows per page becomes 45 - 20 * 2 = 5.
                relativeIndex = rowIndex - pageRows * (pageIndex - 1);
            }
            // The format itself is still computed from the absolute row index, since the model
            // entity is fetched by that index.
            setCustomProperties("fmtinfo", relativeIndex, getRowFmtInfo(rowIndex));
        }
    }

}
