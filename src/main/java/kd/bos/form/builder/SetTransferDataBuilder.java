/*
 * Builds the setTransferData payload: a source map with candidate nodes under data, and a target
 * map with selected ids under selected.
 */
package kd.bos.form.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.transfer.TransferNode;
import kd.bos.form.transfer.TransferTreeNode;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SetTransferDataBuilder extends ActionBuilder {

	@Override
	public String getMethodName() {
		return "setTransferData";
	}

	/**
	 * A later call, or either create method, replaces the earlier source.
	 */
	public SetTransferDataBuilder setSource(Map<String, Object> source) {
		setProperty("source", source);
		return this;
	}

	public SetTransferDataBuilder createListSourceData(List<TransferNode> data) {
		Map<String, Object> source = new HashMap<>();
		source.put("data", data);
		return this.setSource(source);

	}

	/**
	 * A tree is sent as a one-element list that holds only its root node.
	 */
	public SetTransferDataBuilder createTreeSourceData(TransferTreeNode rootNode) {
		List<TransferNode> data = new ArrayList<>();
		data.add(rootNode);
		return this.createListSourceData(data);
	}

	public SetTransferDataBuilder setTarget(Map<String, Object> target) {
		setProperty("target", target);
		return this;
	}

	/**
	 * The ids are stored as the list given, under selected.
	 */
	public SetTransferDataBuilder createTargetData(List<String> ids) {
		Map<String, Object> target = new HashMap<>();
		target.put("selected", ids);
		return this.setTarget(target);
	}

}
