// Stand-in for the platform's CtsyMobileFormView: the mobile form view CtsyMobileFormShowParameter creates for another tenant's form; behaves as MobileFormView.
package kd.bos.mvc.form;

public class CtsyMobileFormView extends MobileFormView {
}
