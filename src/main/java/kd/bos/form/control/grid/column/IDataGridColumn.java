/*
 * A data grid column that can describe itself to the client as a map.
 */
package kd.bos.form.control.grid.column;

import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IDataGridColumn {

    Map<String, Object> createColumn();
}
