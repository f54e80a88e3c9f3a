// Stand-in for the platform's NumberFormatInitParam: what a NumberFormatProvider formats: the bill, a slice of entry rows (and the absolute index of its first row), the formatted columns, the user's format object and whether material precision applies.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.format.FormatObject;

public class NumberFormatInitParam {
    private final boolean applyMaterialPrecision;
    private DynamicObject dataEntity;
    private DynamicObjectCollection dataEntitys = new DynamicObjectCollection();
    private List<FmtField> fmtFields = new ArrayList<>();
    private FormatObject formatObject;
    private int rowStartIndex;
    private boolean filterAndSortModel;

    public NumberFormatInitParam(boolean applyMaterialPrecision) {
        this.applyMaterialPrecision = applyMaterialPrecision;
    }

    /** True when a quantity's precision may come from its material. */
    public boolean isApplyMaterialPrecision() {
        return applyMaterialPrecision;
    }

    /** The bill (head) the rows belong to. */
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObjectCollection getDataEntitys() {
        return dataEntitys;
    }

    public void setDataEntitys(DynamicObjectCollection dataEntitys) {
        this.dataEntitys = dataEntitys;
    }

    /** The formatted columns (the list may also hold basedata-property columns). */
    public List<FmtField> getFmtFields() {
        return fmtFields;
    }

    public void setFmtFields(List<FmtField> fmtFields) {
        this.fmtFields = fmtFields;
    }

    public void setFormatObject(FormatObject formatObject) {
        this.formatObject = formatObject;
    }

    /** The absolute index of the first row of the slice. */
    public int getRowStartIndex() {
        return rowStartIndex;
    }

    public void setRowStartIndex(int rowStartIndex) {
        this.rowStartIndex = rowStartIndex;
    }

    public void setFilterAndSortModel(boolean filterAndSortModel) {
        this.filterAndSortModel = filterAndSortModel;
    }
}
