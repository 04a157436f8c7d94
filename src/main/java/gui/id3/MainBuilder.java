/*
 * Loads a sample set, builds a tree with Algorithms.id3Incremental whose nodes carry Explainer
 * data, and shows it above an HTML explanation pane with a zoom slider. Clicking a node makes its
 * Explainer current and shows its explanation. Activating a link ending in "?n" sends n to that
 * Explainer. The last HTML and the font size live in fields, so updateHTMLStyles can rebuild the
 * kit and re-set the text whenever either changes.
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

public class MainBuilder extends JFrame {

    private static final long serialVersionUID = 1L;
    private JEditorPane editorPane;
    private Canvas<Explainer> canvas;
    /**
     * Explainer of the most recently clicked node; while it is null, link actions are ignored.
     */
    private Explainer currentExplainer;
    private HTMLEditorKit editorKit;
    /**
     * Last HTML shown, kept so restyling can re-set it; null before any click and shown as empty.
     */
    private String editorContent = null;
    private int baseFontSize = 14;

    // postavite na true ako želite da promjene eksplikacije budu copy/paste-abilne
    // u LaTeX
    private static final boolean COPY_EXPL_TO_CLIPBOARD = false;

    public MainBuilder(TreeNode<Explainer> treeRoot) {

        this.setTitle("Izgradnja stabla postupkom ID3 (Autor: Ivan Horvat)");
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setSize(500, 500);
        this.getContentPane().setLayout(new BorderLayout());

        // Both click hooks make the node's additional data the current Explainer and show its
        // explanation, or an empty page when the node has none.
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
					// Intermediate drag values are skipped, so the kit is rebuilt and the HTML
					// re-parsed once on release rather than at every step.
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
					// The action number is what follows the first '?' in the link description,
					// e.g. "#n?3" gives 3; no '?' means no action, and a non-numeric tail makes
					// parseInt throw NumberFormatException.
					int index = description == null ? -1 : description.indexOf('?');
					if (index != -1) {
						int actionNo = Integer.parseInt(description.substring(index + 1).trim());
						if (currentExplainer != null) {
							// The canvas is repainted only when processAction reports a change.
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
	 * Stores the text, with null taken as empty, lets updateHTMLStyles put it in the pane, then
	 * moves the caret to 0 so the pane shows the top.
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
	 * Converts the explanations' HTML subset to LaTeX by successive regex replacements whose order
	 * matters, because row ends must be rewritten before lone cell ends. Tracing
	 * "<tr><td>a</td><td>b</td></tr>": the row end becomes " \\", the opening tags vanish and the
	 * remaining cell end becomes " & ", giving "a & b \\".
	 */
	private String removeHTML(String txt) {
		txt = txt.replaceAll("<h1>", "\\\\section{");
		txt = txt.replaceAll("<h2>", "\\\\subsection{");
		txt = txt.replaceAll("<h3>", "\\\\subsubsection{");
		
		txt = txt.replaceAll("</h1>", "}\n\n");
		txt = txt.replaceAll("</h2>", "}\n\n");
		txt = txt.replaceAll("</h3>", "}\n\n");
		
		// Replacement strings need doubled backslashes, so eight in the literal yield the
		// two-backslash LaTeX line break.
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
	 * Installs a new HTMLEditorKit and adds table and font rules to its stylesheet. Setting a kit
	 * replaces the pane's document, so the stored text is set again last.
	 */
	void updateHTMLStyles() {
        editorKit = new HTMLEditorKit();
        editorPane.setEditorKit(editorKit);

        StyleSheet styleSheet = editorKit.getStyleSheet();
        styleSheet.addRule("table {border-spacing: 0px; border-collapse: collapse; margin-top: 5px;}");
        styleSheet.addRule("td {border: 1px solid black;}");
        styleSheet.addRule("th {border: 1px solid black; background-color: #aaaaaa;}");
        styleSheet.addRule("body {font-size: " + baseFontSize + "pt;}");
        // Headings scale from the base size, rounded to the nearest point: at 14 pt, h1 is 21, h2
        // is 18 (from 18.2) and h3 is 15 (from 15.4).
        styleSheet.addRule("h1 {font-size: " + ((int) (baseFontSize * 1.5 + 0.5)) + "pt;}");
        styleSheet.addRule("h2 {font-size: " + ((int) (baseFontSize * 1.3 + 0.5)) + "pt;}");
        styleSheet.addRule("h3 {font-size: " + ((int) (baseFontSize * 1.1 + 0.5)) + "pt;}");

        editorPane.setText(editorContent == null ? "" : editorContent);
    }
	
	/**
	 * Argument and model checks match the plain viewer; only the tree builder differs.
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
		
		// The tree is built completely on the main thread before the frame is created on the event
		// dispatch thread.
		TreeNode<Explainer> root = Algorithms.id3Incremental(data);
		
		SwingUtilities.invokeLater(() -> new MainBuilder(root).setVisible(true));
		
	}

}
