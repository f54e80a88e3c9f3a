// Stand-in for the platform's CalcExprParser: evaluates a form expression (fields of the current row, functions of a FunctionManage) with the Rhino engine.
package kd.bos.entity.formula;

import java.math.BigDecimal;
import java.util.Date;
import java.util.function.Function;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.function.FunctionManage;

/**
 * Syntax: arithmetic, comparison and string operators as in JavaScript; besides, "and", "or",
 * "not", a single "=" for equality, "<>" for inequality and True/False/None are accepted. A name
 * is a field of the row (or of its parents), a registered function, or a standard JavaScript
 * object; "org.name" reads a property of a basedata value. Results: null, Boolean, String, Long
 * (whole numbers), BigDecimal, Date, or the DynamicObject of a basedata value.
 */
public final class CalcExprParser {
    private CalcExprParser() {
    }

    public static Object getExpressionValue(String expr, BOSExpressionContext context, FunctionManage functions) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            ExprScope scope = new ExprScope(context, functions);
            scope.setPrototype(cx.initStandardObjects());
            Object result = cx.evaluateString(scope, translate(expr), "expression", 1, null);
            return fromScript(result);
        } finally {
            Context.exit();
        }
    }

    /** Rewrites the platform's operators into JavaScript ones, leaving string literals alone. */
    static String translate(String expr) {
        StringBuilder out = new StringBuilder(expr.length() + 8);
        int i = 0;
        int n = expr.length();
        while (i < n) {
            char c = expr.charAt(i);
            if (c == '\'' || c == '"') {
                int end = i + 1;
                while (end < n && expr.charAt(end) != c) {
                    end += expr.charAt(end) == '\\' ? 2 : 1;
                }
                end = Math.min(end + 1, n);
                out.append(expr, i, end);
                i = end;
            } else if (Character.isJavaIdentifierStart(c)) {
                int end = i + 1;
                while (end < n && Character.isJavaIdentifierPart(expr.charAt(end))) {
                    end++;
                }
                String word = expr.substring(i, end);
                boolean member = i > 0 && expr.charAt(i - 1) == '.';
                out.append(member ? word : keyword(word));
                i = end;
            } else if (c == '<' && i + 1 < n && expr.charAt(i + 1) == '>') {
                out.append("!=");
                i += 2;
            } else if (c == '=') {
                char prev = i > 0 ? expr.charAt(i - 1) : ' ';
                char next = i + 1 < n ? expr.charAt(i + 1) : ' ';
                boolean single = next != '=' && prev != '=' && prev != '!' && prev != '<' && prev != '>';
                out.append(single ? "==" : "=");
                i++;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static String keyword(String word) {
        switch (word) {
            case "and":
            case "AND":
                return "&&";
            case "or":
            case "OR":
                return "||";
            case "not":
            case "NOT":
                return "!";
            case "True":
                return "true";
            case "False":
                return "false";
            case "None":
                return "null";
            default:
                return word;
        }
    }

    static Object toScript(Object value, Scriptable scope) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return new RowObject((DynamicObject) value, scope);
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof ILocaleString) {
            return value.toString();
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        return Context.javaToJS(value, scope);
    }

    static Object fromScript(Object value) {
        if (value == null || value instanceof Undefined) {
            return null;
        }
        if (value instanceof RowObject) {
            return ((RowObject) value).row;
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return null;
            }
            if (d == Math.rint(d) && Math.abs(d) < 9.0E15) {
                return (long) d;
            }
            return BigDecimal.valueOf(d);
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Boolean || value instanceof Date) {
            return value;
        }
        return Context.jsToJava(value, Object.class);
    }

    /** The top scope: row fields and registered functions first, then the standard objects. */
    private static final class ExprScope extends ScriptableObject {
        private static final long serialVersionUID = 1L;
        private final transient BOSExpressionContext context;
        private final transient FunctionManage functions;

        ExprScope(BOSExpressionContext context, FunctionManage functions) {
            this.context = context;
            this.functions = functions;
        }

        @Override
        public String getClassName() {
            return "ExpressionScope";
        }

        @Override
        public Object get(String name, Scriptable start) {
            Function<Object[], Object> fn = functions == null ? null : functions.getFunction(name);
            if (fn != null) {
                return new CallFunction(fn);
            }
            if (context != null && context.hasVariable(name)) {
                return toScript(context.getVariableValue(name), this);
            }
            return super.get(name, start);
        }

        @Override
        public boolean has(String name, Scriptable start) {
            return (functions != null && functions.getFunction(name) != null)
                    || (context != null && context.hasVariable(name)) || super.has(name, start);
        }
    }

    /** A registered function, called with its arguments turned back into Java values. */
    private static final class CallFunction extends BaseFunction {
        private static final long serialVersionUID = 1L;
        private final transient Function<Object[], Object> fn;

        CallFunction(Function<Object[], Object> fn) {
            this.fn = fn;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Object[] javaArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                javaArgs[i] = fromScript(args[i]);
            }
            return toScript(fn.apply(javaArgs), scope);
        }
    }

    /** A basedata (or row) value: its properties are readable by name; as text it is its key. */
    private static final class RowObject extends ScriptableObject {
        private static final long serialVersionUID = 1L;
        private final transient DynamicObject row;

        RowObject(DynamicObject row, Scriptable scope) {
            this.row = row;
            setParentScope(scope);
        }

        @Override
        public String getClassName() {
            return "DynamicObject";
        }

        @Override
        public Object get(String name, Scriptable start) {
            if (row.containsProperty(name)) {
                return toScript(row.get(name), getParentScope());
            }
            return super.get(name, start);
        }

        @Override
        public boolean has(String name, Scriptable start) {
            return row.containsProperty(name) || super.has(name, start);
        }

        @Override
        public Object getDefaultValue(Class<?> hint) {
            Object pk = row.getPkValue();
            if (hint == Number.class && pk instanceof Number) {
                return ((Number) pk).doubleValue();
            }
            return String.valueOf(pk);
        }
    }
}
