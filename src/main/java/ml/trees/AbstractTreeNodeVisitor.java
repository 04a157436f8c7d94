/*
 * Default visitor that walks a tree depth-first: an inner node passes it to each child in map
 * order, and a leaf does nothing.
 */
package ml.trees;

import java.util.Map;

public class AbstractTreeNodeVisitor<T> implements TreeNodeVisitor<T> {

	@Override
	public void visit(InnerTreeNode<? extends T> node) {
		for(Map.Entry<String, ? extends TreeNode<? extends T>> e : node.getChildren().entrySet()) {
			e.getValue().accept(this);
		}
	}

	@Override
	public void visit(LeafTreeNode<? extends T> node) {
	}

}
