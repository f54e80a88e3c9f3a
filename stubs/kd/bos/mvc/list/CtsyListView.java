// Stand-in for the platform's CtsyListView: the list view CtsyListShowParameter creates for another tenant's list; the rows come from that tenant in the host, so here it behaves as ListView.
package kd.bos.mvc.list;

public class CtsyListView extends ListView {
}
