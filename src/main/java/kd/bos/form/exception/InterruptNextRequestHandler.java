/*
 * Records in a page's cache that later requests must be interrupted, then enforces that on each
 * incoming request. setShouldInterruptNextRequest writes the flags and the prompt as strings and
 * saves them. checkAndInterruptNextRequest reads them back, lets a few methods through, and
 * otherwise returns a JSON list of client actions. Those actions close the window or browser page
 * and show the stored prompt. The flags are never cleared by this class, so every later request on
 * the page is checked again.
 */
package kd.bos.form.exception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class InterruptNextRequestHandler {
    private static Log log = LogFactory.getLog(InterruptNextRequestHandler.class);
    /**
     * The four cache keys; each value is stored as a string and parsed back when read.
     */
    private static final String FORMVIEW_INTERRUPTNEXTREQUEST_ISSHOULD = "formview.interruptnextrequest.isshould";//是否中断后续请求
    private static final String FORMVIEW_INTERRUPTNEXTREQUEST_ISCOLSEWINDOW = "formview.interruptnextrequest.iscolsewindow"; //中断后续请求是否需要主动关闭页面
    private static final String FORMVIEW_INTERRUPTNEXTREQUEST_MSGTYPE = "formview.interruptnextrequest.msgtype"; //中断后续请求提示内容的类型
    private static final String FORMVIEW_INTERRUPTNEXTREQUEST_MSG = "formview.interruptnextrequest.msg";   //中断后续请求提示内容

    /**
     * 在pageCache中设置中断后续请求的标识、是否关闭页面及提示内容
     */
    public static void setShouldInterruptNextRequest(InterruptNextRequestParam param, IPageCache pageCache) {
        // Nothing is written when no interrupt is asked for or there is no cache; the close flag
        // is written only when true, and the prompt only when both type and text are non-empty.
        if (param.isShouldInterrupt() && pageCache != null) {
            pageCache.put(FORMVIEW_INTERRUPTNEXTREQUEST_ISSHOULD, String.valueOf(param.isShouldInterrupt()));
            if (param.isColseWindow()) {
                pageCache.put(FORMVIEW_INTERRUPTNEXTREQUEST_ISCOLSEWINDOW, String.valueOf(param.isColseWindow()));
            }
            if (StringUtils.isNotEmpty(param.getMsgtype()) && StringUtils.isNotEmpty(param.getMsg())) {
                pageCache.put(FORMVIEW_INTERRUPTNEXTREQUEST_MSGTYPE, String.valueOf(param.getMsgtype()));
                pageCache.put(FORMVIEW_INTERRUPTNEXTREQUEST_MSG, String.valueOf(param.getMsg()));
            }
            pageCache.saveChanges();
        }
    }

    /**
     * 当pageCache设置了中断后续所有的请求的标识时，除排除的方法外，其余操作都不执行了，
     * 返回需要抛到页面执行的action（json），无需中断时返回空串
     */
    public static String checkAndInterruptNextRequest(List<Map<String, Object>> params, IFormView formView) {
        if (formView != null && formView.getPageCache() != null) {
            IPageCache pageCache = formView.getPageCache();
            // Boolean.parseBoolean of an absent entry gives false, so a page with no flag is never
            // interrupted.
            boolean shouldInterrupt = Boolean.parseBoolean(pageCache.get(FORMVIEW_INTERRUPTNEXTREQUEST_ISSHOULD));
            if (shouldInterrupt) {
                boolean colseWindow = Boolean.parseBoolean(pageCache.get(FORMVIEW_INTERRUPTNEXTREQUEST_ISCOLSEWINDOW));
                // Without close, afterConfirm, release, close and an itemClick whose args contain
                // "close" pass through. With close, only release passes. An empty string tells the
                // caller to handle the request normally.
                if ((!colseWindow && excludeMethod(params)) || (colseWindow && excludeReleaseMethod(params))) {
                    return "";
                }
                List<Object> actionList = new ArrayList<>();
                String msgtype = pageCache.get(FORMVIEW_INTERRUPTNEXTREQUEST_MSGTYPE);
                String msg = pageCache.get(FORMVIEW_INTERRUPTNEXTREQUEST_MSG);

                if (colseWindow) {
                    // A failed server-side close is only logged, and the close action is still
                    // sent to the client.
                    try {
                        formView.close();
                    } catch (Exception e) {
                        log.error("formView.close errror：", e);
                    }
                    actionList.addAll(closeClientForm(formView)); // 构建close action，抛到页面执行
                }

                if (StringUtils.isNotEmpty(msgtype) && StringUtils.isNotEmpty(msg)) {
                    // Any other message type gets no message action.
                    if ("showMessage".equals(msgtype)) {
                        actionList.add(showMessage(msg));
                    } else if ("ShowNotificationMsg".equals(msgtype)) {
                        actionList.add(showNotificationMessage(msg));
                    }
                }

                // If neither a close nor a prompt was stored, "" is returned even though the
                // interrupt flag is set.
                if (actionList != null && actionList.size() > 0) {
                    return SerializationUtils.toJsonString(actionList);
                }
            }
        }
        return "";
    }


    private static Map<String, Object> showMessage(String msg) {
        Map<String, Object> jo = new HashMap<>();
        jo.put("msg", msg);
        jo.put("messageType", MessageTypes.Default);
        return createAction("showMessage", jo);
    }

    private static Map<String, Object> showNotificationMessage(String msg) {
        Map<String, Object> jo = new HashMap<>();
        jo.put("content", msg);
        jo.put("type", 2);
        jo.put("duration", 3500);
        return createAction("ShowNotificationMsg", jo);
    }

    /**
     * Every action has the form {"a": name, "p": [arg]}, with the single argument wrapped in a
     * one-element list.
     */
    private static Map<String, Object> createAction(String actionName, Object arg) {
        Map<String, Object> action = new HashMap<>();
        action.put("a", actionName);
        List<Object> paras = new ArrayList<>(1);
        paras.add(arg);
        action.put("p", paras);
        return action;
    }

    private static List<Object> closeClientForm(IFormView formView) {
        // 向前台发送行为
        List<Object> acts = new ArrayList<>(1);
        Map<String, Object> arg = new HashMap<>();
        arg.put("pageId", formView.getPageId());
        // A page id starting with "root" that equals the root page id closes the whole browser
        // page; every other page gets closeWindow.
        if (formView.getPageId().startsWith("root")) {
            if (formView.getPageId().equals(formView.getFormShowParameter().getRootPageId())) {
                acts.add(createAction("closeBrowserPage", arg)); // 是第一层的话，关闭整个页面
            } else {
                acts.add(createAction("closeWindow", arg)); // 否则关闭一个窗口
            }
        } else {
            acts.add(createAction("closeWindow", arg));
        }
        return acts;
    }

    /**
     * Only the first entry of params is read; the list must be non-empty and that entry must
     * contain methodName, and args as well when the method is itemClick.
     */
    private static boolean excludeMethod(List<Map<String, Object>> params) {
        return params.get(0).get("methodName").equals("afterConfirm") || params.get(0).get("methodName").equals("release")|| (params.get(0).get("methodName").equals("itemClick")&&params.get(0).get("args").toString().contains("close")) || params.get(0).get("methodName").equals("close");
    }

    private static boolean excludeReleaseMethod(List<Map<String, Object>> params) {
        return params.get(0).get("methodName").equals("release");
    }
}
