package kd.bos.form.field.events;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * What a basedata field sends to the basedata controller service when it asks for extra fuzzy
 * search columns: the sort order the field's own setting resolves to.
 */
@SdkPublic
public class FuzzySearchParameter implements Serializable {

    private static final long serialVersionUID = -1826905338711417311L;

    private String sortOrder;

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
