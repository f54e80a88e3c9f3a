package kd.bos.form;

import kd.bos.form.control.Control;

/**
 * Base of the controls that can carry a tip (help text shown next to the control): the field
 * edits.
 */
public class TipsSupport extends Control {
}
