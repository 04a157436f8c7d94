package gui.id3;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import ml.trees.InnerTreeNode;
import ml.trees.LeafTreeNode;
import ml.trees.TreeNode;
import ml.trees.TreeNodeVisitor;

class Canvas<T> extends JComponent {

	private static final long serialVersionUID = 1L;

	Map<TreeNode<? extends T>, NodeData> map = new HashMap<>();
	TreeNode<T> treeRoot;
	List<HotArea<? extends T>> hotAreas = new ArrayList<>();
	int frozenx, frozeny; // Mouse position when the drag started
	double frozentx, frozenty; // Translation when the drag started

	double tx = 0.0, ty = 0.0; // Translation
	double scaleFactor = 1.0;
	double scaleDelta = 0.75; // Zoom step ratio
	boolean translationInProgress = false;

	// Switch for SVG export; not used by this canvas
	private static final boolean ENABLE_SVG_COPY = false;

	static final int AN_HMARGIN = 10; // Attribute name label's horizontal margins for painting the rectangle
	static final int AN_VMARGIN = 5; // Attribute name label's vertical margins for painting the rectangle
	static final int IN_HMARGIN = 10; // Inner node label horizontal for painting the rectangle
	static final int IN_VMARGIN = 5; // Inner node label vertical margins for painting the rectangle
	static final int TN_HMARGIN = 10; // Target node label horizontal margins for painting the rectangle
	static final int TN_VMARGIN = 5; // Target node label vertical margins for painting the rectangle
	static final int ATTRIBUTE_NODE_GAP = 30; // Between the middle of attribute and its children
	static final int NODE_ATTRIBUTE_GAP = 50; // Between the node and its attribute
	static final int CHILD_CHILD_GAP = 50; // Between two children of the same node

	private static final String UNRESOLVED_NODE_TEXT = "???";

	/**
	 * Layout record per node. nodeRect is the space the subtree occupies, including spacing.
	 * centralX is an absolute x in model units once layout finishes.
	 */
	static class NodeData {
		Rectangle nodeRect = new Rectangle();
		// Central position of the node (the average of its children's centrals)
		// The node label is drawn under it and the line from the parent attribute reaches it,
		// while the rect itself need not be centred on it
		int centralX;
	}

	/**
	 * A clickable label box in model coordinates, paired with the node it selects.
	 */
	static class HotArea<T> {
		Rectangle rect;
		TreeNode<T> treeNode;
		HotArea(Rectangle rect, TreeNode<T> treeNode) {
			this.rect = rect;
			this.treeNode = treeNode;
		}
	}

	public Canvas(TreeNode<T> treeRoot) {

		this.treeRoot = treeRoot;

		// Without focus the component receives no key events.
		setFocusable(true);

		addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
					// Pans by 10 model units, i.e. 10 * scaleFactor screen pixels.
					tx += 10.0;
					repaint();
				} else if (e.getKeyCode() == KeyEvent.VK_LEFT){
					tx -= 10.0;
					repaint();
				} else if (e.getKeyCode() == KeyEvent.VK_UP) {
					ty += 10.0;
					repaint();
				} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					ty -= 10.0;
					repaint();
				} else if (e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_ADD) {
					// Keyboard zoom is anchored at the component origin (0,0), so the top-left
					// corner stays fixed. The wheel's 5.0 and 0.1 bounds are not checked here.
					scaleUpFactor(0, 0);
					repaint();
				} else if (e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT) {
					scaleDownFactor(0, 0);
					repaint();
				}
			}

		});

		addMouseMotionListener(new MouseAdapter() {

			@Override
			public void mouseDragged(MouseEvent e) {

				if (!translationInProgress) {
					return;
				}

				int dx = e.getX() - frozenx;
				int dy = e.getY() - frozeny;

				// tx is in model units because translate is applied after scale, so screen deltas
				// are divided by scaleFactor. At scale 2, a 100 px drag moves tx by 50.
				tx = frozentx + dx/scaleFactor;
				ty = frozenty + dy/scaleFactor;

				repaint();

			}

		});

		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {

				Point p = toModelCoordinates(e.getPoint());

				HotArea<? extends T> ha = findHotArea(p);
				// A press on a node never starts a pan, so a click on a node does not move the
				// view.
				if (ha != null) {
					translationInProgress = false;
					return;
				}

				translationInProgress = true;
				frozentx = tx;
				frozenty = ty;
				frozenx = e.getX();
				frozeny = e.getY();

			}

			@Override
			public void mouseClicked(MouseEvent e) {

				Point p = toModelCoordinates(e.getPoint());
				HotArea<? extends T> ha = findHotArea(p);
				if (ha != null) {
					processTreeNodeClicked(ha.treeNode);
				}
			}

		});

		addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {

				int amount = e.getWheelRotation();

				if (amount < 0) {
					// Up zoom

					if (scaleFactor < 5.0) {
						scaleUpFactor(e.getX(), e.getY());
						repaint();
					}

				} else if (amount > 0) {
					// Down zoom

					if (scaleFactor > 0.1) {

						scaleDownFactor(e.getX(), e.getY());

						repaint();
					}
				}
			}

		});
	}

	private HotArea<? extends T> findHotArea(Point p) {
		for (HotArea<? extends T> ha : hotAreas) {
			if (ha.rect.contains(p)) {
				return ha;
			}
		}
		return null;
	}

	public void scaleUpFactor(int x, int y) {
		double f = 1.0/scaleDelta;
		// Shifts the translation so the model point under (x, y) stays under it after zooming.
		// Model x is x/s - tx, so tx' = tx + x(1-f)/(s*f). Example: s=1, scaleDelta=0.75, x=100
		// gives f≈1.333 and tx' = tx - 25, so 100 - tx before equals 75 - (tx - 25) after.
		tx = x*(1.0-f)/(scaleFactor*f) + tx;
		ty = y*(1.0-f)/(scaleFactor*f) + ty;
		scaleFactor = scaleFactor / scaleDelta;
	}

	public void scaleDownFactor(int x, int y) {
		double f = scaleDelta;
		// Same anchoring as scaleUpFactor, with f = scaleDelta, so one step down exactly undoes
		// one step up at the same point.
		tx = x*(1.0-f)/(scaleFactor*f) + tx;
		ty = y*(1.0-f)/(scaleFactor*f) + ty;
		scaleFactor = scaleFactor * scaleDelta;
	}

	/**
	 * Dispatches by node kind. The casts are unchecked, since the node is only known as TreeNode<?
	 * extends T>.
	 */
	private void processTreeNodeClicked(TreeNode<? extends T> treeNode) {
		if (treeNode instanceof LeafTreeNode) {
			leafNodeClicked((LeafTreeNode<T>)treeNode);
		} else if (treeNode instanceof InnerTreeNode) {
			innerNodeClicked((InnerTreeNode<T>)treeNode);
		}
	}

	/**
	 * Implemented by subclasses
	 */
	protected void leafNodeClicked(LeafTreeNode<T> node) {

	}

	protected void innerNodeClicked(InnerTreeNode<T> node) {

	}

	private Point toModelCoordinates(Point point) {
		// Inverse of paintComponent's scale-then-translate, where screen = (model + t) *
		// scaleFactor. Hot areas are in model units, so mouse points must be converted before
		// lookup.
		return new Point(r(point.x/scaleFactor - tx), r(point.y/scaleFactor - ty));
	}

	/**
	 * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3, and 0 gives (int)(-0.5) = 0.
	 */
	int r(double v) { // Default rounding is towards zero
		if (v > 0) {
			return (int)(v + 0.5);
		} else {
			return (int)(v - 0.5);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {

		// Layout and hot areas are rebuilt on every paint, so clicks are tested against the
		// geometry of the last paint.
		map.clear();
		hotAreas.clear();

		// Background painting

		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Transforms go on a copy so they do not leak into the Graphics passed in. The copy is
		// disposed at the end.
		Graphics2D g2d = (Graphics2D) g, gx = (Graphics2D) g2d.create();

		// Apply the scale and translation

		gx.scale(scaleFactor, scaleFactor);
		gx.translate(tx, ty);

		// Order matters: Pass2 and Pass3 read positions that only Pass1 has written to map.
		treeRoot.accept(new Pass1Visitor<>(gx, map));
		treeRoot.accept(new Pass2Visitor<>(gx, map));
		treeRoot.accept(new Pass3Visitor<>(gx, map, hotAreas)); // Get our hotAreas

		gx.dispose();
	}

	// Computes the layout (rectangles and centrals) of every node
	static class Pass1Visitor<T> implements TreeNodeVisitor<T> {

		private Graphics2D g2d;
		private Map<TreeNode<? extends T>, NodeData> map;

		public Pass1Visitor(Graphics2D g2d, Map<TreeNode<? extends T>, NodeData> map) {
			this.g2d = g2d;
			this.map = map;
		}

		@Override
		public void visit(LeafTreeNode<? extends T> node) {

			FontMetrics fm = g2d.getFontMetrics();
			int w = fm.stringWidth(node.isResolved() ? node.getTargetValue() : UNRESOLVED_NODE_TEXT);
			int h = fm.getHeight();

			NodeData nd = new NodeData();
			nd.nodeRect.setBounds(0, 0,  w + 2*TN_HMARGIN, h+ 2*TN_VMARGIN);

			// Label is centred at the margin plus half the text width. The rect starts at (0,0),
			// and the parent later shifts it into place.
			nd.centralX = TN_HMARGIN + w/2;

			map.put(node, nd);
		}

		@Override
		public void visit(InnerTreeNode<? extends T> node) {
			FontMetrics fm = g2d.getFontMetrics();

			NodeData nd = new NodeData();
			map.put(node, nd); // By the end it holds the node's size and central

			// The size of each of our children must be obtained (recursively).
			// Then we know where our children must be placed.
			// If unresolved, we just draw "???"

			if (!node.isResolved()) {

				int w = fm.stringWidth(UNRESOLVED_NODE_TEXT);
				int h = fm.getHeight();

				nd.nodeRect.setBounds(0, 0,  w + 2*IN_HMARGIN, h+ 2*IN_VMARGIN);

				nd.centralX = IN_HMARGIN + w/2;

				return;
			}

			// The children must be visited recursively
			// Visit our children first and then we know for sure what we need to know about our children
			// When we have computed our children rectangle sizes we will be able to place them
			List<Integer> centrals = new ArrayList<>();

			// We must determine
			// (a) the left margin by how much we exceed the attribute node label expectations
			// (b) the right margin

			for (Map.Entry<String, ? extends TreeNode<? extends T>> e : node.getChildren().entrySet()) {
				// Recursing first gives the child's rect relative to its own origin, so this node
				// can place it.
				e.getValue().accept(this); // going down

				NodeData cnd = map.get(e.getValue());

				// As we come back the child node rectangle has already been computed
				// and we must use this size to see if we must shift the child to the right or not

				int attributeWidth = fm.stringWidth(e.getKey()) + 2*AN_HMARGIN;

				// The attribute value label (e.getKey()) is centered above the child's central,
				// so it must not stick out on the left

				if (cnd.centralX < attributeWidth/2) {
					// Left margin violated
					int delta = attributeWidth/2 - cnd.centralX;

					// We must shift our child and its entire descendants to the right by delta
					TreeNodeVisitor<T> shiftVisitor = new ShiftVisitor<>(map, delta, 0);
					// ShiftVisitor walks the whole subtree, so nested offsets accumulate and
					// positions end up absolute.
					e.getValue().accept(shiftVisitor);
				}

				// Now deal with the right margin
				// So we know the node's width X (rect.width) as well as the central position C
				// So we have top rect = X - C width to the right of central
				// if top rect < attributeWidth/2 then we need to dilate to the right

				if (cnd.nodeRect.x + cnd.nodeRect.width - cnd.centralX < attributeWidth/2) {
					// Right margin violated
					int delta = attributeWidth/2 - (cnd.nodeRect.x + cnd.nodeRect.width - cnd.centralX);
					// Only the width grows; the extra space to the right just pushes the next
					// sibling further away.
					cnd.nodeRect.width = cnd.nodeRect.width + delta; // Widen so the right side reaches attributeWidth/2
				}

			}

			// Height of the attribute value label rect
			int aHeight = 2*AN_VMARGIN + fm.getHeight();


			// Maximal child height
			int mch = 0;

			// Now place our children (including descendants)
			int startHOffset = 0;

			// This loop and the one above rely on getChildren() giving the same entries, so every
			// child already has a map entry from the first loop.
			for (Map.Entry<String, ? extends TreeNode<? extends T>> e : node.getChildren().entrySet()) {

				TreeNodeVisitor<T> shiftVisitor = new ShiftVisitor<>(map, startHOffset, 0);
				e.getValue().accept(shiftVisitor);

				NodeData cnd = map.get(e.getValue());
				centrals.add(cnd.centralX);

				// A left shift from the margin check stays in nodeRect.x, so it acts as left
				// padding inside this child's slot.
				startHOffset = cnd.nodeRect.x + cnd.nodeRect.width + CHILD_CHILD_GAP;
				// This is the place where we would start with the next child

				mch = Math.max(mch, cnd.nodeRect.height);
			}

			// Drops the gap added after the last child.
			int currentWidth = startHOffset - CHILD_CHILD_GAP;

			// Node central is the average of the children centrals
			int nodeCentral = (int)(centrals.stream().mapToInt(Integer::intValue).average().getAsDouble() + .5);



			// Left constraint based on the node's attribute name label
			// adjust the node width if necessary and adjust the current width
			int targetNameWidth = fm.stringWidth(node.getData().getAttributeNames()[node.getAttributeIndex()]) + 2*IN_HMARGIN;

			// This node's own attribute name label is centred on nodeCentral, so it gets the same
			// left/right constraints as the value labels.
			if (nodeCentral < targetNameWidth/2) {
				// We must shift the entire tree (children) right by delta units
				int delta = targetNameWidth/2 - nodeCentral;
				TreeNodeVisitor<T> v = new ShiftVisitor<>(map, delta, 0);
				for (Map.Entry<String, ? extends TreeNode<? extends T>> e : node.getChildren().entrySet()) {
					e.getValue().accept(v);
				}
				nodeCentral += delta;
				currentWidth += delta;
			}

			// Right constraint
			if (currentWidth - nodeCentral < targetNameWidth/2) {
				// Increase the width
				int delta = targetNameWidth/2 - (currentWidth - nodeCentral);
				currentWidth += delta;
			}

			// Now we must shift all our children down below this node's label and the attribute value labels

			int iHeight = 2*IN_VMARGIN + fm.getHeight();

			// This offset must match Pass2's vertical layout: node label (iHeight),
			// NODE_ATTRIBUTE_GAP, value label (aHeight), ATTRIBUTE_NODE_GAP. Otherwise lines and
			// labels miss the child rects.
			TreeNodeVisitor<T> v = new ShiftVisitor<>(map, 0, iHeight + NODE_ATTRIBUTE_GAP + aHeight + ATTRIBUTE_NODE_GAP);
			for (Map.Entry<String, ? extends TreeNode<? extends T>> e : node.getChildren().entrySet()) {
				e.getValue().accept(v);
			}


			// Now just set up the rect...
			nd.centralX = nodeCentral;
			// The rect is relative to (0,0) like a leaf's. The parent, or nothing for the root,
			// shifts it later.
			nd.nodeRect.setBounds(0, 0, currentWidth, iHeight + NODE_ATTRIBUTE_GAP + aHeight + ATTRIBUTE_NODE_GAP + mch);
		}

	}


	static class Pass2SVGProducerVisitor<T> implements TreeNodeVisitor<T> {
		private Graphics2D g2d;
		private Map<TreeNode<? extends T>, NodeData> map;
		private StringBuilder sb;
		private int fs = 12;

		public Pass2SVGProducerVisitor(Graphics2D g2d, Map<TreeNode<? extends T>, NodeData> map) {
			this.g2d = g2d;
			this.map = map;
			sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n")
				.append("<svg\n")
				.append("   width=\"200mm\"\n")
				.append("   height=\"200mm\"\n")
				.append("   viewBox=\"0 0 200 200\"\n")
				.append(">\n");
			sb.append("  <style>.ttt {").append("font: bold ").append(fs).append("px sans-serif; fill: black;}</style>\n");
			sb.append("  <g").append(" transform=\"scale(1 1)\">\n");
		}

		/**
		 * Closes the <g> and <svg> elements opened in the constructor. Nodes are appended in visit
		 * order between them.
		 */
		public String getFinalSvg() {
			return sb.toString() +
					"  </g>\n" +
					"</svg>\n";
		}

		@Override
		public void visit(LeafTreeNode<? extends T> node) {
			FontMetrics fm = g2d.getFontMetrics();
			int w = fm.stringWidth(node.isResolved() ? node.getTargetValue() : UNRESOLVED_NODE_TEXT);
			int h = fm.getHeight();

			// Map has not been emptied yet
			NodeData nd = map.get(node);

			Color c = node.isResolved() ? Color.LIGHT_GRAY : new Color(255, 128, 128);
			sb.append("  <rect x=\"").append(nd.centralX - w/2 - TN_HMARGIN).append("\"")
			  .append(" y=\"").append(nd.nodeRect.y).append("\"")
			  .append(" width=\"").append(w + 2*TN_HMARGIN).append("\"")
			  .append(" height=\"").append(h + 2*TN_VMARGIN).append("\"")
			  .append(" style=\"")
			  .append("fill:rgb(").append(c.getRed()).append(",").append(c.getGreen()).append(",").append(c.getBlue()).append(")")
			  .append("; stroke:none")
			  .append("; stroke-width:1")
			  .append("\"")
			  .append(" />\n");

			c = node.isResolved() ? Color.BLUE : Color.BLACK;
			sb.append("  <text").append(" x=\"").append(nd.centralX).append("\"")
			  .append(" y=\"").append(nd.nodeRect.y + TN_VMARGIN + fm.getAscent()).append("\"")
			  .append(" class=\"ttt\"")
			  .append(" style=\"")
			  .append("fill:rgb(").append(c.getRed()).append(",").append(c.getGreen()).append(",").append(c.getBlue()).append(")")
			  .append("\"")
			  .append(" text-anchor=\"middle\"")
			  .append(">")
			  .append(node.isResolved() ? node.getTargetValue() : UNRESOLVED_NODE_TEXT)
			  .append("</text>\n");


		}

		@Override
		public void visit(InnerTreeNode<? extends T> node) {
			FontMetrics fm = g2d.getFontMetrics();
			String aname = (node.isResolved() ? node.getData().getAttributeNames()[node.getAttributeIndex()] : UNRESOLVED_NODE_TEXT);
			int w = fm.stringWidth(aname);
			int h = fm.getHeight();

			NodeData nd = map.get(node);

			Color c = node.isResolved() ? Color.ORANGE : new Color(255, 128, 128);
			sb.append("  <rect x=\"").append(nd.centralX - w/2 - IN_HMARGIN).append("\"")
			  .append(" y=\"").append(nd.nodeRect.y).append("\"")
			  .append(" width=\"").append(w + 2*IN_HMARGIN).append("\"")
			  .append(" height=\"").append(h + 2*IN_VMARGIN).append("\"")
			  .append(" style=\"")
			  .append("fill:rgb(").append(c.getRed()).append(",").append(c.getGreen()).append(",").append(c.getBlue()).append(")")
			  .append(";").append(node.isResolved() ? " stroke:black; stroke-width:1" : "")
			  .append("\"")
			  .append(" />\n");

			c = node.isResolved() ? Color.BLUE : Color.BLACK;
			sb.append("  <text").append(" x=\"").append(nd.centralX).append("\"")
			  .append(" y=\"").append(nd.nodeRect.y + IN_VMARGIN + fm.getAscent()).append("\"")
			  .append(" class=\"ttt\"")
			  .append(" style=\"")
			  .append("fill:rgb(").append(c.getRed()).append(",").append(c.getGreen()).append(",").append(c.getBlue()).append(")")
			  .append("\"")
			  .append(" text-anchor=\"middle\"")
			  .append(">")
			  .append(aname)
			  .append("</text>\n");

			if (!node.isResolved()) {
				return;
			}

			int endy = nd.nodeRect.y + 2*IN_VMARGIN + h;
			int startavy = endy + NODE_ATTRIBUTE_GAP;

			for (Map.Entry<String, ? extends TreeNode<? extends T>> e : node.getChildren().entrySet()) {
				NodeData cnd = map.get(e.getValue());
				c = Color.BLACK;

				sb.append("  <line x1=\"").append(nd.centralX).append("\" y1=\"").append(endy).append("\" x2=\"").append(cnd.centralX).append("\" y2=\"").append(startavy).append("\"")
				  .append(" style=\"stroke:rgb(").append(c.getRed()).append(",").append(c.getGreen()).append(",").append(c.getBlue()).append(");stroke-width:1\"")
				  .append(" />\n");

				int vw = fm.stringWidth(e.getKey());
				int vh = fm.getHeight();

				c = Color.YELLOW;
				// print the attribute value label
				sb.append("  <rect")
				  .append(" x=\"").append(cnd.centralX - vw/2 - AN_HMARGIN).append("\"")
				  .append(" y=\"").append(startavy).append("\"")
				  .append(" width=\"").append(vw + 2*AN_HMARGIN).append("\"")
				  .append(" height=\"").append(vh + 2*AN_VMARGIN).append("\"")
				  .append(" style=\"fill:yellow")
				  .append("; stroke:orange")
				  .append("; stroke-width:1")
				  .append("\"")
				  .append(" rx=\"10\"")
				  .append("")
				  .append("/>\n");

				sb.append("  <text")
				  .append(" x=\"").append(cnd.centralX).append("\"")
				  .append(" y=\"").append(startavy + AN_VMARGIN + fm.getAscent()).append("\"")
				  .append(" class=\"ttt\"")
				  .append(" style=\"fill:red;\"")
				  .append(" text-anchor=\"middle\"")
				  .append(">").append(e.getKey())
				  .append("</text>\n");

				int endavy = startavy + 2*AN_VMARGIN + vh;
				int startnny = endavy + ATTRIBUTE_NODE_GAP;

				c = Color.BLACK;
				sb.append("  <line x1=\"").append(cnd.centralX).append("\" y1=\"").append(endavy).append("\" x2=\"").append(cnd.centralX).append("\" y2=\"").append(startnny).append("\"")
				  .append(" style=\"stroke:rgb(").append(c.getRed()).append(",").append(c.getGreen()).append(",").append(c.getBlue()).append(");stroke-width:1\"")
				  .append(" />\n");

				e.getValue().accept(this);

			}

		}

	}

	// Paints the tree
	static class Pass2Visitor<T> implements TreeNodeVisitor<T> {
		private Graphics2D g2d;
		private Map<TreeNode<? extends T>, NodeData> map;

		public Pass2Visitor(Graphics2D g2d, Map<TreeNode<? extends T>, NodeData> map) {
			this.g2d = g2d;
			this.map = map;
		}

		@Override
		public void visit(LeafTreeNode<? extends T> node) {
			FontMetrics fm = g2d.getFontMetrics();
			int w = fm.stringWidth(node.isResolved() ? node.getTargetValue() : UNRESOLVED_NODE_TEXT);
			int h = fm.getHeight();

			// Map has not been emptied yet
			NodeData nd = map.get(node);

			g2d.setColor(node.isResolved() ? Color.LIGHT_GRAY : new Color(255, 128, 128));
			// The painted box is centred on centralX with the label's own width. nodeRect may be
			// wider because of margin adjustments, and that extra width is only spacing.
			g2d.fillRect(nd.centralX - w/2 - TN_HMARGIN, nd.nodeRect.y, w + 2*TN_HMARGIN, h + 2*TN_VMARGIN);

			g2d.setColor(node.isResolved() ? Color.BLUE : Color.BLACK);
			g2d.drawString(node.isResolved() ? node.getTargetValue() : UNRESOLVED_NODE_TEXT, nd.centralX - w/2, nd.nodeRect.y + TN_VMARGIN + fm.getAscent());
		}

		@Override
		public void visit(InnerTreeNode<? extends T> node) {
			FontMetrics fm = g2d.getFontMetrics();
			String aname = (node.isResolved() ? node.getData().getAttributeNames()[node.getAttributeIndex()] : UNRESOLVED_NODE_TEXT);
			int w = fm.stringWidth(aname);
			int h = fm.getHeight();

			NodeData nd = map.get(node);

			g2d.setColor(node.isResolved() ? Color.ORANGE : new Color(255, 128, 128));
			g2d.fillRect(nd.centralX - w/2 - IN_HMARGIN, nd.nodeRect.y, w + 2*IN_HMARGIN, h + 2*IN_VMARGIN);
			if (node.isResolved()) {
				g2d.setColor(Color.BLACK);
				g2d.drawRect(nd.centralX - w/2 - IN_HMARGIN, nd.nodeRect.y, w + 2*IN_HMARGIN, h + 2*IN_VMARGIN);
			}

			g2d.setColor(node.isResolved() ? Color.BLUE : Color.BLACK);
			g2d.drawString(aname, nd.centralX - w/2, nd.nodeRect.y + IN_VMARGIN + fm.getAscent());

			if (!node.isResolved()) {
				return;
			}

			// endy is the bottom of this node's label box, and startavy the top of the value
			// labels. Both follow the vertical offset Pass1 applied to the children.
			int endy = nd.nodeRect.y + 2*IN_VMARGIN + h;
			int startavy = endy + NODE_ATTRIBUTE_GAP;

			for (Map.Entry<String, ? extends TreeNode<? extends T>> e : node.getChildren().entrySet()) {
				NodeData cnd = map.get(e.getValue());
				g2d.setColor(Color.BLACK);
				// Joins this node's label to the child's value label, which is centred on the
				// child's central.
				g2d.drawLine(nd.centralX, endy, cnd.centralX, startavy);

				int vw = fm.stringWidth(e.getKey());
				int vh = fm.getHeight();
				g2d.setColor(Color.YELLOW);
				g2d.fillRoundRect(cnd.centralX - AN_HMARGIN - vw/2, startavy, vw + 2*AN_HMARGIN, vh + 2*AN_VMARGIN, 10, 10);
				g2d.setColor(Color.ORANGE);
				g2d.drawRoundRect(cnd.centralX - AN_HMARGIN - vw/2, startavy, vw + 2*AN_HMARGIN, vh + 2*AN_VMARGIN, 10, 10);
				g2d.setColor(Color.RED);
				g2d.drawString(e.getKey(), cnd.centralX - vw/2, startavy + AN_VMARGIN + fm.getAscent());

				int endavy = startavy + 2*AN_VMARGIN + vh;
				int startnny = endavy + ATTRIBUTE_NODE_GAP;

				g2d.setColor(Color.BLACK);
				// Links the value label to the child's label top, which Pass1 placed at startnny.
				g2d.drawLine(cnd.centralX, endavy, cnd.centralX, startnny);

				e.getValue().accept(this);

			}

		}

	}

	// Used for hot area registration
	static class Pass3Visitor<T> implements TreeNodeVisitor<T> {
		private Graphics2D g2d;
		private Map<TreeNode<? extends T>, NodeData> map;
		private List<HotArea<? extends T>> hotAreas;
		public Pass3Visitor(Graphics2D g2d, Map<TreeNode<? extends T>, NodeData> map, List<HotArea<? extends T>> hotAreas) {
			this.g2d = g2d;
			this.map = map;
			this.hotAreas = hotAreas;
		}

		@Override
		public void visit(LeafTreeNode<? extends T> node) {
			FontMetrics fm = g2d.getFontMetrics();
			int w = fm.stringWidth(node.isResolved() ? node.getTargetValue() : UNRESOLVED_NODE_TEXT);
			int h = fm.getHeight();

			// Map has not been emptied yet
			NodeData nd = map.get(node);

			// Must use the same rectangle as Pass2 paints, so a click hits exactly the visible
			// box. Coordinates are model units.
			hotAreas.add(new HotArea<>(new Rectangle(nd.centralX - w/2 - TN_HMARGIN, nd.nodeRect.y, w + 2*TN_HMARGIN, h + 2*TN_VMARGIN), node));
		}

		@Override
		public void visit(InnerTreeNode<? extends T> node) {
			FontMetrics fm = g2d.getFontMetrics();
			String aname = (node.isResolved() ? node.getData().getAttributeNames()[node.getAttributeIndex()] : UNRESOLVED_NODE_TEXT);
			int w = fm.stringWidth(aname);
			int h = fm.getHeight();

			NodeData nd = map.get(node);

			// Inner nodes are added before their children; findHotArea returns the first rect
			// containing the point.
			hotAreas.add(new HotArea<>(new Rectangle(nd.centralX - w/2 - IN_HMARGIN, nd.nodeRect.y, w + 2*IN_HMARGIN, h + 2*IN_VMARGIN), node));

			if (!node.isResolved()) {
				return;
			}

			for (Map.Entry<String, ? extends TreeNode<? extends T>> e : node.getChildren().entrySet()) {
				e.getValue().accept(this);
			}

		}

	}

	/**
	 * Moves a node and, for resolved inner nodes, its whole subtree. Only x-related fields and y
	 * change; sizes are kept.
	 */
	static class ShiftVisitor<T> implements TreeNodeVisitor<T> {

		private Map<TreeNode<? extends T>, NodeData> map;

		int dx, dy;

		public ShiftVisitor(Map<TreeNode<? extends T>, NodeData> map, int dx, int dy) {
			this.map = map;
			this.dx = dx;
			this.dy = dy;
		}

		@Override
		public void visit(LeafTreeNode<? extends T> node) {
			NodeData nd = map.get(node);
			nd.nodeRect.x += dx;
			nd.centralX += dx;
			nd.nodeRect.y += dy;
		}

		@Override
		public void visit(InnerTreeNode<? extends T> node) {
			NodeData nd = map.get(node);
			nd.nodeRect.x += dx;
			nd.centralX += dx;
			nd.nodeRect.y += dy;

			if (!node.isResolved()) {
				return;
			}

			for (Map.Entry<String, ? extends TreeNode<? extends T>> e : node.getChildren().entrySet()) {
				e.getValue().accept(this);
			}
		}

	}

}
