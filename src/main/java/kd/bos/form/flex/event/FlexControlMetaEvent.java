package kd.bos.form.flex.event;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Handed to the flex type's basedata service with the client metadata items of the dimensions a
 * flex field is about to show, so the service can hide, lock or require them the same way the
 * pre-render listeners do.
 */
public class FlexControlMetaEvent extends FlexControlMetaPreRenderEvent {

    private static final long serialVersionUID = -5117233187520467880L;

    public FlexControlMetaEvent(Object source, String formId, String flexFieldKey,
            DynamicObject baseData, List<Long> flexPropertyIds) {
        super(source, formId, flexFieldKey, baseData, flexPropertyIds);
    }
}
