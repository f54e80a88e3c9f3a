/*
 * Checks how FormMetadataCache reads a form's config, root control, list data and decimal fields
 * through the host's metadata service. It keeps answers in memory until removeLocalCache or a
 * newer runtime version. Forms are stored with putForm and read back with caption. Each test
 * starts from TestHost.reset, and the guest test changes the user and per-tenant properties on the
 * context kept in rc. The last test runs one scenario twice, once as usual and once with the disk
 * switch on, under a class loader that loads the kd classes afresh.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.service.metadata.MetadataServiceImpl;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.testing.TestHost;

/** Read form metadata. */
public class FormMetadataCacheTest {
    /**
     * Context returned by the latest reset; the guest test sets its user id and uses its tenant id
     * to scope the whitelist property.
     */
    private RequestContext rc;

    @BeforeEach
    public void setUp() {
        rc = TestHost.reset();
    }

    /**
     * Stores a form whose config names entity demo_bill, with the given caption and version and a
     * root holding one btnok control. Storing again under the same id and version changes only the
     * service's copy, not what memory already holds.
     */
    private static void putForm(String formId, String caption, String version) {
        FormConfig config = TestHost.config("demo_bill");
        config.setCaption(new LocaleString(caption));
        config.setVersion(version);
        TestHost.putForm(formId, config, TestHost.root(formId, TestHost.control("btnok")));
    }

    /**
     * Goes through the cache, so it throws whenever getFormConfig does, for example on an unknown
     * id.
     */
    private static String caption(String formId) {
        return FormMetadataCache.getFormConfig(formId).getCaption().getDefaultItem();
    }

    @Test
    public void memoryFirstThenServiceAfterRemoveOrNewVersion() {
        putForm("demo_form", "A", "1");
        // The form was stored as demo_form, so the upper-case id still finds it.
        assertEquals("A", caption("DEMO_FORM"));
        assertNotNull(FormMetadataCache.getRootControl("demo_form").getItems().get(0));
        assertEquals("demo_bill", FormMetadataCache.getEntityNumber("demo_form"), "from the config");

        // Same version 1 with caption B: only the service's copy changes.
        putForm("demo_form", "B", "1");
        assertEquals("A", caption("demo_form"), "served from memory");
        // Dropping the memory entry makes the next read go back to the service, which now holds B.
        FormMetadataCache.removeLocalCache("demo_form");
        assertEquals("B", caption("demo_form"));

        // Version 2 differs from the cached 1, so the read reloads without an explicit remove.
        putForm("demo_form", "C", "2");
        assertEquals("C", caption("demo_form"), "a newer runtime version reloads");
    }

    @Test
    public void missingMetadataFails() {
        // An unknown id fails with the metaNotFound code, while a null id fails earlier as an
        // illegal argument.
        KDException e = assertThrows(KDException.class, () -> FormMetadataCache.getFormConfig("nope"));
        assertEquals(BosErrorCode.metaNotFound.getCode(), e.getErrorCode().getCode());
        assertThrows(KDException.class, () -> FormMetadataCache.getRootControl("nope"));
        assertThrows(IllegalArgumentException.class, () -> FormMetadataCache.getFormConfig(null));
        // Stores config text that cannot be parsed as JSON; reading it must fail with a
        // KDException too.
        TestHost.metadata().putFormConfig("bad", "{not json", "");
        assertThrows(KDException.class, () -> FormMetadataCache.getFormConfig("bad"));
    }

    @Test
    public void emptyResultsAreRememberedUntilRemoved() {
        putForm("demo_form", "A", "1");
        // The service holds no runtime meta for the form yet, so all four reads come back null or
        // empty.
        assertNull(FormMetadataCache.getListFormConfig("demo_form"));
        assertTrue(FormMetadataCache.getListMeta("demo_form").isEmpty());
        assertTrue(FormMetadataCache.getHeadDecimalFields("demo_form").isEmpty());
        assertNull(FormMetadataCache.getListQingView("demo_form"));

        MetadataServiceImpl ms = TestHost.metadata();
        FormConfig listConfig = new FormConfig();
        listConfig.setListFormId("bos_list");
        ms.putFormRuntimeMeta("demo_form", RuntimeMetaType.List.getValue(), "Config", ControlTypes.toJsonString(listConfig));
        ms.putFormRuntimeMeta("demo_form", RuntimeMetaType.List.getValue(), "List",
                SerializationUtils.toJsonString(Collections.singletonMap("k", "v")));
        ms.putFormRuntimeMeta("demo_form", RuntimeMetaType.DecimalFields.getValue(), "demo_form", "[\"amount\"]");
        ms.putFormRuntimeMeta("demo_form", RuntimeMetaType.List.getValue(), "qingview",
                ControlTypes.toJsonString(TestHost.control("qing")));

        // The earlier empty answers are still served for list config, list meta and decimal fields
        // even though the service now has data, while the null qing view was not kept.
        assertNull(FormMetadataCache.getListFormConfig("demo_form"), "no list config is remembered");
        assertTrue(FormMetadataCache.getListMeta("demo_form").isEmpty());
        assertTrue(FormMetadataCache.getHeadDecimalFields("demo_form").isEmpty());
        assertNotNull(FormMetadataCache.getListQingView("demo_form"), "a missing qing view is asked again");

        // After removal all three remembered reads pick up the service's new values.
        FormMetadataCache.removeLocalCache("demo_form");
        assertEquals("bos_list", FormMetadataCache.getListFormConfig("demo_form").getListFormId());
        assertEquals("v", FormMetadataCache.getListMeta("demo_form").get("k"));
        assertEquals(Arrays.asList("amount"), FormMetadataCache.getHeadDecimalFields("demo_form"));
    }

    @Test
    public void guestOpensOnlyWhitelistedOrAnonymousForms() {
        // Registers the entity that the form's config names, so the guest check has a permission
        // type to read.
        TestHost.entity("demo_bill");
        putForm("demo_form", "A", "1");
        // With user id -1 the read fails, because the form is neither whitelisted nor on an
        // anonymous-controlled entity.
        rc.setUserId("-1");
        assertThrows(KDBizException.class, () -> FormMetadataCache.getFormConfig("demo_form"));

        // The whitelist is split on commas only, so " demo_form" with its leading space does not
        // match.
        SystemPropertyUtils.setProptyByTenant("security.meta.guestwhitelist", "x, demo_form", rc.getTenantId());
        assertThrows(KDBizException.class, () -> FormMetadataCache.getFormConfig("demo_form"), "entries are not trimmed");
        SystemPropertyUtils.setProptyByTenant("security.meta.guestwhitelist", "x,demo_form", rc.getTenantId());
        assertEquals("A", caption("demo_form"));

        // An empty whitelist plus anonymous-user control on the entity also lets the guest read
        // the form.
        SystemPropertyUtils.setProptyByTenant("security.meta.guestwhitelist", "", rc.getTenantId());
        PermissionControlType anonymous = new PermissionControlType();
        anonymous.setAnonymousUserControl(true);
        TestHost.entity("demo_bill").setPermissionControlType(anonymous);
        assertEquals("A", caption("demo_form"));
    }

    /**
     * Reads a form, lets the host evict its memory entries and changes the service's copy, then
     * reads it again in another request (thread). Returns both captions.
     */
    public static class EvictAndReread implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            RequestContext ctx = TestHost.reset();
            putForm("demo_disk", "A", "1");
            String first = caption("demo_disk");
            // Empties the memory cache returned for demo_disk and FormMetadata.Heap, so the next
            // read cannot come from memory.
            CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("demo_disk", "FormMetadata.Heap", null).clear();
            // The service now holds B under the same version, so the second caption shows whether
            // a disk copy of A answered.
            putForm("demo_disk", "B", "1");
            String[] second = new String[1];
            // The read runs on a new thread carrying the same context. The one-slot array hands
            // its caption back, and join makes it visible before returning.
            Thread request = new Thread(() -> {
                RequestContext.set(ctx);
                second[0] = caption("demo_disk");
            });
            request.start();
            request.join();
            return Arrays.asList(first, second[0]);
        }
    }

    /** A loader that loads the kd.* classes afresh, so FormMetadataLocalDiskCache reads its switch again. */
    private static ClassLoader freshLoader() {
        // Refuses every kd.* name, so the URLClassLoader below, which asks this parent first, must
        // define those classes itself and gets fresh static state.
        ClassLoader withoutKd = new ClassLoader(FormMetadataCacheTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("kd.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        // The code locations of the main and test classes, so both FormMetadataCache and this test
        // class are found there.
        return new URLClassLoader(new URL[] { FormMetadataCache.class.getProtectionDomain().getCodeSource().getLocation(),
                FormMetadataCacheTest.class.getProtectionDomain().getCodeSource().getLocation() }, withoutKd);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void diskTierAnswersAfterMemoryEvictionOnlyWhenSwitchedOn() throws Exception {
        // Loaded normally with the switch unset, the evicted read falls through to the service and
        // gets B.
        assertEquals(Arrays.asList("A", "B"), new EvictAndReread().call(), "disk off: the service answers");

        // The property is set before the fresh load so the newly loaded classes see it. It is
        // cleared in finally so later tests run with it off.
        System.setProperty("meta.localdiskcache.form.enable", "true");
        try {
            // Initialises the scenario in the fresh loader. The cast works because Callable and
            // List are java.* classes and come from the shared parent.
            Class<?> scenario = Class.forName(EvictAndReread.class.getName(), true, freshLoader());
            Callable<List<String>> run = (Callable<List<String>>) scenario.getDeclaredConstructor().newInstance();
            assertEquals(Arrays.asList("A", "A"), run.call(), "disk on: the disk copy answers");
        } finally {
            System.clearProperty("meta.localdiskcache.form.enable");
        }
    }
}
