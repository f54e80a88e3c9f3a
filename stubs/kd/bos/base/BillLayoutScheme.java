// Stand-in for the platform's BillLayoutScheme: finds the layout scheme assigned to a bill for an org and bill type (assignments are registered here) and applies it: by reopening the bill in the scheme's layout form, or by marking the scheme on the current view.
package kd.bos.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class BillLayoutScheme {
    /** bill entity|org|bill type -> the assignment and its layout form. */
    private static final Map<String, Assignment> ASSIGNMENTS = new ConcurrentHashMap<>();

    private static final class Assignment {
        final BillLayoutSchemeAssignEntity entity;
        final String layoutFormId;

        Assignment(BillLayoutSchemeAssignEntity entity, String layoutFormId) {
            this.entity = entity;
            this.layoutFormId = layoutFormId;
        }
    }

    private final BillLayoutParameter layoutValue;
    private final Assignment assignment;

    private static String key(String billEntity, long orgId, long billTypeId) {
        return String.valueOf(billEntity).toLowerCase() + "|" + orgId + "|" + billTypeId;
    }

    /**
     * Assigns the scheme (shown with the layout form layoutFormId) to the bill entity for the org and
     * bill type; 0 for either stands for "any".
     */
    public static void assign(String billEntity, long orgId, long billTypeId, BillLayoutSchemeAssignEntity scheme,
            String layoutFormId) {
        ASSIGNMENTS.put(key(billEntity, orgId, billTypeId), new Assignment(scheme, layoutFormId));
    }

    public static void clear() {
        ASSIGNMENTS.clear();
    }

    /**
     * Looks up the assignment of the model's bill entity for the parameter's org and bill type, the
     * most exact first: org and type, org and any type, any org and type, any org and any type.
     */
    public BillLayoutScheme(IBillModel model, BillShowParameter showParameter, BillLayoutParameter layoutValue) {
        this.layoutValue = layoutValue;
        String billEntity = model.getDataEntityType().getName();
        long orgId = layoutValue.getOrgId();
        long billTypeId = layoutValue.getBillTypeId();
        Assignment found = ASSIGNMENTS.get(key(billEntity, orgId, billTypeId));
        if (found == null) {
            found = ASSIGNMENTS.get(key(billEntity, orgId, 0));
        }
        if (found == null) {
            found = ASSIGNMENTS.get(key(billEntity, 0, billTypeId));
        }
        if (found == null) {
            found = ASSIGNMENTS.get(key(billEntity, 0, 0));
        }
        this.assignment = found;
    }

    /** The assigned scheme; null when none applies. */
    public BillLayoutSchemeAssignEntity getLayoutScheme() {
        return assignment == null ? null : assignment.entity;
    }

    /** The layout form of the assigned scheme; null when none applies. */
    public String getLayoutNumber() {
        return assignment == null ? null : assignment.layoutFormId;
    }

    /** The org and bill type the scheme was looked up for. */
    public BillLayoutParameter getLayoutValue() {
        return layoutValue;
    }

    /**
     * The parameter turned to open the scheme's layout form in the current form (scheme id, bill
     * type, main org and the "hideBillType" flag set, the layout form's config loaded); null when no
     * scheme applies or the parameter already shows it.
     */
    public BillShowParameter convertLayoutShowParameter(BillShowParameter showParameter, boolean hideBillType) {
        if (assignment == null) {
            return null;
        }
        Long schemeId = assignment.entity.getId();
        if (assignment.layoutFormId.equals(showParameter.getFormId()) && schemeId != null
                && schemeId.equals(showParameter.getLayoutSchemeId())) {
            return null;
        }
        showParameter.setFormId(assignment.layoutFormId);
        showParameter.setLayoutSchemeId(schemeId);
        if (layoutValue.getBillTypeId() != 0) {
            showParameter.setBillTypeId(String.valueOf(layoutValue.getBillTypeId()));
        }
        if (layoutValue.getOrgId() != 0) {
            showParameter.setCustomParam("mainOrgId", layoutValue.getOrgId());
        }
        showParameter.setCustomParam("hideBillType", hideBillType);
        showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        showParameter.setFormConfig(FormMetadataCache.getFormConfig(assignment.layoutFormId));
        return showParameter;
    }

    /** Marks the assigned scheme on the view's bill parameter and refreshes the view; nothing without a scheme. */
    public void updateBillLayout(IFormView view) {
        if (assignment == null) {
            return;
        }
        FormShowParameter parameter = view.getFormShowParameter();
        if (parameter instanceof BillShowParameter) {
            ((BillShowParameter) parameter).setLayoutSchemeId(assignment.entity.getId());
        }
        view.updateView();
    }
}
