/*
 * Drives a CustomDesigner control hosted in a test view through four paths: opening child forms as
 * navigation tabs, turning client callbacks into listener events, releasing opened pages, and
 * assembling posted designer metadata. setUp registers a child form id, opens the designer view
 * and attaches one listener that records every event as a string in events. It then clears the
 * recorded client actions, so each test sees only the actions it causes. The child() helper builds
 * a fresh show parameter for the child form on every call, so each call has its own page id.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.customdesigner.DeleteEntityItemEvent;
import kd.bos.form.control.customdesigner.ICustomDesignerListener;
import kd.bos.form.control.customdesigner.NavBarClickEvent;
import kd.bos.form.control.customdesigner.RegisterEntityItemEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.testing.TestHost;
import kd.bos.utils.KDEncodeUtil;

/** Custom designer. */
@SuppressWarnings("unchecked")
public class CustomDesignerTest {
    private IFormView view;
    private CustomDesigner designer;
    /**
     * Shared log of listener calls, one string per event in call order; tests assert it as a whole
     * list.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        // The child form id must be known to the host before any tab can open it.
        TestHost.putForm("demo_child", null);
        CustomDesigner design = new CustomDesigner();
        design.setKey("designer");
        view = TestHost.open("demo_custdesigner", design);
        designer = view.getControl("designer");
        designer.addNavBarListener(new ICustomDesignerListener() {
            @Override
            public void navMenuClick(NavBarClickEvent e) {
                events.add("nav " + e.getNavId() + "/" + e.getPageId());
            }

            @Override
            public void registerEntityItem(RegisterEntityItemEvent e) {
                events.add("register " + e.getType() + " " + e.getParentId() + " " + e.isStd());
            }

            @Override
            public void deleteEntityItem(DeleteEntityItemEvent e) {
                events.add("delete " + e.getKey() + " " + e.getItemId() + " " + e.isEntry());
            }
        });
        // Drops the actions queued while opening and wiring the designer, so action indexes in the
        // tests count from here.
        TestHost.proxy(view).clear();
    }

    private FormShowParameter child() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("demo_child");
        return p;
    }

    @Test
    public void navBarOpensChildFormsAsTabsAndClientCallbacksBecomeEvents() {
        designer.setSideNavBar(Collections.singletonList(Collections.singletonMap("id", "nav1")));
        FormShowParameter page = child();
        designer.openCustomNavForm("nav1", page);
        designer.navClick("nav1", page.getPageId());
        designer.selectField("entity1", true);
        designer.deleteConfirm("price", "f9", false);

        // Indexes count from the clear in setUp: the nav bar sent by setSideNavBar is first, and
        // activeNav for nav1 is expected third.
        assertEquals("setCustomDesignerNav[designer][{options=[{id=nav1}]}]", TestHost.actions(view).get(0).toString());
        assertSame(page, ((FormView) view).getShownForms().get(0));
        // The child form is shown inside the designer container, and its tab id nav1 travels in
        // the open style's custom parameters.
        assertEquals(ShowType.InContainer, page.getOpenStyle().getShowType());
        assertEquals("designer", page.getOpenStyle().getTargetKey());
        assertEquals("nav1", page.getOpenStyle().getCustParam().get("tabId"));
        assertEquals("activeNav[designer][nav1]", TestHost.actions(view).get(2).toString());
        assertEquals("nav1", designer.getFocusNavId());
        // getCustomPages maps each tab id to the page id of the form opened in that tab.
        assertEquals(Collections.singletonMap("nav1", page.getPageId()), designer.getCustomPages());
        // navClick, selectField and deleteConfirm each reach the listener once, in call order;
        // selectField is reported as a register event of type field, with its boolean arriving as
        // isStd.
        assertEquals(Arrays.asList("nav nav1/" + page.getPageId(), "register field entity1 true", "delete price f9 false"), events);

        // binding again forgets the focused tab and the opened pages
        view.updateView("designer");
        assertNull(designer.getFocusNavId());
        assertTrue(designer.getCustomPages().isEmpty());
    }

    @Test
    public void releaseClosesEveryOpenedPageAndReopeningATabReplacesItsPage() {
        FormShowParameter first = child();
        designer.openCustomNavForm("nav1", first);
        FormShowParameter second = child();
        designer.openCustomNavForm("nav1", second);
        FormShowParameter other = child();
        designer.openCustomNavForm("nav2", other);
        // Opening nav1 twice keeps a single entry for that tab, pointing at the second page, so
        // two tabs give two entries.
        assertEquals(2, designer.getCustomPages().size());
        assertEquals(second.getPageId(), designer.getCustomPages().get("nav1"));
        // the host opens the pages; one of them is already gone
        FormView secondView = (FormView) TestHost.open(second);
        FormView otherView = (FormView) TestHost.open(other);
        otherView.close();

        designer.releaseCustomPages();

        assertTrue(secondView.isClosed());
        assertTrue(designer.getCustomPages().isEmpty());
        // open with this model name and an empty parameter map is expected to fail; only the
        // RuntimeException type is checked.
        assertThrows(RuntimeException.class, () -> designer.open("BillFormModel", new HashMap<>()));
    }

    @Test
    public void postBackAssemblesAndDecodesMetadataAndTheDeleteConfirmationReachesTheClient() {
        // Builds the posted shape: a form part with an empty Items list, and an entityfield part
        // whose single field carries base64-encoded Rules.
        Map<String, Object> field = new HashMap<>();
        field.put("Id", "f1");
        field.put("Rules", KDEncodeUtil.kdEncoding("base64", "[{\"Description\":\"r1\"}]"));
        Map<String, Object> entityField = Collections.singletonMap("entitymeta",
                Collections.singletonMap("Items", Collections.singletonList(field)));
        Map<String, Object> posted = new HashMap<>();
        posted.put("form", Collections.singletonMap("formmeta", Collections.singletonMap("Items", new ArrayList<>())));
        posted.put("entityfield", entityField);

        // postBack keeps the posted map itself as the content and decodes Rules in place, in the
        // field map, from encoded JSON text to a list of maps.
        designer.postBack(posted);

        assertSame(posted, designer.getContent());
        Map<String, Object> meta = designer.getMetaContent();
        assertEquals(Collections.singletonList(Collections.singletonMap("Description", "r1")), field.get("Rules"));
        assertSame(entityField.get("entitymeta"), meta.get("entitymeta"), "the entity field's metadata wins over the form's");
        // The merged metadata holds listmeta as a key whose value is null.
        assertTrue(meta.containsKey("listmeta") && meta.get("listmeta") == null);
        // The merged result is also stored in view state under designer-lastcontent.
        assertSame(meta, TestHost.proxy(view).getViewState("designer-lastcontent"));

        // a referenced field is deleted only once confirmed in the confirmation form, whose result
        // comes back through the host's close callback
        view.getPageCache().put("realtimemetadata",
                "{\"Items\":[{\"Id\":\"f1\",\"Key\":\"price\"},{\"Id\":\"f2\",\"Formula\":\"price\"}]}");
        // The page cache holds live metadata in which field f2's Formula names price, the key of
        // field f1 being deleted.
        Map<String, Object> price = new HashMap<>();
        price.put("id", "f1");
        price.put("key", "price");
        designer.deleteConfirm(Collections.singletonList(price));
        // deleteConfirm shows the confirmation form as the view's first shown form; its form id is
        // then registered so the host can open it.
        FormShowParameter confirm = ((FormView) view).getShownForms().get(0);
        TestHost.putForm(confirm.getFormId(), null);
        FormView confirmView = (FormView) TestHost.open(confirm);
        Map<String, Object> ret = new HashMap<>();
        ret.put("key", "price");
        ret.put("id", "f1");
        ret.put("fromitem", "designer");
        // The returned map names the field and has fromitem set to designer; closing the
        // confirmation view hands it back, and the last action on the designer view is expected to
        // be a doDelete carrying id and key.
        confirmView.returnDataToParent(ret);
        confirmView.close();
        assertEquals("doDelete[designer][{id=f1, key=price}]",
                TestHost.actions(view).get(TestHost.actions(view).size() - 1).toString());
    }
}
