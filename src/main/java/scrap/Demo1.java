/*
 * Loads a categorical sample set from an optional single path argument, defaulting to "sport.txt".
 * It builds an ID3 tree with Algorithms.id3 and prints it as an indented outline through
 * WriteVisitor.
 */
package scrap;

import data.model.CategoricalDataModel;
import data.model.DataLoader;

import java.util.Map;

import ml.trees.AbstractTreeNodeVisitor;
import ml.trees.Algorithms;
import ml.trees.InnerTreeNode;
import ml.trees.LeafTreeNode;
import ml.trees.TreeNode;

public class Demo1 {
	
	static class WriteVisitor<T> extends AbstractTreeNodeVisitor<T> {

		/**
		 * The visitor keeps state in indent, so each traversal needs a fresh instance.
		 */
		int indent = 1;
		
		@Override
		public void visit(LeafTreeNode<? extends T> node) {
			System.out.println(" ".repeat(indent)+"Classify as: "+node.getTargetValue());
		}

		@Override
		public void visit(InnerTreeNode<? extends T> node) {
			String start = " ".repeat(indent);
			System.out.println(start+"Attribute "+node.getData().getAttributeNames()[node.getAttributeIndex()]);
			for(Map.Entry<String, ? extends TreeNode<? extends T>> e : node.getChildren().entrySet()) {
				System.out.println(start+"Value = "+e.getKey());
				// Indent grows by 2 around each child and is restored afterwards, so siblings
				// align; the root attribute prints at 1 space and its subtrees at 3.
				indent += 2;
				e.getValue().accept(this);
				indent -= 2;
			}
		}
		
	}

	public static void main(String[] args) {
		// More than one argument prints usage and exits.
		if (args.length > 1) {
			System.out.println(
					"Program se pokreće bez argumenata ili uz navođenje staze do datoteke koja sadrži specifikaciju skupa uzoraka za učenje.");
			return;
		}
		CategoricalDataModel data = DataLoader.tryLoadInternalOrFile(args.length == 1 ? args[0] : "sport.txt");
		// A null result means loading failed, so the program exits silently.
		if (data == null) {
			return;
		}
		if (data.getSamples().isEmpty()) {
			System.out.println("Skup uzoraka za učenje mora imati barem jedan uzorak!");
			return;
		}
		Algorithms.id3(data).accept(new WriteVisitor<>());
	}

}
