// Stand-in for the platform's CreateFlexMetaArgs: what the client metadata of a flex panel is built from: form, flex field key, flex type, the dimensions used and those shown as frequent.
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.List;

public class CreateFlexMetaArgs {
    private final String formId;
    private final String flexKey;
    private final int flexTypeId;
    private final List<Long> flexPropertyIds;
    private List<Long> showFrequentIds;

    public CreateFlexMetaArgs(String formId, String flexKey, int flexTypeId, List<Long> flexPropertyIds) {
        this.formId = formId;
        this.flexKey = flexKey;
        this.flexTypeId = flexTypeId;
        this.flexPropertyIds = flexPropertyIds == null ? new ArrayList<>() : flexPropertyIds;
    }

    public String getFormId() {
        return formId;
    }

    public String getFlexKey() {
        return flexKey;
    }

    public int getFlexTypeId() {
        return flexTypeId;
    }

    public List<Long> getFlexPropertyIds() {
        return flexPropertyIds;
    }

    /** The dimension ids shown as frequent, or null. */
    public List<Long> getShowFrequentIds() {
        return showFrequentIds;
    }

    public void setShowFrequentIds(List<Long> showFrequentIds) {
        this.showFrequentIds = showFrequentIds;
    }
}
