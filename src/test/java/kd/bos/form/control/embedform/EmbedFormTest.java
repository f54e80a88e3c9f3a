/*
 * Tests EmbedForm, which shows a child form inside a container of a parent form and picks a bill
 * related to the parent by a join field. Each test resets the host and registers the parent
 * entity, the ef_order bill with its join field parentno, and the blank and list forms. It then
 * opens a parent form carrying ParentPlugin and fires the client callback named after the
 * container. show reads back the form parameter that callback produced, or null when nothing
 * opened. The assertions check the chosen form, its status and parameters, the rights it needed,
 * and the actions that hide or show the container.
 */
package kd.bos.form.control.embedform;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.devportal.api.BizAppServiceImpl;
import kd.bos.entity.gray.MetaGrayInfo;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.framework.gray.GrayStrategy;
import kd.bos.list.ListShowParameter;
import kd.bos.metagray.MetaGrayService;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.testing.TestHost;

/** Embedded form: EmbedForm and the plugins it gives its child form. */
public class EmbedFormTest {
    /**
     * Context returned by the host reset; the tests grant rights and data rules to its current
     * user.
     */
    private RequestContext rc;
    /**
     * Counts the parents opened in the current test, so each one gets its own form id.
     */
    private int parents;

    /** A parent plugin that changes or cancels the embedded form's show parameter. */
    public static class ParentPlugin extends AbstractFormPlugin implements EmbedFormListener {
        /**
         * Reads the parent's own custom param mode. "cancel" stops the child from showing; any
         * other value stamps seenBy=parent into the child's parameter, so tests can tell that the
         * listener ran.
         */
        @Override
        public void beforeShowEmbedForm(BeforeShowEmbedFormEvent e) {
            Object mode = getView().getFormShowParameter().getCustomParam("mode");
            if ("cancel".equals(mode)) {
                e.setCancel(true);
            } else if (e.getShowParameter() != null) {
                e.getShowParameter().setCustomParam("seenBy", "parent");
            }
        }
    }

    @BeforeEach
    public void setUp() {
        rc = TestHost.reset();
        // Sets the user id to 1000 plus the number formed by the account id after its first four
        // characters; parseInt throws if that tail is not numeric.
        rc.setUserId(String.valueOf(1000 + Integer.parseInt(rc.getAccountId().substring(4))));
        TestHost.entity("ef_parent", "billno");
        BillEntityType order = new BillEntityType("ef_order");
        // id is the primary key the saved bills are read back by, and parentno is the field joined
        // to the parent's billno.
        order.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        order.registerSimpleProperty("parentno", String.class);
        EntityMetadataCache.putDataEntityType(order);
        TestHost.putForm("ef_order", "ef_order", TestHost.control("btnsave"), TestHost.control("remark"),
                TestHost.control("parentno"));
        // The built-in blank form, a configured blank form and the list form are registered
        // without configs, so the no-data policies and the list show type have forms to open.
        TestHost.putForm("bos_embedblankform", null);
        TestHost.putForm("ef_blank", null);
        TestHost.putForm("bos_list", null);
    }

    /**
     * Saves an ef_order bill whose parentno links it to the parent that has that bill number.
     */
    private static void saveOrder(long id, String parentNo) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType("ef_order"));
        o.set("id", id);
        o.set("parentno", parentNo);
        ORM.create().save(o);
    }

    /**
     * The source says where the value comes from. As the p1 to p3 assertions show, expr is
     * evaluated against the parent's data, param reads a custom param of the parent, and const
     * uses expr as it stands.
     */
    private static EmbedFormShowParamItem item(String key, String source, String expr) {
        EmbedFormShowParamItem item = new EmbedFormShowParamItem();
        item.setKey(key);
        item.setSource(source);
        item.setExpr(expr);
        return item;
    }

    /**
     * Joins the parent's billno to the child's parentno and shows ef_order as a bill; only the
     * no-data policy varies between callers.
     */
    private static EmbedForm embed(String noDataPolicy) {
        EmbedForm embed = new EmbedForm();
        embed.setKey("embed");
        embed.setRefFormNumber("ef_order");
        embed.setRefEntityNumber("ef_order");
        embed.setRefModelType("BillFormModel");
        embed.setJoinLeftField("billno");
        embed.setJoinRightField("parentno");
        embed.setNoDataPolicy(noDataPolicy);
        return embed;
    }

    /** Opens the parent form holding the embedded form, with its bill number and custom params. */
    private FormView parent(EmbedForm embed, String billNo, boolean hasRight, String mode) {
        FormConfig config = TestHost.config("ef_parent");
        Plugin plugin = new Plugin();
        plugin.setClassName(ParentPlugin.class.getName());
        config.getPlugins().add(plugin);
        // Each parent gets a new form id, ef_parent1, ef_parent2 and so on, registered with
        // ParentPlugin added to its config.
        String formId = "ef_parent" + (++parents);
        TestHost.putForm(formId, config, TestHost.root(formId, embed));
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        // hasRight marks the parent as already authorised; the tests use it to check whether the
        // child takes that right over.
        p.setHasRight(hasRight);
        p.setCustomParam("mode", mode);
        p.setCustomParam("hostp", "fromHost");
        FormView view = (FormView) TestHost.open(p);
        // The bill number is set after opening, so the join value is already in the model when
        // show fires the callback.
        view.getModel().setValue("billno", billNo);
        return view;
    }

    /** The client calls back for the embedded form: the child form is built and shown. */
    private static FormShowParameter show(FormView parent) {
        // Sizes are compared before and after, so a form shown earlier is never mistaken for the
        // one this callback produced.
        int before = parent.getShownForms().size();
        parent.fireClientCallBack("embed");
        List<FormShowParameter> shown = parent.getShownForms();
        return shown.size() > before ? shown.get(shown.size() - 1) : null;
    }

    /** The view's actions of the method: setVisible / setEnable as "false[a, b]", client callbacks as "name@delay". */
    private static String actions(IFormView view, String method) {
        StringBuilder sb = new StringBuilder();
        for (ClientAction a : TestHost.actions(view)) {
            if (a.getMethod().equals(method)) {
                Object arg = a.getArgs().get(0);
                if (arg instanceof Map) {
                    Map<?, ?> m = (Map<?, ?>) arg;
                    // A map with a name entry is a client callback, rendered as name@delay. Any
                    // other map is a visibility or enable map, rendered as its flag followed by
                    // its keys, e.g. false[btnsave, remark].
                    arg = m.containsKey("name") ? m.get("name") + "@" + m.get("delay")
                            : (m.containsKey("visible") ? m.get("visible") : m.get("enable"))
                                    + Arrays.toString((Object[]) m.get("keys"));
                }
                sb.append(sb.length() == 0 ? "" : " ").append(arg);
            }
        }
        return sb.toString();
    }

    @Test
    public void parentShowsTheRelatedBillInTheContainerAndTheChildHidesItsControls() {
        saveOrder(71, "A-1");
        EmbedForm design = embed(EmbedForm.NODATA_BLANK);
        // The blank entry and the spaces are dropped, so only btnsave and remark get hidden.
        design.setHideCtrls("btnsave, ,remark");
        design.setParamItems(Arrays.asList(item("p1", "expr", "billno + '/x'"), item("p2", "param", "hostp"),
                item("p3", "const", "lit")));
        FormView parent = parent(design, "A-1", true, null);
        // Opening the parent registers a client callback for the container; the child is built
        // only when that callback fires.
        assertTrue(parent.getClientCallBacks().contains("embed"));

        BillShowParameter child = (BillShowParameter) show(parent);

        assertEquals("ef_order", child.getFormId());
        // Bill 71 is the one whose parentno equals the parent's billno A-1. It opens in view
        // status inside the container named embed.
        assertEquals(71L, child.getPkId());
        assertEquals(OperationStatus.VIEW, child.getStatus());
        assertEquals(ShowType.InContainer, child.getOpenStyle().getShowType());
        assertEquals("embed", child.getOpenStyle().getTargetKey());
        Map<String, Object> params = child.getCustomParams();
        assertEquals("A-1/x", params.get("p1"));
        assertEquals("fromHost", params.get("p2"));
        assertEquals("lit", params.get("p3"));
        // Besides the configured items, the child is told the join field and its value.
        assertEquals("parentno", params.get(EmbedForm.CUSTPARAM_JOIN_FIELD_KEY));
        assertEquals("A-1", params.get(EmbedForm.CUSTPARAM_JOIN_FIELD_VAL));
        assertEquals("parent", params.get("seenBy"), "the parent's listener saw the parameter");
        // The container is hidden when the parent opens and shown again once a child is built.
        assertEquals("false[embed] true[embed]", actions(parent, "setVisible"), "hidden until its child is shown");

        // the host opens the child in the container: its controls are hidden
        IFormView childView = TestHost.open(child);
        assertEquals(71L, childView.getModel().getDataEntity().getPkValue());
        assertEquals("false[btnsave, remark]", actions(childView, "setVisible"));
        // Once the child opens, the embed control knows its page id and can return its view.
        assertEquals(child.getPageId(), parent.<EmbedForm>getControl("embed").getChildPageId());
        assertSame(childView, parent.<EmbedForm>getControl("embed").getChildFormView(true));
    }

    @Test
    public void withoutRelatedDataThePolicyDecidesWhatOpens() {
        // new: an add-new bill whose join field is set from the parent and locked
        PermissionServiceImpl.grant(rc.getCurrUserId(), "ef_order", "47156aff000000ac");
        PermissionServiceImpl.grant(rc.getCurrUserId(), "ef_order", "47150e89000000ac");
        BillShowParameter added = (BillShowParameter) show(parent(embed(EmbedForm.NODATA_NEW), "B-2", false, null));
        assertEquals(OperationStatus.ADDNEW, added.getStatus());
        IFormView addedView = TestHost.open(added);
        // The new bill gets the parent's bill number in parentno, and that field is disabled.
        assertEquals("B-2", addedView.getModel().getValue("parentno"));
        assertEquals("false[parentno]", actions(addedView, "setEnable"));

        // empty: the bill without data, kept in view status
        BillShowParameter empty = (BillShowParameter) show(parent(embed(EmbedForm.NODATA_EMPTY), "B-2", true, null));
        // With the empty policy no bill is loaded, yet the form status sent to the client is still
        // view.
        assertNull(empty.getPkId());
        IFormView emptyView = TestHost.open(empty);
        assertEquals(OperationStatus.VIEW, empty.getStatus());
        assertEquals(String.valueOf(OperationStatus.VIEW.getValue()), actions(emptyView, "setFormStatus"));

        // blank: the configured blank form, else the built-in one, told which form it stands for
        EmbedForm blank = embed(EmbedForm.NODATA_BLANK);
        blank.setBlankFormNumber("ef_blank");
        // A configured blank form takes precedence; without one, the built-in form opens and
        // receives the referenced form id as a custom param.
        assertEquals("ef_blank", show(parent(blank, "B-2", true, null)).getFormId());
        FormShowParameter builtIn = show(parent(embed(EmbedForm.NODATA_DEFAULT), "B-2", true, null));
        assertEquals("bos_embedblankform", builtIn.getFormId());
        assertEquals("ef_order", builtIn.getCustomParam(EmbedForm.CUSTPARAM_REFFORMID));

        // hide, and a form-showing "list" policy, open nothing and keep the container hidden
        FormView hidden = parent(embed(EmbedForm.NODATA_HIDE), "B-2", true, null);
        assertNull(show(hidden));
        assertNull(show(parent(embed(EmbedForm.NODATA_LIST), "B-2", true, null)));
        // Both setVisible actions hide the container: once on open and again when nothing is
        // shown.
        assertEquals("false[embed] false[embed]", actions(hidden, "setVisible"));
    }

    @Test
    public void parentWithRightOpensTheAddNewBillWhenTheUserMayAddIt() {
        // Even with hasRight true, the add-new bill stays closed until the user holds the grant
        // below.
        assertNull(show(parent(embed(EmbedForm.NODATA_NEW), "B-2", true, null)), "the parent's right does not grant adding");
        PermissionServiceImpl.grant(rc.getCurrUserId(), "ef_order", "47156aff000000ac");
        BillShowParameter added = (BillShowParameter) show(parent(embed(EmbedForm.NODATA_NEW), "B-2", true, null));
        assertEquals(OperationStatus.ADDNEW, added.getStatus());
    }

    @Test
    public void rightsGrayGroupsAndParentListenersDecideWhetherTheRelatedBillOpens() {
        saveOrder(91, "C-3");
        long user = rc.getCurrUserId();
        // Ties ef_order to the app ef_app, which the gray-group routing below matches on.
        BizAppServiceImpl.setFormApp("ef_order", "ef_app");
        assertNull(show(parent(embed(EmbedForm.NODATA_HIDE), "C-3", false, null)), "no view right");
        FormView forced = parent(embed(EmbedForm.NODATA_HIDE), "C-3", true, null);
        // Setting syncParentAuth to false stops the child from inheriting the parent's hasRight.
        forced.getFormShowParameter().setCustomParam("bos_embedform_syncParentAuth", "false");
        assertNull(show(forced), "the parent's right is not taken over when told not to");

        PermissionServiceImpl.grant(user, "ef_order", "47150e89000000ac");
        // A grant alone is not enough: the related bill must also pass the user's data rule, here
        // a filter on parentno.
        PermissionServiceImpl.setDataRule(user, "ef_order", new QFilter("parentno", "=", "other"));
        assertNull(show(parent(embed(EmbedForm.NODATA_HIDE), "C-3", false, null)), "the bill is outside the data rule");
        PermissionServiceImpl.setDataRule(user, "ef_order", new QFilter("parentno", "=", "C-3"));
        assertEquals(91L, ((BillShowParameter) show(parent(embed(EmbedForm.NODATA_HIDE), "C-3", false, null))).getPkId());

        // a user routed to a gray group where the form is grayed needs no grant
        RequestContext.get().setUserId(String.valueOf(user + 50000));
        MetaGrayInfo gray = new MetaGrayInfo();
        gray.setNumber("ef_order");
        gray.setAppGroup("ef_gray");
        MetaGrayService.register("ef_order", gray);
        // Routing the user to ef_gray, where ef_order is registered as grayed, lets the bill open
        // without any grant.
        GrayStrategy.setUserAppGroup(rc.getUserId(), rc.getAccountId(), "ef_app", "ef_gray");
        assertNotNull(show(parent(embed(EmbedForm.NODATA_HIDE), "C-3", false, null)));

        // Mode cancel makes ParentPlugin cancel the event, so nothing opens and the container
        // stays hidden.
        FormView cancelled = parent(embed(EmbedForm.NODATA_HIDE), "C-3", true, "cancel");
        assertNull(show(cancelled));
        assertEquals("false[embed] false[embed]", actions(cancelled, "setVisible"));
    }

    @Test
    public void modelTypeAndShowTypePickListFormOrBillAndSeveralEmbeddedFormsShareThePage() {
        saveOrder(81, "D-4");
        saveOrder(83, "D-4");
        saveOrder(85, "other");
        // Bills 81 and 83 match D-4 while 85 does not; 83 is taken as the larger id.
        assertEquals(83L, ((BillShowParameter) show(parent(embed(EmbedForm.NODATA_HIDE), "D-4", true, null))).getPkId(),
                "of several related bills the one with the largest id");

        EmbedForm listed = embed(EmbedForm.NODATA_HIDE);
        listed.setShowType(EmbedForm.SHOWTYPE_LIST);
        // The list show type opens the bill's list with multi-select on, filtered by the join: D-4
        // passes and other does not.
        ListShowParameter list = (ListShowParameter) show(parent(listed, "D-4", true, null));
        assertEquals("ef_order", list.getBillFormId());
        assertTrue(list.isMultiSelect());
        QFilter join = list.getListFilterParameter().getQFilters().get(0);
        assertTrue(join.test(Collections.singletonMap("parentno", "D-4")));
        assertFalse(join.test(Collections.singletonMap("parentno", "other")));
        EmbedForm query = embed(EmbedForm.NODATA_LIST);
        query.setRefModelType("QueryListModel");
        // With no bill number on the parent, the list's filter rejects even bill 81, so the list
        // shows nothing.
        ListShowParameter none = (ListShowParameter) show(parent(query, null, true, null));
        assertFalse(none.getListFilterParameter().getQFilters().get(0).test(Collections.singletonMap("id", 81L)),
                "no join value: a list showing nothing");

        EmbedForm dynamic = embed(EmbedForm.NODATA_HIDE);
        dynamic.setRefModelType("DynamicFormModel");
        dynamic.setShowType(EmbedForm.SHOWTYPE_LIST);
        // A dynamic form model opens a plain form parameter even with the list show type. The
        // mobile model gives a mobile parameter and opens although no bill has parentno set to
        // nothing.
        assertEquals(FormShowParameter.class, show(parent(dynamic, "D-4", true, null)).getClass());
        dynamic.setRefModelType("MobileFormModel");
        assertEquals(MobileFormShowParameter.class, show(parent(dynamic, "nothing", true, null)).getClass());

        // two embedded forms: staggered client callbacks, one runtime plugin
        EmbedForm second = embed(EmbedForm.NODATA_HIDE);
        second.setKey("embed2");
        FormConfig config = TestHost.config("ef_parent");
        TestHost.putForm("ef_twice", config, TestHost.root("ef_twice", embed(EmbedForm.NODATA_HIDE), second));
        FormShowParameter p = new FormShowParameter();
        p.setFormId("ef_twice");
        IFormView twice = TestHost.open(p);
        // updateView binds the controls again, which registers both callbacks a second time.
        twice.updateView();
        // The second embedded form's callback is delayed by 200 and the first's by 0, and
        // rebinding produces the same delays.
        assertEquals("embed@0 embed2@200 embed@0 embed2@200", actions(twice, "addClientCallBack"),
                "binding again keeps each one's place");
        // Two embedded forms still add only one runtime plugin to the form config.
        assertEquals(1, p.getFormConfig().getPlugins().stream()
                .filter(pl -> EmbedFormRuntimePlugin.class.getName().equals(pl.getClassName())).count());
    }
}
