/*
 * Explains a node reached with no attributes left to split on. buildExplanation shows the
 * remaining samples, a table of target-value counts and the tied most frequent values, then either
 * one link per candidate or the class already chosen. processAction stores the chosen candidate in
 * both selectedValue and the leaf node, so a later buildExplanation shows the choice instead of
 * the links. The frequency map, candidate list and top count are supplied by the caller; this
 * class only renders them and records the selection.
 */
package ml.trees.id3;

import java.util.List;
import java.util.Map;

import ml.trees.LeafTreeNode;
import ml.trees.TreeNode;

public class NoAttributesTargetNodeExplainer<T> extends BaseExplainer<T> {

	private Map<String, Long> valueFrequencies;
	private List<String> mostFrequentValues;
	/**
	 * The count shared by every entry of mostFrequentValues.
	 */
	private long mostFrequentValueFrequency;
	/**
	 * Null while no class has been chosen; that null is what selects the link branch.
	 */
	private String selectedValue;
	
	public NoAttributesTargetNodeExplainer(TreeNode<T> treeNode, Map<String, Long> valueFrequencies, List<String> mostFrequentValues, long mostFrequentValueFrequency, String selectedValue) {
		super(treeNode);
		this.valueFrequencies = valueFrequencies;
		this.mostFrequentValues = mostFrequentValues;
		this.mostFrequentValueFrequency = mostFrequentValueFrequency;
		this.selectedValue = selectedValue;
	}

	public Map<String, Long> getValueFrequencies() {
		return valueFrequencies;
	}

	public List<String> getMostFrequentValues() {
		return mostFrequentValues;
	}

	public long getMostFrequentValueFrequency() {
		return mostFrequentValueFrequency;
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	@Override
	public String buildExplanation() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("<h1>Opis postupka za ovaj čvor</h1>\n");
		sb.append("<p>Više nije preostao niti jedan atribut prema kojem bismo mogli razlikovati preostale uzorke. Stoga na ovom mjestu trebamo napraviti terminalni čvor koji će uzorak smjestiti u konkretan razred; moramo samo odrediti koji. Tablica preostalih uzoraka prikazana je u nastavku.</p>\n");
		buildDataTable(sb, getTreeNode().getData(), getTreeNode().findRoot().getData());
		sb.append("<p>Pogledajmo za svaku od vrijednosti ciljnog atributa koliko se puta pojavljuje u preostalim podatcima. Tablica u nastavku sortirana je prema učestalosti pojave vrijednosti ciljnog atributa.</p>\n");
		sb.append("<table>\n");
		sb.append("<tr><th>Vrijednost ciljnog atributa</th><th>Broj pojava</th></tr>\n");
		// Rows are sorted by ascending count, with ties broken by key, so {a=3, b=1, c=1} lists b,
		// c, a.
		valueFrequencies.entrySet().stream().sorted(Map.Entry.<String,Long>comparingByValue().thenComparing(Map.Entry.comparingByKey())).forEach(e->sb.append("<tr><td>").append(e.getKey()).append("</td><td>").append(e.getValue()).append("</td></tr>\n"));
		sb.append("</table>\n");
		sb.append("<p>Vrijednost koja je najčešća, pojavljuje se ").append(getMostFrequentValueFrequency()).append(" puta");
		// Tied values are joined with commas, with "i" before the last one, so A, B, C renders as
		// "A, B i C".
		if(mostFrequentValues.size() > 1) {
			sb.append(", no ta vrijednost nije jedinstvena već su to redom: ");
			int n = getMostFrequentValues().size();
			for(int i = 0; i < n; i++) {
				if(i > 0) {
					if(i < n-1) {
						sb.append(", ");
					} else {
						sb.append(" i ");
					}
				}
				sb.append(getMostFrequentValues().get(i));
			}
			sb.append(".");
		} else {
			// Requires a non-empty candidate list, because get(0) throws on an empty one.
			sb.append(", a radi se o vrijednosti ").append(getMostFrequentValues().get(0));
			sb.append(".");
		}
		sb.append("</p>\n");
		
		if(selectedValue == null) {
			sb.append("<p>");
			int n = getMostFrequentValues().size();
			for(int i = 0; i < n; i++) {
				String s = getMostFrequentValues().get(i);
				// The number after "?" is the candidate's index, which is the same range
				// processAction accepts.
				sb.append("<a href=\"bla?").append(i).append("\">Odaberi razred ").append(s).append("</a> ");
			}
			sb.append("</p>\n");
		} else {
			sb.append("<p>Odabrali smo da ćemo uzorke smjestiti u razred: ").append(selectedValue).append("</p>\n");
		}
		
		return sb.toString();
	}
	
	@Override
	public boolean processAction(int actionNo) {
		LeafTreeNode<T> node = (LeafTreeNode<T>)getTreeNode();
		// Only an index inside the candidate list resolves the node. Any other value leaves the
		// node and selectedValue untouched and returns false.
		if(actionNo >= 0 && actionNo < getMostFrequentValues().size()) {
			selectedValue = getMostFrequentValues().get(actionNo);
			node.setTargetValue(selectedValue);
			node.setResolved(true);
			return true;
		}
		System.out.println("Greška!");
		return false;
	}
}
