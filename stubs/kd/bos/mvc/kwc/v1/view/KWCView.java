// Stand-in for the platform's KWCView: the form view KWCFormShowParameter creates; its root control is the form's KWCFormRoot.
package kd.bos.mvc.kwc.v1.view;

import kd.bos.kwc.KWCFormRoot;
import kd.bos.mvc.form.FormView;

public class KWCView extends FormView {

	/** The KWC root, or null when the form's metadata has a plain FormRoot. */
	public KWCFormRoot getKWCFormRoot() {
		return rootControl instanceof KWCFormRoot ? (KWCFormRoot) rootControl : null;
	}
}
