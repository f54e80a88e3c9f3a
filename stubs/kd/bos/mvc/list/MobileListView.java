// Stand-in for the platform's MobileListView: the list view for mobile lists; behaves as ListView.
package kd.bos.mvc.list;

import kd.bos.form.IMobileView;

public class MobileListView extends ListView implements IMobileView {
}
