// Stand-in for the platform's MobileListParam: what a mobile lookup list form gets (the list parameter and display settings), passed as JSON.
package kd.bos.parameter;

import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;

/** In JSON the list parameter travels as its own JSON text (listShowParameterJson). */
public class MobileListParam {
    private ListShowParameter listShowParameter;
    private boolean showModal;
    private String iconField;
    private String primaryField;
    private String secondField;
    private int pageRow;
    private boolean showSearch;
    private boolean showFrequent;

    @JsonIgnore
    public void setListShowParameter(ListShowParameter listShowParameter) {
        this.listShowParameter = listShowParameter;
    }

    public String getListShowParameterJson() {
        return listShowParameter == null ? null : FormShowParameter.toJsonString(listShowParameter);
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

    public boolean isShowFrequent() {
        return showFrequent;
    }

    public void setShowFrequent(boolean showFrequent) {
        this.showFrequent = showFrequent;
    }
}
