package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * 表格行数据改变对象事件
 *
 */
@SdkPublic
public interface EntryGridSetRowDataListener {
	
	/**
	 * <h3>名称：kd.bos.form.control.events.EntryGridSetRowDataListener</h3>
	 * <h3>描述：(分录数据填充之前事件)</h3>
	 */
	default void entryGridSetRowData(EntryGridSetRowDataEvent args) {}
	
	/**
	 * <h3>名称：kd.bos.form.control.events.EntryGridSetRowDataListener</h3>
	 * <h3>描述：(分录数据填充之后事件)</h3>
	 */
	default void entryGridAfterSetRowData(EntryGridSetRowDataEvent args) {}

}
