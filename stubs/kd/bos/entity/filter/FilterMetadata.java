// Stand-in for the platform's FilterMetadata: the compare types offered per compare group (text, number, date, combo, basedata, org, field compare, enum filter...).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.CompareTypeEnum.Kind;

public class FilterMetadata {
    static final String GROUP_TEXT = "0";
    static final String GROUP_NUMBER = "1";
    static final String GROUP_DATE = "2";
    static final String GROUP_COMBO = "3";
    static final String GROUP_BOOLEAN = "4";
    static final String GROUP_BASEDATA = "5";
    static final String GROUP_ORG = "6";
    static final String GROUP_ITEMCLASS = "7";
    static final String GROUP_TIME = "8";
    static final String GROUP_FIELDCOMPARE = "9";
    static final String GROUP_OPTIONVALUE = "16";

    private static final FilterMetadata INSTANCE = new FilterMetadata();

    private final Map<String, List<CompareTypeEnum>> groups = new LinkedHashMap<>();

    private FilterMetadata() {
        groups.put(GROUP_TEXT, Arrays.asList(CompareTypeEnum.LIKE, CompareTypeEnum.NOTLIKE, CompareTypeEnum.EQUAL,
                CompareTypeEnum.NOTEQUAL, CompareTypeEnum.IN, CompareTypeEnum.NOTIN, CompareTypeEnum.LEFTLIKE,
                CompareTypeEnum.RIGHTLIKE, CompareTypeEnum.ISNULL, CompareTypeEnum.ISNOTNULL));
        groups.put(GROUP_NUMBER, Arrays.asList(CompareTypeEnum.EQUAL, CompareTypeEnum.NOTEQUAL,
                CompareTypeEnum.GREATER, CompareTypeEnum.GREATEROREQUAL, CompareTypeEnum.LESS,
                CompareTypeEnum.LESSOREQUAL, CompareTypeEnum.BETWEEN, CompareTypeEnum.IN, CompareTypeEnum.ISNULL,
                CompareTypeEnum.ISNOTNULL));
        groups.put(GROUP_DATE, Arrays.asList(CompareTypeEnum.TODAY, CompareTypeEnum.THISWEEK,
                CompareTypeEnum.THISMONTH, CompareTypeEnum.LASTMONTH, CompareTypeEnum.LASTONEMONTH,
                CompareTypeEnum.LASTTHREEMONTH, CompareTypeEnum.EQUAL, CompareTypeEnum.NOTEQUAL,
                CompareTypeEnum.GREATER, CompareTypeEnum.GREATEROREQUAL, CompareTypeEnum.LESS,
                CompareTypeEnum.LESSOREQUAL, CompareTypeEnum.BETWEEN, CompareTypeEnum.ISNULL,
                CompareTypeEnum.ISNOTNULL));
        groups.put(GROUP_COMBO, Arrays.asList(CompareTypeEnum.IN, CompareTypeEnum.NOTIN, CompareTypeEnum.EQUAL,
                CompareTypeEnum.NOTEQUAL, CompareTypeEnum.MULTICOMBOBOXLIKE, CompareTypeEnum.ISNULL,
                CompareTypeEnum.ISNOTNULL));
        groups.put(GROUP_BOOLEAN, Arrays.asList(CompareTypeEnum.EQUAL, CompareTypeEnum.NOTEQUAL));
        groups.put(GROUP_BASEDATA, Arrays.asList(CompareTypeEnum.IN, CompareTypeEnum.NOTIN, CompareTypeEnum.LIKE,
                CompareTypeEnum.NOTLIKE, CompareTypeEnum.EQUAL, CompareTypeEnum.NOTEQUAL, CompareTypeEnum.LEFTLIKE,
                CompareTypeEnum.RIGHTLIKE, CompareTypeEnum.ISNULL, CompareTypeEnum.ISNOTNULL));
        groups.put(GROUP_ORG, Arrays.asList(CompareTypeEnum.ORGIN, CompareTypeEnum.ORGNOTIN,
                CompareTypeEnum.ORGEQUAL, CompareTypeEnum.ORGNOTEQUAL, CompareTypeEnum.LIKE, CompareTypeEnum.NOTLIKE,
                CompareTypeEnum.LEFTLIKE, CompareTypeEnum.RIGHTLIKE, CompareTypeEnum.ISNULL,
                CompareTypeEnum.ISNOTNULL));
        groups.put(GROUP_ITEMCLASS, Arrays.asList(CompareTypeEnum.ITEMCLASSEQUALS,
                CompareTypeEnum.ITEMCLASSNOTEQUALS, CompareTypeEnum.ITEMCLASSLIKE, CompareTypeEnum.ITEMCLASSNOTLIKE,
                CompareTypeEnum.ITEMCLASSLIFTLIKE, CompareTypeEnum.ITEMCLASSRIGHTLIKE,
                CompareTypeEnum.ITEMCLASSISNULL, CompareTypeEnum.ITEMCLASSISNOTNULL));
        groups.put(GROUP_TIME, Arrays.asList(CompareTypeEnum.EQUAL, CompareTypeEnum.NOTEQUAL,
                CompareTypeEnum.GREATER, CompareTypeEnum.GREATEROREQUAL, CompareTypeEnum.LESS,
                CompareTypeEnum.LESSOREQUAL, CompareTypeEnum.ISNULL, CompareTypeEnum.ISNOTNULL));
        groups.put(GROUP_FIELDCOMPARE, Arrays.asList(CompareTypeEnum.FIELDEQUAL, CompareTypeEnum.FIELDNOTEQUAL,
                CompareTypeEnum.FIELDGREATER, CompareTypeEnum.FIELDGREATEROREQUAL, CompareTypeEnum.FIELDSMALLER,
                CompareTypeEnum.FIELDSMALLEROREQUAL));
        groups.put(GROUP_OPTIONVALUE, Collections.singletonList(CompareTypeEnum.OPTIONVALUEFILTER));
    }

    public static FilterMetadata get() {
        return INSTANCE;
    }

    /** New CompareType objects for the group's compare types, in the group's order; empty for an unknown group. */
    public List<CompareType> getCompareTypes(String groupId) {
        List<CompareType> result = new ArrayList<>();
        List<CompareTypeEnum> types = groups.get(groupId);
        if (types != null) {
            for (CompareTypeEnum e : types) {
                result.add(createCompareType(e, groupId));
            }
        }
        return result;
    }

    /** The compare type of the given id as first listed in any group, or null. */
    CompareType findCompareType(String id) {
        CompareTypeEnum e = CompareTypeEnum.createCompareTypeEnum(id);
        if (e == null) {
            return null;
        }
        for (Map.Entry<String, List<CompareTypeEnum>> group : groups.entrySet()) {
            if (group.getValue().contains(e)) {
                return createCompareType(e, group.getKey());
            }
        }
        return createCompareType(e, GROUP_TEXT);
    }

    static CompareType createCompareType(CompareTypeEnum e, String groupId) {
        CompareType ct = new CompareType(e.getId(), e.getName(), e.getOperator());
        ct.setGroupId(groupId);
        Kind kind = e.getKind();
        ct.setNeedInput(kind != Kind.NONE);
        ct.setMulti(kind == Kind.MULTI);
        ct.setBetween(kind == Kind.TWO);
        ct.setFieldCompare(kind == Kind.FIELD);
        ct.setNumber(GROUP_NUMBER.equals(groupId));
        switch (kind) {
            case NONE:
                ct.setInputCtlType(0);
                break;
            case TWO:
                ct.setInputCtlType(2);
                break;
            case FIELD:
                ct.setInputCtlType(3);
                break;
            default:
                ct.setInputCtlType(1);
                break;
        }
        return ct;
    }
}
