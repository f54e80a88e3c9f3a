// Stand-in for the platform's BillViewForWebApi: the bill view BillShowParameter.createViewForWebApi creates; behaves as BillView.
package kd.bos.mvc.bill;

public class BillViewForWebApi extends BillView {
}
