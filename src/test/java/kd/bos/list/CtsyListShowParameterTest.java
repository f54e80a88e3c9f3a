/*
 * Tests show parameters that open forms and lists of another tenant. setUp gives the current
 * tenant a local form demo_mob. It also registers a second tenant, tc_other, whose own metadata
 * service holds different captions for demo_mob and bos_listf7 and is reached through the dispatch
 * service. Each test builds parameters that name a tenant code and an account, asks them for
 * client config, and checks whose config was read, which view class is created, what ctsynonce
 * decodes to, and that a JSON round trip keeps the tenant. The last test covers a blank tenant, an
 * unknown tenant and an error reply from the remote tenant.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.CtsyMobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.CtsyApiDispatchServiceImpl;
import kd.bos.ctsy.api.ICtsyApiDispatchService;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.form.ControlTypes;
import kd.bos.form.CtsyMobileFormShowParameter;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.CtsyMobileFormView;
import kd.bos.mvc.list.CtsyListView;
import kd.bos.mvc.list.CtsyMobileListView;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataServiceImpl;
import kd.bos.testing.TestHost;

/** Cross-tenant forms: CtsyListShowParameter, CtsyMobileListShowParameter, CtsyMobileFormShowParameter, CtsyMobileBillShowParameter. */
@SuppressWarnings("unchecked")
public class CtsyListShowParameterTest {
    /**
     * Context bound by TestHost.reset for each test; setUp also gives it a tenant code so a
     * parameter can name the own tenant.
     */
    private RequestContext rc;
    private String otherAccount;

    @BeforeEach
    public void setUp() {
        rc = TestHost.reset();
        // The code is derived from the fresh tenant id, for example tc_t5, so it never equals
        // tc_other.
        rc.setTenantCode("tc_" + rc.getTenantId());
        // Local demo_mob, captioned Local order, which is read when a parameter names this tenant.
        TestHost.putForm("demo_mob", config("Local order"), TestHost.root("demo_mob", TestHost.control("btnok")));
        // another tenant's account, with its own form metadata
        otherAccount = "other_" + rc.getAccountId();
        // A separate metadata service, not the one TestHost.metadata returns, so the same form id
        // carries a different caption for tc_other.
        MetadataServiceImpl remote = new MetadataServiceImpl();
        remote.putFormConfig("demo_mob", ControlTypes.toJsonString(config("Remote order")), "1");
        // The remote list in the second test takes its caption from this form, because tc_other
        // holds no config for demo_bill.
        remote.putFormConfig("bos_listf7", ControlTypes.toJsonString(config("Remote lookup")), "1");
        // tc_other is registered again in each setUp, with an account derived from that test's
        // account.
        CtsyApiDispatchServiceImpl.registerTenant("tc_other", otherAccount, remote);
        // A fresh dispatch service is registered for each test, so the cross-tenant parameters
        // reach tc_other through ServiceFactory.
        ServiceFactory.register(ICtsyApiDispatchService.class, new CtsyApiDispatchServiceImpl());
    }

    /**
     * Form config bound to no entity type, version 1 as TestHost.config sets it, with one caption.
     */
    private static FormConfig config(String caption) {
        FormConfig config = TestHost.config(null);
        config.setCaption(new LocaleString(caption));
        return config;
    }

    /**
     * A caption reaches the client as a map; this returns its first value, which is compared with
     * the single caption the test set.
     */
    private static String caption(Object localeString) {
        return ((Map<String, Object>) localeString).values().iterator().next().toString();
    }

    @Test
    public void ownTenantReadsLocalConfigOtherTenantTheRemoteOneAndJsonKeepsTheTenant() {
        // Names the current tenant code and account, so the local demo_mob metadata is expected.
        CtsyMobileFormShowParameter own = new CtsyMobileFormShowParameter(rc.getTenantCode(), rc.getAccountId(), "demo_mob");
        IFormView view = TestHost.open(own);
        assertEquals(CtsyMobileFormView.class, view.getClass());
        Map<String, Object> local = own.createClientConfig(new HashMap<>());
        assertEquals("Local order", caption(local.get("caption")));
        // A mobile parameter marks its client config as mobile.
        assertEquals("mobile", local.get("clienttype"));

        CtsyMobileFormShowParameter other = new CtsyMobileFormShowParameter("tc_other", otherAccount, "demo_mob");
        other.setParentPageId("parent1");
        // Building the client config fetches demo_mob from tc_other's metadata service.
        Map<String, Object> remote = other.createClientConfig(new HashMap<>());
        assertEquals("Remote order", caption(remote.get("caption")));
        // The remote config is also kept on the parameter itself, not only in the returned map.
        assertEquals("Remote order", other.getFormConfig().getCaption().getDefaultItem());
        // the remote page runs under this page: local page ids, the remote one kept aside
        assertEquals(other.getPageId(), remote.get("pageId"));
        assertEquals("parent1", remote.get("parentPageId"));
        // The remote tenant's own page id is kept as a custom parameter; only its length, 32, is
        // checked.
        assertEquals(32, ((String) other.getCustomParam("remotePageId")).length());
        assertEquals(true, other.getCustomParam(CtsyListShowParameter.IS_COMEFROMCTSY));
        // ctsynonce decodes to tenant code, account and a flag joined by commas. The flag is true
        // here and false for the list in the next test.
        assertEquals("tc_other," + otherAccount + ",true",
                CtsyListShowParameter.getCtsynonceVal((String) remote.get("ctsynonce")));

        CtsyMobileFormShowParameter back = (CtsyMobileFormShowParameter) FormShowParameter
                .fromJsonString(FormShowParameter.toJsonString(other));
        assertEquals("tc_other", back.getTenantCode());
        assertEquals(otherAccount, back.getAccountId());
        assertEquals("demo_mob", back.getFormId());
    }

    @Test
    public void remoteLookupListTakesLocalLayoutAndEachParameterHasItsOwnView() {
        CtsyListShowParameter list = new CtsyListShowParameter("tc_other", otherAccount, "demo_bill");
        list.setCustomParam("callWebApi", false);
        Map<String, Object> config = list.createClientConfig(new HashMap<>());

        // The caption comes from the remote lookup form bos_listf7, while billFormId still names
        // demo_bill.
        assertEquals("Remote lookup", caption(config.get("caption")));
        assertEquals("demo_bill", config.get("billFormId"), "the request names the listed bill");
        assertEquals("bos_listf7", list.getFormConfig().getEntityTypeId(), "a list's config is bound to its own form");
        // A fixed dialog size and a hidden title are expected for the remote list.
        assertEquals("960px", config.get("width"));
        assertEquals("580px", config.get("height"));
        assertEquals(false, config.get("isShowTitle"));
        assertEquals("tc_other," + otherAccount + ",false", CtsyListShowParameter.getCtsynonceVal((String) config.get("ctsynonce")));
        // Suffix built as $ + tenant code + $ + account + $CtsyList, for example
        // $tc_other$other_acct3$CtsyList.
        assertEquals("$tc_other$" + otherAccount + "$CtsyList", list.getCloseCallBackActionIdSuffix());

        CtsyMobileListShowParameter mobileList = new CtsyMobileListShowParameter("tc_other", otherAccount, "demo_bill", true);
        CtsyMobileBillShowParameter bill = new CtsyMobileBillShowParameter("tc_other", otherAccount, "demo_mob");
        // createView is called without initialize, only to see which view class each parameter
        // picks.
        assertEquals(CtsyListView.class, list.createView().getClass());
        assertEquals(CtsyMobileListView.class, mobileList.createView().getClass());
        assertEquals(CtsyMobileFormView.class, bill.createView().getClass());
        // Each parameter type must come back from JSON as its own class, with the account intact.
        for (FormShowParameter p : Arrays.asList(list, mobileList, bill)) {
            FormShowParameter back = FormShowParameter.fromJsonString(FormShowParameter.toJsonString(p));
            assertEquals(p.getClass(), back.getClass());
            assertEquals(otherAccount, ((ICtsyShowParameter) back).getAccountId());
        }
    }

    @Test
    public void missingTenantUnknownTenantAndRemoteErrorsFail() {
        // A tenant code of only a space counts as missing and fails before any remote call.
        KDBizException blank = assertThrows(KDBizException.class,
                () -> new CtsyMobileBillShowParameter(" ", otherAccount, "demo_mob").createClientConfig(new HashMap<>()));
        assertTrue(blank.getMessage().contains("租户编码和数据中心不能为空"));

        // tc_nobody was never registered, so no remote config can be fetched.
        KDBizException unknown = assertThrows(KDBizException.class,
                () -> new CtsyMobileFormShowParameter("tc_nobody", otherAccount, "demo_mob").createClientConfig(new HashMap<>()));
        assertTrue(unknown.getMessage().contains("未获取到远端租户的config信息"));

        // the other tenant has no mobile lookup form: its error reply becomes the message
        CtsyMobileListShowParameter lookup = new CtsyMobileListShowParameter("tc_other", otherAccount, "demo_bill", true);
        // The remote tenant has no bos_moblisttabf7. Its reply JSON, holding a showErrMsg action
        // and that form id, is embedded in the thrown message.
        KDBizException remoteError = assertThrows(KDBizException.class, () -> lookup.createClientConfig(new HashMap<>()));
        assertTrue(remoteError.getMessage().contains("\"a\":\"showErrMsg\""));
        assertTrue(remoteError.getMessage().contains("bos_moblisttabf7"));
    }
}
