/*
 * Terminal tree node holding the predicted target value; accept dispatches to the visitor's leaf
 * overload.
 */
package ml.trees;

import data.model.CategoricalDataModel;

public class LeafTreeNode<T> extends TreeNode<T> {
	private String targetValue;
	
	/**
	 * Unresolved form, with a null target value until setTargetValue is called.
	 */
	public LeafTreeNode(TreeNode<T> parent, CategoricalDataModel data) {
		super(parent, data, false, null);
	}
	
	public LeafTreeNode(TreeNode<T> parent, CategoricalDataModel data, String targetValue) {
		super(parent, data, true, null);
		this.targetValue = targetValue;
	}
	
	/**
	 * @return the targetValue
	 */
	public String getTargetValue() {
		return targetValue;
	}
	/**
	 * @param targetValue the targetValue to set
	 */
	public void setTargetValue(String targetValue) {
		this.targetValue = targetValue;
	}
	
	@Override
	public void accept(TreeNodeVisitor<? super T> visitor) {
		visitor.visit(this);
	}
}
