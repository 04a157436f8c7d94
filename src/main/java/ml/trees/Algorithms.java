/*
 * Builds ID3 decision trees over a categorical data model. id3 recurses to completion and returns
 * resolved nodes. It makes a leaf when the data is empty (majority target of the parent model),
 * has no attributes (own majority target) or has a single target value; otherwise it makes an
 * inner node splitting on the attribute whose ID3DataSplit has the highest quality. id3Incremental
 * and id3IncrementalFree run the same case analysis for one node only, returning an unresolved,
 * childless node with an Explainer that holds the counts or candidate splits behind the decision.
 * All three treat split qualities within 1e-5 of the maximum as ties.
 */
package ml.trees;

import data.model.CategoricalDataModel;
import data.model.CategoricalDataSample;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ml.trees.id3.ConsistentTargetNodeExplainer;
import ml.trees.id3.ID3DataSplit;
import ml.trees.id3.NoAttributesTargetNodeExplainer;
import ml.trees.id3.NoDatasetTargetNodeExplainer;
import ml.trees.id3.SplitNodeExplainer;

public class Algorithms {

	public static TreeNode<Void> id3(CategoricalDataModel data) {
		int numberOfAttributes = data.getNumberOfAttributes();
		
		// Split qualities are doubles, so any within this tolerance of the maximum count as
		// equally good.
		final double DECIMAL_TOLERANCE = 1e-5;  
		
		// With no samples, the label is the parent model's majority target, so this branch needs
		// the node to have a parent model. Ties go to whichever value the grouping map lists
		// first.
		if(data.getSamples().isEmpty()) {
			Map<String, Long> targetFrequencies = data.getParentDataModel().getSamples().stream()
					.map(CategoricalDataSample::getTargetValue)
					.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
			Long maxFrequency = targetFrequencies.entrySet().stream()
					.max(Map.Entry.comparingByValue())
					.map(Map.Entry::getValue)
					.get();
			List<String> mostFrequentValues = targetFrequencies.entrySet().stream()
					.filter(e->e.getValue().equals(maxFrequency))
					.map(Map.Entry::getKey)
					.collect(Collectors.toList());
			return new LeafTreeNode<>(null, data, mostFrequentValues.get(0));
		}
		
		// With no attributes left to split on, the leaf takes the majority target of its own
		// samples; if counts tie, max returns one of the tied values.
		if(numberOfAttributes==0) {
			String mostFrequentValue = data.getSamples().stream()
					.map(s->s.getTargetValue())
					.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()))
					.entrySet()
					.stream()
					.max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey)
					.get();
			return new LeafTreeNode<>(null, data, mostFrequentValue);
		}
		
		// All samples share one target value, so no split can improve purity.
		if(data.getDistinctTargetValues().size()==1) {
			return new LeafTreeNode<>(null, data, data.getDistinctTargetValues().iterator().next());
		}
		
		// There is one candidate split per attribute index, in ascending order, so best.get(0)
		// below is the lowest-indexed attribute among the ties.
		List<ID3DataSplit> splits = IntStream.range(0, numberOfAttributes).mapToObj(attr -> new ID3DataSplit(data,attr)).collect(Collectors.toList());
		
		double maxQuality = splits.stream().mapToDouble(ID3DataSplit::getSplitQuality).max().getAsDouble();
		
		List<ID3DataSplit> best = splits.stream().filter(s->Math.abs(s.getSplitQuality()-maxQuality)<DECIMAL_TOLERANCE).collect(Collectors.toList());
		
		final ID3DataSplit selectedDataSplit = best.get(0);
		
		// The TreeMap keeps children ordered by attribute value, which fixes the order in which
		// visitors traverse them.
		final Map<String, TreeNode<Void>> children = new TreeMap<>();
		
		// The attribute-value list and the split-data list are paired by index: child i is grown
		// from the samples with attribute value i.
		for(int i = 0, n = selectedDataSplit.getAttributeValues().size(); i<n; i++) {
			
			// Each child is built with a null parent because the parent node does not exist yet;
			// the links are set after it is constructed.
			TreeNode<Void> node = id3(selectedDataSplit.getSplittedData().get(i));
			children.put(selectedDataSplit.getAttributeValues().get(i), node);
		}
		
		final InnerTreeNode<Void> node = new InnerTreeNode<>(null, data, selectedDataSplit.getAttributeIndex(), children);
		
		// Back-links every child so that findRoot and upward navigation reach this node.
		children.entrySet().forEach(e->e.getValue().setParent(node));
		
		return node;
	}
	
	/**
	 * Decides a single node only: the returned node is unresolved, has no children and carries an
	 * Explainer describing the decision.
	 */
	public static TreeNode<Explainer> id3Incremental(CategoricalDataModel data) {
		int numberOfAttributes = data.getNumberOfAttributes();
		
		final double DECIMAL_TOLERANCE = 1e-5;  

		if(data.getSamples().isEmpty()) {
			Map<String, Long> targetFrequencies = data.getParentDataModel().getSamples().stream()
					.map(CategoricalDataSample::getTargetValue)
					.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
			Long maxFrequency = targetFrequencies.entrySet().stream()
					.max(Map.Entry.comparingByValue())
					.map(Map.Entry::getValue)
					.get();
			List<String> mostFrequentValues = targetFrequencies.entrySet().stream()
					.filter(e->e.getValue().equals(maxFrequency))
					.map(Map.Entry::getKey)
					.collect(Collectors.toList());

			// The two-argument constructor leaves the leaf unresolved with no target value. The
			// explainer gets the counts, the tied most-frequent values and their count.
			LeafTreeNode<Explainer> node = new LeafTreeNode<>(null, data);
			node.setAdditionalData(new NoDatasetTargetNodeExplainer<>(node, targetFrequencies, mostFrequentValues, maxFrequency, null));
			return node;
		}
		
		if(numberOfAttributes==0) {
			
			// A diagnostic written to standard output whenever this case is reached;
			// id3IncrementalFree omits it.
			System.out.println("Broj atributa je NULA!!!");
			
			Map<String, Long> frequencies = data.getSamples().stream()
					.map(s->s.getTargetValue())
					.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
			Long max = frequencies
					.entrySet()
					.stream()
					.max(Map.Entry.comparingByValue())
					.map(Map.Entry::getValue)
					.get();
			// The tied majority values are sorted, so the explainer sees them in lexicographic
			// order.
			List<String> maxValues = frequencies.entrySet().stream().filter(e->e.getValue().equals(max)).map(Map.Entry::getKey).sorted().collect(Collectors.toList());
					
			LeafTreeNode<Explainer> node = new LeafTreeNode<>(null, data);
			node.setAdditionalData(new NoAttributesTargetNodeExplainer<>(node, frequencies, maxValues, max, null));
			return node;
		}
		
		if(data.getDistinctTargetValues().size()==1) {
			LeafTreeNode<Explainer> node = new LeafTreeNode<>(null, data);
			String value = data.getDistinctTargetValues().iterator().next();
			node.setAdditionalData(new ConsistentTargetNodeExplainer<>(node, value));
			return node;
		}
		
		List<ID3DataSplit> splits = IntStream.range(0, numberOfAttributes).mapToObj(attr -> new ID3DataSplit(data,attr)).collect(Collectors.toList());
		double maxQuality = splits.stream().mapToDouble(ID3DataSplit::getSplitQuality).max().getAsDouble();
		
		List<ID3DataSplit> best = splits.stream().filter(s->Math.abs(s.getSplitQuality()-maxQuality)<DECIMAL_TOLERANCE).collect(Collectors.toList());
		// The inner node gets no attribute index or children. The explainer receives the start
		// entropy of the first best split, all candidate splits, the maximum quality and the tied
		// best ones.
		InnerTreeNode<Explainer> node = new InnerTreeNode<>(null, data);
		node.setAdditionalData(new SplitNodeExplainer(node, best.get(0).getStartEntropy(), splits, maxQuality, best));
		
		return node;
	}


	/**
	 * Same as id3Incremental, except that it prints nothing in the zero-attribute case and passes
	 * an extra true flag to SplitNodeExplainer.
	 */
	public static TreeNode<Explainer> id3IncrementalFree(CategoricalDataModel data) {
		int numberOfAttributes = data.getNumberOfAttributes();
		
		final double DECIMAL_TOLERANCE = 1e-5;  

		if(data.getSamples().isEmpty()) {
			Map<String, Long> targetFrequencies = data.getParentDataModel().getSamples().stream()
					.map(CategoricalDataSample::getTargetValue)
					.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
			Long maxFrequency = targetFrequencies.entrySet().stream()
					.max(Map.Entry.comparingByValue())
					.map(Map.Entry::getValue)
					.get();
			List<String> mostFrequentValues = targetFrequencies.entrySet().stream()
					.filter(e->e.getValue().equals(maxFrequency))
					.map(Map.Entry::getKey)
					.collect(Collectors.toList());

			LeafTreeNode<Explainer> node = new LeafTreeNode<>(null, data);
			node.setAdditionalData(new NoDatasetTargetNodeExplainer<>(node, targetFrequencies, mostFrequentValues, maxFrequency, null));
			return node;
		}
		
		if(numberOfAttributes==0) {
			Map<String, Long> frequencies = data.getSamples().stream()
					.map(s->s.getTargetValue())
					.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
			Long max = frequencies
					.entrySet()
					.stream()
					.max(Map.Entry.comparingByValue())
					.map(Map.Entry::getValue)
					.get();
			List<String> maxValues = frequencies.entrySet().stream().filter(e->e.getValue().equals(max)).map(Map.Entry::getKey).sorted().collect(Collectors.toList());
					
			LeafTreeNode<Explainer> node = new LeafTreeNode<>(null, data);
			node.setAdditionalData(new NoAttributesTargetNodeExplainer<>(node, frequencies, maxValues, max, null));
			return node;
		}
		
		if(data.getDistinctTargetValues().size()==1) {
			LeafTreeNode<Explainer> node = new LeafTreeNode<>(null, data);
			String value = data.getDistinctTargetValues().iterator().next();
			node.setAdditionalData(new ConsistentTargetNodeExplainer<>(node, value));
			return node;
		}
		
		List<ID3DataSplit> splits = IntStream.range(0, numberOfAttributes).mapToObj(attr -> new ID3DataSplit(data,attr)).collect(Collectors.toList());
		double maxQuality = splits.stream().mapToDouble(ID3DataSplit::getSplitQuality).max().getAsDouble();
		
		List<ID3DataSplit> best = splits.stream().filter(s->Math.abs(s.getSplitQuality()-maxQuality)<DECIMAL_TOLERANCE).collect(Collectors.toList());
		InnerTreeNode<Explainer> node = new InnerTreeNode<Explainer>(null, data);
		node.setAdditionalData(new SplitNodeExplainer(node, best.get(0).getStartEntropy(), splits, maxQuality, best, true));
		
		return node;
	}
}
