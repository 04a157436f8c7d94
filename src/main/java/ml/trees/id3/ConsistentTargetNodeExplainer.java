/*
 * Explains a node whose remaining samples all share one target value. buildExplanation shows those
 * samples against the root's full column set and then either reports the leaf as already made or
 * offers a single action link. processAction turns the node into a leaf holding selectedValue.
 */
package ml.trees.id3;

import ml.trees.LeafTreeNode;
import ml.trees.TreeNode;

public class ConsistentTargetNodeExplainer<T> extends BaseExplainer<T> {

	private String selectedValue;
	
	public ConsistentTargetNodeExplainer(TreeNode<T> treeNode, String selectedValue) {
		super(treeNode);
		this.selectedValue = selectedValue;
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	@Override
	public String buildExplanation() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("<h1>Opis postupka za ovaj čvor</h1>\n");
		sb.append("<p>Iako nam je preostalo još atributa prema kojima bismo mogli particionirati podatke, za time nema potrebe jer svi uzorci imaju istu vrijednost ciljnog atributa. Tablica preostalih uzoraka prikazana je u nastavku.</p>\n");
		// The root's data supplies every column, so attributes removed by earlier splits appear
		// shaded.
		buildDataTable(sb, getTreeNode().getData(), getTreeNode().findRoot().getData());
		sb.append("<p>Vrijednost ciljnog atributa koju navode svi uzorci je: ").append(selectedValue).append(".</p>\n");
		// A resolved node gets past-tense text and no link.
		if(getTreeNode().isResolved()) {
			sb.append("<p>Stoga smo na ovo mjesto dodali terminalni čvor koji uzorke razvrstava u razred: ").append(selectedValue).append(".</p>\n");
		} else {
			sb.append("<p>Stoga ćemo na ovo mjesto dodati terminalni čvor koji će uzorke razvrstavati u razred: ").append(selectedValue).append(".</p>\n");
			sb.append("<p><a href=\"bla?0\">Napravi to</a></p>\n");
		}
		return sb.toString();
	}
	
	@Override
	public boolean processAction(int actionNo) {
		// actionNo is ignored, so any call resolves the node; the cast requires the node to be a
		// LeafTreeNode.
		LeafTreeNode<T> node = (LeafTreeNode<T>)getTreeNode();
		node.setResolved(true);
		node.setTargetValue(selectedValue);
		return true;
	}
}
