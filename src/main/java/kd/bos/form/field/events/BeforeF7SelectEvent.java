package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before a basedata field opens (or queries) its F7 list. It carries the field's property,
 * the row, the field's current value and the show parameter about to be used, which a listener
 * may change; a listener may also add custom filters or cancel the selection.
 */
@KSObject
@SdkPublic
public class BeforeF7SelectEvent extends EventObject {

    private static final long serialVersionUID = -1496384011574306522L;

    private IDataEntityProperty property;

    private int row;

    private Object currentValue;

    private String sourceMethod;

    private FormShowParameter formShowParameter;

    private boolean cancel;

    private List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(FieldEdit source, int row, Object currentValue) {
        this(source, row, currentValue, null);
    }

    /**
     * The property is read from the field once, at construction.
     */
    public BeforeF7SelectEvent(FieldEdit source, int row, Object currentValue, String sourceMethod) {
        super(source);
        this.property = source.getProperty();
        this.row = row;
        this.currentValue = currentValue;
        this.sourceMethod = sourceMethod;
    }

    @KSMethod
    public IDataEntityProperty getProperty() {
        return property;
    }

    @KSMethod
    public int getRow() {
        return row;
    }

    @KSMethod
    public Object getCurrentValue() {
        return currentValue;
    }

    /**
     * Name of the method that prepares the list ("click", "setItemByNumber", ...); null when the
     * caller does not say.
     */
    @KSMethod
    public String getSourceMethod() {
        return sourceMethod;
    }

    @KSMethod
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void setFormShowParameter(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    @KSMethod
    public boolean isCancel() {
        return cancel;
    }

    @KSMethod
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * The live list: filters added to it are applied with the system filters (and relation).
     */
    @KSMethod
    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    @KSMethod
    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters == null ? new ArrayList<>() : customQFilters;
    }

    /**
     * Null filters are skipped.
     */
    @KSMethod
    public void addCustomQFilter(QFilter customQFilter) {
        if (customQFilter != null) {
            customQFilters.add(customQFilter);
        }
    }
}
