/*
 * Binds one data-model field to its client control on a form. bindData reads the field's value,
 * masks it through the privacy service, or with asterisks when field-control rules deny reading,
 * and pushes it to the client as either a header field property or an entry-grid cell. postBack
 * goes the other way: it checks the posted value and the field's lock state before writing the
 * value into the model. The visibility, enable, must-input, caption and focus setters become
 * client actions or metadata updates. Privacy state is kept in a shared "privacystate" view-state
 * map, keyed by the field key for header fields or by entry key, row primary key and field key for
 * rows; the plaintext and re-mask toggles read and update that map.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.privacy.IPrivacyGlobalControl;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.privacy.PlaineyeLogInfo;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.ClientProperties;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.IPrivacyService;
import kd.bos.form.TipsSupport;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EmbedSubEntryGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.GetBizLogInfoEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.lang.Lang;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;
import kd.bos.privacy.DesensitizeField;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Base field control. Subclasses override postDataCheck (setting postErrorMessage) to reject
 * posted values, and getBindingValue, getFieldValue or sendUpdateAction to change how values reach
 * the client. It relies on the inherited view, clientViewProxy and key.
 */
@SdkPublic
@KSObject
public class FieldEdit extends TipsSupport {

    /**
     * Resource project name passed to ResManager when loading the localized lock message.
     */
    private static final String BOS_FORM_METADATA = "bos-form-metadata";
    /**
     * Span type used for every EntityTracer span and thrown-exception record created here; the two
     * tag keys below carry the field key and the rejected value.
     */
    private static final String SPAN_TYPE_FIELDEDIT = "FieldEdit";
    private static final String SPAN_TAG_FIELDKEY = "fieldKey";
    private static final String SPAN_TAG_VALUE = "value";
    private static final String DESENSITIZE_FIELD = "desensitizeField";
    private static final String CONTROLMETASTATE = "controlMetaState";
    /**
     * Keys of the action maps sent for header fields by setVisible and setEnable; VISIBLE also
     * names the grid state read and invoked by oldsetVisible.
     */
    private static final String POLICY = "policy";
    private static final String VISIBLE = "visible";

    /**
     * Model property key. It stays null until set, and then getFieldKey falls back to the control
     * key and caches it here.
     */
    private String fieldKey;
    /**
     * Key of the entry this field belongs to. A non-null value makes getEntryGrid, setMustInput,
     * setCaption and the privacy methods treat the field as a grid column.
     */
    private String entryKey;
    /**
     * Optional grid control key that differs from entryKey. getEntryGrid prefers it and falls back
     * to entryKey when the view has no control with this key.
     */
    private String entryControlKey;
    /**
     * Position passed to setChildMustInput; -1 means unset. setMustInput takes the child path only
     * when this is above -1 and isGridMustInput is true.
     */
    private int gridMustInputIndex = -1;
    private boolean isGridMustInput = false;

    /**
     * Property resolved lazily by getProperty. bindData returns before sending anything when it is
     * still null.
     */
    @SdkInternal
    protected IDataEntityProperty prop;

    /**
     * Only stored and returned here, through isFlatField and setFlatField.
     */
    private boolean is_FlatField;

    /**
     * Message for the exception postBack throws when postDataCheck returns false; overrides set it
     * before returning false.
     */
    @SdkInternal
    protected String postErrorMessage;

    /**
     * Returns a new mutable set holding only the control key, so callers can add keys without
     * affecting this control.
     */
    public Set<String> getFilterKeys() {
        Set<String> set = new HashSet<>();
        set.add(getKey());
        return set;
    }

    /**
     * Writes a value posted from the client into the model at the given row and parent row. Two
     * checks run in order: the postDataCheck hook, then the lock check in checkEditFieldStatus. If
     * either fails, the failure is recorded on the tracer with the field key and value and a
     * KDBizException is thrown, so setValue is not reached.
     */
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        if (!this.postDataCheck(value)) {
            KDBizException e = new KDBizException(BosErrorCode.variableNotValid, postErrorMessage);
            Map<String, Object> tags = new HashMap<>(2);
            tags.put(SPAN_TAG_FIELDKEY, getFieldKey());
            tags.put(SPAN_TAG_VALUE, value);
            EntityTracer.throwException(SPAN_TYPE_FIELDEDIT, "postBack", null, e, tags);
            throw e;
        }
        if (!this.checkEditFieldStatus()) {
            // The message is the localized lock text formatted with getDisplayName, so a caption
            // set through setCaption is what appears in it.
            KDBizException e = new KDBizException(BosErrorCode.variableNotValid, String.format(
                    ResManager.loadKDString("无法修改锁定字段%s的值。", "FieldEdit_0", BOS_FORM_METADATA, new Object[0]),
                    this.getDisplayName()));
            Map<String, Object> tags = new HashMap<>(2);
            tags.put(SPAN_TAG_FIELDKEY, getFieldKey());
            tags.put(SPAN_TAG_VALUE, value);
            EntityTracer.throwException(SPAN_TYPE_FIELDEDIT, "postBack", null, e, tags);
            throw e;
        }

        // The row indexes are passed on exactly as the client sent them, including for header
        // fields.
        this.view.getModel().setValue(getFieldKey(), value, rowIndex, parentRowIndex);
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getFieldKey() {
        // The cached value is not updated when key changes later, so once defaulted the field key
        // stays at the key seen on the first call.
        if (fieldKey == null) {
            fieldKey = key;
        }
        return fieldKey;
    }

    /**
     * The field key is serialized only when it differs from the control key; after getFieldKey has
     * defaulted it, the two are equal and nothing is written.
     */
    public boolean shouldSerializeFieldKey() {
        return !key.equals(fieldKey);
    }

    public void setFieldKey(String key) {
        this.fieldKey = key;
    }

    /**
     * The order matters. The raw value is desensitized first, which also pushes privacy state to
     * the client, and only then can field-control rules replace it with a mask. Each step runs
     * inside a realtime tracer span that is closed in finally, so the span closes even when the
     * step throws.
     */
    @Override
    public void bindData(BindingContext bctx) {
        Object v = getBindingValue(bctx);
        EntityTraceSpan span = null;
        try {
            if (EntityTracer.isRealtime()) {
                span = EntityTracer.create(SPAN_TYPE_FIELDEDIT, "getDesensitizeValue",
                        EntityTraceHint.getHintDisLinkAPM());
            }
            v = getDesensitizeValue(bctx, v);
        } finally {
            if (span != null) {
                span.close();
            }
        }
        boolean canRead = true;
        EntityTraceSpan spanCanRead = null;
        try {
            if (EntityTracer.isRealtime()) {
                spanCanRead = EntityTracer.create(SPAN_TYPE_FIELDEDIT, "canRead",
                        EntityTraceHint.getHintDisLinkAPM());
            }
            canRead = canRead();
        } finally {
            if (spanCanRead != null) {
                spanCanRead.close();
            }
        }
        // Unreadable fields are masked with six asterisks. A locale value is replaced by a
        // LocaleValue, so locale-typed fields still receive a locale-shaped value.
        if (!canRead) {
            if (v instanceof ILocaleValue) {
                v = new LocaleValue("******");
            } else {
                v = "******";
            }
        }

        // prop is filled by getProperty, which is reached through getFieldValue and
        // getDesensitizeProperty. A null here means the field key did not resolve, and no client
        // update is sent.
        if (prop == null) {
            return;
        }

        sendUpdateAction(bctx, v);
    }

    /**
     * Picks the client channel by where the property lives. Entry properties go to their grid as a
     * cell value, and embedded sub-entry grids go through their own view proxy, which also
     * receives the parent row index. Header properties are set as the "v" property of the field
     * control.
     */
    protected void sendUpdateAction(BindingContext bctx, Object v) {
        if (this.prop.getParent() instanceof EntryType) {
            EntryGrid grid = getEntryGrid();
            if (grid instanceof EmbedSubEntryGrid) {
                ((EmbedSubEntryGrid) grid).getControlViewProxy()
                        .setEntryFieldValue(grid, getKey(), bctx.getRowIndex(), bctx.getParentRowIndex(), v);
            } else {
                // Ordinary grids address cells by row index alone; the parent row index is not
                // sent.
                this.clientViewProxy.setEntryFieldValue(grid, getKey(), bctx.getRowIndex(), v);
            }
        } else {
            this.clientViewProxy.setFieldProperty(this.getKey(), "v", v);
        }
    }

    /**
     * Returns the value to display and, as a side effect, publishes the desensitized state to the
     * client. The value is masked only when three things hold: the field is a desensitize field,
     * this binding is in desensitized state, and the strategy is not "PLAINTEXT". Example:
     * strategy "CLICKVIEW" in desensitized state gives a masked value and canShowDetail true.
     */
    protected Object getDesensitizeValue(BindingContext bctx, Object v) {
        IDataEntityProperty property = getDesensitizeProperty();
        if (property == null) {
            return v;
        }

        if (isDesensitizeField(true)) {
            boolean isDesensitizedState = isDesensitized(bctx);
            boolean canShowDetail = false;
            if (isDesensitizedState) {
                String strategy =
                        PrivacyCenterUtils.getDesensitizeStrategy(property, "FORM", this.getModel().getDataEntity());
                if (!"PLAINTEXT".equals(strategy)) {
                    v = this.getDesensitizeValue(v);
                    if ("CLICKVIEW".equals(strategy)) {
                        canShowDetail = true;
                    }
                }
            }
            
            // Header fields and entry rows keep their privacy state under different keys, so the
            // update is routed by whether an entry key is set.
            if(StringUtils.isEmpty(this.getEntryKey())) {
            	setDesensitizedState(bctx, isDesensitizedState, canShowDetail);
            } else {
            	this.setEntryDesensitizedState(bctx, isDesensitizedState, canShowDetail);
            }            
        }
        return v;
    }

    /**
     * Hook for subclasses that bind something other than the raw property value. getPlainText and
     * getDesenValue also read through it, so an override changes the plaintext and re-masked
     * values too.
     */
    public Object getBindingValue(BindingContext bctx) {
        return getFieldValue(bctx);
    }

    /**
     * Returns null when the property cannot be resolved, for example while no view is attached.
     */
    protected Object getFieldValue(BindingContext bctx) {
        IDataEntityProperty property = this.getProperty();
        if (property == null) {
            return null;
        }
        return property.getValue(bctx.getDataEntity());
    }

    /**
     * Resolves the property once from getModel, or from the view's IDataModel service when
     * getModel returns null, and caches it in prop. Returns null without caching while view is
     * null or the field key is blank.
     */
    @KSMethod
    public IDataEntityProperty getProperty() {
        if (this.view == null)
            return null;
        if (this.prop == null && StringUtils.isNotBlank(getFieldKey()))
            this.prop = (getModel() != null ? getModel() : view.getService(IDataModel.class)).getProperty(getFieldKey());

        return prop;
    }

    @KSMethod
    public String getEntryKey() {
        return this.entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    @KSMethod
    public String getEntryControlKey() {
        return this.entryControlKey;
    }

    public void setEntryControlKey(String entryControlKey) {
        this.entryControlKey = entryControlKey;
    }

    private int getGridMustInputIndex() {
        // Any negative stored index comes back as -1, so callers only need to test for a value
        // above -1.
        if (gridMustInputIndex > -1) {
            return gridMustInputIndex;
        }
        return -1;
    }

    public void setGridMustInputIndex(int gridMustInputIndex) {
        this.gridMustInputIndex = gridMustInputIndex;
    }

    public boolean isGridMustInput() {
        return isGridMustInput;
    }

    public void setGridMustInput(boolean gridMustInput) {
        this.isGridMustInput = gridMustInput;
    }

    /**
     * Looks up the grid control in the view. With an entry key, the entry control key wins when it
     * is set and resolves; otherwise the entry key itself is used. Without an entry key, the
     * control name comes from the property's parent entity, so prop must already be resolved. The
     * cast assumes the found control is an EntryGrid.
     */
    protected EntryGrid getEntryGrid() {
        EntryGrid grid = null;

        if (entryKey != null) {
            // This branch runs when the entry control key is blank.
            if (!StringUtils.isNotBlank(getEntryControlKey())) {
                grid = (EntryGrid) this.view.getControl(entryKey);
            } else {
                grid = (EntryGrid) this.view.getControl(getEntryControlKey());
                if (grid == null) {
                    grid = (EntryGrid) this.view.getControl(entryKey);
                }
            }
        } else {
            grid = (EntryGrid) this.view.getControl(this.prop.getParent().getName());
        }

        return grid;
    }

    /**
     * A blank policy defaults to "s". Entry columns send a visible-state map for the entry under
     * the keys "o", "k" and "vi". Header fields queue a "setVisible" action with the policy, the
     * flag and a one-element key array. getProperty must resolve, because its parent is read
     * directly.
     */
    public void setVisible(String policy, boolean enable) {
        if (StringUtils.isBlank(policy)) {
            policy = "s";
        }

        if (getProperty().getParent() instanceof EntryType) {
            Map<String, Object> fieldMap = new HashMap<>();
            List<String> keys = new ArrayList<>(1);
            keys.add(this.key);

            fieldMap.put("o", policy);
            fieldMap.put("k", keys);
            fieldMap.put("vi", enable);
            this.clientViewProxy.setVisibleState(this.entryKey, fieldMap);
        } else {
            Map<String, Object> visableMap = new HashMap<String, Object>();
            visableMap.put(POLICY, policy);
            visableMap.put(VISIBLE, enable);
            visableMap.put("keys", new String[] {getKey()});
            this.clientViewProxy.addAction("setVisible", visableMap);
        }
    }

    /**
     * Merges this field into the client's list of policy maps and sends the whole list to the
     * entry control's "visible" method. Each policy map holds a list of per-field maps under "v".
     * A policy map is matched by its "o" value or appended, and a field map is matched by its "k"
     * value or appended with the "vi" flag.
     */
    public void oldsetVisible(String policy, boolean enable) {
        if (StringUtils.isBlank(policy)) {
            policy = "s";
        }


        if (getProperty().getParent() instanceof EntryType) {
            List<Map<String, Object>> visibleState =
                    (List<Map<String, Object>>) this.clientViewProxy.getVisibleState(VISIBLE);
            Map<String, Object> policyMap = null;

            // When the client has no state yet, the list is seeded with a map for this policy,
            // which the loop below then finds.
            if (visibleState == null) {
                visibleState = new ArrayList<>();
                policyMap = new HashMap<>();
                policyMap.put("o", policy);
                policyMap.put("v", new ArrayList<>());
                visibleState.add(policyMap);
            }

            for (Map<String, Object> map : visibleState) {
                String oString = (String) map.get("o");
                if (StringUtils.equals(oString, policy)) {
                    policyMap = map;
                    break;
                }
            }
            if (policyMap == null) {
                policyMap = new HashMap<>();
                policyMap.put("o", policy);
                policyMap.put("v", new ArrayList<>());
                visibleState.add(policyMap);
            }

            Map<String, Object> fieldMap = null;
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> keys = (List<Map<String, Object>>) policyMap.get("v");
            if (keys == null) {
                keys = new ArrayList<>();
            }
            for (Map<String, Object> map : keys) {
                String kString = (String) map.get("k");
                if (StringUtils.equals(kString, this.key)) {
                    fieldMap = map;
                    break;
                }
            }
            if (fieldMap == null) {
                fieldMap = new HashMap<>();
                fieldMap.put("k", this.key);
                fieldMap.put("vi", enable);
                keys.add(fieldMap);
            }

            this.clientViewProxy.invokeControlMethod(this.entryKey, VISIBLE, visibleState);
        } else {
            Map<String, Object> visableMap = new HashMap<String, Object>();
            visableMap.put(POLICY, StringUtils.isNotBlank(policy) ? policy : "");
            visableMap.put(VISIBLE, enable);
            visableMap.put("keys", new String[] {getKey()});
            this.clientViewProxy.addAction("setVisible", visableMap);
        }
    }

    /**
     * Entry columns send a lock-state map for one row, with the inverse of enable under "l", so
     * enable false gives "l" true. Header fields queue a "setEnable" action carrying the enable
     * flag itself. A blank policy defaults to "s".
     */
    @KSMethod
    public void setEnable(String policy, boolean enable, int row) {
        if (StringUtils.isBlank(policy)) {
            policy = "s";
        }


        if (getProperty().getParent() instanceof EntryType) {
            Map<String, Object> fieldMap = new HashMap<>();
            fieldMap.put("o", policy);
            fieldMap.put("k", this.key);
            fieldMap.put("r", row);
            fieldMap.put("l", !enable);
            this.clientViewProxy.setLockState(this.entryKey, fieldMap);
        } else {
            Map<String, Object> enableMap = new HashMap<String, Object>();
            enableMap.put(POLICY, policy);
            enableMap.put("enable", enable);
            enableMap.put("keys", new String[] {getKey()});
            this.clientViewProxy.addAction("setEnable", enableMap);
        }
    }

    /**
     * Works like oldsetVisible but on the "lock" state. The field map under the policy collects
     * row indexes in its "r" list, so repeated calls accumulate rows: calls for rows 0 and then 3
     * give [0, 3], and a repeated row is appended again. The "l" flag is set only when the field
     * map is first created.
     */
    @KSMethod
    public void oldsetEnable(String policy, boolean enable, int row) {
        if (StringUtils.isBlank(policy)) {
            policy = "s";
        }

        if (getProperty().getParent() instanceof EntryType) {
            List<Map<String, Object>> lockState = (List<Map<String, Object>>) this.clientViewProxy.getLockState("lock");
            Map<String, Object> policyMap = null;

            if (lockState == null) {
                lockState = new ArrayList<>();
                policyMap = new HashMap<>();
                policyMap.put("o", policy);
                policyMap.put("v", new ArrayList<>());
                lockState.add(policyMap);
            }

            for (Map<String, Object> map : lockState) {
                String oString = (String) map.get("o");
                if (StringUtils.equals(oString, policy)) {
                    policyMap = map;
                    break;
                }
            }
            if (policyMap == null) {
                policyMap = new HashMap<>();
                policyMap.put("o", policy);
                policyMap.put("v", new ArrayList<>());
                lockState.add(policyMap);
            }

            Map<String, Object> fieldMap = null;
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> keys = (List<Map<String, Object>>) policyMap.get("v");
            if (keys == null) {
                keys = new ArrayList<>();
            }
            for (Map<String, Object> map : keys) {
                String kString = (String) map.get("k");
                if (StringUtils.equals(kString, this.key)) {
                    fieldMap = map;
                    break;
                }
            }

            String.valueOf(enable);
            if (fieldMap == null) {
                fieldMap = new HashMap<>();
                fieldMap.put("k", this.key);
                fieldMap.put("l", !enable);
                fieldMap.put("r", new ArrayList<>());
                keys.add(fieldMap);
            }
            // The rows list is created lazily, so field maps that came from the client without "r"
            // still accept rows.
            List<Integer> rows = (List<Integer>) fieldMap.get("r");
            if (rows == null) {
                rows = new ArrayList<>();
                fieldMap.put("r", rows);
            }
            rows.add(row);

            this.clientViewProxy.invokeControlMethod(this.entryKey, "lock", lockState);
        } else {
            Map<String, Object> enableMap = new HashMap<>();
            enableMap.put(POLICY, StringUtils.isNotBlank(policy) ? policy : "");
            enableMap.put("enable", enable);
            enableMap.put("keys", new String[] {getKey()});
            this.clientViewProxy.addAction("setEnable", enableMap);

        }

    }

    /**
     * Goes through the view's IClientViewProxy service rather than the clientViewProxy field, and
     * sets the control's "text" property.
     */
    @KSMethod
    public void setText(String text) {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.setFieldProperty(getKey(), "text", text);
    }

    /**
     * For grids (card entries, grids with an entry control key, and plain entries), a set
     * must-input index with isGridMustInput routes to the grid's setChildMustInput under
     * POLICY_MUST_INPUT. Otherwise, card entries update this control's own metadata, and other
     * grids set the column editor's "mi" property on the control named by entryControlKey or
     * entryKey. Header fields update their own metadata.
     */
    @KSMethod
    public void setMustInput(boolean value) {
        if (this.entryKey != null) {
            EntryGrid entryGrid = this.getEntryGrid();
            if (entryGrid instanceof CardEntry) {
                if (isGridMustInput() && getGridMustInputIndex() > -1) {
                    entryGrid.setChildMustInput(POLICY_MUST_INPUT, value, getGridMustInputIndex(), getKey());
                } else {
                    this.setMustInputClient(value);
                }
            } else if (StringUtils.isNotBlank(this.entryControlKey)) {
                if (isGridMustInput() && getGridMustInputIndex() > -1) {
                    entryGrid.setChildMustInput(POLICY_MUST_INPUT, value, getGridMustInputIndex(), getKey());
                } else {
                    this.clientViewProxy.invokeControlMethod(this.entryControlKey, "setColEditorProp", this.getKey(),
                            "mi",
                            value);
                }
            } else {
                if (isGridMustInput() && getGridMustInputIndex() > -1) {
                    entryGrid.setChildMustInput(POLICY_MUST_INPUT, value, getGridMustInputIndex(), getKey());
                } else {
                    this.clientViewProxy.invokeControlMethod(entryKey, "setColEditorProp", this.getKey(), "mi", value);
                }
            }
        } else {
            this.setMustInputClient(value);
        }
    }

    /**
     * Writes "mi" both on the control map and on its "item" sub-map, so both levels of the control
     * metadata carry the same flag.
     */
    private void setMustInputClient(boolean value) {
        Map<String, Object> prop = new HashMap<>(1);
        prop.put("mi", value);
        Map<String, Object> editor = new HashMap<>(1);
        editor.put("mi", value);
        prop.put("item", editor);
        this.view.updateControlMetadata(this.getKey(), prop);
    }

    /**
     * Same two-level metadata update as setMustInputClient, but with the "fu" key.
     */
    public void setFireEvtUp(boolean value) {
        Map<String, Object> prop = new HashMap<>(1);
        prop.put("fu", value);
        Map<String, Object> editor = new HashMap<>(1);
        editor.put("fu", value);
        prop.put("item", editor);
        this.view.updateControlMetadata(this.getKey(), prop);
    }

    /**
     * Grid columns get the caption as the column "header" through the entry control's "setColProp"
     * method. Header fields get it as "caption" in the control metadata.
     */
    @KSMethod
    public void setCaption(LocaleString caption) {
        if (entryKey != null) {
            this.clientViewProxy.invokeControlMethod(this.entryKey, "setColProp", this.getKey(), "header", caption);
        } else {
            Map<String, Object> prop = new HashMap<>(1);
            prop.put("caption", caption);
            this.view.updateControlMetadata(this.getKey(), prop);
        }
        // remember the caption so getDisplayName can return it later
        this.clientViewProxy.setControlMetaState(getCaptionCacheKey(), "disn", caption);

    }

    /**
     * Appends ".disn" to the control key; for example, key "amount" gives "amount.disn", which
     * differs from the bare key that checkEditFieldStatus reads meta state under.
     */
    private String getCaptionCacheKey() {
        return this.key + "." + "disn";
    }

    /**
     * Uses the same route as setText, setting the control's "focus" property.
     */
    @KSMethod
    public void setFocus(boolean focus) {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.setFieldProperty(getKey(), "focus", focus);
    }

    /**
     * Returns an empty list for entry fields. For header fields it returns one filter map with
     * single-element lists under "FieldName", "Value" and "Compare": the field key, the current
     * model value and the property's default compare type id. The property must implement
     * IFieldHandle for the cast to succeed.
     */
    public List<Map<String, List<Object>>> getDefaultFilters() {
        List<Map<String, List<Object>>> defaultFilterList = new ArrayList<>();
        if (getProperty().getParent() instanceof EntryType) {
            return defaultFilterList;
        } else {
            Map<String, List<Object>> commonFilter = new HashMap<>();

            List<Object> compareList = new ArrayList<>();
            compareList.add(((IFieldHandle) this.getProperty()).getDefaultCompareTypeId());

            List<Object> nameList = new ArrayList<>();
            nameList.add(getFieldKey());

            List<Object> valueList = new ArrayList<>();
            valueList.add(getModel().getValue(getFieldKey()));

            commonFilter.put("FieldName", nameList);
            commonFilter.put("Value", valueList);
            commonFilter.put("Compare", compareList);

            defaultFilterList.add(commonFilter);
        }

        return defaultFilterList;
    }

    @SimplePropertyAttribute
    public boolean isFlatField() {
        return is_FlatField;
    }

    public void setFlatField(boolean isFlatField) {
        this.is_FlatField = isFlatField;
    }

    /**
     * Accepts every value by default; an override returns false and sets postErrorMessage to make
     * postBack reject the value.
     */
    protected boolean postDataCheck(Object value) {
        return true;
    }

    /**
     * Applies to quick-add entries only. When size values written from rowIndex reach the last row
     * of the entry's key field, one new row is created. Example: with 5 rows, rowIndex 3 and size
     * 2, the test 3 + 2 >= 5 holds, so a sixth row is added.
     */
    protected void addNewLineIfKeyField(int size, int rowIndex) {
        IDataEntityProperty property = this.getProperty();
        IDataEntityType propParentType = property.getParent();
        if (propParentType instanceof EntryType) {
            EntryType parent = (EntryType) propParentType;
            if (!parent.isQuickAdd()) {
                return;
            }
            this.getEntryGrid();
            IDataModel model = this.view.getService(IDataModel.class);
            int rowCount = model.getEntryRowCount(parent.getName());
            String keyField = parent.getKeyField();
            // appending into the last row's key field adds a new row
            if (rowIndex + size >= rowCount && StringUtils.isNotBlank(keyField)
                    && keyField.equals(property.getName())) {
                model.createNewEntryRow(parent.getName());
            }
        }
    }

    /**
     * Decides whether the field may be edited; a false result makes postBack refuse the value.
     * Setting the system property "checkfieldlock" to anything other than "true" turns the check
     * off. The status starts from the form show parameter and is replaced by an Integer "status"
     * in control meta state if one exists; otherwise it is replaced by the bill status field's
     * value converted through convertStatus. An exception during the check is caught, and the
     * value set so far is returned.
     */
    public boolean checkEditFieldStatus() {
        boolean checkCanEdit = true;
        Integer lock = getLockIntegerVal();
        if (!"true".equals(System.getProperty("checkfieldlock", "true"))) {
            return checkCanEdit;
        }
        try {
            int status = this.getView().getFormShowParameter().getStatusValue();
            BillStatusProp statusProp = null;
            Map<String, Object> metaStatusMap = clientViewProxy.getControlMetaState("status");
            if (metaStatusMap != null && metaStatusMap.containsKey("status")) {
                Object staObj = metaStatusMap.get("status");
                if (staObj instanceof Integer) {
                    status = (Integer) staObj;
                }
            } else {
                MainEntityType mainEntityType = this.getModel().getDataEntityType();
                if (mainEntityType instanceof BillEntityType) {
                    String billStatusKey = ((BillEntityType) mainEntityType).getBillStatus();
                    if (StringUtils.isNotBlank(billStatusKey)) {
                        statusProp = (BillStatusProp) mainEntityType.getProperty(billStatusKey);
                    }
                }
                if (statusProp != null) {
                    String dbStatus = (String) statusProp.getValue(this.getModel().getDataEntity());
                    status = this.convertStatus(dbStatus);
                }
            }
            String fieldKey = getFieldKey();
            if (StringUtils.isNotEmpty(fieldKey)) {
                // keys of the form "$$<field>__<suffix>" map back to the original field
                if (fieldKey.startsWith("$$")) {
                    String[] keys = fieldKey.substring(2).split("__");
                    fieldKey = keys[0];
                }
            }
            Map<String, Object> controlMetaState = clientViewProxy.getControlMetaState(fieldKey);
            // the lock value is a bit mask with one bit per operation status
            if (status != -1) {
                // Entry fields use only the control's lock mask, and only when no meta state
                // exists under the field key; otherwise they stay editable.
                if (this.getProperty() != null && this.getProperty().getParent() instanceof EntryType) {
                    if (controlMetaState == null) {
                        checkCanEdit = (lock & (2 << (status - 1))) <= 0 ? true : false;
                    }
                } else {
                    // Header fields are checked in this order: an explicit "lockControl" flag,
                    // then an "l" mask in meta state, then the view status (never editable), then
                    // the control's lock mask. Example for the last step: status 2 gives 2 << 1 =
                    // 4, and lock 6 contains that bit, so editing is refused. Status 0 is tested
                    // against bit 1 instead.
                    if (controlMetaState != null && controlMetaState.containsKey("lockControl")) {
                        checkCanEdit = (Boolean) controlMetaState.get("lockControl");
                    } else if (controlMetaState != null && controlMetaState.containsKey("l")) {
                        Integer lockVal = (Integer) controlMetaState.get("l");
                        checkCanEdit = (lockVal & (2 << (status - 1))) <= 0 ? true : false;
                    } else if (status == BillOperationStatus.VIEW.getValue()) {
                        checkCanEdit = false;
                    } else {
                        if (!ObjectUtils.isEmpty(lock)) {
                            checkCanEdit = (lock & (status == 0 ? 1 : (2 << (status - 1)))) <= 0;
                        }
                    }
                }
            } else {
                // Without a known status, only an explicit "lockControl" flag in meta state can
                // change the result.
                if (controlMetaState != null && controlMetaState.containsKey("lockControl")) {
                    checkCanEdit = (Boolean) controlMetaState.get("lockControl");
                }
            }
        } catch (Exception e) {

        }

        return checkCanEdit;
    }

    /**
     * Maps a stored bill status, given as a letter code or a word, to a BillOperationStatus value;
     * for example, "B" and "submit" give the same result. An unknown string gives 0. A null status
     * makes the string switch throw NullPointerException, which the catch in checkEditFieldStatus
     * absorbs.
     */
    private int convertStatus(String status) {
        int result = 0;
        switch (status) {
            case "A":
            case "new":
                result = BillOperationStatus.ADDNEW.getValue();
                break;
            case "edit":
                result = BillOperationStatus.EDIT.getValue();
                break;
            case "view":
                result = BillOperationStatus.VIEW.getValue();
                break;
            case "B":
            case "submit":
                result = BillOperationStatus.SUBMIT.getValue();
                break;
            case "C":
            case "audit":
                result = BillOperationStatus.AUDIT.getValue();
                break;
        }
        return result;
    }

    @ScriptDeprecated
    public boolean isCanRead() {
        return canRead();
    }

    /**
     * Returns false only when the current user's field-control rule lists this field key as
     * unreadable. The resolved rule is cached as the model context variable "fieldControlRule", so
     * later fields on the form reuse it. When there are no rules, no rule for this record, or no
     * unreadable fields, the custom param "skipCheckFieldRule" is set to true, and later calls
     * return true at once.
     */
    protected boolean canRead() {
        boolean readable = true;
        Boolean skipCheck = (Boolean) getView().getFormShowParameter().getCustomParam("skipCheckFieldRule");
        if (skipCheck != null && skipCheck) {

            return readable;
        } else {
            FieldControlRule frule = (FieldControlRule) getView().getModel().getContextVariable("fieldControlRule");
            if (frule == null) {
                long userId = RequestContext.get().getCurrUserId();

                String mainOrg = getModel().getDataEntityType().getMainOrg();
                PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
                EntityType entityType = getModel().getDataEntityType();
                // Rules are fetched per user, permission-check app and entity name, then narrowed
                // to this record by main org and the entity's permission dimension fields.
                FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId,
                        getView().getFormShowParameter().getCheckRightAppId(), entityType.getName());

                if (fieldControlRules == null) {
                    getView().getFormShowParameter().getCustomParams().put("skipCheckFieldRule", true);
                    return readable;
                }
                MainEntityType dataEntityType = this.getModel().getDataEntityType();
                PermissionControlType permissionControlType = null == dataEntityType ? null : dataEntityType.getPermissionControlType();
                String dimension = null == permissionControlType ? "" : permissionControlType.getDimension();
                String dataDimensionField = null == permissionControlType ? "" : permissionControlType.getDataDimensionField();
                DynamicObject dyn = getModel().getDataEntity();
                // The request takes a collection, so the current record is wrapped as its only
                // element.
                DynamicObjectCollection doc = new DynamicObjectCollection();
                doc.add(dyn);


                FieldControlRules2RuleReq req = new FieldControlRules2RuleReq(doc, fieldControlRules,
                        mainOrg, dimension, dataDimensionField);

                PermRes<Map<String, FieldControlRule>> fieldControlRuleMapPermRes =
                        permissionService.fieldControlRules2RuleMap(req);

                Map<String, FieldControlRule> fieldControlRuleMap = fieldControlRuleMapPermRes.getData();


                // The rule map is looked up by the record's primary key passed through
                // String.valueOf.
                frule = fieldControlRuleMap.get(String.valueOf(dyn.getPkValue()));
                if (null == frule || null == frule.getCanNotReadFields() || frule.getCanNotReadFields().isEmpty()) {
                    getView().getFormShowParameter().getCustomParams().put("skipCheckFieldRule", true);
                    return readable;
                }
                getView().getModel().putContextVariable("fieldControlRule", frule);
            }
            if (frule.getCanNotReadFields().contains((getFieldKey()))) {
                readable = false;
            }
            return readable;

        }
    }

    /**
     * Equivalent to passing true, so the current data entity is part of the check.
     */
    public boolean isDesensitizeField() {
        return isDesensitizeField(true);
    }

    /**
     * Asks PrivacyCenterUtils whether the desensitize property is masked on forms in the current
     * language. isCludeDObj decides whether the current record is passed; false passes null.
     * Returns false when there is no model or no property.
     */
    public boolean isDesensitizeField(boolean isCludeDObj) {
        EntityTraceSpan span = null;
        try {
            if (EntityTracer.isRealtime()) {
                span = EntityTracer.create(SPAN_TYPE_FIELDEDIT, "isDesensitizeField",
                        EntityTraceHint.getHintDisLinkAPM());
            }

            IDataModel dataModel = this.getModel();
            IDataEntityProperty property = getDesensitizeProperty();
            if (dataModel == null || property == null) {
                return false;
            }
            DynamicObject dObj = null;
            if (isCludeDObj) {
                dObj = dataModel.getDataEntity();
            }
            return PrivacyCenterUtils.isDesensitizeField(property, Lang.get().toString(),
                    "FORM", dObj);
        } finally {
            if (span != null) {
                span.close();
            }
        }

    }

    /**
     * Tells whether the bound value should currently be shown masked. The answer starts as true,
     * and only a stored state whose "isprivacy" is FALSE turns it off. Except for BasedataPropEdit
     * controls, a new form whose model type is not "form" or "mobileform" returns false at once.
     * Entry rows without a usable primary key use the row index instead when the model type is
     * "form".
     */
    public boolean isDesensitized(BindingContext bctx) {
        EntityTraceSpan span = null;
        try {
            if (EntityTracer.isRealtime()) {
                span = EntityTracer.create(SPAN_TYPE_FIELDEDIT, "isDesensitized", EntityTraceHint.getHintDisLinkAPM());
            }

            IDataEntityProperty property = getDesensitizeProperty();
            if (property == null || bctx == null || !isDesensitizeField()) {
                return false;
            }
            boolean isCopy = false;
            if (!(this instanceof BasedataPropEdit)) {
                String modelType = this.getModelType();
                if (modelType != null && !"form".equals(modelType) && !"mobileform".equals(modelType)) {
                    if (OperationStatus.ADDNEW == this.getView().getFormShowParameter().getStatus()) {
                        return false;
                    }
                }

            }
            Map<String, Map<String, Object>> privacyState = this.getPrivacyState();
            Map<String, Object> viewState = null;
            IDataEntityType entity = property.getParent();
            if (entity instanceof EntryType && bctx.getDataEntity() instanceof DynamicObject) {
                if (bctx.getRowIndex() != -1) {
                    DynamicObject dObj = (DynamicObject) bctx.getDataEntity();
                    Object pkValue = this.getPkValue(dObj);
                    String modelType = this.getModelType();
                    if (bctx.getRowIndex() != -1 && pkValue == null && "form".equals(modelType)) {
                        pkValue = bctx.getRowIndex();
                    }
                    if (pkValue != null) {
                        // Example: entry "items", row pk 1001 and field "price" give
                        // "items.1001.price"; for a sub-entry whose parent row pk is 55, the key
                        // becomes "items.1001.price.55".
                        String key = this.getEntryKey() + "." + pkValue + "." + this.getKey();
                        if (entity instanceof SubEntryType
                                && ((DynamicObject) bctx.getDataEntity()).getParent() instanceof DynamicObject
                                && ((DynamicObject) bctx.getDataEntity()).getParent() instanceof DynamicObject) {
                            Object entryPK =
                                    this.getPkValue((DynamicObject) ((DynamicObject) bctx.getDataEntity()).getParent());
                            if (bctx.getRowIndex() != -1 && entryPK == null && "form".equals(modelType)) {
                                entryPK = ((DynamicObject) ((DynamicObject) bctx.getDataEntity()).getParent()).get("seq");
                            }
                            key = key + "." + entryPK;
                        }
                        viewState = privacyState.get(key);
                    }

                    // For models that are not "form", a row with no stored state that was not
                    // loaded from the database, and whose entity type has an alias, is shown in
                    // plain text and its entry state is reset.
                    if (viewState == null && modelType != null && !"form".equals(modelType)) {
                        boolean isFromDataBase = ((DynamicObject) bctx.getDataEntity()).getDataEntityState().getFromDatabase();
                        if (!isCopy && !isFromDataBase
                                && StringUtils.isNotEmpty((dObj.getDataEntityType()).getAlias())) {
                            this.setEntryDesensitizedState(bctx, false, false);
                            return false;
                        }
                    }
                }
            } else {
                this.key = this.getKey();
                // Header fields keep their state under the bare control key.
                viewState = privacyState.get(this.key);
            }
            boolean isDesensitize = true;
            if (viewState != null && Boolean.FALSE.equals(viewState.get("isprivacy"))) {
                isDesensitize = Boolean.FALSE;
            }
            return isDesensitize;
        } finally {
            if (span != null) {
                span.close();
            }
        }

    }

    /**
     * Masks a value through PrivacyCenterUtils for forms in the current language. Arrays are
     * masked element by element in place, so the caller's array changes. A null base-data value is
     * first replaced by a new Object[6], and a non-null combo value is first turned into its item
     * through getItemByName. With no model or no property, the value is returned unchanged.
     */
    public Object getDesensitizeValue(Object clearText) {
        IDataEntityProperty property = getDesensitizeProperty();
        if (this.getModel() != null && property != null) {
            if (clearText == null && property instanceof BasedataProp) {
                clearText = new Object[6];
            }
            if (clearText instanceof Object[]) {
                for (int i = 0; i < ((Object[]) clearText).length; i++) {
                    ((Object[]) clearText)[i] = PrivacyCenterUtils.getDesensitizeValue(property,
                            Lang.get().toString(), "FORM", this.getModel().getDataEntity(),
                            ((Object[]) clearText)[i]);
                }
            } else {
                if (clearText != null && property instanceof ComboProp) {
                    clearText = ((ComboProp) property).getItemByName((String) clearText);
                }
                clearText = PrivacyCenterUtils.getDesensitizeValue(property, Lang.get().toString(),
                        "FORM", this.getModel().getDataEntity(), clearText);
            }
            return clearText;
        } else {
            return clearText;
        }
    }

    public IDataEntityProperty getDesenPropByEntry() {
        return getDesensitizeProperty();
    }

    /**
     * Caches a property supplied by the privacy service. Only a non-null answer is cached, so a
     * field without one asks the service on each call.
     */
    private IDataEntityProperty desenProp = null;

    /**
     * Prefers the property that the view's IPrivacyService returns for the field key, and falls
     * back to the field's own property.
     */
    public IDataEntityProperty getDesensitizeProperty() {
        if (desenProp != null) {
            return desenProp;
        }
        IPrivacyService proxy = this.getView().getService(IPrivacyService.class);
        if (proxy != null) {
            IDataEntityProperty desenProperty = proxy.getDesenProp(getFieldKey());
            if (desenProperty != null) {
                desenProp = desenProperty;
                return desenProp;
            }
        }

        return getProperty();
    }

    public void setDesensitizeField(DesensitizeField desensitizeField) {
        IPrivacyService proxy = this.getView().getService(IPrivacyService.class);
        proxy.setDesensitizeField(this.getFieldKey(), desensitizeField);
    }

    /**
     * true reveals the clear value for the row; false masks it again.
     */
    public void getPlainText(Integer rowIndex, boolean isPlaintexxt) {
        if (isPlaintexxt) {
            getPlainText(rowIndex);
        } else {
            this.getDesenValue(rowIndex);
        }
    }

    /**
     * Reveals the clear value of one entry row or of the header field. The page-cache entries
     * "privacy.checkpermission" and "privacy.setdesenstate" can turn off the decrypt permission
     * check and the state update; both default to true and are parsed with Boolean.parseBoolean. A
     * denied permission stops the call before anything is logged.
     */
    public void getPlainText(Integer rowIndex) {
        BindingContext bctx = this.getBctxForDesen(rowIndex);

        boolean checkPermission = true;
        String checkPermissionStr = this.getView().getPageCache().get("privacy.checkpermission");
        if (StringUtils.isNotEmpty(checkPermissionStr)) {
            checkPermission = Boolean.parseBoolean(checkPermissionStr);
        }
        if (!getPlainText(bctx, checkPermission)) {
            return;
        }
        writePrivacyPlainLog(true);
        boolean setdesenstate = true;
        String setdesenstateStr = this.getView().getPageCache().get("privacy.setdesenstate");
        if (StringUtils.isNotEmpty(setdesenstateStr)) {
            setdesenstate = Boolean.parseBoolean(setdesenstateStr);
        }

        if (setdesenstate) {
            if (this.getEntryKey() != null) {
                // The last argument false stops setEntryDesensitizedState from sending the clear
                // value again, because getPlainText already sent it.
                setEntryDesensitizedState(bctx, false, false, false);
            } else {
                setPrivacyState(this.getKey(), false);
            }
        }
    }

    /**
     * Builds a plaintext-view log record and passes it to PrivacyCenterTools. The record holds the
     * terminal (MOBILE or PC), the bill number or, when the entity has no "billno" property, the
     * primary key, plus org, user, entity name and field.
     */
    private void writePrivacyPlainLog(boolean isPlaintexxt) {
        if (isPlaintexxt) {
            String operateTerminal = "";
            if (this.getView() instanceof IMobileView) {
                operateTerminal = "MOBILE";
            } else {
                operateTerminal = "PC";
            }
            String billno;
            IDataEntityProperty property = this.getModel().getDataEntityType().getProperties().get("billno");
            if (property != null) {
                billno = String.valueOf(this.getModel().getDataEntity().get("billno"));
            } else {
                billno = String.valueOf(this.getModel().getDataEntity().getPkValue());
            }
            long orgId = RequestContext.get().getOrgId();
            long currUserId = RequestContext.get().getCurrUserId();

            String fentity_number = this.getModel().getDataEntityType().getName();

            PlaineyeLogInfo plaineyeLogInfo = new PlaineyeLogInfo();
            plaineyeLogInfo.setBillno(billno);
            plaineyeLogInfo.setFieldIdent(this.getKey());
            plaineyeLogInfo.setFielDesc(this.getDisplayName().toString());
            plaineyeLogInfo.setFentity_number(fentity_number);
            plaineyeLogInfo.setOpTerminal(operateTerminal);
            plaineyeLogInfo.setOpType("FORM");
            plaineyeLogInfo.setOrgId(orgId);
            plaineyeLogInfo.setCurrUserId(currUserId);
            PrivacyCenterTools.writePlaintextLog(plaineyeLogInfo);
        }

    }

    /**
     * Builds a binding context for one row. With a table cache, the row index is first mapped to
     * its filtered position and one row is read there. Otherwise the row comes from the loaded
     * entry collection, offset by its start row index: start row 100 and rowIndex 103 read element
     * 3. Returns null when no row is found; header fields get a context on the main data entity.
     */
    private BindingContext getBctxForDesen(Integer rowIndex) {
        BindingContext bctx = null;
        if (this.getEntryKey() != null) {
            IDataModel model = getModel();
            String entryKey = this.getEntryKey();
            if (model.useTableCache()) {

                ArrayList<Integer> rowIndexList = new ArrayList<>(1);
                rowIndexList.add(rowIndex);
                List<Integer> filterRows = model.getFilterIndexByRowKeys(entryKey, rowIndexList);
                if (filterRows != null && filterRows.size() > 0) {
                    DynamicObject[] filterEntryRows = model.getFilterEntryRows(this.getEntryKey(),
                            filterRows.get(0), filterRows.get(0) + 1);
                    if (filterEntryRows != null && filterEntryRows.length > 0) {
                        DynamicObject dynamicObject = filterEntryRows[0];
                        bctx = new BindingContext(dynamicObject.getDataEntityType(), dynamicObject, rowIndex);
                    }
                }
            } else {
                DynamicObjectCollection coll = model.getEntryEntity(entryKey);
                if (coll != null && !coll.isEmpty()) {
                    DynamicObject dynamicObject = coll.get(rowIndex - coll.getStartRowIndex());
                    bctx = new BindingContext(dynamicObject.getDataEntityType(), dynamicObject, rowIndex);
                }
            }
        } else {
            bctx = new BindingContext(this.getModel().getDataEntity(), rowIndex);
        }
        return bctx;
    }

    /**
     * Returns false only when the decrypt permission check fails with the privacy error code,
     * after showing that message; other KDExceptions propagate. Otherwise returns true, and the
     * clear value is sent only when both the context and the property are present.
     */
    private boolean getPlainText(BindingContext bctx, boolean checkPermission) {
        IDataEntityProperty property = getDesensitizeProperty();
        if (bctx != null && property != null) {
            if (checkPermission) {
                try {
                    String operateTerminal = "";
                    if (this.getView() instanceof IMobileView) {
                        operateTerminal = "MOBILE";
                    } else {
                        operateTerminal = "PC";
                    }
                    if (this.getModel() != null) {
                        PrivacyCenterUtils.checkDecryptPermission(property, "FORM",
                                operateTerminal, this.getModel().getDataEntity());
                    }
                } catch (KDException e) {
                    if (PrivacyDataConstant.ERRORCODE.equals(e.getErrorCode())) {
                        this.getView().showErrorNotification(e.getMessage());
                        return false;
                    } else {
                        throw e;
                    }
                }
            }
            Object clearVal = this.getBindingValue(bctx);
            int rowIndex = bctx.getRowIndex();
            this.sendSetPlainText(clearVal, rowIndex, true);
        }
        return true;
    }

    /**
     * Same as the four-argument form, with the clear value sent automatically when a row switches
     * to plain.
     */
    private void setEntryDesensitizedState(BindingContext bctx, boolean isDesensitize, boolean canShowDetail) {
        setEntryDesensitizedState(bctx, isDesensitize, canShowDetail, true);
    }

    /**
     * For a specific row, reads the row's stored state, which counts as desensitized when unset or
     * not a Boolean. It sends the clear value before comparing states, so a plain request sends it
     * whether or not anything changes. The new state is recorded under the row key only when it
     * differs and the row has a key.
     */
    private void setEntryDesensitizedState(BindingContext bctx, boolean isDesensitize, boolean canShowDetail,
                                           boolean isAutoGetPlant) {
        if (bctx == null) {
            return;
        }
        int rowIndex = bctx.getRowIndex();
        String entryKey = this.getEntryKey();
        String fldKey = this.getKey();
        // no specific row: apply the privacy settings to the whole column
        if (rowIndex == -1) {
            Map<String, Object> map = new HashMap<>(3);
            map.put("isprivacy", isDesensitize);
            map.put("canshowdetail", canShowDetail);
            IPrivacyGlobalControl globalControl = PrivacyCenterUtils.getService().getGlobalControl();
            map.put("caneyeswitch", globalControl != null && globalControl.isEyeSwitch());
            // A closed eye icon is requested only for masked values that allow detail; in
            // getDesensitizeValue, that combination comes from the "CLICKVIEW" strategy.
            if (isDesensitize && canShowDetail) {
                map.put("eyetype", ClientProperties.EyeType_Close);
            }
            this.clientViewProxy.invokeControlMethod(entryKey, "setColEditorProp", fldKey, "privacy",
                    map);
            return;
        }
        DynamicObject dObj = (DynamicObject) bctx.getDataEntity();
        Map<String, Object> entryField = null;
        Object pkValue = this.getPkValue(dObj);
        String modelType = this.getModelType();
        if (bctx.getRowIndex() != -1 && pkValue == null && "form".equals(modelType)) {
            pkValue = bctx.getRowIndex();
        }
        String desenKey = this.getEntryDataDesenKey(bctx, pkValue, modelType);
        if (desenKey != null) {
            entryField =
                    this.clientViewProxy.getControlMetaState(desenKey);
        }
        if (entryField == null) {
            entryField = new HashMap<>(3);
        }
        Boolean oriIsDesen;
        if (entryField.get("isprivacy") instanceof Boolean) {
            oriIsDesen = (Boolean) entryField.get("isprivacy");
        } else {
            oriIsDesen = true;
        }
        if (isAutoGetPlant && !isDesensitize && rowIndex != -1) {
            this.getPlainText(bctx, false);
        }
        if (oriIsDesen.equals(isDesensitize)) {
            return;
        }
        if (pkValue != null) {
            this.setPrivacyState(desenKey, isDesensitize);
        }

    }

    /**
     * Header fields send an "updateControlMetadata" action with the privacy map under item.privacy
     * and record the state. They do this only for "form" models or when the client meta state
     * lacks a matching "isprivacy" value. Entry fields delegate to the row-level method, which may
     * also send the clear value.
     */
    public void setDesensitizedState(BindingContext bctx, boolean isDesensitize, boolean canShowDetail) {
        if (StringUtils.isEmpty(this.getEntryKey())) {
            String fldKey = this.getKey();
            Map<String, Object> viewState = clientViewProxy.getControlMetaState(fldKey);
            if ("form".equals(this.getModelType()) || viewState == null || !Boolean.valueOf(isDesensitize).equals(
                    viewState.get("isprivacy"))) {
                Map<String, Object> map = new HashMap<>(3);
                map.put("isprivacy", isDesensitize);
                map.put("canshowdetail", canShowDetail);
                IPrivacyGlobalControl globalControl = PrivacyCenterUtils.getService().getGlobalControl();
                boolean eyeSwitch = false;
                if (globalControl != null) {
                    eyeSwitch = globalControl.isEyeSwitch();
                }
                map.put("caneyeswitch", eyeSwitch);
                if (isDesensitize && canShowDetail) {
                    map.put("eyetype", ClientProperties.EyeType_Close);
                }
                Map<String, Map> privacyMap = new HashMap<>(3);
                privacyMap.put("privacy", map);
                Map<String, Object> ctl = new HashMap<>(3);
                ctl.put("item", privacyMap);
                List<Object> paras = new ArrayList<>(6);
                paras.add(fldKey);
                paras.add(ctl);
                this.clientViewProxy.addAction("updateControlMetadata", paras);
                setPrivacyState(fldKey, isDesensitize);
            }
        } else {
            this.setEntryDesensitizedState(bctx, isDesensitize, canShowDetail);
        }
    }

    /**
     * Same as setDesensitizedState, except that entry rows switching to plain do not receive the
     * clear value.
     */
    public void setDesensitizedStateWithoutPlainText(BindingContext bctx, boolean isDesensitize, boolean canShowDetail) {
        if (StringUtils.isEmpty(this.getEntryKey())) {
            this.setDesensitizedState(bctx, isDesensitize, canShowDetail);
        } else {
            this.setEntryDesensitizedState(bctx, isDesensitize, canShowDetail, false);
        }
    }

    /**
     * Calls the client "setPlainText" method. Entry fields target the entry control with a
     * one-element "fieldstates" list that carries the value, row, field key and eye type. Header
     * fields target their own control with the value and eye type. The flag picks the open eye for
     * clear values and the closed eye for masked ones.
     */
    private void sendSetPlainText(Object clearVal, int rowIndex, boolean isPlaintexxt) {
        Map<String, Object> data = new HashMap<>(6);
        String key = null;
        int eyeType = isPlaintexxt ? ClientProperties.EyeType_Open : ClientProperties.EyeType_Close;
        if (this.getEntryKey() != null) {
            key = this.getEntryKey();
            List<Map<String, Object>> fieldstates = new ArrayList<>(3);
            Map<String, Object> fieldState = new HashMap<>(6);
            fieldState.put("v", clearVal);
            fieldState.put("r", rowIndex);
            fieldState.put("k", this.getKey());
            fieldState.put("eyetype", eyeType);
            fieldstates.add(fieldState);
            data.put("fieldstates", fieldstates);
        } else {
            key = this.key;
            data.put("v", clearVal);
            data.put("eyetype", eyeType);
        }
        this.clientViewProxy.invokeControlMethod(key, "setPlainText", data);
    }

    /**
     * Treats a zero Long or an empty String primary key as missing; any other pk type also gives
     * null.
     */
    private Object getPkValue(DynamicObject dObj) {
        Object ret = null;
        Object pk = dObj.getPkValue();
        if (pk instanceof Long && (Long) pk != 0) {
            ret = pk;
        }
        if (pk instanceof String && StringUtils.isNotEmpty((String) pk)) {
            ret = pk;
        }
        return ret;
    }

    /**
     * Returns null when the view, its show parameter or its form config is absent.
     */
    private String getModelType() {
        String modelType = null;
        if (this.getView() != null && this.getView().getFormShowParameter() != null
                && this.getView().getFormShowParameter().getFormConfig() != null) {
            modelType = this.getView().getFormShowParameter().getFormConfig().getModelType();
        }
        return modelType;
    }

    /**
     * Prefers a caption stored by setCaption in meta state, when that entry is a map, converted
     * with LocaleString.fromMap. Otherwise it uses the configured name, falling back to the
     * property's display name when that name is empty. Without a client proxy, the configured name
     * is returned as is, even when it is null.
     */
    @SimplePropertyAttribute
    public LocaleString getDisplayName() {
        LocaleString displayName = this.displayName;
        if (this.clientViewProxy != null) {
            Map<String, Object> controlMetaState = this.clientViewProxy.getControlMetaState(getCaptionCacheKey());
            if (controlMetaState != null && controlMetaState.get("disn") instanceof Map) {
                displayName = LocaleString.fromMap((Map<String, String>) controlMetaState.get("disn"));
            } else {
                if ((displayName == null || StringUtils.isEmpty(displayName.toString())) && getProperty() != null) {
                    displayName = getProperty().getDisplayName();
                }
            }
        }
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the shared "privacystate" map from view state; when it is missing, creates an empty
     * map and posts it back. setPrivacyState then updates the returned map in place.
     */
    private Map<String, Map<String, Object>> getPrivacyState() {
        String key_privacyState = "privacystate";
        Map<String, Map<String, Object>> privacyState =
                (Map<String, Map<String, Object>>) this.clientViewProxy.getViewState(key_privacyState);
        if (privacyState == null) {
            privacyState = new HashMap<>();
            this.clientViewProxy.postBack(key_privacyState, privacyState);
        }
        return privacyState;
    }

    /**
     * Sets "isprivacy" on the entry for the key, creating the entry when it is missing or empty.
     * Passing null, as getDesenValue does, leaves a null flag, which isDesensitized treats as
     * desensitized because only FALSE turns masking off.
     */
    private void setPrivacyState(String key, Boolean isPrivacy) {
        Map<String, Map<String, Object>> privacyState = this.getPrivacyState();
        Map<String, Object> stringObjectMap = privacyState.get(key);
        if (ObjectUtils.isEmpty(stringObjectMap)) {
            stringObjectMap = new HashMap<>();
        }
        stringObjectMap.put("isprivacy", isPrivacy);
        privacyState.put(key, stringObjectMap);
    }

    /**
     * Configured display name; getDisplayName may return a stored caption or the property's name
     * instead.
     */
    private LocaleString displayName;

    /**
     * Masks one row or the header field again. It clears the stored flag to null, then sends the
     * masked binding value with the closed eye type. It does nothing when there is no model, no
     * data entity or no row.
     */
    private void getDesenValue(Integer rowIndex) {
        if (this.getModel() == null || this.getModel().getDataEntity() == null) {
            return;
        }
        BindingContext bctx = this.getBctxForDesen(rowIndex);
        if (bctx == null) {
            return;
        }
        String desenKey = null;
        if (StringUtils.isEmpty(this.getEntryKey())) {
            desenKey = this.getKey();
        } else {
            DynamicObject dObj = (DynamicObject) bctx.getDataEntity();
            if (dObj != null) {
                Object pkValue = this.getPkValue(dObj);
                String modelType = this.getModelType();
                if (bctx.getRowIndex() != -1 && pkValue == null && "form".equals(modelType)) {
                    pkValue = bctx.getRowIndex();
                }
                desenKey = this.getEntryDataDesenKey(bctx, pkValue, modelType);
            }
        }
        if (StringUtils.isNotEmpty(desenKey)) {
            this.setPrivacyState(desenKey, null);
        }
        Object v = this.getBindingValue(bctx);
        Object desenV = this.getDesensitizeValue(v);
        this.sendSetPlainText(desenV, rowIndex, false);

    }

    /**
     * Builds the per-row state key entryKey.pk.fieldKey and appends the parent row's key for
     * sub-entries; for a "form" model whose parent row has no key, the parent's "seq" value is
     * used. Returns null when pk is null, so such rows get no stored state.
     */
    private String getEntryDataDesenKey(BindingContext bctx, Object pkValue, String modelType) {
        String desenKey = null;
        if (pkValue != null) {
            desenKey = this.getEntryKey() + "." + pkValue + "." + this.getKey();
            if (bctx.getEntityEntityType() instanceof SubEntryType
                    && ((DynamicObject) bctx.getDataEntity()).getParent() instanceof DynamicObject
                    && ((DynamicObject) bctx.getDataEntity()).getParent() instanceof DynamicObject) {
                Object entryPkValue =
                        this.getPkValue((DynamicObject) ((DynamicObject) bctx.getDataEntity()).getParent());
                if (bctx.getRowIndex() != -1 && entryPkValue == null && "form".equals(modelType)) {
                    entryPkValue = ((DynamicObject) ((DynamicObject) bctx.getDataEntity()).getParent()).get("seq");
                }
                desenKey = desenKey + "." + entryPkValue;
            }
        }
        return desenKey;
    }

    /**
     * Fires a GetBizLogInfoEvent for this control and row through the view's plugin proxy, so form
     * plugins receive it.
     */
    public void getBizLogInfo(Integer rowIndex) {
        FormViewPluginProxy formViewPluginProxy = this.getView().getService(FormViewPluginProxy.class);
        GetBizLogInfoEvent event = new GetBizLogInfoEvent(this, rowIndex);
        formViewPluginProxy.fireBizGetLogInfo(event);
    }

    /**
     * Policy name under which setMustInput sends child must-input changes to a grid.
     */
    private static final String POLICY_MUST_INPUT = "policy_FieldEdit";
}
