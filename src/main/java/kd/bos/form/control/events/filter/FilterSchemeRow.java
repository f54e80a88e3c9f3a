/*
 * Describes one condition row of a filter scheme: the field, its comparison type, its values and
 * ids, bracket strings and the logic operator for the row. All fields are set in the constructor
 * and exposed through getters, with no setters.
 */
package kd.bos.form.control.events.filter;

import java.util.List;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.LogicOperate;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public final class FilterSchemeRow {
    /**
     * 高级过滤字段名
     */
    private String fieldName;
    /**
     * 字段的compareType
     */
    private CompareTypeEnum compareTypeEnum;
    /**
     * 方案的面值，这个看起来像F7控价的值
     */
    private List<String> values;
    /**
     * 左括号括号
     */
    private String left;
    /**
     * 右括号，
     */
    private String right;
    /**
     * 逻辑运算符 and or
     */
    private LogicOperate logicOperate;
    /**
     * 比较类型的id
     */
    private List<String> ids;

    /**
     * The given lists are stored by reference, so later changes the caller makes to values or ids
     * show through the getters.
     */
    public FilterSchemeRow(String fieldName, CompareTypeEnum compareTypeEnum, List<String> values, String left, String right, LogicOperate logicOperate, List<String> ids) {
        this.fieldName = fieldName;
        this.compareTypeEnum = compareTypeEnum;
        this.values = values;
        this.left = left;
        this.right = right;
        this.logicOperate = logicOperate;
        this.ids = ids;
    }

    public String getFieldName() {
        return fieldName;
    }

    public CompareTypeEnum getCompareTypeEnum() {
        return compareTypeEnum;
    }

    public List<String> getValues() {
        return values;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public LogicOperate getLogicOperate() {
        return logicOperate;
    }

    public List<String> getIds() {
        return ids;
    }

    /**
     * fieldName, left and right are wrapped in single quotes so empty or blank strings stay
     * visible in the output, while lists and enums print through their own toString.
     */
    @Override
    public String toString() {
        return "FilterSchemeRow{" +
                "fieldName='" + fieldName + '\'' +
                ", compareTypeEnum=" + compareTypeEnum +
                ", values=" + values +
                ", left='" + left + '\'' +
                ", right='" + right + '\'' +
                ", logicOperate=" + logicOperate +
                ", ids=" + ids +
                '}';
    }
}
