// Stand-in for the platform's CompareType: one compare operator a filter field offers (id, caption, operator, group, input style, flags).
package kd.bos.entity.filter;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * inputCtlType: 0 no input, 1 one value, 2 a from/to pair, 3 another field. value holds the
 * operator text ("=", "like", "in"...).
 */
public class CompareType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private LocaleString name;
    private String value;
    private String groupId;
    private int inputCtlType;
    private boolean needInput;
    private boolean fieldCompare;
    private boolean multi;
    private boolean number;
    private boolean between;
    private boolean amongAt;
    private boolean visible = true;
    private LocaleString markedWord;

    public CompareType() {
    }

    public CompareType(String id, LocaleString name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    /** Copies every setting of other. */
    public CompareType(CompareType other) {
        this.id = other.id;
        this.name = other.name;
        this.value = other.value;
        this.groupId = other.groupId;
        this.inputCtlType = other.inputCtlType;
        this.needInput = other.needInput;
        this.fieldCompare = other.fieldCompare;
        this.multi = other.multi;
        this.number = other.number;
        this.between = other.between;
        this.amongAt = other.amongAt;
        this.visible = other.visible;
        this.markedWord = other.markedWord;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getInputCtlType() {
        return inputCtlType;
    }

    public void setInputCtlType(int inputCtlType) {
        this.inputCtlType = inputCtlType;
    }

    public boolean isNeedInput() {
        return needInput;
    }

    public void setNeedInput(boolean needInput) {
        this.needInput = needInput;
    }

    public boolean isFieldCompare() {
        return fieldCompare;
    }

    public void setFieldCompare(boolean fieldCompare) {
        this.fieldCompare = fieldCompare;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isNumber() {
        return number;
    }

    public void setNumber(boolean number) {
        this.number = number;
    }

    public boolean isBetween() {
        return between;
    }

    public void setBetween(boolean between) {
        this.between = between;
    }

    public boolean isAmongAt() {
        return amongAt;
    }

    public void setAmongAt(boolean amongAt) {
        this.amongAt = amongAt;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public LocaleString getMarkedWord() {
        return markedWord;
    }

    public void setMarkedWord(LocaleString markedWord) {
        this.markedWord = markedWord;
    }

    @Override
    public String toString() {
        return id + ":" + value;
    }
}
