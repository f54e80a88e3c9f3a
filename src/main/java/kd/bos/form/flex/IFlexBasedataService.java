package kd.bos.form.flex;

import kd.bos.form.field.events.BeforeF7PrepareUserOrgsEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.flex.event.FlexControlMetaEvent;
import kd.bos.form.flex.event.GridFlexBindDataEvent;
import kd.sdk.annotation.SdkPublic;

/**
 * Service a flex type names (its basedata service) to take part in the work of its flex fields:
 * shaping the dimension controls' metadata, the F7 lists and user organizations of basedata
 * dimensions, and the entry grid's flex metadata after binding.
 */
@SdkPublic
public interface IFlexBasedataService {

    /**
     * Called with the client metadata items of the dimensions about to be shown.
     */
    void createFlexControlMetas(FlexControlMetaEvent e);

    /**
     * Called before a basedata dimension opens its F7 list; the event may be cancelled.
     */
    void beforeFlexItemF7(BeforeF7SelectEvent e);

    /**
     * Called before a basedata dimension prepares the user organizations of its F7 list.
     */
    void beforeFlexPrepareUserOrgs(BeforeF7PrepareUserOrgsEvent e);

    /**
     * Called after an entry grid bound its rows, with the partial flex metadata to send.
     */
    void afterGridBindData(GridFlexBindDataEvent e);
}
