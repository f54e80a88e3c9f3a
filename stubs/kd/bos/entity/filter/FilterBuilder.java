// Stand-in for the platform's FilterBuilder: turns filter rows (field, compare type, values, brackets, and/or) of an entity into one QFilter and a description text.
package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/**
 * Rows are read in order: leftBracket opens groups ("(" or "(("), rightBracket closes them, and
 * logic ("0"/blank AND, "1" OR) joins a row to the next one, AND binding tighter than OR. Values
 * are converted to the field's type (dates, numbers, booleans); basedata ids, when a row has
 * them, filter the basedata field itself by primary key. Rows whose field is unknown, or whose
 * compare type has no QFilter form (custom compare types), are left out of the QFilter.
 */
public class FilterBuilder {
    private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

    private final MainEntityType mainType;
    private final FilterObject filterObject;
    private final FilterCondition filterCondition;
    private final boolean ignoreInvalidRows;
    private Map<String, List<CompareType>> fieldCompareTypeMap;
    private QFilter qFilter;
    private String description = "";

    /** Builds the rows of the filter object, which also keeps the custom compare types set here. */
    public FilterBuilder(MainEntityType mainType, FilterObject filterObject) {
        this.mainType = mainType;
        this.filterObject = filterObject;
        this.filterCondition = null;
        this.ignoreInvalidRows = true;
        if (filterObject.getMainType() == null) {
            filterObject.setMainType(mainType);
        }
        this.fieldCompareTypeMap = filterObject.getFieldCompareTypeMap();
    }

    /** Builds the condition's rows; a row on a field the entity lacks fails the build. */
    public FilterBuilder(MainEntityType mainType, FilterCondition filterCondition) {
        this(mainType, filterCondition, false);
    }

    /** With ignoreInvalidRows, rows on unknown fields or without a needed value are skipped instead of failing. */
    public FilterBuilder(MainEntityType mainType, FilterCondition filterCondition, boolean ignoreInvalidRows) {
        this.mainType = mainType;
        this.filterObject = null;
        this.filterCondition = filterCondition == null ? new FilterCondition() : filterCondition;
        this.ignoreInvalidRows = ignoreInvalidRows;
    }

    public static FilterField getFilterField(MainEntityType mainType, String fieldName) {
        return FilterField.create(mainType, fieldName);
    }

    /**
     * The compare type of the id for the field: a custom one registered for fieldName (or the
     * field's own name) first, then the field's, then any known compare type; an unknown id gives
     * a compare type that needs input.
     */
    public static CompareType getCompareType(String fieldName, FilterField filterField, String compareTypeId,
            Map<String, List<CompareType>> fieldCompareTypeMap) {
        if (fieldCompareTypeMap != null) {
            for (String key : new String[] { fieldName, filterField == null ? null : filterField.getFieldName() }) {
                List<CompareType> custom = key == null ? null : fieldCompareTypeMap.get(key);
                if (custom != null) {
                    for (CompareType ct : custom) {
                        if (ct.getId() != null && ct.getId().equals(compareTypeId)) {
                            return ct;
                        }
                    }
                }
            }
        }
        CompareType ct = filterField == null ? null : filterField.getCompareType(compareTypeId);
        if (ct == null) {
            ct = FilterMetadata.get().findCompareType(compareTypeId);
        }
        if (ct == null) {
            ct = new CompareType(compareTypeId, new LocaleString(String.valueOf(compareTypeId)), "");
            ct.setNeedInput(true);
            ct.setInputCtlType(1);
        }
        return ct;
    }

    public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
        this.fieldCompareTypeMap = fieldCompareTypeMap;
        if (filterObject != null) {
            filterObject.setFieldCompareTypeMap(fieldCompareTypeMap);
        }
    }

    /**
     * Takes scheme rows (maps of lists under FieldName, Compare, Value, Left, Right, Logic and Id,
     * the basedata ids) as the rows to build; replace drops the rows held before.
     */
    public void setSchemeSetting(List<Map<String, List<Object>>> schemeRows, boolean replace) {
        FilterCondition target = condition();
        if (replace) {
            target.getFilterRow().clear();
        }
        for (Map<String, List<Object>> row : schemeRows) {
            List<FilterValue> values = new ArrayList<>();
            for (Object v : list(row, "Value")) {
                values.add(new FilterValue(v));
            }
            List<FilterValue> ids = new ArrayList<>();
            for (Object v : list(row, "Id")) {
                if (v != null && !v.toString().trim().isEmpty()) {
                    ids.add(new FilterValue(v));
                }
            }
            SimpleFilterRow filterRow = new SimpleFilterRow(null, first(row, "Left"), first(row, "Compare"),
                    first(row, "FieldName"), first(row, "Right"), first(row, "Logic"), values);
            filterRow.setBaseDataIds(ids);
            target.addFilterRow(filterRow);
        }
    }

    private FilterCondition condition() {
        return filterObject != null ? filterObject.getFilterCondition() : filterCondition;
    }

    private static List<Object> list(Map<String, List<Object>> row, String key) {
        List<Object> l = row.get(key);
        return l == null ? new ArrayList<>() : l;
    }

    private static String first(Map<String, List<Object>> row, String key) {
        List<Object> l = row.get(key);
        return l == null || l.isEmpty() || l.get(0) == null ? "" : l.get(0).toString();
    }

    /** Same as buildFilter(true). */
    public void buildFilter() {
        buildFilter(true);
    }

    /**
     * Builds the QFilter and the description. A row whose compare type needs a value but has none
     * is dropped when skipEmptyValueRows; otherwise it fails the build when input is checked (the
     * filter object's setting; always when ignoring invalid rows is off) and is kept in the
     * description only when it is not.
     */
    public void buildFilter(boolean skipEmptyValueRows) {
        boolean checkInput = filterObject != null ? filterObject.isCheckInput() : !ignoreInvalidRows;
        List<Token> tokens = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        String pendingLogic = null;
        String carriedLeft = "";
        for (SimpleFilterRow row : condition().getFilterRow()) {
            String left = row.getLeftBracket() == null ? "" : row.getLeftBracket().trim();
            String right = row.getRightBracket() == null ? "" : row.getRightBracket().trim();
            FilterField field = resolveField(row.getFieldName());
            if (field == null) {
                if (ignoreInvalidRows) {
                    addBrackets(tokens, left, right, null, false);
                    carriedLeft += left;
                    text.append(right);
                    continue;
                }
                throw new KDBizException(String.format("过滤字段“%s”在实体“%s”中不存在。", row.getFieldName(),
                        mainType == null ? "" : mainType.getName()));
            }
            CompareType compareType = getCompareType(prefix(field.getFieldName()), field, row.getCompareType(),
                    fieldCompareTypeMap);
            List<Object> values = rawValues(row.getValue());
            List<Object> ids = rawValues(row.getBaseDataIds());
            boolean noValue = values.isEmpty() && ids.isEmpty();
            QFilter term = null;
            if (compareType.isNeedInput() && noValue) {
                if (skipEmptyValueRows) {
                    addBrackets(tokens, left, right, null, false);
                    carriedLeft += left;
                    text.append(right);
                    continue;
                }
                if (checkInput) {
                    throw new KDBizException(String.format("请录入过滤条件“%s”的值。", field.getCaption()));
                }
            } else {
                term = toQFilter(field, CompareTypeEnum.createCompareTypeEnum(compareType.getId()), values, ids);
            }
            if (pendingLogic != null) {
                tokens.add(new Token(pendingLogic));
                text.append(LogicOperate.OR.name().equals(pendingLogic) ? " 或者 " : " 并且 ");
            }
            addBrackets(tokens, left, right, term, true);
            text.append(carriedLeft).append(left).append(describe(field, compareType, values)).append(right);
            carriedLeft = "";
            pendingLogic = LogicOperate.fromText(row.getLogic()).name();
        }
        this.description = text.toString();
        int[] pos = { 0 };
        this.qFilter = parseExpression(tokens, pos, 0);
    }

    /** The row's brackets around its term; a skipped row (withTerm false) keeps only its brackets, so groups stay balanced. */
    private static void addBrackets(List<Token> tokens, String left, String right, QFilter term, boolean withTerm) {
        for (char c : left.toCharArray()) {
            if (c == '(') {
                tokens.add(new Token("("));
            }
        }
        if (withTerm) {
            tokens.add(new Token(term));
        }
        for (char c : right.toCharArray()) {
            if (c == ')') {
                tokens.add(new Token(")"));
            }
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    /** The rows as text, e.g. "(单据编号 包含 A) 或者 数量 大于 5". */
    public String getDescription() {
        return description;
    }

    private FilterField resolveField(String fieldName) {
        if (filterObject != null && fieldName != null) {
            FilterField registered = filterObject.getAllFilterFields().get(fieldName);
            if (registered != null) {
                return registered;
            }
        }
        return FilterField.create(mainType, fieldName);
    }

    private static String prefix(String fieldName) {
        int dot = fieldName.lastIndexOf('.');
        return dot > -1 ? fieldName.substring(0, dot) : fieldName;
    }

    private static List<Object> rawValues(List<FilterValue> values) {
        List<Object> raw = new ArrayList<>();
        if (values != null) {
            for (FilterValue v : values) {
                if (v != null && v.getValue() != null && !v.getValue().toString().trim().isEmpty()) {
                    raw.add(v.getValue());
                }
            }
        }
        return raw;
    }

    private static String describe(FilterField field, CompareType compareType, List<Object> values) {
        StringBuilder sb = new StringBuilder().append(field.getCaption()).append(' ')
                .append(compareType.getName() == null ? compareType.getId() : compareType.getName().toString());
        if (compareType.isNeedInput() && !values.isEmpty()) {
            sb.append(' ');
            for (int i = 0; i < values.size(); i++) {
                sb.append(i > 0 ? "," : "").append(values.get(i));
            }
        }
        return sb.toString();
    }

    // ---- expression: term ((AND|OR) term)*, term: "(" expression ")" | row

    private static final class Token {
        final String symbol;
        final QFilter filter;

        Token(String symbol) {
            this.symbol = symbol;
            this.filter = null;
        }

        Token(QFilter filter) {
            this.symbol = null;
            this.filter = filter;
        }
    }

    /** An unmatched ")" at the top level (depth 0) is ignored; a missing one closes at the end. */
    private static QFilter parseExpression(List<Token> tokens, int[] pos, int depth) {
        QFilter result = null;
        int terms = 0;
        String logic = null;
        while (pos[0] < tokens.size()) {
            Token t = tokens.get(pos[0]);
            if (")".equals(t.symbol)) {
                pos[0]++;
                if (depth > 0) {
                    break;
                }
                continue;
            }
            if ("AND".equals(t.symbol) || "OR".equals(t.symbol)) {
                if (result != null) {
                    logic = t.symbol;
                }
                pos[0]++;
                continue;
            }
            QFilter term;
            if ("(".equals(t.symbol)) {
                pos[0]++;
                term = parseExpression(tokens, pos, depth + 1);
            } else {
                pos[0]++;
                term = t.filter;
            }
            if (term == null) {
                continue;
            }
            if (result == null) {
                result = term;
            } else {
                if (terms == 1) {
                    result = QFilter.group(result);
                }
                if ("OR".equals(logic)) {
                    result.or(term);
                } else {
                    result.and(term);
                }
            }
            terms++;
        }
        if (result != null && terms > 1) {
            result = QFilter.group(result);
        }
        return result;
    }

    // ---- one row

    private QFilter toQFilter(FilterField field, CompareTypeEnum type, List<Object> values, List<Object> ids) {
        if (type == null) {
            return null;
        }
        String property = field.getFullFieldName();
        if (!ids.isEmpty() && field.getLatestParent() != null && type.getKind() != CompareTypeEnum.Kind.NONE) {
            String refKey = field.getRefPropKey();
            String parentPath = property.endsWith("." + refKey)
                    ? property.substring(0, property.length() - refKey.length() - 1)
                    : field.getLatestParent().getName();
            return new QFilter(parentPath, isNegative(type) ? "not in" : "in", ids);
        }
        String group = field.getCompareGroupID().split(",")[0].trim();
        boolean date = FilterMetadata.GROUP_DATE.equals(group);
        boolean text = !date && !FilterMetadata.GROUP_NUMBER.equals(group)
                && !FilterMetadata.GROUP_BOOLEAN.equals(group);
        switch (type.getKind()) {
            case NONE:
                if (type.isDynamicDate()) {
                    Date[] range = dynamicRange(type);
                    return new QFilter(property, ">=", range[0]).and(new QFilter(property, "<", range[1]));
                }
                if ("is null".equals(type.getOperator())) {
                    QFilter isNull = new QFilter(property, "is null", null);
                    return text ? isNull.or(new QFilter(property, "=", "")) : isNull;
                }
                QFilter notNull = new QFilter(property, "is not null", null);
                return text ? notNull.and(new QFilter(property, "<>", "")) : notNull;
            case ONE:
                return single(property, type, convert(field, group, values.get(0)), date);
            case MULTI:
                if (type == CompareTypeEnum.MULTICOMBOBOXLIKE) {
                    QFilter any = null;
                    for (Object v : values) {
                        QFilter f = new QFilter(property, "like", "%" + v + "%");
                        any = any == null ? f : any.or(f);
                    }
                    return any;
                }
                List<Object> converted = new ArrayList<>();
                for (Object v : values) {
                    converted.add(convert(field, group, v));
                }
                return new QFilter(property, type.getOperator(), converted);
            case TWO:
                Object from = convert(field, group, values.get(0));
                Object to = values.size() > 1 ? convert(field, group, values.get(1)) : null;
                QFilter between = null;
                if (from != null) {
                    between = new QFilter(property, ">=", from);
                }
                if (to != null) {
                    QFilter upper = date && isDayOnly(values.get(1)) ? new QFilter(property, "<", nextDay((Date) to))
                            : new QFilter(property, "<=", to);
                    between = between == null ? upper : between.and(upper);
                }
                return between;
            case FIELD:
                FilterField other = resolveField(values.get(0).toString());
                String otherName = other == null ? values.get(0).toString() : other.getFullFieldName();
                return new QFilter(property, type.getOperator(), otherName, true);
            default:
                return null;
        }
    }

    private static QFilter single(String property, CompareTypeEnum type, Object v, boolean date) {
        switch (type) {
            case LIKE:
            case ITEMCLASSLIKE:
                return new QFilter(property, "like", "%" + v + "%");
            case NOTLIKE:
            case ITEMCLASSNOTLIKE:
                return new QFilter(property, "not like", "%" + v + "%");
            case LEFTLIKE:
            case ITEMCLASSLIFTLIKE:
                return new QFilter(property, "like", v + "%");
            case RIGHTLIKE:
            case ITEMCLASSRIGHTLIKE:
                return new QFilter(property, "like", "%" + v);
            default:
                break;
        }
        if (date && v instanceof Date && isMidnight((Date) v)) {
            Date next = nextDay((Date) v);
            switch (type.getOperator()) {
                case "=":
                    return new QFilter(property, ">=", v).and(new QFilter(property, "<", next));
                case "<>":
                    return new QFilter(property, "<", v).or(new QFilter(property, ">=", next));
                case ">":
                    return new QFilter(property, ">=", next);
                case "<=":
                    return new QFilter(property, "<", next);
                default:
                    break;
            }
        }
        return new QFilter(property, type.getOperator(), v);
    }

    private static boolean isNegative(CompareTypeEnum type) {
        String op = type.getOperator();
        return "<>".equals(op) || "not in".equals(op) || "not like".equals(op);
    }

    private static Object convert(FilterField field, String group, Object v) {
        if (v == null) {
            return null;
        }
        switch (group) {
            case FilterMetadata.GROUP_DATE:
                return toDate(v);
            case FilterMetadata.GROUP_NUMBER:
                try {
                    return new BigDecimal(v.toString().trim());
                } catch (NumberFormatException e) {
                    return v;
                }
            case FilterMetadata.GROUP_BOOLEAN:
                String s = v.toString().trim();
                return "1".equals(s) || "true".equalsIgnoreCase(s);
            default:
                return v instanceof String ? v : v.toString();
        }
    }

    private static Object toDate(Object v) {
        if (v instanceof Date) {
            return v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(s);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return v;
    }

    private static boolean isDayOnly(Object raw) {
        return !(raw instanceof Date) && raw != null && raw.toString().trim().length() <= 10;
    }

    private static boolean isMidnight(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0
                && c.get(Calendar.MILLISECOND) == 0;
    }

    private static Date nextDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** [start, end) of a dynamic date compare type, in the default time zone. */
    private static Date[] dynamicRange(CompareTypeEnum type) {
        LocalDate today = LocalDate.now();
        LocalDate start;
        LocalDate end;
        switch (type) {
            case THISWEEK:
                start = today.with(DayOfWeek.MONDAY);
                end = start.plusWeeks(1);
                break;
            case THISMONTH:
                start = today.withDayOfMonth(1);
                end = start.plusMonths(1);
                break;
            case LASTMONTH:
                end = today.withDayOfMonth(1);
                start = end.minusMonths(1);
                break;
            case LASTONEMONTH:
                start = today.minusMonths(1);
                end = today.plusDays(1);
                break;
            case LASTTHREEMONTH:
                start = today.minusMonths(3);
                end = today.plusDays(1);
                break;
            default:
                start = today;
                end = today.plusDays(1);
                break;
        }
        ZoneId zone = ZoneId.systemDefault();
        return new Date[] { Date.from(start.atStartOfDay(zone).toInstant()),
                Date.from(end.atStartOfDay(zone).toInstant()) };
    }
}
