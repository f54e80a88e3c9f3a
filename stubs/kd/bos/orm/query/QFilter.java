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
import kd.bos.dataentity.entity.LocaleString;

/**
 * Chaining mutates this filter and returns it, as a.and(b).or(c). A chain reads like SQL: AND binds
 * tighter than OR, and each chained filter counts as one parenthesised term. Compare types: =, !=,
 * <>, >, >=, <, <=, in, not in, like, not like (% and _ wildcards, case-insensitive), is null, is not
 * null. The property is read from the tested DynamicObject or map; DynamicObject values compare by
 * their primary key, multi-language texts by their current-language value. A dotted property ("org.number", "entryentity.qty") walks nested objects; on
 * an entry (a collection) the condition holds when any row meets it. A filter built with
 * isPropertyValue compares with the value of another property of the same object; group(f) makes
 * one term out of a whole chain.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final boolean propertyValue;
    private final QFilter inner;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    /** With isPropertyValue, value is the name of the property whose value is compared with. */
    public QFilter(String property, String cp, Object value, boolean isPropertyValue) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
        this.propertyValue = isPropertyValue;
        this.inner = null;
    }

    private QFilter(QFilter inner) {
        this.property = null;
        this.cp = null;
        this.value = null;
        this.propertyValue = false;
        this.inner = inner;
    }

    /** One term holding the whole chain of inner, so that chaining onto it keeps inner's own and/or grouping. */
    public static QFilter group(QFilter inner) {
        return new QFilter(inner);
    }

    /** A copy of this filter and of every filter chained to it, so chaining onto the copy leaves this one unchanged. */
    public QFilter copy() {
        QFilter c = inner != null ? new QFilter(inner.copy()) : new QFilter(property, cp, value, propertyValue);
        for (Object[] nest : nests) {
            c.nests.add(new Object[] { nest[0], ((QFilter) nest[1]).copy() });
        }
        return c;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Chains the filter with and; a null filter adds nothing. */
    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] { "AND", filter });
        }
        return this;
    }

    /** Chains the filter with or; a null filter adds nothing. */
    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] { "OR", filter });
        }
        return this;
    }

    /** Chains "property cp value" with and. */
    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** This filter as a one-element array. */
    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    /** The whole chain as text (Base64 of its Java serialization), read back by fromSerializedString. */
    public String toSerializedString() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("filter values must be serializable: " + this, e);
        }
    }

    public static QFilter fromSerializedString(String text) {
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(text)))) {
            return (QFilter) in.readObject();
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("not a serialized filter: " + text, e);
        }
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
        if (inner != null) {
            return inner.evaluate(source);
        }
        Object expected = value;
        if (propertyValue) {
            List<Object> others = new ArrayList<>();
            collect(source, String.valueOf(value), others);
            expected = others.isEmpty() ? null : plain(others.get(0));
        }
        List<Object> found = new ArrayList<>();
        collect(source, property, found);
        if (found.isEmpty()) {
            return matchValue(null, expected);
        }
        for (Object v : found) {
            if (matchValue(v, expected)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the values the (possibly dotted) path reaches from source; an entry gives one value per row. */
    private static void collect(Object source, String path, List<Object> out) {
        if (source == null) {
            return;
        }
        if (source instanceof Collection) {
            for (Object row : (Collection<?>) source) {
                collect(row, path, out);
            }
            return;
        }
        Object direct = read(source, path);
        if (direct != null || !path.contains(".")) {
            if (direct instanceof Collection && !(direct instanceof List && isPlainList((List<?>) direct))) {
                out.addAll((Collection<?>) direct);
            } else {
                out.add(direct);
            }
            return;
        }
        int dot = path.indexOf('.');
        Object head = read(source, path.substring(0, dot));
        if (head != null) {
            collect(head, path.substring(dot + 1), out);
        }
    }

    private static boolean isPlainList(List<?> list) {
        for (Object o : list) {
            if (o instanceof DynamicObject || o instanceof Map) {
                return false;
            }
        }
        return true;
    }

    private static Object read(Object source, String name) {
        if (source instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) source;
            return obj.containsProperty(name) ? obj.get(name) : null;
        }
        if (source instanceof Map) {
            return ((Map<?, ?>) source).get(name);
        }
        return null;
    }

    private boolean matchValue(Object v, Object value) {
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
                return inValues(v, value);
            case "not in":
                return !inValues(v, value);
            case "like":
                return v != null && like(v.toString(), value);
            case "not like":
                return v == null || !like(v.toString(), value);
            case "is null":
                return v == null;
            case "is not null":
                return v != null;
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    /** A DynamicObject compares by its primary key, a multi-language text by its current-language value. */
    private static Object plain(Object v) {
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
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

    private static boolean inValues(Object v, Object value) {
        for (Object candidate : asList(value)) {
            if (same(v, plain(candidate))) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(String text, Object value) {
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
        if (a instanceof Boolean != b instanceof Boolean) {
            // a flag is stored as '1' / '0', as the database keeps it
            a = a instanceof Boolean ? ((Boolean) a ? "1" : "0") : a;
            b = b instanceof Boolean ? ((Boolean) b ? "1" : "0") : b;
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
        StringBuilder sb = new StringBuilder();
        if (inner != null) {
            sb.append('(').append(inner).append(')');
        } else {
            sb.append(property).append(' ').append(cp);
            if (!cp.endsWith("null")) {
                sb.append(' ').append(propertyValue ? String.valueOf(value) : format(value));
            }
        }
        for (Object[] nest : nests) {
            QFilter f = (QFilter) nest[1];
            String text = f.nests.isEmpty() ? f.toString() : "(" + f + ")";
            sb.append(' ').append(nest[0]).append(' ').append(text);
        }
        return sb.toString();
    }
}
