package kd.bos.form.flex;

import kd.bos.form.field.events.BeforeF7PrepareUserOrgsEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.flex.event.FlexControlMetaEvent;
import kd.bos.form.flex.event.GridFlexBindDataEvent;
import kd.sdk.annotation.SdkPublic;

/**
 * Default flex basedata service, used when a flex type names none: every hook leaves the event
 * as it is. Services of flex types extend it and override the hooks they need.
 */
@SdkPublic
public class AbstractFlexBasedataService implements IFlexBasedataService {

    @Override
    public void createFlexControlMetas(FlexControlMetaEvent e) {
        // the generated metadata is kept as it is
    }

    @Override
    public void beforeFlexItemF7(BeforeF7SelectEvent e) {
        // the list parameter is kept as it is
    }

    @Override
    public void beforeFlexPrepareUserOrgs(BeforeF7PrepareUserOrgsEvent e) {
        // the organizations are kept as they are
    }

    @Override
    public void afterGridBindData(GridFlexBindDataEvent e) {
        // no partial flex metadata is added
    }
}
