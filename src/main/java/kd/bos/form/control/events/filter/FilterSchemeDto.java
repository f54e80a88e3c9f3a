/*
 * Carries the rows of a filter scheme with its fixed and share flags;
 * SchemeValidateListener.validate receives one of these objects. All values are set once in the
 * constructor and read back through getters only.
 */
package kd.bos.form.control.events.filter;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public final class FilterSchemeDto {
    /**
     * The empty ArrayList here is always replaced by the constructor argument, so a null list
     * passed in stays null.
     */
    private List<FilterSchemeRow> filterSchemeRows = new ArrayList<>(10);
    private boolean fixed;
    private boolean share;

    public FilterSchemeDto(List<FilterSchemeRow> filterSchemeRows, boolean fixed, boolean share) {
        this.filterSchemeRows = filterSchemeRows;
        this.fixed = fixed;
        this.share = share;
    }

    public List<FilterSchemeRow> getFilterSchemeRows() {
        return filterSchemeRows;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isShare() {
        return share;
    }

    @Override
    public String toString() {
        return "FilterSchemeDto{" +
                "filterSchemeRows=" + filterSchemeRows +
                ", fixed=" + fixed +
                ", share=" + share +
                '}';
    }
}
