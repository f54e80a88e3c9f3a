// Stand-in for the platform's ScriptProxyFactory: builds a plugin from a KingScript file on the classpath by running it in a fresh ScriptExecutor and taking the "plugin" it leaves (no debugger, so autoDebug is not consulted).
package kd.sdk.kingscript.host;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import com.google.common.io.Resources;

import kd.bos.script.ScriptExecutor;
import kd.bos.script.util.SimpleScriptInfo;

public class ScriptProxyFactory {
    @SuppressWarnings("unchecked")
    public static <T> T createPluginProxy(String scriptPath, Function<String, Boolean> autoDebug) {
        URL url = ScriptProxyFactory.class.getResource(scriptPath);
        if (url == null) {
            throw new IllegalArgumentException("script not found: " + scriptPath);
        }
        String content;
        try {
            content = Resources.toString(url, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read script " + scriptPath, e);
        }
        ScriptExecutor executor = new ScriptExecutor();
        executor.exec(new SimpleScriptInfo(scriptPath, content, true));
        return (T) executor.getContext().get("plugin");
    }
}
