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

/**
 * Lists every Patch class found under the patch directory as a tree, shows its info as HTML, and
 * lets entries be dragged out as new patch instances.
 */
public class PatchBag extends JFrame implements DragSourceListener, DragGestureListener, TreeSelectionListener, HyperlinkListener {

    private DragSource ds;
    private JEditorPane editorPane;
    DefaultMutableTreeNode root;
    private JTree tree;

    /**
     * The tree's user object for a leaf: an instance of the patch, used only for its info and
     * class, under a display name.
     */
    class TreeEntry {

        private String name;
        private Patch patch;

        public TreeEntry(Patch patch, String name) {
            this.patch = patch;
            this.name = name;
        }

        public Patch getPatch() {
            return patch;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public PatchBag() {
        setTitle("Patch Bag");
        setLayout(new GridLayout(1, 0));

        // Prefers the build output directory and falls back to ./Patch/; the folder structure also
        // supplies the package names.
        if (new File("./bin/Patch/").exists()) {
            tree = new JTree(load(null, new File("./bin/Patch/")));
        } else {
            tree = new JTree(load(null, new File("./Patch/")));
        }
        tree.addTreeSelectionListener(this);

        JScrollPane pane = new JScrollPane(tree);
        pane.setPreferredSize(new Dimension(250, 500));
        pane.setMinimumSize(new Dimension(100, 100));

        editorPane = new JEditorPane();
        editorPane.setEditable(false);
        try {
            editorPane.setContentType("text/html");
            editorPane.addHyperlinkListener(this);
            editorPane.setPage("file:./Doc/index.html");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JScrollPane editorScrollPane = new JScrollPane(editorPane);
        editorScrollPane.setPreferredSize(new Dimension(300, 145));
        editorScrollPane.setMinimumSize(new Dimension(10, 10));

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(pane);
        splitPane.setRightComponent(editorScrollPane);
        add(splitPane);

        pack();

        ds = new DragSource();
        // Copy-only drags; each drag carries a new instance, so the listed entry is never moved.
        ds.createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_COPY, this);

        setLocationRelativeTo(null);
        // Closing is ignored so the bag window stays open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Centers first, then shifts 500 pixels right so the bag sits beside the main window.
        setLocation(getLocation().x + 500, getLocation().y);
        toFront();
        setVisible(true);
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
        dsde.getDropSuccess();
    }

    @Override
    public void dragEnter(DragSourceDragEvent event) {}

    public void dragEnter(DropTargetDragEvent event) {}

    @Override
    public void dragExit(DragSourceEvent event) {}

    public void dragExit(DropTargetEvent event) {}

    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

        // Only leaves are dragged; folders are leaves too when they are empty, and those would
        // fail the TreeEntry cast.
        if (tn != null && tn.isLeaf()) {
            try {
                // The class is instantiated again, so every drop gets its own patch rather than
                // the shared listing instance.
                ds.startDrag(dge, DragSource.DefaultCopyDrop, new PatchTransferable((Patch) ((TreeEntry) tn.getUserObject()).getPatch().getClass().newInstance()), this);
            } catch (InvalidDnDOperationException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dragOver(DragSourceDragEvent event) {}

    public void dragOver(DropTargetDragEvent event) {}

    @Override
    public void dropActionChanged(DragSourceDragEvent event) {}

    public String getSplashText() {
        String HTML = "";

        HTML += "<HTML>";
        HTML += "<CENTER><IMG SRC=\"file:./Icons/logo.jpg\"><A HREF=\"file:./test.html\">link</A>";

        HTML += "</HTML>";

        return HTML;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            JEditorPane pane = (JEditorPane) e.getSource();
            // Frame links are handed to the document so that only the target frame reloads.
            if (e instanceof HTMLFrameHyperlinkEvent) {
                HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
                HTMLDocument doc = (HTMLDocument) pane.getDocument();
                doc.processHTMLFrameHyperlinkEvent(evt);
            } else {
                try {
                    pane.setPage(e.getURL());
                    // After loading the page, a "#name" link scrolls to that anchor.
                    if (e.getDescription().startsWith("#")) {
                        pane.scrollToReference(e.getDescription().substring(1));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Called with null to create the root named after dir, then fills the node recursively; a
     * missing dir returns the node unchanged.
     */
    private DefaultMutableTreeNode load(DefaultMutableTreeNode node, File dir) {
        if (!dir.exists()) {
            return node;
        }
        if (node != null) {
            // listFiles returns null when dir cannot be read.
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    DefaultMutableTreeNode child = new DefaultMutableTreeNode(f.getName());
                    node.add(child);
                    load(child, f);
                } else {
                    if (f.getName().endsWith(".class")) {
                        String fullname = "";
                        // Keeps the text before the first dot, so "Foo.class" becomes "Foo".
                        String name = f.getName().split("\\.")[0];

                        // Build the fully qualified class name from the tree path
                        for (TreeNode p : node.getPath()) {
                            fullname += p.toString() + ".";
                        }
                        fullname += name;

                        try {
                            Class<?> myclass = Class.forName(fullname);
                            // Only interfaces declared directly count; a class that gets Patch
                            // through a superclass is skipped.
                            if (myclass.getInterfaces().length > 0) {
                                for (int k = 0; k < myclass.getInterfaces().length; k++) {
                                    if (myclass.getInterfaces()[k].equals(Patch.class)) {
                                        // Underscores are shown as spaces, e.g. "Low_Pass" becomes
                                        // "Low Pass".
                                        node.add(new DefaultMutableTreeNode(new TreeEntry((Patch) myclass.newInstance(), name.replace('_', ' '))));
                                    }
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            System.out.println("ERROR");
                        } catch (InstantiationException e) {
                        } catch (IllegalAccessException e) {
                        }
                    }
                }
            }
            return node;
        }
        node = new DefaultMutableTreeNode(dir.getName());
        return load(node, dir);
    }

    /**
     * The name and info are inserted as HTML without escaping, so patch info may contain markup.
     */
    public void setInfo(Patch patch) {
        String HTML = "<HTML>";
        HTML += "<BODY BACKGROUND=\"file:./Icons/logotrans.jpg\" STYLE=\"background-repeat:no-repeat;background-position:center\">";
        HTML += "<H1>" + patch.getName() + "</H1>";
        if (patch.getInfo() != null) {
            HTML += patch.getInfo() + "<BR>";
        }
        HTML += "<BODY></HTML>";

        editorPane.setText(HTML);
    }

    @Override
    public void valueChanged(TreeSelectionEvent tse) {
        DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (tn != null && tn.isLeaf()) {
            setInfo(((TreeEntry) tn.getUserObject()).getPatch());
        }
    }
}
