/*
 * Serializable value object describing a requested interrupt for InterruptNextRequestHandler:
 * whether to interrupt later requests, whether to close the page, and which prompt to show.
 */
package kd.bos.form.exception;

import java.io.Serializable;

public class InterruptNextRequestParam  implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean shouldInterrupt;//是否中断后续所有的请求
    private boolean colseWindow=false;//中断后续是否主动关闭页面
    /**
     * The handler acts only on showMessage or ShowNotificationMsg; any other value is stored but
     * produces no prompt.
     */
    private String msgtype;//提示类型 showMessage/ShowNotificationMsg
    private String msg;//提示内容

    /**
     * Leaves colseWindow false, so a request built this way blocks later requests without closing
     * the page.
     */
    public InterruptNextRequestParam(boolean shouldInterrupt, String msgtype, String msg) {
        this.shouldInterrupt = shouldInterrupt;
        this.msgtype = msgtype;
        this.msg = msg;
    }

    public InterruptNextRequestParam(boolean shouldInterrupt, String msgtype, String msg, boolean colseWindow) {
        this(shouldInterrupt, msgtype, msg);
        this.colseWindow = colseWindow;
    }

    public boolean isShouldInterrupt() {
        return shouldInterrupt;
    }

    public void setShouldInterrupt(boolean shouldInterrupt) {
        this.shouldInterrupt = shouldInterrupt;
    }

    public boolean isColseWindow() {
        return colseWindow;
    }

    public void setColseWindow(boolean colseWindow) {
        this.colseWindow = colseWindow;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    
}
