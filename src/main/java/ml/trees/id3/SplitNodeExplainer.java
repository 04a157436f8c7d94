/*
 * Renders an HTML explanation, in Croatian, of one ID3 split step for a tree node. It shows the
 * node's remaining samples and entropy, then each candidate split's subsets with their entropies
 * and information gain, and finally a summary of the best gain. While the node is unresolved, it
 * emits one link per selectable split. processAction takes the chosen link index, resolves the
 * node, grows one child subtree per attribute value and records selectedSplit, which the
 * explanation then reports. The allowFreeSplit flag decides whether all splits or only the best
 * ones are selectable, and both methods index the same list.
 */
package ml.trees.id3;

import data.model.CategoricalDataModel;
import data.model.CategoricalDataSample;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import ml.trees.Algorithms;
import ml.trees.Explainer;
import ml.trees.InnerTreeNode;
import ml.trees.TreeNode;

public class SplitNodeExplainer extends BaseExplainer<Explainer> {
	/**
	 * Candidate splits, explained in this order; when allowFreeSplit is set, link indices point
	 * into this list.
	 */
	private List<ID3DataSplit> splits;
	private double maxQuality;
	/**
	 * Splits whose gain equals maxQuality; when allowFreeSplit is false, link indices point into
	 * this list.
	 */
	private List<ID3DataSplit> best;
	/**
	 * Set only by processAction; buildExplanation reads it once the node is resolved.
	 */
	private ID3DataSplit selectedSplit;
	private double startEntropy; 
	/**
	 * When true, the user may pick any split and children are grown with id3IncrementalFree;
	 * otherwise only best is offered and id3Incremental is used.
	 */
	private boolean allowFreeSplit;

	public SplitNodeExplainer(TreeNode<Explainer> treeNode, double startEntropy, List<ID3DataSplit> splits, double maxQuality,
			List<ID3DataSplit> best, boolean allowFreeSplit) {
		super(treeNode);
		this.splits = splits;
		this.maxQuality = maxQuality;
		this.best = best;
		this.startEntropy = startEntropy;
		this.allowFreeSplit = allowFreeSplit;
	}
	
	/**
	 * allowFreeSplit keeps its default of false here, so only the best splits become selectable.
	 */
	public SplitNodeExplainer(TreeNode<Explainer> treeNode, double startEntropy, List<ID3DataSplit> splits, double maxQuality,
			List<ID3DataSplit> best) {
		super(treeNode);
		this.splits = splits;
		this.maxQuality = maxQuality;
		this.best = best;
		this.startEntropy = startEntropy;
	}

	@Override
	public String buildExplanation() {
		TreeNode<Explainer> node = getTreeNode();
		CategoricalDataModel data = node.getData();
		StringBuilder sb = new StringBuilder(1024);
		sb.append("<h1>Opis postupka za ovaj čvor</h1>\n");
		sb.append("<p>Preostalo nam je još atributa prema kojima možemo particionirati podatke, i vidimo da svi uzorci nemaju istu vrijednost ciljnog atributa. Stoga trebamo otkriti atribut po kojem nam se najviše isplati particionirati podatke. Tablica preostalih uzoraka prikazana je u nastavku.</p>\n");
		buildDataTable(sb, getTreeNode().getData(), getTreeNode().findRoot().getData());
		sb.append("<p>Broj uzoraka je ").append(data.getSamples().size()).append(".</p>\n");

		writeEntropyCalculation(sb, getTreeNode().getData());

		sb.append("<p>Entropija ovog skupa iznosi: ").append(df(startEntropy)).append(".</p>\n");
		for(ID3DataSplit split : splits) {
			String attributeName = data.getAttributeNames()[split.getAttributeIndex()];
			sb.append("<h2>Podjela po atributu ").append(attributeName).append("</h2>\n");
			List<CategoricalDataModel> splittedData = split.getSplittedData();
			List<String> attributeValues = split.getAttributeValues();
			List<Double> entropies = split.getEntropies();
			// Starts from the parent entropy and gets " - partial" appended per subset, e.g.
			// "0.940 - 0.394 - 0.000 - 0.347".
			StringBuilder qualityFormula = new StringBuilder().append(df(startEntropy));
			for(int i = 0; i < splittedData.size(); i++) {
				sb.append("<h3>Uzorci koji imaju ").append(attributeName).append("=").append(attributeValues.get(i)).append("</h3>\n");
				buildDataTable(sb, splittedData.get(i), getTreeNode().findRoot().getData());
				// Weights the subset entropy by its share of samples, e.g. entropy 0.971 with 5 of
				// 14 samples gives 0.971*5/14 ≈ 0.347.
				double partial = entropies.get(i)*splittedData.get(i).getSamples().size()/data.getSamples().size();
				qualityFormula.append(" - ").append(df(partial));  
				sb.append("<p>Broj uzoraka je ").append(splittedData.get(i).getSamples().size()).append(". </p>\n");
				writeEntropyCalculation(sb, splittedData.get(i));
				sb.append("<p>Entropija ovog skupa iznosi: ").append(df(entropies.get(i))).append(" odnosno uzevši u obzir udio veličine ovog podskupa u odnosu na veličinu podskupa koji dijelimo: ").append(
						df(entropies.get(i))).append("*").append(splittedData.get(i).getSamples().size()).append("/").append(data.getSamples().size()).append("=").append(df(partial)).append(".</p>\n");
			}
			sb.append("<h3>Kvaliteta podjele po atributu ").append(attributeName).append("</h3>\n");
			// The numeric result comes from split.getSplitQuality(), not from evaluating
			// qualityFormula here.
			sb.append("<p>Informacijska dobit ove podjele stoga je ").append(qualityFormula).append(" odnosno ").append(df(split.getSplitQuality())).append(".</p>\n");
		}
		sb.append("<h2>Najbolja podjela</h2>\n");
		sb.append("<p>Rezimirajmo koje smo informacijske dobiti izračunali za podjele po svakom od atributa.</p>\n");
		sb.append("<table>\n");
		sb.append("<tr><th>Naziv atributa</th><th>Informacijska dobit</th></tr>\n");
		for(ID3DataSplit split : splits) {
			sb.append("<tr><td>").append(data.getAttributeNames()[split.getAttributeIndex()]).append("</td><td>").append(df(split.getSplitQuality())).append("</td></tr>\n");
		}
		sb.append("</table>\n");
		sb.append("<p>Najbolja podjela je ona koja ima najveću informacijsku dobit. U ovom slučaju, najveća informacijska dobit iznosi ").append(df(maxQuality)).append(".</p>\n");
		// Joins names with ", " and puts " i " before the last one, so three attributes A, B, C
		// print as "A, B i C".
		if(best.size()!=1) {
			sb.append("<p>Ova dobit postižu podjele po ").append(best.size()).append(" atributa: ");
			int n = best.size();
			for(int i = 0; i < n; i++) {
				if(i>0) {
					if(i<n-1) {
						sb.append(", ");
					} else {
						sb.append(" i ");
					}
				}
				sb.append(data.getAttributeNames()[best.get(i).getAttributeIndex()]);
			}
			sb.append(".</p>\n");
		} else {
			sb.append("<p>Najveća informacijska dobit postiže se za podjelu po atributu: ").append(data.getAttributeNames()[best.get(0).getAttributeIndex()]).append(".</p>\n");
		}
		if(!node.isResolved()) {
			sb.append("<p>");
			// each link carries the index of the split it selects, passed later to processAction
			int i = -1;
			// i counts through the same list that processAction indexes, so the link number is the
			// action number.
			for(ID3DataSplit s : allowFreeSplit ? splits : best) {
				i++;
				sb.append("<a href=\"bla?").append(i).append("\">Napravi podjelu po atributu ").append(
						data.getAttributeNames()[s.getAttributeIndex()]).append("</a> ");
			}
			sb.append("</p>\n");
		} else {
			sb.append("<p>Podjela je napravljena prema vrijednostima atributa ").append(
					data.getAttributeNames()[selectedSplit.getAttributeIndex()]).append(".</p>\n");
		}
		
		return sb.toString();
	}

	/**
	 * Counts each target value, tabulates count and proportion sorted by value, and sums
	 * -p*log2(p). For example, 9 and 5 of 14 samples give 0.643 and 0.357 and entropy ≈ 0.940. An
	 * empty set prints the zero-entropy note and no table.
	 */
	private void writeEntropyCalculation(StringBuilder sb, CategoricalDataModel data) {
		int n = data.getSamples().size();
		if(n==0) {
			sb.append("<p>Kako skup nema podataka, definicijski uzimamo da je entropija skupa jednaka 0.</p>\n");
			return;
		}
		sb.append("<table>\n");
		sb.append("<tr><th>Vrijednost ciljnog atributa</th><th>Broj pojava</th><th>Udio</th></tr>\n");
		// single-element array so the lambda below can accumulate the entropy
		double[] sum = new double[1];
		StringBuilder formula = new StringBuilder();
		data.getSamples()
			.stream()
			.map(CategoricalDataSample::getTargetValue)
			.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()))
			.entrySet()
			.stream()
			.sorted(Map.Entry.comparingByKey())
			.forEach(e -> {
				double p = (double)e.getValue()/n;
				sb.append("<tr><td>").append(e.getKey()).append("</td><td>").append(e.getValue()).append(
						  "</td><td>").append(e.getValue()).append("/").append(n).append("=").append(df(p)).append("</td></tr>\n");
				formula.append("-").append(df(p)).append("*ld(").append(df(p)).append(")");
				// Converts ln to log base 2. p is never 0, because only values actually present
				// are counted.
				sum[0] += -p*Math.log(p)/Math.log(2);
			});
		sb.append("</table>\n");
		sb.append("<p>Izračun entropije: ").append(formula).append("=").append(df(sum[0])).append(".</p>\n");
	}

	@Override
	public boolean processAction(int actionNo) {
		// The cast requires this explainer's node to be an InnerTreeNode.
		@SuppressWarnings("unchecked")
		InnerTreeNode<Explainer> node = (InnerTreeNode<Explainer>)getTreeNode();
		// An out-of-range index prints an error and returns false, leaving the node unchanged.
		if(allowFreeSplit) {
			if(actionNo<0 || actionNo>=splits.size()) {
				System.out.println("Greška!!!");
				return false;
			}
		} else {
			if(actionNo<0 || actionNo>=best.size()) {
				System.out.println("Greška!!!");
				return false;
			}
		}
		node.setResolved(true);
		selectedSplit = allowFreeSplit ? splits.get(actionNo) : best.get(actionNo);
		// TreeMap orders the children by their attribute value string.
		Map<String, TreeNode<Explainer>> children = new TreeMap<>();
		int n = selectedSplit.getAttributeValues().size();
		for(int i = 0; i < n; i++) {
			// Each subset gets its own subtree from the incremental ID3 variant that matches
			// allowFreeSplit.
			TreeNode<Explainer> cnode = 
				allowFreeSplit ? 
					   Algorithms.id3IncrementalFree(selectedSplit.getSplittedData().get(i))
					 : Algorithms.id3Incremental(selectedSplit.getSplittedData().get(i));
			cnode.setParent(node);
			children.put(selectedSplit.getAttributeValues().get(i), cnode);
		}
		node.setChildren(children);
		node.setAttributeIndex(selectedSplit.getAttributeIndex());
		return true;
	}

}
