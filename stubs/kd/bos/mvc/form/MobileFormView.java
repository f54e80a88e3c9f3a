// Stand-in for the platform's MobileFormView: the form view for mobile forms; behaves as FormView.
package kd.bos.mvc.form;

import kd.bos.form.IMobileView;

public class MobileFormView extends FormView implements IMobileView {
}
