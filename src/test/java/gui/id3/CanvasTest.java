/*
 * Checks that Canvas draws an incrementally built ID3 tree, records a hot area for each node box,
 * and routes clicks on those boxes to innerNodeClicked or leafNodeClicked. The canvas is painted
 * into a BufferedImage so the hot areas are filled and pixel colours can be read. Synthetic
 * MOUSE_CLICKED events are then dispatched at box centres. The test paints again after zooming and
 * before clicking, because hits are checked against the areas recorded by painting.
 */
package gui.id3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import data.model.DataLoader;
import ml.trees.Algorithms;
import ml.trees.Explainer;
import ml.trees.InnerTreeNode;
import ml.trees.LeafTreeNode;
import ml.trees.TreeNode;

class CanvasTest {

	@Test
	void drawsTheTreeAndDispatchesClicksOnNodeBoxes() {
		TreeNode<Explainer> root = Algorithms.id3Incremental(DataLoader.loadInternalOrFile("sport.txt"));
		// Action 0 resolves the root into its best split, leaving unresolved children, so both an
		// inner box and unresolved boxes get drawn.
		root.getAdditionalData().processAction(0);
		List<TreeNode<Explainer>> clicked = new ArrayList<>();
		// This anonymous subclass records each clicked node in order and does nothing else.
		Canvas<Explainer> canvas = new Canvas<>(root) {
			private static final long serialVersionUID = 1L;
			@Override
			protected void innerNodeClicked(InnerTreeNode<Explainer> node) { clicked.add(node); }
			@Override
			protected void leafNodeClicked(LeafTreeNode<Explainer> node) { clicked.add(node); }
		};
		canvas.setSize(600, 400);
		BufferedImage image = paint(canvas);

		// Root box, then the three unresolved children, one per value of vrijeme.
		assertEquals(4, canvas.hotAreas.size());
		Rectangle rootBox = canvas.hotAreas.get(0).rect;
		// Sampling a pixel 2 in from each box's corner reads its fill: orange for the resolved
		// root, light red for an unresolved child.
		assertEquals(Color.ORANGE.getRGB(), image.getRGB(rootBox.x + 2, rootBox.y + 2));
		Rectangle leafBox = canvas.hotAreas.get(1).rect;
		assertEquals(new Color(255, 128, 128).getRGB(), image.getRGB(leafBox.x + 2, leafBox.y + 2));
		// The child box must lie entirely below the root box.
		assertTrue(leafBox.y > rootBox.y + rootBox.height);

		click(canvas, rootBox);
		click(canvas, leafBox);
		// This point near the bottom-right corner hits no box, so only two clicks are recorded.
		click(canvas, new Rectangle(590, 390, 1, 1));
		assertEquals(2, clicked.size());
		assertSame(root, clicked.get(0));
		assertSame(canvas.hotAreas.get(1).treeNode, clicked.get(1));

		// After zooming in around the origin, the same screen point lies inside a larger box.
		canvas.scaleUpFactor(0, 0);
		paint(canvas);
		// The click point is the old root centre divided by 0.75; for example, (300, 40) becomes
		// (400, 53), and it must still fall inside the enlarged root box.
		click(canvas, new Rectangle((int) (rootBox.getCenterX() / 0.75), (int) (rootBox.getCenterY() / 0.75), 0, 0));
		assertSame(root, clicked.get(2));
	}

	private static BufferedImage paint(Canvas<?> canvas) {
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// paintComponent is called directly on the image's Graphics2D, so no window has to be
		// shown.
		canvas.paintComponent(g);
		g.dispose();
		return image;
	}

	private static void click(Canvas<?> canvas, Rectangle r) {
		// Builds a single BUTTON1 click at the rectangle's centre, truncated to int; dispatchEvent
		// delivers it synchronously to the canvas's listeners.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0,
				(int) r.getCenterX(), (int) r.getCenterY(), 1, false, MouseEvent.BUTTON1));
	}
}
