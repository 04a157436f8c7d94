/*
 * Per-node explanation contract, stored as node data by the incremental ID3 builders.
 */
package ml.trees;

public interface Explainer {

	String buildExplanation();

	boolean processAction(int action);
	
}
