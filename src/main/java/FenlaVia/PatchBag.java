/*
 * Shows the available patches as a tree next to an HTML help pane, and lets the user drag a patch
 * out as a new instance. The constructor builds the tree once through the recursive load. load
 * turns sub-directories of the patch class directory into folder nodes and each class declaring
 * Patch_2 into a TreeEntry leaf holding a sample instance. Selecting a leaf calls valueChanged,
 * which shows that sample's name and info through setInfo. Starting a drag on a leaf calls
 * dragGestureRecognized, which wraps a new instance in a PatchTransferable. Clicked links in the
 * pane open inside the pane.
 */
package FenlaVia;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class PatchBag extends JFrame implements DragSourceListener,
		DragGestureListener, TreeSelectionListener, HyperlinkListener{

	/**
	 * Created in the constructor after the tree exists; dragGestureRecognized uses it to start
	 * each copy drag.
	 */
	private DragSource ds;
	private JEditorPane editorPane;
	DefaultMutableTreeNode root;
	private JTree tree;

	/**
	 * Pairs a sample patch, used only to show its name and info, with the label shown in the tree;
	 * JTree draws a DefaultMutableTreeNode by its user object's toString, which is why toString
	 * returns the name.
	 */
	class TreeEntry {
		private String name;
		private Patch_2 patch;

		public TreeEntry(Patch_2 patch, String name) {
			this.patch = patch;
			this.name = name;
		}

		public Patch_2 getPatch() {
			return patch;
		}

		
		public String toString() {
			return name;
		}
	}

	public PatchBag() {
		super();
		setTitle("Patch Bag");

		setLayout(new GridLayout(1, 0));

		// Prefers ./bin/Patch/ when it exists, otherwise scans ./Patch/; either way the root node
		// is named Patch, which load uses as the first package segment.
		if (new File("./bin/Patch/").exists())
			tree = new JTree(load(null, new File("./bin/Patch/")));
		else
			tree = new JTree(load(null, new File("./Patch/")));
			
		tree.addTreeSelectionListener(this);

		JScrollPane pane = new JScrollPane(tree);
		pane.setPreferredSize(new Dimension(250, 500));
		pane.setMinimumSize(new Dimension(100, 100));

		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		try {
			editorPane.setContentType("text/html");
			editorPane.addHyperlinkListener(this);
			// The pane starts on the local help index; if loading fails the trace is printed and
			// the pane stays empty until a patch is selected.
			editorPane.setPage("file:./Doc/index.html");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Put scrollbars around editorPane.
		JScrollPane editorScrollPane = new JScrollPane(editorPane);
		editorScrollPane.setPreferredSize(new Dimension(300, 145));
		editorScrollPane.setMinimumSize(new Dimension(10, 10));

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(pane);
		splitPane.setRightComponent(editorScrollPane);
		
		add(splitPane);

		// pack sizes the frame before setLocationRelativeTo centres it, so the 500 pixel shift to
		// the right starts from the centred position.
		pack();

		ds = new DragSource();
		// Only copy drags are recognized, so dragging a leaf never takes it out of the tree.
		ds.createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_COPY,
				this);
				
		setLocationRelativeTo(null);
		// The window's close button has no effect on this frame.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setLocation(getLocation().x + 500, getLocation().y);
		toFront();
		setVisible(true);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dragDropEnd(java.awt.dnd.DragSourceDropEvent)
	 */
	public void dragDropEnd(DragSourceDropEvent dsde) {
		dsde.getDropSuccess();
	}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dragEnter(java.awt.dnd.DragSourceDragEvent)
	 */
	public void dragEnter(DragSourceDragEvent arg0) {
	}

	public void dragEnter(DropTargetDragEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dragExit(java.awt.dnd.DragSourceEvent)
	 */
	public void dragExit(DragSourceEvent arg0) {
	}

	public void dragExit(DropTargetEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.DragGestureEvent)
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {

		// Same guards as valueChanged: no selection, a folder with children, or an empty folder (a
		// leaf whose user object is a String) starts no drag.
		DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tree
				.getLastSelectedPathComponent();
		if (tn == null)
			return;
		if (!tn.isLeaf())
			return;
		// empty folders are leaves too
		if (!(tn.getUserObject() instanceof TreeEntry))
			return;

		try {
			// newInstance makes a fresh patch of the entry's class for each drag, so every drop
			// gets its own object and the sample kept in the tree is never handed out; a failure
			// only prints a trace and no drag starts.
			ds.startDrag(dge, DragSource.DefaultCopyDrop, new PatchTransferable(
					((TreeEntry) tn.getUserObject()).getPatch().getClass()
							.newInstance()), this);
		} catch (InvalidDnDOperationException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dragOver(java.awt.dnd.DragSourceDragEvent)
	 */
	public void dragOver(DragSourceDragEvent arg0) {
	}

	public void dragOver(DropTargetDragEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dropActionChanged(java.awt.dnd.DragSourceDragEvent)
	 */
	public void dropActionChanged(DragSourceDragEvent arg0) {
	}

	public String getSplashText(){
		String HTML="";
		HTML+="<HTML><CENTER><IMG SRC=\"file:./Icons/logo.jpg\">";
		HTML+="<A HREF=\"file:./test.html\">link</A>";
		HTML+="</HTML>";
		return HTML;
	}
	/* (non-Javadoc)
	 * @see javax.swing.event.HyperlinkListener#hyperlinkUpdate(javax.swing.event.HyperlinkEvent)
	 */
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only clicks navigate; hover enter and exit events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            JEditorPane pane = (JEditorPane) e.getSource();
            // Links inside HTML frames go to the document, so only the target frame reloads.
            if (e instanceof HTMLFrameHyperlinkEvent) {
                HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                HTMLDocument doc = (HTMLDocument)pane.getDocument();
                doc.processHTMLFrameHyperlinkEvent(evt);
            } else {
                try {
                    pane.setPage(e.getURL());					
					// For an in-page link such as #ports the text after the hash, ports, is
					// scrolled to once the page is set.
					if(e.getDescription().startsWith("#"))//scroll position in page
						pane.scrollToReference(e.getDescription().substring(1));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
	}	
	
	/**
	 * Construct a tree (TreeTree) from a directory with Sub-Directories
	 * representing the modules and branches. The analogy is to a book where the
	 * sub-directories would be chapters and the files sections.
	 * 
	 * It is a recursive function.
	 * 
	 * @param node
	 *            If you know where you want to start pass it here (otherwise
	 *            null)
	 * @param dir
	 *            The "root-branch" or current dir
	 * @return Returns the wanted node/branch
	 */
	private DefaultMutableTreeNode load(DefaultMutableTreeNode node, File dir) {
		// A missing directory adds nothing and returns node unchanged, which is null on the first
		// call.
		if (!dir.exists())
			return node;

		if (node != null) {
			// Children appear in listFiles order, which File does not sort.
			for (File f : dir.listFiles()) {
				if (f.isDirectory()) {
					// Each sub-directory becomes a String-labelled folder filled by recursion, so
					// an empty directory ends up as a leaf without a TreeEntry.
					DefaultMutableTreeNode child = new DefaultMutableTreeNode(f
							.getName());
					node.add(child);
					load(child, f);
				} else if (f.getName().endsWith(".class")) {
					String fullname = "";
					// Keeps the part before the first dot, e.g. Add.class gives Add; an inner
					// class file such as Clone$Pair.class keeps its $ part.
					String name = f.getName().split("\\.")[0];
					// The class name is the node path joined by dots: Add.class directly under the
					// root Patch gives Patch.Add, so the directory layout must match the package
					// layout.
					for (TreeNode p : node.getPath())
						fullname += p.toString() + ".";
					fullname += name;
					try {
						Class<?> myclass = Class.forName(fullname);
						// getInterfaces lists only interfaces the class itself declares, so a
						// class inheriting Patch_2 from a superclass and inner classes like
						// Clone$Pair are skipped. Each match is built with its no-argument
						// constructor, and its label swaps underscores for spaces, e.g. Low_Pass
						// shows as Low Pass.
						if (myclass.getInterfaces().length > 0) {
							for (int i_count = 0; i_count < myclass
									.getInterfaces().length; i_count++)
								if (myclass.getInterfaces()[i_count]
										.equals(Patch_2.class))
									node.add(new DefaultMutableTreeNode(
											new TreeEntry((Patch_2) myclass
													.newInstance(), name.replace('_', ' '))));
						}
					} catch (ClassNotFoundException e) {
						// A class that cannot be loaded, as when directory and package differ, is
						// skipped with only this message.
						System.out.println("ERROR");
					} catch (InstantiationException e) {
						System.out.println("ERROR " + fullname + " " + e);
					} catch (IllegalAccessException e) {
						System.out.println("ERROR " + fullname + " " + e);
					}
				}
			}
			return node;
		} else {
			// First call: makes the root named after the directory and fills it through the branch
			// above.
			node = new DefaultMutableTreeNode(dir.getName());
			load(node, dir);
			return node;
		}
	}

	/**
	 * Shows the patch's name as the heading and, when not null, its info as body text.
	 */
	public void setInfo(Patch_2 p) {
		String  HTML="<HTML>";
		HTML+="<BODY BACKGROUND=\"file:./Icons/logotrans.jpg\" STYLE=\"background-repeat:no-repeat;background-position:center\">";
		// getInfo is inserted as raw HTML, so markup in it is rendered; a null info leaves only
		// the heading.
		HTML+="<H1>"+p.getName()+"</H1>";
		if (p.getInfo()!=null)
			HTML+=p.getInfo()+"<BR>";
		
		HTML+="<BODY></HTML>";
		// setText replaces whatever page the pane was showing, including the help index.
		editorPane.setText(HTML);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public void valueChanged(TreeSelectionEvent tse) {
		// Only leaves holding a TreeEntry change the pane; clicking a folder keeps the current
		// content.
		DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tree
				.getLastSelectedPathComponent();
		if (tn == null)
			return;
		if (!tn.isLeaf())
			return;
		// empty folders are leaves too
		if (!(tn.getUserObject() instanceof TreeEntry))
			return;

		setInfo(((TreeEntry) tn.getUserObject()).getPatch());

	}
}
