/*
 * Audit-log plugin that BillShowParameter appends, by class name, to a bill or basedata form's
 * plugins when the tenant property "aduitlog.showform.enable" is "true": when the view is
 * initialized it writes one audit line saying which user opened which form and record.
 */
package kd.bos.form.plugin.aduitlog;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class AduitBizLogPlugin extends AbstractFormPlugin {

	private static final Log log = LogFactory.getLog(AduitBizLogPlugin.class);

	@Override
	public void initialize() {
		FormShowParameter p = getView().getFormShowParameter();
		RequestContext rc = RequestContext.get();
		Object pkId = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
		log.info(String.format("showform formId:%s pkId:%s user:%s", p.getFormId(), pkId,
				rc == null ? null : rc.getUserId()));
	}
}
