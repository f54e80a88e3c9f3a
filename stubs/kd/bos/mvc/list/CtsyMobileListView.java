// Stand-in for the platform's CtsyMobileListView: the mobile list view CtsyMobileListShowParameter creates for another tenant's list; behaves as MobileListView.
package kd.bos.mvc.list;

public class CtsyMobileListView extends MobileListView {
}
