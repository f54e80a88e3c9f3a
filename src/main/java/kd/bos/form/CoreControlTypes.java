/*
 * Registers the platform's own control classes with ControlTypes, which loads this class by name.
 * The metadata binder resolves a type tag in control JSON or XML through these registrations, so a
 * control class that is not listed here is read back as its declared base type. The show parameter
 * classes are listed too, because a show parameter's JSON is read back by its type tag alone.
 */
package kd.bos.form;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.CtsyMobileBillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AdvFilterGrid;
import kd.bos.form.control.CustomDesigner;
import kd.bos.form.control.DateSelectPanel;
import kd.bos.form.control.EmbedSubEntryGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeSubEntryGrid;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.field.AddressEdit;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.AssistantEdit;
import kd.bos.form.field.AssistantFlexEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.BasedataFlexEdit;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.BillTypeEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.ExchangeRateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.form.field.LargeTextOtherEdit;
import kd.bos.form.field.MainOrgEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.MulBasedataFlexEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.OrgFlexEdit;
import kd.bos.form.field.RefBillEdit;
import kd.bos.form.field.RichTextEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.TimeRangeEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.mcontrol.MTabBar;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Control;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.grid.column.DataGridColumn;
import kd.bos.form.control.grid.column.OperationDataGridColumn;
import kd.bos.form.control.grid.column.PictureDataGridColumn;
import kd.bos.form.control.grid.column.TextDataGridColumn;
import kd.bos.form.control.KingScriptEdit;
import kd.bos.form.control.ProFormDesigner;
import kd.bos.form.control.QRCode;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.TreeView;
import kd.bos.kwc.KWCFormRoot;
import kd.bos.kwc.KWCFormShowParameter;
import kd.bos.list.LinkQueryPkId;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.list.CtsyMobileListShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.parameter.ParameterShowParameter;

/**
 * All of the class's work sits in its static initializer, which the JVM runs once per class
 * loader, on first initialization; merely loading the class without initializing it registers
 * nothing, and loading it again in the same loader does not register a second time.
 */
final class CoreControlTypes {

	static {
		// controls
		ControlTypes.register(Control.class);
		// Each class gets its own line: by the rule in the file comment, registering Control does
		// not make Container, FormRoot or any other class resolvable by its own tag.
		ControlTypes.register(Container.class);
		ControlTypes.register(FormRoot.class);
		ControlTypes.register(KWCFormRoot.class);
		// BinderMap needs no import because it is in kd.bos.form itself, as are FormConfig,
		// FormShowParameter, MobileFormShowParameter and CtsyMobileFormShowParameter further down.
		ControlTypes.register(BinderMap.class);
		ControlTypes.register(FormDesigner.class);
		ControlTypes.register(ProFormDesigner.class);
		ControlTypes.register(TreeView.class);
		// RichTextEditor here and RichTextEdit under the field edits are different classes from
		// different packages, and each needs its own registration.
		ControlTypes.register(RichTextEditor.class);
		ControlTypes.register(CodeEdit.class);
		ControlTypes.register(KingScriptEdit.class);
		ControlTypes.register(QRCode.class);
		// The four grid column kinds are registered one by one, so a column stored as a text,
		// picture or operation column comes back as that class rather than as a base type.
		ControlTypes.register(DataGridColumn.class);
		ControlTypes.register(TextDataGridColumn.class);
		ControlTypes.register(PictureDataGridColumn.class);
		ControlTypes.register(OperationDataGridColumn.class);
		ControlTypes.register(Tab.class);
		ControlTypes.register(MTabBar.class);
		ControlTypes.register(DateSelectPanel.class);
		ControlTypes.register(CustomDesigner.class);
		ControlTypes.register(EmbedForm.class);
		// grids
		ControlTypes.register(EntryGrid.class);
		ControlTypes.register(SubEntryGrid.class);
		ControlTypes.register(EmbedSubEntryGrid.class);
		ControlTypes.register(TreeEntryGrid.class);
		ControlTypes.register(TreeSubEntryGrid.class);
		ControlTypes.register(CardEntry.class);
		// OperationColumn comes from kd.bos.form.control and is a separate class from
		// OperationDataGridColumn above, so both lines are needed.
		ControlTypes.register(OperationColumn.class);
		ControlTypes.register(FilterGrid.class);
		ControlTypes.register(AdvFilterGrid.class);
		// field edits
		ControlTypes.register(FieldEdit.class);
		ControlTypes.register(TextEdit.class);
		ControlTypes.register(RichTextEdit.class);
		ControlTypes.register(LargeTextOtherEdit.class);
		ControlTypes.register(ComboEdit.class);
		ControlTypes.register(DecimalEdit.class);
		ControlTypes.register(AmountEdit.class);
		ControlTypes.register(ExchangeRateEdit.class);
		ControlTypes.register(DateTimeEdit.class);
		ControlTypes.register(DateEdit.class);
		ControlTypes.register(DateRangeEdit.class);
		ControlTypes.register(TimeRangeEdit.class);
		// The single-value and multi-value basedata edits are registered separately; a
		// MulBasedataEdit tag resolves only through its own line.
		ControlTypes.register(BasedataEdit.class);
		ControlTypes.register(MulBasedataEdit.class);
		ControlTypes.register(BasedataPropEdit.class);
		ControlTypes.register(AssistantEdit.class);
		ControlTypes.register(OrgEdit.class);
		ControlTypes.register(MainOrgEdit.class);
		ControlTypes.register(BillTypeEdit.class);
		ControlTypes.register(UnitEdit.class);
		ControlTypes.register(ItemClassEdit.class);
		ControlTypes.register(RefBillEdit.class);
		ControlTypes.register(AddressEdit.class);
		// The flex edits follow the same pattern: FlexEdit is registered, and so is each flex kind
		// (basedata, assistant, org and multi-basedata) on its own line.
		ControlTypes.register(FlexEdit.class);
		ControlTypes.register(BasedataFlexEdit.class);
		ControlTypes.register(AssistantFlexEdit.class);
		ControlTypes.register(OrgFlexEdit.class);
		ControlTypes.register(MulBasedataFlexEdit.class);
		// form metadata
		ControlTypes.register(FormConfig.class);

		// show parameters
		ControlTypes.register(FormShowParameter.class);
		// Desktop, mobile and KWC show parameters are listed separately. A mobile bill parameter's
		// JSON therefore reads back as MobileBillShowParameter and keeps its mobile view class and
		// its "mobile" client type.
		ControlTypes.register(MobileFormShowParameter.class);
		ControlTypes.register(KWCFormShowParameter.class);
		ControlTypes.register(BillShowParameter.class);
		ControlTypes.register(MobileBillShowParameter.class);
		ControlTypes.register(BaseShowParameter.class);
		ControlTypes.register(MobileBaseShowParameter.class);
		ControlTypes.register(ParameterShowParameter.class);
		ControlTypes.register(ListShowParameter.class);
		ControlTypes.register(MobileListShowParameter.class);
		// The Ctsy list, mobile list, mobile form and mobile bill parameters get their own lines,
		// beside the non-Ctsy classes of the same kind.
		ControlTypes.register(CtsyListShowParameter.class);
		ControlTypes.register(CtsyMobileListShowParameter.class);
		ControlTypes.register(CtsyMobileFormShowParameter.class);
		ControlTypes.register(CtsyMobileBillShowParameter.class);
		// the list hyperlink keys a list show parameter carries
		ControlTypes.register(LinkQueryPkId.class);
	}

	/**
	 * The private constructor means no instance can be made from outside; the class is used only
	 * for the registrations its initializer performs.
	 */
	private CoreControlTypes() {
	}
}
