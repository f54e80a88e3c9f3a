/*
 * Tags the parent's editor map with type "text" unless a type is already present.
 */
package kd.bos.form.control.grid.column;

import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TextDataGridColumn extends DataGridColumn {

    @Override
    protected Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        editor.putIfAbsent("type","text");
        return editor;
    }
}
