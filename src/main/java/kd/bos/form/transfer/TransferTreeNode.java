/*
 * A candidate of a transfer control shown as a tree: a node with child nodes.
 */
package kd.bos.form.transfer;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TransferTreeNode extends TransferNode {

	private static final long serialVersionUID = 1L;

	private List<TransferTreeNode> children = new ArrayList<>();

	public TransferTreeNode() {
	}

	public TransferTreeNode(String id, String text) {
		super(id, text);
	}

	public List<TransferTreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TransferTreeNode> children) {
		this.children = children;
	}
}
