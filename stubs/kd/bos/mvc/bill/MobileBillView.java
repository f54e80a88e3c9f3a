// Stand-in for the platform's MobileBillView: the bill view for mobile bills; behaves as BillView.
package kd.bos.mvc.bill;

import kd.bos.form.IMobileView;

public class MobileBillView extends BillView implements IMobileView {
}
