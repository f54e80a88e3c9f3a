package kd.bos.form.flex;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.sdk.annotation.SdkPublic;

/**
 * A flex field as its dimension controls see it: the flex data model of the row being edited and
 * the controls generated for the dimensions the row's basedata enables.
 */
@SdkPublic
public interface IFlexEdit {

    /**
     * Flex model of the current (or opened) row.
     */
    IDataModel getFlexModel();

    /**
     * Controls of the current row's dimensions.
     */
    List<Control> getFlexControls();

    /**
     * The dimension control for a flex field key ("f1" for the control "$$&lt;flexKey&gt;__f1"),
     * on the current row; null when the row does not enable that dimension.
     */
    <T extends Control> T getFlexControl(String key);

    /**
     * The dimension control for a flex field key on the given row.
     */
    <T extends Control> T getFlexControl(String key, int row);
}
