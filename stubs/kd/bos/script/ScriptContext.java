// Stand-in for the platform's ScriptContext: the Rhino scope of one executor; get reads the variables scripts leave behind (e.g. "plugin").
package kd.bos.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

public class ScriptContext {
    private ScriptableObject scope;

    ScriptableObject scope(Context cx) {
        if (scope == null) {
            scope = cx.initStandardObjects();
        }
        return scope;
    }

    public Object get(String name) {
        Object value = scope == null ? null : ScriptableObject.getProperty(scope, name);
        if (value == Scriptable.NOT_FOUND) {
            return null;
        }
        return value instanceof Wrapper ? ((Wrapper) value).unwrap() : value;
    }

    /** The stand-in host has no script modules to load. */
    public void require(String path) {
    }
}
