/*
 * Gathers the eight option fields through chained setters, each returning the builder. It then
 * creates a ListColumnCompareType through ListColumnCompareTypeParameter, the only path shown that
 * gives it a CompareType, marked word and among-at flag. Fields never set keep the Java defaults:
 * null, 0 or false.
 */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.CompareType;

public final class ListColumnCompareTypeBuilder {
    private String id;
    private LocaleString name;
    private String value;
    private int inputCtlType;
    private boolean isEqual;
    private CompareType compareType;
    private String markedWord;
    private boolean isAmongAt;

    public ListColumnCompareTypeBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public ListColumnCompareTypeBuilder setName(LocaleString name) {
        this.name = name;
        return this;
    }

    public ListColumnCompareTypeBuilder setValue(String value) {
        this.value = value;
        return this;
    }

    public ListColumnCompareTypeBuilder setInputCtlType(int inputCtlType) {
        this.inputCtlType = inputCtlType;
        return this;
    }

    /**
     * isEqual is passed through unchanged. The id-based default of the four-argument constructor
     * is not applied, so isEqual stays false unless it is set here.
     */
    public ListColumnCompareTypeBuilder setIsEqual(boolean isEqual) {
        this.isEqual = isEqual;
        return this;
    }

    public ListColumnCompareTypeBuilder setCompareType(CompareType compareType) {
        this.compareType = compareType;
        return this;
    }

    public ListColumnCompareTypeBuilder setMarkedWord(String markedWord) {
        this.markedWord = markedWord;
        return this;
    }

    public ListColumnCompareTypeBuilder setAmongAt(boolean amongAt) {
        this.isAmongAt = amongAt;
        return this;
    }

    /**
     * Each call builds a new instance from the current field values, so the builder can be reused,
     * or changed between calls.
     */
    public ListColumnCompareType createListColumnCompareType() {
        return new ListColumnCompareType(
                new ListColumnCompareTypeParameter(id, name, value, inputCtlType, isEqual, compareType, markedWord, isAmongAt));
    }
}
