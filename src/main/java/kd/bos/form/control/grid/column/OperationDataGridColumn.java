/*
 * A grid column whose editor has type "operate" and lists each operation item's control map under
 * "opr". The items keep the order of operationColItems, and the "opr" list is present even when
 * that order is empty.
 */
package kd.bos.form.control.grid.column;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@KSObject
public class OperationDataGridColumn extends DataGridColumn {

    /**
     * Starts empty rather than null. The setter replaces the whole list, and createEditor iterates
     * it directly, so the list must not be null when the column is built.
     */
    private List<OperationColItem> operationColItems = new ArrayList<>();


    @CollectionPropertyAttribute(collectionItemPropertyType = OperationColItem.class)
    public List<OperationColItem> getOperationColItems() {
        return operationColItems;
    }

    public void setOperationColItems(List<OperationColItem> operationColItems) {
        this.operationColItems = operationColItems;
    }

    @Override
    protected Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        // putIfAbsent keeps any type that the parent editor already set, and sets "operate" only
        // when none is there.
        editor.putIfAbsent("type", "operate");
        List<Map<String, Object>> items = new ArrayList<>();

        for (OperationColItem item : this.operationColItems) {
            Map<String, Object> ctl = item.createControl();
            items.add(ctl);
        }
        editor.put("opr", items);
        return editor;
    }
}
