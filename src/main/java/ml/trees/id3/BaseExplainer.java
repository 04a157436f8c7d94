/*
 * Shared base for node explainers that render HTML tables of samples for a tree node. Subclasses
 * pass the node in at construction and call buildDataTable while composing buildExplanation. Both
 * table builders append to a StringBuilder owned by the caller. They read each value from the
 * sample's full value array through attribute offsets, so a model that holds only some of the
 * attributes still indexes the right positions.
 */
package ml.trees.id3;

import data.model.CategoricalDataModel;
import data.model.CategoricalDataSample;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ml.trees.Explainer;
import ml.trees.TreeNode;

public abstract class BaseExplainer<T> implements Explainer {
	
	/**
	 * Node the explanation describes; subclasses read its data and cast it to a leaf in
	 * processAction.
	 */
	private TreeNode<T> treeNode;
	
	public BaseExplainer(TreeNode<T> treeNode) {
		this.treeNode = treeNode;
	}

	public TreeNode<T> getTreeNode() {
		return treeNode;
	}

	protected void buildDataTable(StringBuilder sb, CategoricalDataModel data) {
		sb.append("<table>\n");
		sb.append("<tr>");
		sb.append("<th>Redni broj</th>");
		for(int i = 0; i < data.getNumberOfAttributes(); i++) {
			sb.append("<th>").append(data.getAttributeNames()[i]).append("</th>");
		}
		sb.append("<th>").append(data.getTargetName()).append("</th>");
		sb.append("</tr>\n");
		for(CategoricalDataSample s : data.getSamples()) {
			sb.append("<tr>");
			// The displayed row number is one-based, so sample index 0 shows as "1.".
			sb.append("<td>").append(s.getSampleIndex() + 1).append(".</td>");
			for(int i = 0; i < data.getNumberOfAttributes(); i++) {
				sb.append("<td>").append(s.getAttributeValues()[data.getAttributeOffsets()[i]]).append("</td>");
			}
			sb.append("<td>").append(s.getTargetValue()).append("</td>");
			sb.append("</tr>\n");
		}
		sb.append("</table>\n");
	}
	
	/**
	 * Columns come from attributesDefinition rather than data, so attributes already consumed by
	 * earlier splits still appear as columns.
	 */
	protected void buildDataTable(StringBuilder sb, CategoricalDataModel data, CategoricalDataModel attributesDefinition) {
		// Offsets that data still carries; the set gives constant-time membership checks per cell.
		Set<Integer> activeSet = IntStream.of(data.getAttributeOffsets()).boxed().collect(Collectors.toSet());
		sb.append("<table>\n");
		sb.append("<tr>");
		sb.append("<th>Redni broj</th>");
		for(int i = 0; i < attributesDefinition.getNumberOfAttributes(); i++) {
			sb.append("<th>").append(attributesDefinition.getAttributeNames()[i]).append("</th>");
		}
		sb.append("<th>").append(data.getTargetName()).append("</th>");
		sb.append("</tr>\n");
		for(CategoricalDataSample s : data.getSamples()) {
			sb.append("<tr>");
			sb.append("<td style='background-color: #aaaaaa;'>").append(s.getSampleIndex() + 1).append(".</td>");
			for(int i = 0; i < attributesDefinition.getNumberOfAttributes(); i++) {
				// An offset missing from activeSet marks an attribute that data no longer has, and
				// that cell gets the blue background. For example, root offsets {0,1,2} with data
				// offsets {0,2} shade column 1 only.
				if(activeSet.contains(attributesDefinition.getAttributeOffsets()[i])) {
					sb.append("<td>");
				} else {
					sb.append("<td style='background-color: #aaaaff;'>");
				}
				sb.append(s.getAttributeValues()[attributesDefinition.getAttributeOffsets()[i]]);
				sb.append("</td>");
			}
			sb.append("<td style='background-color: #aaffaa;'>").append(s.getTargetValue()).append("</td>");
			sb.append("</tr>\n");
		}
		sb.append("</table>\n");
	}
	
	/**
	 * Four decimal places in the default locale, so 0.97095 becomes "0.9710", or "0,9710" where
	 * the locale uses a decimal comma.
	 */
	protected String df(double v) {
		return String.format("%.4f", v);
	}
	
}
