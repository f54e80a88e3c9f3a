/*
 * Event raised to fetch business log information, carrying the source and an immutable row index.
 */
package kd.bos.form.events;

import java.util.EventObject;

/**
*获取业务日志事件
*/
public class GetBizLogInfoEvent extends EventObject {
    /**
     * Boxed, so a null index can be passed through.
     */
    private final Integer rowIndex;
    /**
     * Instantiates a new get biz log info event.
     *
     * @param source
     *            the source
     * @param rowIndex
     *            行号
     */
    public GetBizLogInfoEvent(Object source, final Integer rowIndex) {
        super(source);
        this.rowIndex = rowIndex;
    }

    public Integer getRowIndex() {
        return this.rowIndex;
    }
}
