/*
 * Checks ID3 tree building in three forms. Algorithms.id3 builds the whole tree at once.
 * id3Incremental and id3IncrementalFree return an unresolved root whose Explainer writes an
 * explanation with "bla?N" links, and processAction(N) resolves the node. describe renders any
 * tree as attribute{value=subtree, ...}, with ??? for unresolved nodes, so trees from both paths
 * can be compared as strings. SMALL covers an empty subset, a class tie and the numbers recorded
 * by ID3DataSplit.
 */
package ml.trees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import data.model.CategoricalDataModel;
import data.model.DataLoader;
import ml.trees.id3.ID3DataSplit;

class AlgorithmsTest {

	private static final String SPORT_TREE =
			"vrijeme{kišovito=vjetar{jak=ne, slab=da}, oblačno=da, sunčano=vlažnost{normalna=da, visoka=ne}}";

	/** Splits on a first; subset a=x has no sample with b=r (empty subset) and a da/ne tie for b=p. */
	private static final CategoricalDataModel SMALL = DataLoader.loadFromLines(List.of(
			"a\tb\tklasa", "x\tp\tda", "x\tp\tne", "x\tq\tda", "y\tp\tne", "y\tp\tne", "y\tr\tne", "z\tq\tda"));

	/**
	 * Leaves print their target value. Inner nodes print the attribute name looked up in the
	 * node's own data, then their children in the map's iteration order; the expected strings rely
	 * on that order being by value.
	 */
	static String describe(TreeNode<?> node) {
		if (!node.isResolved()) return "???";
		if (node instanceof LeafTreeNode) return ((LeafTreeNode<?>) node).getTargetValue();
		InnerTreeNode<?> inner = (InnerTreeNode<?>) node;
		return node.getData().getAttributeNames()[inner.getAttributeIndex()] + inner.getChildren().entrySet().stream()
				.map(e -> e.getKey() + "=" + describe(e.getValue())).collect(Collectors.joining(", ", "{", "}"));
	}

	/**
	 * Searches depth-first, in child order, for the first node not yet resolved; returns null once
	 * the whole tree is resolved.
	 */
	private static TreeNode<Explainer> firstUnresolved(TreeNode<Explainer> node) {
		if (!node.isResolved()) return node;
		if (node instanceof InnerTreeNode) {
			for (TreeNode<Explainer> child : ((InnerTreeNode<Explainer>) node).getChildren().values()) {
				TreeNode<Explainer> found = firstUnresolved(child);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	void id3BuildsTheBundledSportTree() {
		TreeNode<Void> root = Algorithms.id3(DataLoader.loadInternalOrFile("sport.txt"));
		assertEquals(SPORT_TREE, describe(root));
		TreeNode<Void> sunny = ((InnerTreeNode<Void>) root).getChildren().get("sunčano");
		assertEquals(root, sunny.getParent());
		assertEquals(root, new LeafTreeNode<>(sunny, sunny.getData(), "da").findRoot());
	}

	@Test
	void stepByStepBuildResolvesEveryNodeIntoTheId3Tree() {
		CategoricalDataModel data = DataLoader.loadInternalOrFile("sport.txt");
		TreeNode<Explainer> root = Algorithms.id3Incremental(data);
		String rootText = root.getAdditionalData().buildExplanation();
		assertTrue(rootText.contains("Najveća informacijska dobit postiže se za podjelu po atributu: vrijeme."), rootText);
		// split("<a href") yields one more piece than there are links, so this means restricted
		// mode offers exactly one choice.
		assertEquals(1, rootText.split("<a href").length - 1);

		int steps = 0;
		// Action 0 is taken on the first unresolved node until none remains, and each step must
		// succeed and leave no link behind. For sport.txt this takes 8 steps: 3 inner nodes
		// (vrijeme, vjetar, vlažnost) and 5 leaves.
		for (TreeNode<Explainer> node; (node = firstUnresolved(root)) != null; steps++) {
			Explainer explainer = node.getAdditionalData();
			assertTrue(explainer.buildExplanation().contains("bla?0"));
			assertTrue(explainer.processAction(0));
			assertFalse(explainer.buildExplanation().contains("<a href"));
		}
		assertEquals(8, steps);
		assertEquals(describe(Algorithms.id3(data)), describe(root));
		assertEquals(SPORT_TREE, describe(root));
	}

	@Test
	void freeModeAcceptsANonBestSplitThatRestrictedModeRefuses() {
		CategoricalDataModel data = DataLoader.loadInternalOrFile("sport.txt");
		TreeNode<Explainer> restricted = Algorithms.id3Incremental(data);
		// Action 1 names a split that is not the best one, so restricted mode refuses it and the
		// root stays unresolved.
		assertFalse(restricted.getAdditionalData().processAction(1));
		assertFalse(restricted.isResolved());

		TreeNode<Explainer> free = Algorithms.id3IncrementalFree(data);
		// Free mode offers one link per attribute of sport.txt, four here, and action 1 is
		// temperatura.
		assertEquals(4, free.getAdditionalData().buildExplanation().split("<a href").length - 1);
		assertTrue(free.getAdditionalData().processAction(1));
		assertEquals("temperatura{hladno=???, umjereno=???, vruće=???}", describe(free));
		// Children stay in free mode: the hladno subset (3 da, 1 ne) offers all three remaining attributes.
		TreeNode<Explainer> cool = ((InnerTreeNode<Explainer>) free).getChildren().get("hladno");
		assertEquals(3, cool.getAdditionalData().buildExplanation().split("<a href").length - 1);
		assertEquals(free, cool.getParent());
	}

	@Test
	void emptySubsetLeafTakesTheParentsMajority() {
		InnerTreeNode<Void> root = (InnerTreeNode<Void>) Algorithms.id3(SMALL);
		// The regex accepts either class for the b=p tie; b=r gets da, the majority in the a=x
		// subset (2 da, 1 ne).
		assertTrue(describe(root).matches("a\\{x=b\\{p=(da|ne), q=da, r=da}, y=ne, z=da}"), describe(root));

		// Subset 0 is a=x, and its attribute 0 is b because a is no longer an attribute there.
		CategoricalDataModel x = new ID3DataSplit(SMALL, 0).getSplittedData().get(0);
		ID3DataSplit byB = new ID3DataSplit(x, 0);
		assertEquals(List.of("p", "q", "r"), byB.getAttributeValues());
		// Index 2 is r, which still appears in the value list but has no samples.
		CategoricalDataModel empty = byB.getSplittedData().get(2);
		assertTrue(empty.getSamples().isEmpty());

		TreeNode<Explainer> node = Algorithms.id3Incremental(empty);
		String text = node.getAdditionalData().buildExplanation();
		assertTrue(text.contains("prazan skup podataka"), text);
		// The empty subset falls back on its parent's majority: da occurs 2 times among the 3 a=x
		// samples.
		assertTrue(text.contains("pojavljuje se 2 puta, a radi se o vrijednosti da."), text);
		assertTrue(node.getAdditionalData().processAction(0));
		assertEquals("da", describe(node));
	}

	@Test
	void noAttributesLeafOffersEveryTiedClass() {
		// After splitting on a and then on b no attributes remain, and the b=p subset holds one da
		// and one ne.
		CategoricalDataModel x = new ID3DataSplit(SMALL, 0).getSplittedData().get(0);
		CategoricalDataModel p = new ID3DataSplit(x, 0).getSplittedData().get(0);
		assertEquals(0, p.getNumberOfAttributes());

		TreeNode<Explainer> node = Algorithms.id3IncrementalFree(p);
		Explainer explainer = node.getAdditionalData();
		String text = explainer.buildExplanation();
		assertTrue(text.contains("nije jedinstvena već su to redom: da i ne."), text);
		assertTrue(text.contains("<a href=\"bla?1\">Odaberi razred ne</a>"), text);

		// The two tied classes give only actions 0 and 1, so 2 is refused and the node stays
		// unresolved.
		assertFalse(explainer.processAction(2));
		assertFalse(node.isResolved());
		assertTrue(explainer.processAction(1));
		assertEquals("ne", describe(node));
		assertTrue(explainer.buildExplanation().contains("smjestiti u razred: ne"));
	}

	@Test
	void splitRecordsSubsetsEntropiesAndGain() {
		ID3DataSplit split = new ID3DataSplit(SMALL, 0);
		assertEquals(List.of("x", "y", "z"), split.getAttributeValues());
		assertEquals(List.of(3, 3, 1), split.getSplittedData().stream().map(d -> d.getSamples().size()).collect(Collectors.toList()));
		// 3 da and 4 ne give entropy 0.9852. Subset x (2 da, 1 ne) has 0.9183, while y (all ne)
		// and z (one da) have 0, so the gain is 0.9852 - 3/7 * 0.9183 ≈ 0.592.
		assertEquals(0.9852, split.getStartEntropy(), 1e-4);
		assertEquals(0.9183, split.getEntropies().get(0), 1e-4);
		assertEquals(0.9852 - 3.0 / 7 * 0.9183, split.getSplitQuality(), 1e-4);
	}
}
