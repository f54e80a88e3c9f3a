package kd.bos.list;

import kd.bos.form.IMobileView;

/**
 * The view of a list form shown on a mobile client: a list view that is also a mobile view.
 */
public interface IMobileListView extends IListView, IMobileView {
}
