/*
 * Tests leaf controls on host-opened views: the QR code control's client actions and listener
 * callbacks, the designer's shortcut-key decoding, and the map a timeline option builds. open
 * registers the given controls, clears the recorded actions and returns the view, so each test
 * compares only the actions it triggers itself.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.KeyPressArgs;
import kd.bos.form.control.qrcode.QRCodeEvent;
import kd.bos.form.control.qrcode.QRCodeOption;
import kd.bos.form.control.qrcode.QRCodeStatus;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.testing.TestHost;

/** QR code, key press, timeline option. */
public class LeafControlsTest {

    @BeforeEach
    public void setUp() {
        TestHost.reset();
    }

    /**
     * Controls passed here are design-time instances; tests read runtime ones back from the view.
     */
    private static IFormView open(Control... controls) {
        IFormView view = TestHost.open("demo_leaf", controls);
        TestHost.proxy(view).clear();
        return view;
    }

    @Test
    public void qrCodeSendsValueUrlDurationAndStatusAndAsksListenersForItsUrl() {
        QRCode design = new QRCode();
        design.setKey("qr");
        IFormView view = open(design);
        QRCode qr = view.getControl("qr");
        List<QRCodeEvent> events = new ArrayList<>();
        qr.addQRCodeListener(events::add);
        // Answers a URL request by setting the URL from the order parameter, which is how
        // getQrCodeUrl ends in a setUrl action.
        qr.addQRCodeListener(e -> qr.setUrl("https://pay/" + e.getParams().get("order")));

        // setValue sends two actions: a property update under v and a post-back of the value.
        qr.setValue("abc");
        qr.setValidDuration(60);
        qr.setStatus(new QRCodeOption(QRCodeStatus.Expired, "gone"));
        // A null status sends nothing, so five actions are expected in total.
        qr.setStatus(null);
        qr.getQrCodeUrl(Collections.<String, Object>singletonMap("order", "7"));

        List<ClientAction> actions = TestHost.actions(view);
        assertEquals("[setFieldProperty[qr][v, abc], postBack[qr][abc], setFieldProperty[qr][vd, 60]]",
                actions.subList(0, 3).toString());
        assertEquals("setStatus", actions.get(3).getMethod());
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("status", "expired");
        // The name comes from the enum itself, so the expected map follows any change to it.
        status.put("name", QRCodeStatus.Expired.getName());
        status.put("message", "gone");
        assertEquals(status, actions.get(3).getArgs().get(0));
        assertEquals("setUrl[qr][https://pay/7]", actions.get(4).toString(), "a null status sends nothing");
        assertEquals(5, actions.size());
        assertSame(qr, events.get(0).getSource());
        // statuses are found by their exact key only
        assertEquals(QRCodeStatus.Scanned, QRCodeStatus.valueOfKey("scanned"));
        assertThrows(KDException.class, () -> QRCodeStatus.valueOfKey("Scanned"));
        assertThrows(KDException.class, () -> QRCodeStatus.valueOfKey(null));
    }

    @Test
    public void designerShortcutListenersGetModifiersAndMainKey() {
        FormDesigner design = new FormDesigner();
        design.setKey("designer");
        IFormView view = open(design);
        FormDesigner designer = view.getControl("designer");
        List<KeyPressArgs> pressed = new ArrayList<>();
        designer.addShortCutKeyListener(pressed::add);

        // Key codes 16, 17 and 18 are Shift, Ctrl and Alt; any other code is taken as the main
        // key.
        designer.keyUp(Arrays.asList(17, 65));
        designer.keyUp(Arrays.asList(16, 18, 27));
        // Neither 83 nor 90 is a modifier, so the later one, 90, becomes the main key.
        designer.keyUp(Arrays.asList(83, 90));

        KeyPressArgs ctrlA = pressed.get(0);
        assertTrue(ctrlA.isCtrlKey());
        assertFalse(ctrlA.isShiftKey() || ctrlA.isAltKey());
        assertEquals(65, ctrlA.getKeyCode());
        KeyPressArgs shiftAltEsc = pressed.get(1);
        assertTrue(shiftAltEsc.isShiftKey() && shiftAltEsc.isAltKey() && !shiftAltEsc.isCtrlKey());
        assertEquals(27, shiftAltEsc.getKeyCode(), "escape is the main key");
        assertEquals(90, pressed.get(2).getKeyCode(), "of two main keys the last one wins");
    }

    @Test
    public void timelineOptionToMap() {
        TimelineOption option = new TimelineOption(new TimelineLabelOption("10:00", "icon-clock"),
                new TimelineContentOption("Approved", "by Ann"));
        // Enum values are stored in string form; USER appears as userConfiguration in the map.
        option.setStatus(TimelineOption.Status.FINISH.getValue());
        option.setDotDisplay(TimelineOption.DotDisplay.USER.getValue());
        option.setUserDot("green");

        Map<String, Object> map = option.toMap();
        // Copying into a TreeMap sorts the keys, so the comparison does not depend on the map's
        // own key order.
        assertEquals("{icon=icon-clock, text=10:00}", new TreeMap<>((Map<?, ?>) map.get("label")).toString());
        assertEquals("{description=by Ann, title=Approved}", new TreeMap<>((Map<?, ?>) map.get("content")).toString());
        assertEquals("", map.get("optionKeys"), "no option keys: an empty string");
        assertEquals(Arrays.asList("finish", "userConfiguration", "green"),
                Arrays.asList(map.get("status"), map.get("dotDisplay"), map.get("userDot")));

        // With keys set, optionKeys becomes a list of key and name maps in the given order.
        option.setOptionKeys(Arrays.asList(new TimelineOptionKey("k1", "Detail"), new TimelineOptionKey("k2", "Undo")));
        List<?> keys = (List<?>) option.toMap().get("optionKeys");
        assertEquals("{key=k2, name=Undo}", new TreeMap<>((Map<?, ?>) keys.get(1)).toString());
        assertEquals(2, keys.size());
    }
}
