/*
 * Builds a "date_trip" form with date properties "begin" and "end", a DateEdit on "begin" and a
 * DateRangeEdit "range" over both. It also registers the date-select form that pickers open,
 * holding a DateSelectPanel. The tests post text to the edits, focus them to get the picker's show
 * parameters from the host's shown forms, open that picker and feed a pick into its panel, then
 * check what reaches the host model. The last test sets a system time zone that differs from the
 * server's and clears it in a finally block.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropChangedContainer;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.DateSelectPanel;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.service.InteTimeZone;
import kd.bos.testing.TestHost;

/** Dates. */
public class DateEditTest {

    private IFormView view;

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        MainEntityType type = TestHost.entity("date_trip");
        // "nosuch" is not a known quick option; the range test shows it is left out of the sent
        // metadata.
        type.registerProperty(new DateProp("begin")).setQuickOptions("today,nosuch");
        type.registerProperty(new DateProp("end"));
        DateEdit begin = new DateEdit();
        begin.setKey("begin");
        DateRangeEdit range = new DateRangeEdit();
        range.setKey("range");
        range.setStartDateFieldKey("begin");
        range.setEndDateFieldKey("end");
        TestHost.putForm("date_trip", "date_trip", begin, range);
        DateSelectPanel panel = new DateSelectPanel();
        panel.setKey("panel");
        // Registered under the form id the date edits open, so TestHost.open can build the picker
        // from a shown parameter.
        TestHost.putForm(CoreShowFormHelper.DATE_SELECT_FORM_ID, null, panel);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("date_trip");
        view = TestHost.open(p);
    }

    /**
     * Formats in the JVM's default zone and keeps only the day, so the assertions compare calendar
     * days.
     */
    private static String day(Object date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Test
    public void dateEditParsesPostedTextAndPicksWithinItsLimits() throws Exception {
        DateEdit begin = view.getControl("begin");
        begin.postBack("2024-03-05", -1, -1);
        assertEquals("2024-03-05", day(view.getModel().getValue("begin")));
        // Text that is not in yyyy-MM-dd form raises KDBizException with the fixed message checked
        // below.
        KDBizException e = assertThrows(KDBizException.class, () -> begin.postBack("5.3.2024", -1, -1));
        assertEquals("日期转换失败。", e.getMessage());

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        begin.setMinDate(f.parse("2024-03-01"));
        begin.setMaxDate(f.parse("2024-03-31"));
        // Focusing opens the picker and passes the current value and both limits as yyyy-MM-dd
        // custom params.
        begin.focus();
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        // The picker is the last form shown.
        FormShowParameter picker = shown.get(shown.size() - 1);
        assertEquals("2024-03-05", picker.getCustomParam("value"));
        assertEquals("2024-03-01", picker.getCustomParam("minDate"));
        assertEquals("2024-03-31", picker.getCustomParam("maxDate"));

        // the host opens the picker; the user picks a day and the panel returns it
        IFormView pickerView = TestHost.open(picker);
        List<ClientAction> panelActions = TestHost.actions(pickerView);
        Map<?, ?> meta = (Map<?, ?>) panelActions.get(0).getArgs().get(0);
        // Opening the picker sends loadDateSelectPanel with the minimum and the editor kind
        // ("date" here, "daterange" for a range).
        assertEquals("loadDateSelectPanel", panelActions.get(0).getMethod());
        assertEquals("2024-03-01", meta.get("min"));
        assertEquals("date", meta.get("editor"));
        DateSelectPanel panel = pickerView.getControl("panel");
        // The pick travels from the picker's panel back into the host model's "begin".
        panel.dateChange("2024-03-20");
        assertEquals("2024-03-20", day(view.getModel().getValue("begin")));
    }

    @Test
    public void dateRangeEditWritesStartThenEndAndSendsQuickOptions() {
        DateRangeEdit range = view.getControl("range");
        // the host binds a control again after each change; the start write binds nothing unless
        // it is the only change
        List<String> writes = new ArrayList<>();
        // For each property change, the listener rebinds "range" and notes whether any action was
        // recorded. The first postback changes both dates: "begin" binds nothing because "end"
        // still follows, and "end" binds. The second postback changes only the start, so "begin"
        // binds, which gives [begin, end+bind, begin+bind].
        view.getModel().getService(PropChangedContainer.class).addListener(c -> {
            int before = TestHost.actions(view).size();
            view.updateView("range");
            writes.add(c.getPropName() + (TestHost.actions(view).size() > before ? "+bind" : ""));
        });
        range.postBack("2024-01-02,2024-01-09", -1, -1);
        assertEquals("2024-01-02", day(view.getModel().getValue("begin")));
        assertEquals("2024-01-09", day(view.getModel().getValue("end")));
        // The end stays 2024-01-09, so only the start changes.
        range.postBack("2024-01-03,2024-01-09", -1, -1);
        assertEquals(Arrays.asList("begin", "end+bind", "begin+bind"), writes);

        TestHost.proxy(view).clear();
        range.focus();
        // No picker was shown earlier in this test, so index 0 is the range picker.
        FormShowParameter picker = ((FormView) view).getShownForms().get(0);
        assertEquals("daterange", picker.getCustomParam("editor"));
        IFormView pickerView = TestHost.open(picker);
        ((DateSelectPanel) pickerView.getControl("panel")).dateChange("2024-02-01,2024-02-03");
        assertEquals("2024-02-03", day(view.getModel().getValue("end")));
        List<ClientAction> actions = TestHost.actions(view);
        ClientAction shown = actions.get(actions.size() - 1);
        // The last action shows both picked dates on the range control as its value.
        assertEquals("setFieldProperty[range][v, 2024-02-01, 2024-02-03]", shown.toString());

        TestHost.proxy(view).clear();
        view.updateView("range");
        // The third action of a fresh bind is the metadata update that carries the quick options.
        ClientAction options = TestHost.actions(view).get(2);
        assertEquals("updateControlMetadata", options.getMethod());
        List<?> quick = (List<?>) ((Map<?, ?>) ((Map<?, ?>) options.getArgs().get(0)).get("item")).get("quickOptions");
        assertEquals(1, quick.size(), "the unknown option is left out");
    }

    @Test
    public void closingAPickerWithoutAPickKeepsTheDates() {
        DateEdit begin = view.getControl("begin");
        DateRangeEdit range = view.getControl("range");
        range.postBack("2024-01-02,2024-01-09", -1, -1);
        range.focus();
        begin.focus();
        for (FormShowParameter picker : ((FormView) view).getShownForms()) {
            // Each picker is opened and closed without a dateChange.
            TestHost.open(picker).close();
        }
        assertEquals("2024-01-02", day(view.getModel().getValue("begin")));
        assertEquals("2024-01-09", day(view.getModel().getValue("end")));
    }

    @Test
    public void pickingOnlyAStartDateKeepsItAndClearsTheEnd() {
        DateRangeEdit range = view.getControl("range");
        range.postBack("2024-01-02,2024-01-09", -1, -1);
        range.focus();
        IFormView pickerView = TestHost.open(((FormView) view).getShownForms().get(0));
        ((DateSelectPanel) pickerView.getControl("panel")).dateChange("2024-02-01,");
        assertEquals("2024-02-01", day(view.getModel().getValue("begin")));
        assertNull(view.getModel().getValue("end"));
    }

    @Test
    public void pickersShowTheValueInTheFieldsZone() {
        // a field zone other than the server's
        boolean serverInShanghai = TimeZone.getDefault().getRawOffset() == 8 * 3600_000;
        InteTimeZone.setSysTimeZone(serverInShanghai ? "America/New_York" : "Asia/Shanghai");
        try {
            MainEntityType type = TestHost.entity("date_call");
            // The field's zone handling, set by the type "3", applies to this DateTimeProp.
            type.registerProperty(new DateTimeProp("at")).setTimeZoneTransType("3");
            DateTimeEdit at = new DateTimeEdit();
            at.setKey("at");
            TestHost.putForm("date_call", "date_call", at);
            FormShowParameter p = new FormShowParameter();
            p.setFormId("date_call");
            IFormView call = TestHost.open(p);
            DateTimeEdit edit = call.getControl("at");
            edit.postBack("2024-03-05 10:00:00", -1, -1);
            edit.focus();
            // The posted 10:00:00 comes back unchanged as the picker's value, with no zone shift.
            assertEquals("2024-03-05 10:00:00", ((FormView) call).getShownForms().get(0).getCustomParam("value"));

            DateEdit begin = view.getControl("begin");
            begin.postBack("2024-03-05", -1, -1);
            begin.focus();
            assertEquals("2024-03-05", ((FormView) view).getShownForms().get(0).getCustomParam("value"));
        } finally {
            // Clears the system zone so later tests run with none set.
            InteTimeZone.setSysTimeZone(null);
        }
    }
}
