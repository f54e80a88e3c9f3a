// Stand-in for the platform's EntryQueryParam: the filter and sort an entry's rows are shown with (filter items, default filter rows, sort items); it tests and orders rows itself.
package kd.bos.entity.property.entryfilter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;

/**
 * A row passes when it meets every filter item and the default filter rows (joined by their logic
 * and brackets). Values are read from the row by field name or dotted path ("material.name"); a
 * field the row lacks is read from its parent (the head for an entry row). A basedata value
 * matches text through its display properties (number and name when none are given) and its
 * primary key.
 */
public class EntryQueryParam implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private static final String[] DEFAULT_DISPLAY_PROPS = { "number", "name" };

    private String entryKey;
    private List<EntryFilterItemInfo> filterItems = new ArrayList<>();
    private List<EntrySortItemInfo> sortItems = new ArrayList<>();
    private List<SimpleFilterRow> defaultFilterRows = new ArrayList<>();
    private EntryFilterItemInfo searchFieldItemInfo;

    public EntryQueryParam() {
    }

    public EntryQueryParam(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    /** Never null: null is kept as an empty list, which callers may add to. */
    public List<EntryFilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public void setFilterItems(List<EntryFilterItemInfo> filterItems) {
        this.filterItems = filterItems == null ? new ArrayList<>() : filterItems;
    }

    /** Never null: null (no sorting) is kept as an empty list. */
    public List<EntrySortItemInfo> getSortItems() {
        return sortItems;
    }

    public void setSortItems(List<EntrySortItemInfo> sortItems) {
        this.sortItems = sortItems == null ? new ArrayList<>() : sortItems;
    }

    public List<SimpleFilterRow> getDefaultFilterRows() {
        return defaultFilterRows;
    }

    public void setDefaultFilterRows(List<SimpleFilterRow> defaultFilterRows) {
        this.defaultFilterRows = defaultFilterRows == null ? new ArrayList<>() : defaultFilterRows;
    }

    /** The column whose distinct values a search lists (its value and compare type are unused). */
    public EntryFilterItemInfo getSearchFieldItemInfo() {
        return searchFieldItemInfo;
    }

    public void setSearchFieldItemInfo(EntryFilterItemInfo searchFieldItemInfo) {
        this.searchFieldItemInfo = searchFieldItemInfo;
    }

    /** True when the param filters or sorts the rows at all. */
    public boolean needFilterAndSort() {
        return !filterItems.isEmpty() || !sortItems.isEmpty() || !defaultFilterRows.isEmpty();
    }

    @Override
    public EntryQueryParam clone() throws CloneNotSupportedException {
        EntryQueryParam copy = (EntryQueryParam) super.clone();
        copy.filterItems = new ArrayList<>(filterItems.size());
        for (EntryFilterItemInfo item : filterItems) {
            copy.filterItems.add(item.clone());
        }
        copy.sortItems = new ArrayList<>(sortItems.size());
        for (EntrySortItemInfo item : sortItems) {
            copy.sortItems.add(item.clone());
        }
        copy.defaultFilterRows = new ArrayList<>(defaultFilterRows);
        copy.searchFieldItemInfo = searchFieldItemInfo == null ? null : searchFieldItemInfo.clone();
        return copy;
    }

    /** True when the row meets every filter item and the default filter rows. */
    public boolean test(DynamicObject row) {
        for (EntryFilterItemInfo item : filterItems) {
            String path = item.getRealFieldName() != null && !item.getRealFieldName().isEmpty()
                    ? item.getRealFieldName() : item.getPropName();
            if (!matches(row, path, item.getCompareType(), values(item.getValue()), item.getDisplayProps())) {
                return false;
            }
        }
        return testDefaultRows(row);
    }

    /** Orders rows by the sort items, in turn (rows that compare equal keep their order). */
    @JsonIgnore
    public Comparator<DynamicObject> getRowComparator() {
        return (a, b) -> {
            for (EntrySortItemInfo item : sortItems) {
                String path = item.getRealFieldName() != null && !item.getRealFieldName().isEmpty()
                        ? item.getRealFieldName() : item.getSortColumnName();
                Object va = sortValue(resolve(a, path), item.getDisplayProps());
                Object vb = sortValue(resolve(b, path), item.getDisplayProps());
                int c;
                if (va == null || vb == null) {
                    c = va == null ? (vb == null ? 0 : -1) : 1;
                } else {
                    c = compare(va, vb);
                }
                if (c != 0) {
                    return item.isAscending() ? c : -c;
                }
            }
            return 0;
        };
    }

    /** The value a row shows for a column (basedata values through their first display property). */
    public static Object displayValue(DynamicObject row, String path, String[] displayProps) {
        return sortValue(resolve(row, path), displayProps);
    }

    // ---- default filter rows: conditions joined by AND/OR, AND binding tighter, with brackets

    private boolean testDefaultRows(DynamicObject row) {
        if (defaultFilterRows.isEmpty()) {
            return true;
        }
        List<Object> tokens = new ArrayList<>();
        for (int i = 0; i < defaultFilterRows.size(); i++) {
            SimpleFilterRow r = defaultFilterRows.get(i);
            for (char c : nz(r.getLeftBracket()).toCharArray()) {
                if (c == '(') {
                    tokens.add("(");
                }
            }
            List<Object> vals = new ArrayList<>();
            for (FilterValue v : r.getValue()) {
                vals.add(v.getValue());
            }
            tokens.add(matches(row, r.getFieldName(), r.getCompareType(), vals, null));
            for (char c : nz(r.getRightBracket()).toCharArray()) {
                if (c == ')') {
                    tokens.add(")");
                }
            }
            if (i < defaultFilterRows.size() - 1) {
                tokens.add("1".equals(r.getLogic()) ? "OR" : "AND");
            }
        }
        int[] pos = { 0 };
        return orExpr(tokens, pos);
    }

    private static boolean orExpr(List<Object> tokens, int[] pos) {
        boolean result = andExpr(tokens, pos);
        while (pos[0] < tokens.size() && "OR".equals(tokens.get(pos[0]))) {
            pos[0]++;
            boolean right = andExpr(tokens, pos);
            result = result || right;
        }
        return result;
    }

    private static boolean andExpr(List<Object> tokens, int[] pos) {
        boolean result = term(tokens, pos);
        while (pos[0] < tokens.size() && "AND".equals(tokens.get(pos[0]))) {
            pos[0]++;
            boolean right = term(tokens, pos);
            result = result && right;
        }
        return result;
    }

    private static boolean term(List<Object> tokens, int[] pos) {
        Object t = tokens.get(pos[0]++);
        if ("(".equals(t)) {
            boolean inner = orExpr(tokens, pos);
            if (pos[0] < tokens.size() && ")".equals(tokens.get(pos[0]))) {
                pos[0]++;
            }
            return inner;
        }
        return (Boolean) t;
    }

    // ---- one condition

    private static boolean matches(DynamicObject row, String path, String compareTypeId, List<Object> values,
            String[] displayProps) {
        CompareTypeEnum type = CompareTypeEnum.createCompareTypeEnum(compareTypeId);
        if (type == null) {
            throw new IllegalArgumentException("unknown compare type: " + compareTypeId);
        }
        Object value = resolve(row, path);
        List<Object> candidates = candidates(value, displayProps);
        Object first = values.isEmpty() ? null : values.get(0);
        switch (type) {
            case EQUAL:
            case ORGEQUAL:
            case ITEMCLASSEQUALS:
                return anySame(candidates, Collections.singletonList(first));
            case NOTEQUAL:
            case ORGNOTEQUAL:
            case ITEMCLASSNOTEQUALS:
                return !anySame(candidates, Collections.singletonList(first));
            case IN:
            case ORGIN:
            case OPTIONVALUEFILTER:
                return anySame(candidates, values);
            case NOTIN:
            case ORGNOTIN:
                return !anySame(candidates, values);
            case LIKE:
            case ITEMCLASSLIKE:
                return anyText(candidates, first, 0);
            case NOTLIKE:
            case ITEMCLASSNOTLIKE:
                return !anyText(candidates, first, 0);
            case LEFTLIKE:
            case ITEMCLASSLIFTLIKE:
                return anyText(candidates, first, 1);
            case RIGHTLIKE:
            case ITEMCLASSRIGHTLIKE:
                return anyText(candidates, first, 2);
            case MULTICOMBOBOXLIKE:
                return multiComboLike(value, values);
            case ISNULL:
            case ITEMCLASSISNULL:
                return isEmpty(value);
            case ISNOTNULL:
            case ITEMCLASSISNOTNULL:
                return !isEmpty(value);
            case GREATER:
                return !isEmpty(value) && first != null && compare(plain(value), first) > 0;
            case GREATEROREQUAL:
                return !isEmpty(value) && first != null && compare(plain(value), first) >= 0;
            case LESS:
                return !isEmpty(value) && first != null && compare(plain(value), first) < 0;
            case LESSOREQUAL:
                return !isEmpty(value) && first != null && compare(plain(value), first) <= 0;
            case BETWEEN:
                return !isEmpty(value) && values.size() >= 2 && compare(plain(value), values.get(0)) >= 0
                        && compare(plain(value), values.get(1)) <= 0;
            case FIELDEQUAL:
                return same(plain(value), plain(resolve(row, String.valueOf(first))));
            case FIELDNOTEQUAL:
                return !same(plain(value), plain(resolve(row, String.valueOf(first))));
            case FIELDGREATER:
            case FIELDGREATEROREQUAL:
            case FIELDSMALLER:
            case FIELDSMALLEROREQUAL:
                return compareFields(type, plain(value), plain(resolve(row, String.valueOf(first))));
            default:
                return inDateRange(type, value);
        }
    }

    private static boolean compareFields(CompareTypeEnum type, Object a, Object b) {
        if (isEmpty(a) || isEmpty(b)) {
            return false;
        }
        int c = compare(a, b);
        switch (type) {
            case FIELDGREATER:
                return c > 0;
            case FIELDGREATEROREQUAL:
                return c >= 0;
            case FIELDSMALLER:
                return c < 0;
            default:
                return c <= 0;
        }
    }

    /** Today, this week, this month, last month, the last month or three months (days, local time). */
    private static boolean inDateRange(CompareTypeEnum type, Object value) {
        if (!(value instanceof Date)) {
            return false;
        }
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 1);
        switch (type) {
            case TODAY:
                break;
            case THISWEEK:
                from.setFirstDayOfWeek(Calendar.MONDAY);
                from.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                to = (Calendar) from.clone();
                to.add(Calendar.DAY_OF_MONTH, 7);
                break;
            case THISMONTH:
                from.set(Calendar.DAY_OF_MONTH, 1);
                to = (Calendar) from.clone();
                to.add(Calendar.MONTH, 1);
                break;
            case LASTMONTH:
                from.set(Calendar.DAY_OF_MONTH, 1);
                to = (Calendar) from.clone();
                from.add(Calendar.MONTH, -1);
                break;
            case LASTONEMONTH:
                from.add(Calendar.MONTH, -1);
                break;
            case LASTTHREEMONTH:
                from.add(Calendar.MONTH, -3);
                break;
            default:
                throw new IllegalArgumentException("compare type " + type + " does not apply to entry rows");
        }
        Date d = (Date) value;
        return !d.before(from.getTime()) && d.before(to.getTime());
    }

    // ---- values

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static List<Object> values(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            Collections.addAll(list, (Object[]) value);
            return list;
        }
        List<Object> list = new ArrayList<>(1);
        if (value != null) {
            list.add(value);
        }
        return list;
    }

    /** The value at a field name or dotted path; a field the row lacks is read from its parents. */
    static Object resolve(DynamicObject row, String path) {
        if (row == null || path == null) {
            return null;
        }
        String[] parts = path.split("\\.");
        Object current = owner(row, parts[0]);
        for (String part : parts) {
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            current = ((DynamicObject) current).get(part);
        }
        return current;
    }

    private static DynamicObject owner(DynamicObject row, String name) {
        DynamicObject o = row;
        while (o != null) {
            if (o.containsProperty(name)) {
                return o;
            }
            o = o.getParent() instanceof DynamicObject ? (DynamicObject) o.getParent() : null;
        }
        return row;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return v.toString();
        }
        return v;
    }

    /** The forms a value can match text by: itself, or a basedata's display properties and key. */
    private static List<Object> candidates(Object value, String[] displayProps) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                list.addAll(candidates(item, displayProps));
            }
            return list;
        }
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            if (obj.containsProperty("fbasedataid")) {
                return candidates(obj.get("fbasedataid"), displayProps);
            }
            for (String p : displayProps == null || displayProps.length == 0 ? DEFAULT_DISPLAY_PROPS : displayProps) {
                Object v = obj.get(p);
                if (v != null) {
                    list.add(plain(v));
                }
            }
            list.add(obj.getPkValue());
            return list;
        }
        list.add(plain(value));
        return list;
    }

    private static Object sortValue(Object value, String[] displayProps) {
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            for (String p : displayProps == null || displayProps.length == 0 ? DEFAULT_DISPLAY_PROPS : displayProps) {
                Object v = obj.get(p);
                if (v != null) {
                    return plain(v);
                }
            }
        }
        return plain(value);
    }

    private static boolean isEmpty(Object v) {
        if (v == null) {
            return true;
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).isEmpty();
        }
        if (v instanceof Map) {
            return ((Map<?, ?>) v).isEmpty();
        }
        return v.toString().trim().isEmpty();
    }

    private static boolean anySame(List<Object> candidates, List<Object> values) {
        for (Object c : candidates) {
            for (Object v : values) {
                if (same(c, plain(v))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** mode 0 contains, 1 starts with, 2 ends with (ignoring case). */
    private static boolean anyText(List<Object> candidates, Object text, int mode) {
        String t = text == null ? "" : text.toString().toLowerCase();
        for (Object c : candidates) {
            if (c == null) {
                continue;
            }
            String s = c.toString().toLowerCase();
            if ((mode == 0 && s.contains(t)) || (mode == 1 && s.startsWith(t)) || (mode == 2 && s.endsWith(t))) {
                return true;
            }
        }
        return false;
    }

    /** A multi-select combo value ",a,b," holds any of the values. */
    private static boolean multiComboLike(Object value, List<Object> values) {
        if (value == null) {
            return false;
        }
        List<String> selected = new ArrayList<>();
        for (String part : value.toString().split(",")) {
            if (!part.isEmpty()) {
                selected.add(part);
            }
        }
        for (Object v : values) {
            if (v != null && selected.contains(v.toString())) {
                return true;
            }
        }
        return false;
    }

    private static BigDecimal number(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        if (o instanceof String) {
            try {
                return new BigDecimal(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Date date(Object o) {
        if (o instanceof Date) {
            return (Date) o;
        }
        if (o instanceof String) {
            String text = ((String) o).trim();
            for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
                try {
                    SimpleDateFormat f = new SimpleDateFormat(pattern);
                    f.setLenient(false);
                    return f.parse(text);
                } catch (ParseException e) {
                    // try the next pattern
                }
            }
        }
        return null;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return isEmpty(a) && isEmpty(b);
        }
        return compare(a, b) == 0;
    }

    /** Numbers by value, dates by time (text parsed), flags as "true"/"1", the rest as text. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = date(a);
            Date y = date(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(flag(a), flag(b));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean flag(Object o) {
        return o instanceof Boolean ? (Boolean) o : "true".equalsIgnoreCase(o.toString()) || "1".equals(o.toString());
    }
}
