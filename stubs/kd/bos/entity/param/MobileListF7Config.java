// Stand-in for the platform's MobileListF7Config: a bill's setting of the mobile lookup list (on/off, tree, modal, shown fields, page rows, search box).
package kd.bos.entity.param;

import java.io.Serializable;

/**
 * Plain serializable holder of a bill's mobile lookup list settings; until set, every flag is
 * false, every field name null and the page row count zero.
 */
public class MobileListF7Config implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private boolean enabledTree;
    private boolean showModal;
    private String iconField;
    private String primaryField;
    private String secondField;
    private int pageRow;
    private boolean showSearch;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabledTree() {
        return enabledTree;
    }

    public void setEnabledTree(boolean enabledTree) {
        this.enabledTree = enabledTree;
    }

    public boolean isShowModal() {
        return showModal;
    }

    public void setShowModal(boolean showModal) {
        this.showModal = showModal;
    }

    public String getIconField() {
        return iconField;
    }

    public void setIconField(String iconField) {
        this.iconField = iconField;
    }

    public String getPrimaryField() {
        return primaryField;
    }

    public void setPrimaryField(String primaryField) {
        this.primaryField = primaryField;
    }

    public String getSecondField() {
        return secondField;
    }

    public void setSecondField(String secondField) {
        this.secondField = secondField;
    }

    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public boolean isShowSearch() {
        return showSearch;
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }
}
