package kd.bos.testing;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.service.metadata.MetadataServiceImpl;

/**
 * Test fixture doing the host's part: request context, entity types, form metadata in the stand-in
 * metadata service, opening a view and reading the client actions it recorded.
 */
public final class TestHost {
    private static final AtomicInteger RUN = new AtomicInteger();

    private TestHost() {
    }

    /**
     * Fresh state for a test: binds a new request context (user "1") whose account and tenant are
     * new ("acct&lt;n&gt;", "t&lt;n&gt;"). Every local metadata cache key and per-tenant property
     * carries them, so nothing cached by an earlier test is seen; the metadata service is a new,
     * empty one and the metadata provider is chosen again. Returns the context.
     */
    public static RequestContext reset() {
        int n = RUN.incrementAndGet();
        RequestContext rc = new RequestContext();
        rc.setAccountId("acct" + n);
        rc.setTenantId("t" + n);
        rc.setUserId("1");
        RequestContext.set(rc);
        ServiceFactory.register(MetadataService.class, new MetadataServiceImpl());
        FormMetadataCache.setFormMetadataProvide(null);
        return rc;
    }

    /** The in-memory metadata service every FormMetadataCache read goes to. */
    public static MetadataServiceImpl metadata() {
        return (MetadataServiceImpl) ServiceFactory.getService(MetadataService.class);
    }

    /** Registers an entity type with the given String properties and returns it. */
    public static MainEntityType entity(String name, String... stringProps) {
        MainEntityType t = new MainEntityType(name);
        for (String p : stringProps) {
            t.registerSimpleProperty(p, String.class);
        }
        EntityMetadataCache.putDataEntityType(t);
        return t;
    }

    /**
     * Registers a basedata type: long primary key "id", text "number" (its number), multi-language
     * text "name" (its name) and the other given text properties.
     */
    public static BasedataEntityType basedata(String name, String... textProps) {
        BasedataEntityType t = new BasedataEntityType(name);
        t.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        t.registerProperty(new TextProp("number"));
        t.registerProperty(new MuliLangTextProp("name"));
        for (String p : textProps) {
            t.registerProperty(new TextProp(p));
        }
        t.setNumberProperty("number");
        t.setNameProperty("name");
        EntityMetadataCache.putDataEntityType(t);
        return t;
    }

    /** Saves a record of the type, given as property, value pairs, in the ORM store and returns it. */
    public static DynamicObject save(DynamicObjectType type, Object... propValues) {
        DynamicObject o = new DynamicObject(type);
        for (int i = 0; i < propValues.length; i += 2) {
            o.set((String) propValues[i], propValues[i + 1]);
        }
        ORM.create().save(o);
        return o;
    }

    /** A form config bound to entityTypeId (may be null), ready for putForm. */
    public static FormConfig config(String entityTypeId) {
        FormConfig config = new FormConfig();
        config.setEntityTypeId(entityTypeId);
        config.setVersion("1");
        return config;
    }

    /** A form root keyed formId holding the given controls. */
    public static FormRoot root(String formId, Control... controls) {
        FormRoot root = new FormRoot();
        root.setKey(formId);
        for (Control c : controls) {
            root.getItems().add(c);
        }
        return root;
    }

    /** A plain control with the given key. */
    public static Control control(String key) {
        Control c = new Control();
        c.setKey(key);
        return c;
    }

    /** Puts a form's config and root controls into the metadata service, as the host's deployment does. */
    public static void putForm(String formId, FormConfig config, FormRoot root) {
        MetadataServiceImpl ms = metadata();
        String version = config.getVersion() == null ? "" : config.getVersion();
        ms.putFormConfig(formId, ControlTypes.toJsonString(config), version);
        ms.putFormRuntimeMeta(formId, RuntimeMetaType.Form.getValue(), formId, ControlTypes.toJsonString(root));
    }

    /** Shorthand: a form bound to entityTypeId (or none) with the given controls. */
    public static void putForm(String formId, String entityTypeId, Control... controls) {
        putForm(formId, config(entityTypeId), root(formId, controls));
    }

    /** Puts the F7 list config (list form bos_listf7) of a basedata entity, which F7 lookups need. */
    public static void putListForm(String entityId) {
        FormConfig list = new FormConfig();
        list.setListFormId("bos_listf7");
        metadata().putFormRuntimeMeta(entityId, RuntimeMetaType.List.getValue(), "Config", ControlTypes.toJsonString(list));
    }

    /** Opens a view as the host does: createView(), initialize(p), updateView(). */
    public static IFormView open(FormShowParameter p) {
        IFormView view = p.createView();
        view.initialize(p);
        view.updateView();
        return view;
    }

    /** Puts a form bound to no entity type with the given controls, then opens it by its form id. */
    public static IFormView open(String formId, Control... controls) {
        putForm(formId, null, controls);
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return open(p);
    }

    /** The client view proxy the view hands to its controls. */
    public static ClientViewProxy proxy(IFormView view) {
        return ((FormView) view).getClientViewProxy();
    }

    /** Every client action the view recorded so far, in order. */
    public static List<ClientAction> actions(IFormView view) {
        return proxy(view).getActions();
    }
}
