// Stand-in for the platform's ScriptProxyFactory: builds a plugin from a KingScript file on the classpath by running it in a fresh ScriptExecutor and taking the "plugin" it leaves (no debugger, so autoDebug is not consulted).
package kd.sdk.kingscript.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import kd.bos.script.ScriptExecutor;
import kd.bos.script.util.SimpleScriptInfo;

public class ScriptProxyFactory {
    @SuppressWarnings("unchecked")
    public static <T> T createPluginProxy(String scriptPath, Function<String, Boolean> autoDebug) {
        String content;
        try (InputStream in = ScriptProxyFactory.class.getResourceAsStream(scriptPath)) {
            if (in == null) {
                throw new IllegalArgumentException("script not found: " + scriptPath);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            content = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read script " + scriptPath, e);
        }
        ScriptExecutor executor = new ScriptExecutor();
        executor.exec(new SimpleScriptInfo(scriptPath, content, true));
        return (T) executor.getContext().get("plugin");
    }
}
