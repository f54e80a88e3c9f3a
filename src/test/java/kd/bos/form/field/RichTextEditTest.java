/*
 * Tests that a rich text field decodes its posted value, refuses text whose decoded size exceeds
 * the large-text limit taken from a system property, and stores an empty string for a null post;
 * tearDown removes the property so the limit cannot reach other tests.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.config.RateLimiterConfiguration;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.testing.TestHost;
import kd.bos.utils.KDEncodeUtil;

/** Rich text field: the posted text is decoded, size-checked and stored. */
public class RichTextEditTest {

    @AfterEach
    public void tearDown() {
        System.clearProperty(RateLimiterConfiguration.LARGE_TEXT_POST_LIMIT_SIZE);
    }

    @Test
    public void postedRichTextIsDecodedCheckedBySizeAndStored() {
        TestHost.reset();
        TestHost.entity("demo_rich", "memo");
        RichTextEdit design = new RichTextEdit();
        design.setKey("memo");
        TestHost.putForm("demo_rich", "demo_rich", design);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("demo_rich");
        IFormView view = TestHost.open(p);
        RichTextEdit memo = view.getControl("memo");
        // Set only after the form is open, yet it applies to the posts below.
        System.setProperty(RateLimiterConfiguration.LARGE_TEXT_POST_LIMIT_SIZE, "13");

        // The decoded text is 13 bytes: seven ASCII characters of tags plus 3 UTF-8 bytes for each
        // of the two CJK characters, exactly the limit; one more letter makes 14 and is refused.
        memo.postBack(KDEncodeUtil.kdEncoding("rich", "<b>中文</b>"), 0, -1);
        assertEquals("<b>中文</b>", view.getModel().getValue("memo"), "13 bytes once decoded: within the limit");

        assertThrows(RuntimeException.class,
                () -> memo.postBack(KDEncodeUtil.kdEncoding("rich", "<b>中文x</b>"), 0, -1));
        // The refused post leaves the earlier value in the model.
        assertEquals("<b>中文</b>", view.getModel().getValue("memo"), "over the limit: nothing stored");

        memo.postBack(null, 0, -1);
        assertEquals("", view.getModel().getValue("memo"), "an empty post stores the empty text");
    }
}
