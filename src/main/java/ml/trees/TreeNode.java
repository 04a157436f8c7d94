/*
 * Common base for decision-tree nodes. It keeps the data model the node was built from, a resolved
 * flag, a parent link and a generic payload T, which is an Explainer in the incremental builders.
 * Subclasses must override accept for visitor double dispatch.
 */
package ml.trees;

import data.model.CategoricalDataModel;

public class TreeNode<T> {
	private CategoricalDataModel data;
	private boolean resolved;
	private T additionalData;
	private TreeNode<T> parent;

	public TreeNode(TreeNode<T> parent, CategoricalDataModel data, boolean resolved, T additionalData) {
		this.parent = parent;
		this.data = data;
		this.resolved = resolved;
		this.additionalData = additionalData;
	}

	/**
	 * @return the data
	 */
	public CategoricalDataModel getData() {
		return data;
	}

	/**
	 * @return the additionalData
	 */
	public T getAdditionalData() {
		return additionalData;
	}
	
	public TreeNode<T> getParent() {
		return parent;
	}
	
	public void setParent(TreeNode<T> parent) {
		this.parent = parent;
	}
	
	/**
	 * Follows parent links until one is null, so a node whose children were never back-linked
	 * reports itself as the root.
	 */
	public TreeNode<T> findRoot() {
		TreeNode<T> current = this;
		while(current.parent!=null) current = current.parent;
		return current;
	}

	/**
	 * @param additionalData the additionalData to set
	 */
	public void setAdditionalData(T additionalData) {
		this.additionalData = additionalData;
	}

	/**
	 * @return the resolved
	 */
	public boolean isResolved() {
		return resolved;
	}

	/**
	 * @param resolved the resolved to set
	 */
	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}
	
	/**
	 * Only subclasses can be visited; calling this on a plain TreeNode fails at run time.
	 */
	public void accept(TreeNodeVisitor<? super T> visitor) {
		throw new RuntimeException("Accept in TreeNode must be overridden!");
	}
}
