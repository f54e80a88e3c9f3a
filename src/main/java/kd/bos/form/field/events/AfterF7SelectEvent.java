package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised after a basedata field has written the value chosen in the F7 list, typed as a number or
 * posted by the client. It carries the callback's action id, the row, and whichever input the
 * value came from: the selected list rows, the typed texts or the posted values.
 */
@KSObject
@SdkPublic
public class AfterF7SelectEvent extends EventObject {

    private static final long serialVersionUID = -2390183467512305212L;

    private String actionId;

    private int row;

    private ListSelectedRowCollection listSelectedRowCollection;

    private List<String> inputTexts;

    private List<Object> inputValues;

    public AfterF7SelectEvent(Object source, String actionId, int row) {
        super(source);
        this.actionId = actionId;
        this.row = row;
    }

    @KSMethod
    public String getActionId() {
        return actionId;
    }

    @KSMethod
    public int getRow() {
        return row;
    }

    @KSMethod
    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }

    public void setListSelectedRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
        this.listSelectedRowCollection = listSelectedRowCollection;
    }

    @KSMethod
    public List<String> getInputTexts() {
        return inputTexts;
    }

    public void setInputTexts(List<String> inputTexts) {
        this.inputTexts = inputTexts;
    }

    @KSMethod
    public List<Object> getInputValues() {
        return inputValues;
    }

    public void setInputValues(List<Object> inputValues) {
        this.inputValues = inputValues;
    }
}
