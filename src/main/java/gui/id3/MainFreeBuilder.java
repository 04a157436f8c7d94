/*
 * Loads a sample set, builds a tree with Algorithms.id3IncrementalFree whose nodes carry Explainer
 * data, and shows it above an HTML explanation pane with a zoom slider. A node click makes that
 * node's Explainer current and renders its explanation. Activating a link ending in "?n" passes n
 * to processAction and repaints the tree when it reports a change. The stored HTML and the font
 * size let updateHTMLStyles rebuild the kit and re-set the text whenever either changes.
 */
package gui.id3;

import data.model.CategoricalDataModel;
import data.model.DataLoader;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import ml.trees.Algorithms;
import ml.trees.Explainer;
import ml.trees.InnerTreeNode;
import ml.trees.LeafTreeNode;
import ml.trees.TreeNode;

public class MainFreeBuilder extends JFrame {

    private static final long serialVersionUID = 1L;
    private JEditorPane editorPane;
    private Canvas<Explainer> canvas;
    /**
     * Explainer of the node clicked last; link actions do nothing while it is null.
     */
    private Explainer currentExplainer;
    private HTMLEditorKit editorKit;
    /**
     * HTML currently displayed, kept so each restyle can re-set it; null until a node is clicked
     * and then rendered as empty.
     */
    private String editorContent = null;
    private int baseFontSize = 14;

    // postavite na true ako želite da promjene eksplikacije budu copy/paste-abilne
    // u LaTeX
    private static final boolean COPY_EXPL_TO_CLIPBOARD = false;

    public MainFreeBuilder(TreeNode<Explainer> treeRoot) {

        this.setTitle("Izgradnja stabla postupkom ID3 (Autor: Ivan Horvat)");
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setSize(500, 500);
        this.getContentPane().setLayout(new BorderLayout());

        // Each click hook stores the node's additional data as the current Explainer and displays
        // its explanation, or an empty page if there is none.
        canvas = new Canvas<>(treeRoot) {

            private static final long serialVersionUID = 1L;

            @Override
            protected void leafNodeClicked(LeafTreeNode<Explainer> node) {
                Explainer e = currentExplainer = node.getAdditionalData();
                updateHTMLText(e == null ? "" : e.buildExplanation());
            }

            @Override
            protected void innerNodeClicked(InnerTreeNode<Explainer> node) {
                Explainer e = currentExplainer = node.getAdditionalData();
                updateHTMLText(e == null ? "" : e.buildExplanation());
            }

        };
        editorPane = new JEditorPane();
        editorPane.setEditable(false);
        JScrollPane jsp = new JScrollPane(editorPane);

        JPanel bottomPanel = new JPanel(new BorderLayout());
        JSlider slider = new JSlider(5, 30, baseFontSize);
        slider.setPaintTicks(true);
        slider.setMajorTickSpacing(5);
        slider.setMinorTickSpacing(1);
        slider.setPaintLabels(true);
        slider.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					// Values reported while the knob is still being dragged are ignored, so the
					// costly restyle happens once, at release.
					if (slider.getValueIsAdjusting()) {
						return;
					}
					baseFontSize = slider.getValue();
					updateHTMLStyles();
				}
		});

		JPanel innerBottomPanel = new JPanel(new BorderLayout());
		innerBottomPanel.add(new JLabel("Zoom: "), BorderLayout.LINE_START);
		innerBottomPanel.add(slider, BorderLayout.CENTER);
		bottomPanel.add(jsp, BorderLayout.CENTER);
		bottomPanel.add(innerBottomPanel, BorderLayout.PAGE_END);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, canvas, bottomPanel);
		getContentPane().add(splitPane, BorderLayout.CENTER);

		splitPane.setDividerLocation(250);
		editorPane.addHyperlinkListener(new HyperlinkListener() {

			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
					String description = e.getDescription();
					// The number after the first '?' in the link description selects the action,
					// e.g. "#n?7" gives 7; descriptions without '?' are ignored, and a non-numeric
					// tail throws NumberFormatException from parseInt.
					int index = description == null ? -1 : description.indexOf('?');
					if (index != -1) {
						int actionNo = Integer.parseInt(description.substring(index + 1).trim());
						if (currentExplainer != null) {
							// Only a reported change triggers the canvas repaint.
							boolean anyChange = currentExplainer.processAction(actionNo);
							if (anyChange) {
								updateHTMLText(null);
								canvas.repaint();
							}
						}
					}
				}
			}
		});

	}

	/**
	 * Saves the text, treating null as empty, has updateHTMLStyles load it, then resets the caret
	 * to 0 so the view starts at the top.
	 */
	void updateHTMLText(String text) {
		editorContent = (text == null) ? "" : text;
		updateHTMLStyles();
		editorPane.setCaretPosition(0);
		
		if(COPY_EXPL_TO_CLIPBOARD) {
			System.out.println();
			System.out.println("-----------------");
			System.out.println(removeHTML(editorContent));
			System.out.println("-----------------");
			System.out.println();
			java.awt.datatransfer.Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit()
												.getSystemClipboard();
			java.awt.datatransfer.StringSelection data = new java.awt.datatransfer.StringSelection("\\textbf{Pomak CPT} \\\\" + removeHTML(editorContent));
			clipboard.setContents(data, null);
		}
	}

	/**
	 * Rewrites the explanation HTML as LaTeX through ordered regex replacements; "</td></tr>" is
	 * handled before "</td>" so row ends become line breaks rather than column separators. For
	 * "<tr><th>x</th><th>y</th></tr>", the result is "x & y \\".
	 */
	private String removeHTML(String txt) {
		txt = txt.replaceAll("<h1>", "\\\\section{");
		txt = txt.replaceAll("<h2>", "\\\\subsection{");
		txt = txt.replaceAll("<h3>", "\\\\subsubsection{");
		
		txt = txt.replaceAll("</h1>", "}\n\n");
		txt = txt.replaceAll("</h2>", "}\n\n");
		txt = txt.replaceAll("</h3>", "}\n\n");
		
		// Because replaceAll treats backslashes in the replacement specially, the eight in the
		// literal produce a two-backslash LaTeX line break.
		txt = txt.replaceAll("</td></tr>", " \\\\\\\\");
		txt = txt.replaceAll("</th></tr>", " \\\\\\\\");
		
		txt = txt.replaceAll("<p>", "");
		txt = txt.replaceAll("</p>", "\n\n");
		
		txt = txt.replaceAll("<th>", "");
		txt = txt.replaceAll("<td>", "");
		txt = txt.replaceAll("<tr>", "");
		txt = txt.replaceAll("</tr>", "");
		
		txt = txt.replaceAll("</td>", " & ");
		txt = txt.replaceAll("</th>", " & ");
		
		txt = txt.replaceAll("<td style='background-color: #aaaaaa;'>", "");
		txt = txt.replaceAll("<td style='background-color: #aaffaa;'>", "");
		txt = txt.replaceAll("<td style='background-color: #aaaaff;'>", "");
		
		txt = txt.replaceAll("<table>", "\n\\\\begin{tabular}");
		txt = txt.replaceAll("</table>", "\\\\end{tabular}\n");
		
		return txt;
	}

	/**
	 * Replaces the editor kit, adds border and font-size rules to its stylesheet, and sets the
	 * stored text again last, because installing a kit discards the pane's document.
	 */
	void updateHTMLStyles() {
        editorKit = new HTMLEditorKit();
        editorPane.setEditorKit(editorKit);

        StyleSheet styleSheet = editorKit.getStyleSheet();
        styleSheet.addRule("table {border-spacing: 0px; border-collapse: collapse; margin-top: 5px;}");
        styleSheet.addRule("td {border: 1px solid black;}");
        styleSheet.addRule("th {border: 1px solid black; background-color: #aaaaaa;}");
        styleSheet.addRule("body {font-size: " + baseFontSize + "pt;}");
        // Heading sizes are the base times 1.5, 1.3 and 1.1, rounded to the nearest point: at 20
        // pt, h1 is 30, h2 is 26 and h3 is 22.
        styleSheet.addRule("h1 {font-size: " + ((int) (baseFontSize * 1.5 + 0.5)) + "pt;}");
        styleSheet.addRule("h2 {font-size: " + ((int) (baseFontSize * 1.3 + 0.5)) + "pt;}");
        styleSheet.addRule("h3 {font-size: " + ((int) (baseFontSize * 1.1 + 0.5)) + "pt;}");

        editorPane.setText(editorContent == null ? "" : editorContent);
    }
	
	/**
	 * Same argument and model checks as the other launchers; only the tree construction call
	 * differs.
	 */
	public static void main(String[] args) {
		String fileName;
		if (args.length > 1) {
			System.out.println(
					"Program se pokreće bez argumenata ili uz navođenje staze do datoteke koja sadrži specifikaciju skupa uzoraka za učenje.");
			return;
		}
		fileName = (args.length==1) ? args[0] : "sport.txt";

		CategoricalDataModel data = DataLoader.tryLoadInternalOrFile(fileName);

		if (data == null) {
			return;
		}
		
		if(data.getSamples().isEmpty()) {
			System.out.println("Skup uzoraka za učenje mora imati barem jedan uzorak!");
			return;
		}
		
		// The whole tree is built on the main thread first; only the window is created on the
		// event dispatch thread.
		TreeNode<Explainer> root = Algorithms.id3IncrementalFree(data);
		
		SwingUtilities.invokeLater(() -> new MainFreeBuilder(root).setVisible(true));
		
	}

}
