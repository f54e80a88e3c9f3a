/*
 * Describes one compare option offered on a list column filter: an id, a localized name, a value,
 * an input control type, and flags for equality and among-at. Only the constructor that takes a
 * ListColumnCompareTypeParameter, normally reached through ListColumnCompareTypeBuilder, also
 * supplies the CompareType and the marked word. createMap builds the small map sent for the
 * option, and convertToCompareTypeDto copies the CompareType into a DTO.
 */
package kd.bos.list;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeDto;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ListColumnCompareType implements Serializable {
    private static final long serialVersionUID = 556384940396402278L;
    private final String id;
    private final LocaleString name;
    private String value = "";
    private final int inputCtlType;
    private String markedWord;

    public boolean isAmongAt() {
        return isAmongAt;
    }

    public void setAmongAt(boolean amongAt) {
        isAmongAt = amongAt;
    }

    private boolean isAmongAt;
    private CompareType compareType;

    /**
     * Package-private. compareType stays null unless the parameter-object constructor was used.
     */
    CompareType getCompareType() {
        return compareType;
    }

    public String getMarkedWord() {
        return markedWord;
    }

    public void setMarkedWord(String markedWord) {
        this.markedWord = markedWord;
    }

    // 是否为等于keyfield的值
    private boolean isEqual = false;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return this.id;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return this.name;
    }

    @SimplePropertyAttribute
    public String getValue() {
        return this.value;
    }

    @SimplePropertyAttribute
    public int getInputCtlType() {
        return this.inputCtlType;
    }

    @SimplePropertyAttribute(name = "Equal")
    public boolean isEqual() {
        return this.isEqual;
    }

    public ListColumnCompareType(String id, LocaleString name, String value, int inputCtlType) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.inputCtlType = inputCtlType;
        // isEqual defaults to true only for the ids "67", "110" and "800"; every other id,
        // including null, gives false.
        this.isEqual = "67".equals(id) || "110".equals(id) || "800".equals(id);
    }

    public ListColumnCompareType(String id, LocaleString name, String value, int inputCtlType, boolean isEqual) {
        // Runs the four-argument constructor first, so the isEqual passed here overrides the
        // default derived from the id.
        this(id, name, value, inputCtlType);
        this.isEqual = isEqual;
    }

    /**
     * Copies every field, including compareType, isAmongAt and markedWord. The id-based isEqual
     * default is not applied; the parameter's flag is used as given.
     */
    public ListColumnCompareType(ListColumnCompareTypeParameter listColumnCompareTypeParameter) {
        this.id = listColumnCompareTypeParameter.getId();
        this.name = listColumnCompareTypeParameter.getName();
        this.value = listColumnCompareTypeParameter.getValue();
        this.inputCtlType = listColumnCompareTypeParameter.getInputCtlType();
        this.isEqual = listColumnCompareTypeParameter.isEqual();
        this.compareType = listColumnCompareTypeParameter.getCompareType();
        this.isAmongAt = listColumnCompareTypeParameter.isAmongAt();
        this.markedWord = listColumnCompareTypeParameter.getMarkedWord();
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only inputCtlType, id, name and value. Two options that differ only in
        // isEqual, isAmongAt, markedWord or compareType are equal. The getClass check means a
        // subclass instance never equals a base instance.
        if (o != null && this.getClass() == o.getClass()) {
            ListColumnCompareType that = (ListColumnCompareType)o;
            return this.inputCtlType == that.inputCtlType && Objects.equals(this.id, that.id)
                    && Objects.equals(this.name, that.name) && Objects.equals(this.value, that.value);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps hashCode consistent with
        // equals.
        return Objects.hash(new Object[] {this.id, this.name, this.value, this.inputCtlType});
    }

    /**
     * The map always contains "id". "amongAt" is added only when it is true, and "markedWord" only
     * when it is not blank, so a missing key stands for false or blank.
     */
    public Map<String, Object> createMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        if (this.isAmongAt()) {
            map.put("amongAt", this.isAmongAt());
        }

        if (StringUtils.isNotBlank(this.getMarkedWord())) {
            map.put("markedWord", this.getMarkedWord());
        }
        return map;
    }

    public CompareTypeDto convertToCompareTypeDto() {
        // Requires compareType to be set, which only the parameter-object constructor does;
        // otherwise this line throws NullPointerException.
        return new CompareTypeDto(compareType.getId(), compareType.getName(), compareType.isNeedInput(),
                compareType.getValue(), compareType.getGroupId(), compareType.getInputCtlType(),
                compareType.isFieldCompare(), compareType.isMulti(), compareType.isNumber(), compareType.isBetween());
    }
}
