// Stand-in for the platform's DateRangeOptionEnum: the quick options of a date range field, each with an id (as listed in the field's quick options) and a label.
package kd.bos.entity.enums;

import kd.bos.multilang.MultiLangEnumBridge;

public enum DateRangeOptionEnum {
    Today("today", new MultiLangEnumBridge("今天", "DateRangeOptionEnum_0", "bos-entity-core")),
    Yesterday("yesterday", new MultiLangEnumBridge("昨天", "DateRangeOptionEnum_1", "bos-entity-core")),
    Tomorrow("tomorrow", new MultiLangEnumBridge("明天", "DateRangeOptionEnum_2", "bos-entity-core")),
    ThisWeek("thisweek", new MultiLangEnumBridge("本周", "DateRangeOptionEnum_3", "bos-entity-core")),
    LastWeek("lastweek", new MultiLangEnumBridge("上周", "DateRangeOptionEnum_4", "bos-entity-core")),
    NextWeek("nextweek", new MultiLangEnumBridge("下周", "DateRangeOptionEnum_5", "bos-entity-core")),
    ThisMonth("thismonth", new MultiLangEnumBridge("本月", "DateRangeOptionEnum_6", "bos-entity-core")),
    LastMonth("lastmonth", new MultiLangEnumBridge("上月", "DateRangeOptionEnum_7", "bos-entity-core")),
    NextMonth("nextmonth", new MultiLangEnumBridge("下月", "DateRangeOptionEnum_8", "bos-entity-core")),
    ThisQuarter("thisquarter", new MultiLangEnumBridge("本季度", "DateRangeOptionEnum_9", "bos-entity-core")),
    LastQuarter("lastquarter", new MultiLangEnumBridge("上季度", "DateRangeOptionEnum_10", "bos-entity-core")),
    ThisYear("thisyear", new MultiLangEnumBridge("今年", "DateRangeOptionEnum_11", "bos-entity-core")),
    LastYear("lastyear", new MultiLangEnumBridge("去年", "DateRangeOptionEnum_12", "bos-entity-core"));

    private final String id;
    private final MultiLangEnumBridge label;

    DateRangeOptionEnum(String id, MultiLangEnumBridge label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label.loadKDString();
    }

    /** The option with the id (case-insensitive, surrounding blanks ignored), or null. */
    public static DateRangeOptionEnum getOptionById(String id) {
        if (id == null) {
            return null;
        }
        for (DateRangeOptionEnum option : values()) {
            if (option.id.equalsIgnoreCase(id.trim())) {
                return option;
            }
        }
        return null;
    }
}
