package kd.bos.form.flex.event;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryData;
import kd.bos.form.flex.PartialFlexMeta;

/**
 * Raised by an entry grid after it bound its rows, once for each flex field in it: the field key,
 * the form's data entity, the entry data just sent to the client and the partial flex metadata
 * the service may add to.
 */
public class GridFlexBindDataEvent extends EventObject {

    private static final long serialVersionUID = 1969566468212447101L;

    private String flexKey;

    private DynamicObject dataEntity;

    private EntryData clientData;

    private PartialFlexMeta partialFlex;

    public GridFlexBindDataEvent(Object source, String flexKey, DynamicObject dataEntity) {
        super(source);
        this.flexKey = flexKey;
        this.dataEntity = dataEntity;
    }

    public String getFlexKey() {
        return flexKey;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public EntryData getClientData() {
        return clientData;
    }

    public void setClientData(EntryData clientData) {
        this.clientData = clientData;
    }

    public PartialFlexMeta getPartialFlex() {
        return partialFlex;
    }

    public void setPartialFlex(PartialFlexMeta partialFlex) {
        this.partialFlex = partialFlex;
    }
}
