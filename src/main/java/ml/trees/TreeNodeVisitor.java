/*
 * Visitor with one overload per node kind, chosen by each node's accept.
 */
package ml.trees;

public interface TreeNodeVisitor<T> {
	void visit(InnerTreeNode<? extends T> node);
	void visit(LeafTreeNode<? extends T> node);
}
