/*
 * Checks the wrapper that stores a long string once in a local memory cache, under a hash key, and
 * keeps only that key under each entry's own key. The form test turns sharing on through a system
 * property, opens a form whose root metadata JSON is longer than 1024 characters, and reads the
 * FormMetadata.Heap cache directly. The other tests wrap a fresh cache and compare what the
 * wrapper returns with what sits in the underlying cache. Keys are H__M3_ plus a murmur3 128-bit
 * hash. When that slot already holds a different string, the key becomes H__S5_ plus a SHA-512
 * hash over UTF-8.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.common.hash.Hashing;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.meta.cache.LocalMemoryCacheFactory;
import kd.bos.form.control.Control;
import kd.bos.testing.TestHost;

/** Big string share cache. */
public class BigStringShareCacheWrapperTest {
    /**
     * Context returned by the reset; its account id names the region that realCache uses.
     */
    private RequestContext rc;

    @BeforeEach
    public void setUp() {
        rc = TestHost.reset();
    }

    private static String text(char c, int length) {
        char[] chars = new char[length];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /**
     * The key the wrapper is expected to store: the prefix, then the hex text of a 128-bit murmur3
     * hash over the string's chars, which is 32 hex digits.
     */
    private static String murmurKey(String s) {
        return "H__M3_" + Hashing.murmur3_128().hashUnencodedChars(s);
    }

    /** A fresh underlying cache of its own region. */
    private LocalMemoryCache realCache() {
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("bigstring." + rc.getAccountId(), "test", null);
    }

    @Test
    public void formMetadataCacheSharesTheLongRootControlText() {
        // Forty controls with long keys push the stored root JSON past 1024 characters; the assert
        // checks this before the rest relies on it.
        Control[] controls = new Control[40];
        for (int i = 0; i < controls.length; i++) {
            controls[i] = TestHost.control("a_rather_long_control_key_number_" + i);
        }
        TestHost.putForm("demo_form", null, controls);
        String rootJson = TestHost.metadata().loadFormRuntimeMeta("demo_form", RuntimeMetaType.Form.getValue(), "demo_form");
        assertTrue(rootJson.length() > 1024);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("demo_form");

        // The property is set only around the two opens and cleared in finally, so later tests run
        // without sharing.
        System.setProperty(LocalMemoryCacheFactory.SHARE_BIG_STRING_PROPERTY, "true");
        try {
            TestHost.open(p);
            LocalMemoryCache real = CacheFactory.getCommonCacheFactory()
                    .$getOrCreateLocalMemoryCache("demo_form", "FormMetadata.Heap", null);
            // The form's cache key holds the hash reference, and the text itself sits under that
            // reference. The shorter config entry stays a plain JSON string.
            Object ref = real.get(FormMetadataLocalCache.getCacheKey(RuntimeMetaType.Form, "demo_form", null));
            assertEquals(murmurKey(rootJson), ref);
            assertEquals(rootJson, real.get((String) ref));
            Object config = real.get(FormMetadataLocalCache.getCacheKey(RuntimeMetaType.Config, "demo_form", null));
            assertTrue(((String) config).startsWith("{"), "the short config is stored as it is");

            // The second open has to rebuild the view through the cached reference, so the last
            // control is still found.
            FormShowParameter again = new FormShowParameter();
            again.setFormId("demo_form");
            IFormView view = TestHost.open(again);
            assertNotNull(view.getControl("a_rather_long_control_key_number_39"), "read back through the reference");
        } finally {
            System.clearProperty(LocalMemoryCacheFactory.SHARE_BIG_STRING_PROPERTY);
        }
    }

    @Test
    public void longTextIsStoredOnceAndShortTextDirectly() {
        LocalMemoryCache real = realCache();
        BigStringShareCacheWrapper cache = new BigStringShareCacheWrapper(real);
        String big = text('x', 1025);

        // Two equal but distinct string objects map to the same reference, so the text is stored
        // once and both keys read it back.
        cache.put("k1", big);
        cache.put("k2", new String(big));
        String ref = (String) real.get("k1");
        assertTrue(ref.matches("H__M3_[0-9a-f]{32}"), ref);
        assertEquals(ref, real.get("k2"));
        assertEquals(big, cache.get("k1"));
        assertEquals(big, cache.get("k2"));

        // A 1024-character string is still stored directly, while 1025 characters went by hash, so
        // the cut-off lies between the two lengths.
        String edge = text('y', 1024);
        cache.put("k3", edge);
        assertEquals(edge, real.get("k3"));

        // A short string that starts with H__ is stored by hash as well, and it still reads back
        // unchanged.
        cache.put("k4", "H__x");
        assertEquals(murmurKey("H__x"), real.get("k4"), "short text with the prefix goes by hash");
        assertEquals("H__x", cache.get("k4"));

        // Non-string values pass through as they are; the multi-key get also resolves references.
        cache.put("k5", 42);
        assertEquals(42, cache.get("k5"));
        assertEquals(big, cache.get("k1", "k3").get("k1"));

        // Removing k1 drops only its reference. Removing the shared text from the real cache
        // leaves k2 holding a reference with nothing behind it, so get gives null while contains
        // still reports the key.
        cache.remove("k1");
        assertNull(cache.get("k1"));
        assertEquals(big, cache.get("k2"), "the shared text stays for other keys");
        real.remove(ref);
        assertNull(cache.get("k2"));
        assertTrue(cache.contains("k2"));
    }

    @Test
    public void murmurSlotHoldingOtherTextFallsBackToSha512() {
        LocalMemoryCache real = realCache();
        BigStringShareCacheWrapper cache = new BigStringShareCacheWrapper(real);
        String big = text('\u00e9', 9000);
        // Seeding the murmur slot with a different string before the put forces the SHA-512
        // fallback.
        real.put(murmurKey(big), "some other text");
        Logger logger = Logger.getLogger(BigStringShareCacheWrapper.class.getName());
        logger.setLevel(Level.OFF); // the collision warning repeats the whole text
        try {
            cache.put("k", big);
        } finally {
            // Setting the level to null makes the logger inherit its parent's level again.
            logger.setLevel(null);
        }

        // The entry then holds the SHA-512 key, and the seeded murmur slot keeps its other text.
        assertEquals("H__S5_" + Hashing.sha512().hashString(big, StandardCharsets.UTF_8), real.get("k"));
        assertEquals(big, cache.get("k"));
        assertEquals("some other text", real.get(murmurKey(big)));

        // When the murmur slot holds a non-string, the wrapper overwrites it with the text and
        // uses the murmur key.
        real.put(murmurKey(big), 7);
        cache.put("k", big);
        assertEquals(murmurKey(big), real.get("k"), "a non-string slot is overwritten");
        assertEquals(big, cache.get("k"));
    }
}
