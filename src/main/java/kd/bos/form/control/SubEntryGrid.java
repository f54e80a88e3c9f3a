/*
 * Grid for an entry nested inside a row of a parent entry, reusing EntryGrid with every summary
 * calculated. When setSummaryField receives a summary value, it writes the value into the summary
 * field on the parent entry's current row instead of showing it on this grid. If that field has
 * its own summary, the parent grid is registered for a lazy recalculation of it. If the field is
 * desensitized and currently masked, the parent grid's sum column for it is turned off on the
 * client.
 */
package kd.bos.form.control;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.SummaryToField;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 表格中嵌套表格的子表控件。
 * 基于单据体控件EntryGrid实现，
 * 用来对后端进行标识：当前控件是一个子表、而非单据体
 */
@KSObject
@SdkPublic
public class SubEntryGrid extends EntryGrid {

    /**
     * Sets the inherited isCalcAllSummary flag for every instance.
     */
    public SubEntryGrid(){
        isCalcAllSummary = true;
    }
    /**
     * Expects summaryInfo to hold the target field key under summaryField; controls that are not
     * DecimalEdit are ignored.
     */
    @Override
    protected void setSummaryField(Map<String, String> summaryInfo, BigDecimal sumValue) {
        String summaryField = summaryInfo.get("summaryField");
        Control control = this.getView().getControl(summaryField);
        if (!(control instanceof DecimalEdit)) {
            return;
        }
        DecimalEdit decimalEdit = (DecimalEdit) control;
        // 获取字段所在单据体标识 eg: BillTrantypeEntry
        //获取合计字段所在的表格的key
        String parentEntryKey = decimalEdit.getEntryKey();
        // A field with no entry key sits in no entry, so there is no row to write to.
        if (StringUtils.isBlank(parentEntryKey)){
            return;
        }
        // 获取字段所在单据体行号
        //查询出在主表中的当前行，（被当前表格包含的表格）
        int row = this.getModel().getEntryCurrentRowIndex(parentEntryKey);
        //如果找不到，直接返回
        if (row < 0 || row >= this.getModel().getEntryRowCount(parentEntryKey)) {
            return;
        }
        // The value is written only when the parent row entity exists; otherwise the method stops
        // here and skips both the lazy summary and the masking step.
        if(this.getModel().getEntryRowEntity(parentEntryKey, row)!=null){
            //更新子表的汇总字段
            this.getModel().setValue(summaryField, sumValue, row);
        }else{
            return;
        }
        //需要汇总时，通知父表延迟重新计算该字段的汇总
        boolean isDesensitizeField = decimalEdit.isDesensitizeField(false);
        // Two registrations are made: the parent grid control records the field key, and the
        // client proxy records the parent grid key, both for lazy summary.
        if (needSummary(summaryField, isDesensitizeField)) {
            Control parentGrid = this.getView().getControl(parentEntryKey);
            // The cast assumes the control under the parent entry key is an EntryGrid.
            EntryGrid parentEntryGrid = (EntryGrid) parentGrid;
            parentEntryGrid.addLazySummaryCtl(summaryField);
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            proxy.addLazySummaryGrid(parentEntryKey);
        }
        // Runs whether or not a lazy summary was scheduled.
        checkAndDisableParentDesensitizeSum(summaryField, parentEntryKey, isDesensitizeField);
    }

    /**
     * 是否需要重新对父表的汇总字段更新。
     *  1、非脱敏字段，且设置了合计、最大、最小、平均或计数汇总类型
     *  2、字段设置了合计到某个存在的字段
     * @param fieldKey 具体字段标识，用来做细粒度的控制
     * @param isDesensitizeField 是否是脱敏字段
     * @return true- 需要重新计算更新
     */
    private boolean needSummary(final String fieldKey, final boolean isDesensitizeField){
        // Example: a field that is not desensitized and has summary type MAX returns true at once;
        // a desensitized field with the same type falls through to the summary-to-field check.
        Control control = this.getView().getControl(fieldKey);
        if (!(control instanceof DecimalEdit)) {
            return false;
        }
        DecimalEdit decimalEdit = (DecimalEdit) control;
        if (!isDesensitizeField &&
                (   decimalEdit.getSummary() == SummaryType.SUM.getValue()
                        || decimalEdit.getSummary() == SummaryType.MAX.getValue()
                        || decimalEdit.getSummary() == SummaryType.MIN.getValue()
                        || decimalEdit.getSummary() == SummaryType.AVG.getValue()
                        || decimalEdit.getSummary() == SummaryType.COUNT.getValue()
                )
        ) {
            return true;
        }
        //字段设置了合计到其他字段时，目标字段存在则重新计算更新
        if (decimalEdit.getProperty() != null && decimalEdit.getProperty() instanceof DecimalProp) {
            SummaryToField summaryToField = ((DecimalProp) decimalEdit.getProperty()).getSummaryToField();
            if (summaryToField != null && summaryToField.getSumType() == SummaryType.SUM.getValue()
                    && StringUtils.isNotBlank(summaryToField.getFieldKey())) {
                String targetFieldKey = summaryToField.getFieldKey();
                return StringUtils.isNotBlank(targetFieldKey) && this.getModel().getProperty(targetFieldKey) != null;
            }
        }
        return false;
    }

    /**
     * 当前子表上的脱敏字段已脱敏时，取消父表上对应列的合计显示
     * @param summaryField 当前子表上的脱敏字段标识
     * @param parentEntryName 当前主表上，子表的字段标识
     * @param isDesensitizeField 是否是脱敏字段
     */
    private void checkAndDisableParentDesensitizeSum(String summaryField, String parentEntryName, boolean isDesensitizeField){
        Control ctl = this.getView().getControl(summaryField);
        if (!(ctl instanceof DecimalEdit)) {
            return;
        }
        FieldEdit fieldEdit = (FieldEdit)ctl;
        // Fields that are not desensitized leave the parent column unchanged.
        if(!isDesensitizeField) {
            return;
        }
        DynamicObject dObj = this.getModel().getDataEntity();
        IDataEntityType entityType = this.getModel().getDataEntityType();
        // Binds against the header data entity with row index -1 to ask whether the field is
        // currently masked.
        BindingContext bctx = new BindingContext(entityType, dObj, -1);
        if (!fieldEdit.isDesensitized(bctx)) {
            return;
        }
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        // Sets the sum property of this field's column on the parent grid to 0, which removes the
        // parent total for masked values.
        clientViewProxy.invokeControlMethod(parentEntryName, "setColProp", fieldEdit.getFieldKey(), "sum", 0);
    }
}
