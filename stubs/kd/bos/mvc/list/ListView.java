// Stand-in for the platform's ListView: the form view of a list; it has no bill data of its own, only the bill form it lists.
package kd.bos.mvc.list;

import org.apache.commons.lang3.StringUtils;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IPageCache;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ITreeListView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

	/** The tree on the list's left side, when the host gave the list one. */
	protected ITreeListView treeListView;

	@Override
	public ITreeListView getTreeListView() {
		return treeListView;
	}

	public void setTreeListView(ITreeListView treeListView) {
		this.treeListView = treeListView;
	}

	/**
	 * A list shows rows of its bill; the list form has no new data to create. Its model answers
	 * the entity type of the bill it lists (the list's filter controls read their fields there), and
	 * its filter model (service IFilterModel) reads the bill's fields and the user's schemes.
	 */
	@Override
	protected void loadData() {
		String billFormId = formShowParameter instanceof ListShowParameter
				? ((ListShowParameter) formShowParameter).getBillFormId() : null;
		if (StringUtils.isBlank(billFormId)) {
			return;
		}
		String entityId = FormMetadataCache.getFormConfig(billFormId).getEntityTypeId();
		if (StringUtils.isNotBlank(entityId)) {
			MainEntityType billType = EntityMetadataCache.getDataEntityType(entityId);
			model = new FormDataModel(billType);
			model.putService(IPageCache.class, pageCache);
			services.put(IDataModel.class, model);
			services.put(IFilterModel.class, new FilterModel(billType));
		}
	}
}
