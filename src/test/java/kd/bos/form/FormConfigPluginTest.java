/*
 * Checks how a form configuration turns its plugin entries into form and card plugins. Type 0
 * entries are built from Java class names. Type 1 entries run script text loaded from the
 * t_meta_pluginscript rows that storeScript writes, and take the plugin that the script leaves in
 * its plugin variable. The tests open a form whose plugins record their initialisation in the page
 * cache, then call createPlugin and createCardPlugin directly on a list that mixes kept and
 * skipped entries. They also check the exceptions raised when a class is missing, a plugin class
 * fails, or a script cannot be parsed.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.card.ICardPlugin;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.plugin.DynamicScriptPlugin;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.testplugin.FailingPlugin;
import kd.bos.form.testplugin.RecordingPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.testing.TestHost;

/** FormConfig.createPlugin / createCardPlugin. */
class FormConfigPluginTest {

    /**
     * Script expression that builds the Java RecordingPlugin through the Packages bridge.
     */
    private static final String JAVA_PLUGIN = "new Packages.kd.bos.form.testplugin.RecordingPlugin()";

    @BeforeEach
    void setUp() {
        TestHost.reset();
    }

    private static void storeScript(String className, String number, String text, String type) {
        // The class name fills both fid and fclassname; the number, script text and script type go
        // in as given. Type "1" rows here yield plugins, and the "6" row is only run.
        DB.execute(DBRoute.meta, "insert into t_meta_pluginscript (fid, fclassname, fscriptnumber, fscriptcontext_tag, fscripttype)"
                + " values (?, ?, ?, ?, ?)", className, className, number, text, type);
    }

    private static Plugin plugin(int type, String className) {
        Plugin p = new Plugin();
        p.setType(type);
        p.setClassName(className);
        return p;
    }

    @Test
    void openedFormRunsItsJavaAndScriptPlugins() {
        // The script's initialize writes script into the page cache, and the test expects java
        // there as well, so both entries show that each plugin was initialised.
        storeScript("cfg.open.ScriptPlugin", "cfg_open", "var plugin = new JavaAdapter(Packages.kd.bos.form.plugin.AbstractFormPlugin, {"
                + " initialize: function() { plugin.getView().getPageCache().put('script', 'initialized'); } });", "1");
        FormConfig config = TestHost.config(null);
        config.getPlugins().add(plugin(0, RecordingPlugin.class.getName()));
        config.getPlugins().add(plugin(1, "cfg.open.ScriptPlugin"));
        TestHost.putForm("cfg_open", config, TestHost.root("cfg_open"));
        FormShowParameter p = new FormShowParameter();
        p.setFormId("cfg_open");

        FormView view = (FormView) TestHost.open(p);
        p.getFormConfig().destory();

        List<IFormPlugin> plugins = view.getPlugins();
        // Plugins keep entry order: the Java one first, then the script one, named after its class
        // name.
        assertEquals(2, plugins.size());
        assertInstanceOf(RecordingPlugin.class, plugins.get(0));
        assertEquals("cfg.open.ScriptPlugin", plugins.get(1).getPluginName());
        assertEquals("initialized", view.getPageCache().get("java"));
        assertEquals("initialized", view.getPageCache().get("script"));
    }

    @Test
    void scriptPluginsShareOneExecutorAndSkipRowsWithoutPlugin() {
        storeScript("cfg.rules.Helper", "cfg_helper", "var suffix = '-six';", "6");
        storeScript("cfg.rules.First", "cfg_first", "var plugin = " + JAVA_PLUGIN + "; plugin.setPluginName('x' + suffix);", "1");
        storeScript("cfg.rules.Stored", "cfg_stored", "var plugin = null;", "1");
        // Its script number names the row whose script sets plugin to null; the RecordingPlugin
        // expected later shows that the dynamic text runs instead.
        DynamicScriptPlugin dynamic = new DynamicScriptPlugin();
        dynamic.setClassName("cfg.rules.Dynamic");
        dynamic.setScriptNumber("cfg.rules.Stored");
        dynamic.setScript("var plugin = " + JAVA_PLUGIN + ";");
        FormConfig config = new FormConfig();
        config.getPlugins().add(plugin(1, "cfg.rules.Helper"));   // type "6": run, no plugin
        config.getPlugins().add(plugin(1, "cfg.rules.First"));    // sees the helper's variable
        config.getPlugins().add(plugin(1, "cfg.rules.NoRow"));    // no stored row: no plugin
        config.getPlugins().add(plugin(1, " "));                  // blank name: no plugin
        config.getPlugins().add(dynamic);                         // own text replaces the stored one
        config.getPlugins().add(plugin(7, RecordingPlugin.class.getName())); // unknown type: skipped

        List<IFormPlugin> plugins = config.createPlugin(null, "cfg_rules");
        List<ICardPlugin> cards = config.createCardPlugin("cfg_rules");
        config.destory();

        // The unknown type and the entries without a row or name leave two of each kind.
        // createPlugin names each script plugin after its entry's class name, replacing the x-six
        // the script set, while createCardPlugin keeps the name the script gave.
        assertEquals(2, plugins.size());
        assertEquals("cfg.rules.First", plugins.get(0).getPluginName());
        assertEquals("cfg.rules.Dynamic", plugins.get(1).getPluginName());
        assertInstanceOf(RecordingPlugin.class, plugins.get(1));
        assertEquals(2, cards.size());
        assertEquals("x-six", ((IFormPlugin) cards.get(0)).getPluginName());
        assertInstanceOf(RecordingPlugin.class, cards.get(1));
    }

    @Test
    void failuresWhileCreatingPlugins() {
        FormConfig missing = new FormConfig();
        missing.getPlugins().add(plugin(0, "cfg.no.such.Plugin"));
        // A missing Java class turns into a KDException with code bos.createPluginError from
        // createPlugin, but into an IllegalArgumentException from createCardPlugin.
        KDException e = assertThrows(KDException.class, () -> missing.createPlugin(null, "cfg_err"));
        assertEquals("bos.createPluginError", e.getErrorCode().getCode());
        assertThrows(IllegalArgumentException.class, () -> missing.createCardPlugin("cfg_err"));

        FormConfig failing = new FormConfig();
        failing.getPlugins().add(plugin(0, FailingPlugin.class.getName()));
        // The plugin's own failure, with message boom, stays the cause of the KDException.
        KDException e2 = assertThrows(KDException.class, () -> failing.createPlugin(null, "cfg_err"));
        assertEquals("boom", e2.getCause().getMessage());

        storeScript("cfg.err.Broken", "cfg_broken", "var plugin = ;", "1");
        FormConfig broken = new FormConfig();
        broken.getPlugins().add(plugin(1, "cfg.err.Broken"));
        RuntimeException se = assertThrows(RuntimeException.class, () -> broken.createPlugin(null, "cfg_err"));
        assertTrue(!(se instanceof KDException), "script failures are rethrown unchanged");
        // createCardPlugin instead throws a plain RuntimeException that carries the script failure
        // as its cause.
        RuntimeException ce = assertThrows(RuntimeException.class, () -> broken.createCardPlugin("cfg_err"));
        assertSame(RuntimeException.class, ce.getClass());
        assertNotNull(ce.getCause());
        broken.destory();
    }
}
