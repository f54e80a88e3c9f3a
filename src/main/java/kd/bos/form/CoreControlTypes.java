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
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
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
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.parameter.ParameterShowParameter;

final class CoreControlTypes {

	static {
		// controls
		ControlTypes.register(Control.class);
		ControlTypes.register(Container.class);
		ControlTypes.register(FormRoot.class);
		ControlTypes.register(KWCFormRoot.class);
		ControlTypes.register(BinderMap.class);
		ControlTypes.register(FormDesigner.class);
		ControlTypes.register(ProFormDesigner.class);
		ControlTypes.register(TreeView.class);
		ControlTypes.register(RichTextEditor.class);
		ControlTypes.register(CodeEdit.class);
		ControlTypes.register(KingScriptEdit.class);
		ControlTypes.register(QRCode.class);
		ControlTypes.register(DataGridColumn.class);
		ControlTypes.register(TextDataGridColumn.class);
		ControlTypes.register(PictureDataGridColumn.class);
		ControlTypes.register(OperationDataGridColumn.class);
		// form metadata
		ControlTypes.register(FormConfig.class);

		// show parameters
		ControlTypes.register(FormShowParameter.class);
		ControlTypes.register(MobileFormShowParameter.class);
		ControlTypes.register(KWCFormShowParameter.class);
		ControlTypes.register(BillShowParameter.class);
		ControlTypes.register(MobileBillShowParameter.class);
		ControlTypes.register(BaseShowParameter.class);
		ControlTypes.register(MobileBaseShowParameter.class);
		ControlTypes.register(ParameterShowParameter.class);
		ControlTypes.register(ListShowParameter.class);
		ControlTypes.register(MobileListShowParameter.class);
		// the list hyperlink keys a list show parameter carries
		ControlTypes.register(LinkQueryPkId.class);
	}

	private CoreControlTypes() {
	}
}
