/*
 * Event passed to EntryGridFetchEntryRowsListener when a grid loads rows, carrying the row
 * collection and the start index of the batch.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.annotation.SdkPublic;

/**
 * 表格加载行事件参数
 *
 */
@SdkPublic
public class EntryGridFetchEntryRowsEvent extends EventObject {

    private static final long serialVersionUID = 8864326498596621726L;

    /**
     * The constructor always replaces the zero default. There is no setter, so both values are
     * fixed once the event is built.
     */
    private int startIndex = 0;
    private DynamicObjectCollection collections;

    public EntryGridFetchEntryRowsEvent(Object source
            , DynamicObjectCollection collections, int startIndex) {
        super(source);
        this.collections = collections;
        this.startIndex = startIndex;
    }

    /**
     * 分次加载的开始索引 -- 即当前浏览器已经加载完成的行
     */
    public int getStartIndex() {
        return this.startIndex;
    }

    public DynamicObjectCollection getCollections() {
        return this.collections;
    }


}
