/*
 * Tree node that splits on one attribute and maps each attribute value to a child subtree; accept
 * dispatches to the visitor's inner-node overload.
 */
package ml.trees;

import data.model.CategoricalDataModel;

import java.util.Map;

public class InnerTreeNode<T> extends TreeNode<T> {
	private int attributeIndex;
	private Map<String, TreeNode<T>> children;

	/**
	 * Unresolved form: attributeIndex stays 0 and children stays null until the setters fill them
	 * in.
	 */
	public InnerTreeNode(TreeNode<T> parent, CategoricalDataModel data) {
		super(parent, data, false, null);
	}
	
	
	/**
	 * Resolved form. The children map is stored as given, not copied, so later changes to it show
	 * in the node.
	 */
	public InnerTreeNode(TreeNode<T> parent, CategoricalDataModel data, int attributeIndex, Map<String, TreeNode<T>> children) {
		super(parent, data, true, null);
		this.attributeIndex = attributeIndex;
		this.children = children;
	}
	
	/**
	 * @return the attributeIndex
	 */
	public int getAttributeIndex() {
		return attributeIndex;
	}
	/**
	 * @param attributeIndex the attributeIndex to set
	 */
	public void setAttributeIndex(int attributeIndex) {
		this.attributeIndex = attributeIndex;
	}
	/**
	 * @return the children
	 */
	public Map<String, TreeNode<T>> getChildren() {
		return children;
	}
	/**
	 * @param children the children to set
	 */
	public void setChildren(Map<String, TreeNode<T>> children) {
		this.children = children;
	}
	
	@Override
	public void accept(TreeNodeVisitor<? super T> visitor) {
		visitor.visit(this);
	}
}
