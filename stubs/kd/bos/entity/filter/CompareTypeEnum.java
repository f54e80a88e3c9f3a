// Stand-in for the platform's CompareTypeEnum: the filter compare types by id, each with its operator, caption and how many values it takes.
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Kinds: NONE takes no value (is null, dynamic dates), ONE takes the first value, MULTI takes every
 * value (in lists), TWO takes a from/to pair, FIELD takes the name of another field.
 */
public enum CompareTypeEnum {
    EQUAL("67", "=", "等于", Kind.ONE),
    NOTEQUAL("83", "<>", "不等于", Kind.ONE),
    GREATER("22", ">", "大于", Kind.ONE),
    GREATEROREQUAL("23", ">=", "大于或等于", Kind.ONE),
    LESS("24", "<", "小于", Kind.ONE),
    LESSOREQUAL("25", "<=", "小于或等于", Kind.ONE),
    LIKE("59", "like", "包含", Kind.ONE),
    NOTLIKE("60", "not like", "不包含", Kind.ONE),
    LEFTLIKE("58", "like", "开始于", Kind.ONE),
    RIGHTLIKE("211", "like", "结束于", Kind.ONE),
    IN("17", "in", "包含于", Kind.MULTI),
    NOTIN("18", "not in", "不包含于", Kind.MULTI),
    ISNULL("36", "is null", "为空", Kind.NONE),
    ISNOTNULL("37", "is not null", "不为空", Kind.NONE),
    BETWEEN("26", "between", "介于", Kind.TWO),
    TODAY("30", "between", "今天", Kind.NONE),
    THISWEEK("32", "between", "本周", Kind.NONE),
    THISMONTH("34", "between", "本月", Kind.NONE),
    LASTMONTH("35", "between", "上月", Kind.NONE),
    LASTONEMONTH("40", "between", "近一月", Kind.NONE),
    LASTTHREEMONTH("41", "between", "近三月", Kind.NONE),
    ORGEQUAL("110", "=", "等于", Kind.ONE),
    ORGNOTEQUAL("111", "<>", "不等于", Kind.ONE),
    ORGIN("112", "in", "包含于", Kind.MULTI),
    ORGNOTIN("113", "not in", "不包含于", Kind.MULTI),
    ITEMCLASSEQUALS("800", "=", "等于", Kind.ONE),
    ITEMCLASSNOTEQUALS("801", "<>", "不等于", Kind.ONE),
    ITEMCLASSLIKE("802", "like", "包含", Kind.ONE),
    ITEMCLASSNOTLIKE("803", "not like", "不包含", Kind.ONE),
    ITEMCLASSLIFTLIKE("804", "like", "开始于", Kind.ONE),
    ITEMCLASSRIGHTLIKE("805", "like", "结束于", Kind.ONE),
    ITEMCLASSISNULL("806", "is null", "为空", Kind.NONE),
    ITEMCLASSISNOTNULL("807", "is not null", "不为空", Kind.NONE),
    MULTICOMBOBOXLIKE("120", "like", "包含任一", Kind.MULTI),
    OPTIONVALUEFILTER("130", "in", "枚举筛选", Kind.MULTI),
    FIELDEQUAL("150", "=", "等于字段", Kind.FIELD),
    FIELDNOTEQUAL("151", "<>", "不等于字段", Kind.FIELD),
    FIELDGREATER("152", ">", "大于字段", Kind.FIELD),
    FIELDGREATEROREQUAL("153", ">=", "大于或等于字段", Kind.FIELD),
    FIELDSMALLER("154", "<", "小于字段", Kind.FIELD),
    FIELDSMALLEROREQUAL("155", "<=", "小于或等于字段", Kind.FIELD);

    /** How many values a compare type takes. */
    public enum Kind {
        NONE, ONE, MULTI, TWO, FIELD
    }

    private final String id;
    private final String operator;
    private final String caption;
    private final Kind kind;

    CompareTypeEnum(String id, String operator, String caption, Kind kind) {
        this.id = id;
        this.operator = operator;
        this.caption = caption;
        this.kind = kind;
    }

    public String getId() {
        return id;
    }

    /** The QFilter operator of this compare type ("=", "like", "in", "between"...). */
    public String getOperator() {
        return operator;
    }

    public Kind getKind() {
        return kind;
    }

    public LocaleString getName() {
        return new LocaleString(caption);
    }

    /** True for the compare types that filter on a date range computed from today. */
    public boolean isDynamicDate() {
        return this == TODAY || this == THISWEEK || this == THISMONTH || this == LASTMONTH || this == LASTONEMONTH
                || this == LASTTHREEMONTH;
    }

    /** The compare type with this id, or null when the id is unknown. */
    public static CompareTypeEnum createCompareTypeEnum(String id) {
        for (CompareTypeEnum e : values()) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }
}
