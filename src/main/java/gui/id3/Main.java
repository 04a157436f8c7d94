/*
 * Loads a categorical sample set, builds a tree from it with Algorithms.id3 and shows that tree in
 * a 500×500 frame whose only content is a Canvas.
 */
package gui.id3;

import data.model.CategoricalDataModel;
import data.model.DataLoader;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import ml.trees.Algorithms;
import ml.trees.TreeNode;

public class Main<T> extends JFrame {

	private static final long serialVersionUID = 1L;
	private TreeNode<T> treeRoot;

	public Main(TreeNode<T> treeRoot) {

		this.treeRoot = treeRoot;

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(500, 500);
		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(new Canvas<>(treeRoot), BorderLayout.CENTER);

	}
	
	

	public static void main(String[] args) {
		String fileName;
		// Zero or one argument is accepted; any more prints a usage message and stops.
		if (args.length > 1) {
			System.out.println(
					"Program se pokreće bez argumenata ili uz navođenje staze do datoteke koja sadrži specifikaciju skupa uzoraka za učenje.");
			return;
		}
		fileName = (args.length==1) ? args[0] : "sport.txt";

		CategoricalDataModel data = DataLoader.tryLoadInternalOrFile(fileName);

		// A null model, or one with no samples, ends the program before any tree is built.
		if (data == null) {
			return;
		}
		
		if(data.getSamples().isEmpty()) {
			System.out.println("Skup uzoraka za učenje mora imati barem jedan uzorak!");
			return;
		}
		
		TreeNode<Void> root = Algorithms.id3(data);
		
		
		// Only the frame is created on the event dispatch thread; the tree is already complete by
		// then.
		SwingUtilities.invokeLater(() -> new Main<>(root).setVisible(true));
		
	}

}
