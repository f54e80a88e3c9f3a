// Stand-in for the platform's QFilter: a condition "property compare value" chained with and/or to other filters; it can test a DynamicObject or a map (the in-memory stores filter with it).
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Chaining mutates this filter and returns it, as a.and(b).or(c). A chain reads like SQL: AND binds
 * tighter than OR, and each chained filter counts as one parenthesised term. Compare types: =, !=,
 * <>, >, >=, <, <=, in, not in, like, not like (% and _ wildcards, case-insensitive), is null, is not
 * null. The property is read from the tested DynamicObject or map; DynamicObject values compare by
 * their primary key.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] { "AND", filter });
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] { "OR", filter });
        return this;
    }

    public boolean test(DynamicObject obj) {
        return evaluate(obj);
    }

    public boolean test(Map<String, ?> map) {
        return evaluate(map);
    }

    /** True when obj passes every filter (a null array passes everything). */
    public static boolean testAll(QFilter[] filters, DynamicObject obj) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean evaluate(Object source) {
        boolean orResult = false;
        boolean andAcc = matchSelf(source);
        for (Object[] nest : nests) {
            boolean m = ((QFilter) nest[1]).evaluate(source);
            if ("AND".equals(nest[0])) {
                andAcc = andAcc && m;
            } else {
                orResult = orResult || andAcc;
                andAcc = m;
            }
        }
        return orResult || andAcc;
    }

    private boolean matchSelf(Object source) {
        return matchValue(source instanceof DynamicObject ? ((DynamicObject) source).get(property)
                : ((Map<?, ?>) source).get(property));
    }

    private boolean matchValue(Object v) {
        v = plain(v);
        switch (cp) {
            case "=":
                return same(v, value);
            case "!=":
            case "<>":
                return !same(v, value);
            case ">":
                return v != null && value != null && compare(v, value) > 0;
            case ">=":
                return v != null && value != null && compare(v, value) >= 0;
            case "<":
                return v != null && value != null && compare(v, value) < 0;
            case "<=":
                return v != null && value != null && compare(v, value) <= 0;
            case "in":
                return inValues(v);
            case "not in":
                return !inValues(v);
            case "like":
                return v != null && like(v.toString());
            case "not like":
                return v == null || !like(v.toString());
            case "is null":
                return v == null;
            case "is not null":
                return v != null;
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static List<?> asList(Object values) {
        if (values instanceof Collection) {
            return new ArrayList<>((Collection<?>) values);
        }
        if (values instanceof Object[]) {
            return Arrays.asList((Object[]) values);
        }
        return Collections.singletonList(values);
    }

    private boolean inValues(Object v) {
        for (Object candidate : asList(value)) {
            if (same(v, plain(candidate))) {
                return true;
            }
        }
        return false;
    }

    private boolean like(String text) {
        StringBuilder regex = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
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

    private static boolean numeric(Object a, Object b) {
        return (a instanceof Number || b instanceof Number) && number(a) != null && number(b) != null;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (numeric(a, b)) {
            return number(a).compareTo(number(b)) == 0;
        }
        if (a instanceof String || b instanceof String) {
            return a.toString().equals(b.toString());
        }
        return a.equals(b);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object a, Object b) {
        if (numeric(a, b)) {
            return number(a).compareTo(number(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static String format(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof String) {
            return "'" + v + "'";
        }
        if (v instanceof Collection || v instanceof Object[]) {
            return asList(v).stream().map(QFilter::format).collect(Collectors.joining(",", "(", ")"));
        }
        return v.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp);
        if (!cp.endsWith("null")) {
            sb.append(' ').append(format(value));
        }
        for (Object[] nest : nests) {
            QFilter f = (QFilter) nest[1];
            String text = f.nests.isEmpty() ? f.toString() : "(" + f + ")";
            sb.append(' ').append(nest[0]).append(' ').append(text);
        }
        return sb.toString();
    }
}
