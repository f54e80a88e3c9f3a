/*
 * Describes a navigation bar click in a CustomDesigner by the clicked navigation id and page id.
 * Unlike the other designer events, both values stay writable through setters after construction.
 */
package kd.bos.form.control.customdesigner;

import java.util.EventObject;

import kd.bos.form.control.CustomDesigner;

public class NavBarClickEvent extends EventObject {

    private String navId;
    private String pageId;

    public NavBarClickEvent(CustomDesigner source, String navId, String pageId) {
        super(source);
        this.navId = navId;
        this.pageId = pageId;
    }

    public String getNavId() {
        return navId;
    }

    public void setNavId(String navId) {
        this.navId = navId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }


}
