// Stand-in for the platform's CompareTypeDto: the plain data of a compare type as sent with filter columns.
package kd.bos.entity.filter;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class CompareTypeDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private LocaleString name;
    private boolean needInput;
    private String value;
    private String groupId;
    private int inputCtlType;
    private boolean fieldCompare;
    private boolean multi;
    private boolean number;
    private boolean between;

    public CompareTypeDto(String id, LocaleString name, boolean needInput, String value, String groupId,
            int inputCtlType, boolean fieldCompare, boolean multi, boolean number, boolean between) {
        this.id = id;
        this.name = name;
        this.needInput = needInput;
        this.value = value;
        this.groupId = groupId;
        this.inputCtlType = inputCtlType;
        this.fieldCompare = fieldCompare;
        this.multi = multi;
        this.number = number;
        this.between = between;
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }

    public boolean isNeedInput() {
        return needInput;
    }

    public String getValue() {
        return value;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getInputCtlType() {
        return inputCtlType;
    }

    public boolean isFieldCompare() {
        return fieldCompare;
    }

    public boolean isMulti() {
        return multi;
    }

    public boolean isNumber() {
        return number;
    }

    public boolean isBetween() {
        return between;
    }
}
