package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * 表格加载行事件监听器
 *
 */
@SdkPublic
public interface EntryGridFetchEntryRowsListener {

    /**
     * 表格加载行事件
     *
     * @param args : 参数包
     */
    default void fetchEntryRows(EntryGridFetchEntryRowsEvent args) {
    }
}
