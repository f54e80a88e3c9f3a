package kd.bos.form.operate.webapi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Converts the values a web API request posts for one property into the value written to the
 * row. A request runs it in three steps: beginParseValue for every row (to collect what can be
 * looked up in one batch), endParseValue once, then setValue for every row.
 */
public abstract class ApiPropConverter {

    private IDataEntityProperty prop;

    private ApiPropConvertContext context;

    public IDataEntityProperty getProp() {
        return prop;
    }

    public void setProp(IDataEntityProperty prop) {
        this.prop = prop;
    }

    public ApiPropConvertContext getContext() {
        return context;
    }

    public void setContext(ApiPropConvertContext context) {
        this.context = context;
    }

    /**
     * Position of this converter in the order converters run in; see ApiPropConvertSeq.
     */
    public int getConvertSeq() {
        return ApiPropConvertSeq.Default.getValue();
    }

    /**
     * Sees one row's posted value before any is written. The default collects nothing.
     */
    public void beginParseValue(RowMapper rowMapper, Object value) {
        // nothing to collect for plain values
    }

    /**
     * Runs once after every row was seen. The default has no batch to look up.
     */
    public void endParseValue() {
        // nothing to look up for plain values
    }

    /**
     * Writes the row's posted value into the row.
     */
    public void setValue(RowMapper rowMapper, DynamicObject activeRow, Object value) {
        execSetValue(rowMapper, activeRow, value);
    }

    /**
     * The default writes the posted value as it is, through the model's web API setter.
     */
    protected void execSetValue(RowMapper rowMapper, DynamicObject activeRow, Object value) {
        getContext().getModel().setFieldValueForWebApi(getProp(), activeRow, value, getContext().isCheckImportable());
    }
}
