/*
 * An immutable carrier for the eight values that ListColumnCompareType's parameter constructor
 * copies, letting the builder hand them over as one object. All fields are final and set once in
 * the constructor. Nothing is checked, so null values pass straight through.
 */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.CompareType;

public class ListColumnCompareTypeParameter {

    private final String id;
    private final LocaleString name;
    private final String value;
    private final int inputCtlType;
    private final boolean isEqual;
    private final CompareType compareType;
    private final String markedWord;
    private final boolean isAmongAt;

    /**
     * A null compareType is accepted here, but it later makes convertToCompareTypeDto fail on the
     * resulting option.
     */
    public ListColumnCompareTypeParameter(String id, LocaleString name, String value, int inputCtlType, boolean isEqual, CompareType compareType, String markedWord, boolean isAmongAt) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.inputCtlType = inputCtlType;
        this.isEqual = isEqual;
        this.compareType = compareType;
        this.markedWord = markedWord;
        this.isAmongAt = isAmongAt;
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getInputCtlType() {
        return inputCtlType;
    }

    public boolean isEqual() {
        return isEqual;
    }

    public CompareType getCompareType() {
        return compareType;
    }

    public String getMarkedWord() {
        return markedWord;
    }

    public boolean isAmongAt() {
        return isAmongAt;
    }

}
