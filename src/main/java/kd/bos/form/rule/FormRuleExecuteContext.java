package kd.bos.form.rule;

import kd.bos.form.IFormView;

/**
 * What a form's business rules run against when a rule container raises them: the form view whose
 * model the rules read and whose controls their actions change.
 */
public class FormRuleExecuteContext {

	private final IFormView view;

	public FormRuleExecuteContext(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}
}
