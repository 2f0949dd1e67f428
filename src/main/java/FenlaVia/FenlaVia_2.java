/*
 * Implements the main editor window of a patch-composition tool: patches dropped onto a scrolling
 * canvas are wrapped in draggable containers that show their input and output ports, and ports are
 * wired by clicking one port and then another. Wires are painted as coloured lines beneath the
 * containers. Each container holds a header and two port columns built from a port tree. Any port
 * change goes through fireupdate, which makes the frame rebuild every container's port rows and
 * repaint. Static state holds the pending connection, a port-to-row map used to find line
 * endpoints, and a thread pool that exists only between start and stop. A composition is saved as
 * two serialized lists, container snapshots and then connections keyed by container position, and
 * loading reads them back in that order, retrying connections in passes that grow less strict.
 */
package FenlaVia;

import FenlaVia.Datatypes.Texture;
import FenlaVia.Datatypes.Vec2;
import FenlaVia.Datatypes.Vec3;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Implementation.RealPort;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

/**
 * The frame listens to its own canvas for mouse moves and clicks, which drive the rubber-band line
 * and cancel a pending connection. It is also the drop target that turns dragged patches into
 * containers, and it handles window closing.
 */
public class FenlaVia_2 extends JFrame implements DropTargetListener,
		MouseMotionListener, MouseListener, WindowListener {
	
	/**
	 * Icon button shown on a port row when the port accepts add requests; a click asks the port's
	 * add listener to create a new port under it.
	 */
	class AddPortButton extends JButton implements ActionListener{
		boolean inputport;
		PatchContainer pc;
		RealPort<?> port;
		
		AddPortButton(PatchContainer pc,boolean inputport,RealPort<?> port){
			this.port = port;
			this.pc = pc;
			this.inputport = inputport;
			addActionListener(this);
			setIcon(new ImageIcon("./Icons/add.png"));
			setToolTipText("add ports");
			setFocusPainted(false);
			setBorderPainted(false);
			setContentAreaFilled(false);
			setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}
		
		/**
		 * The event is put into the container's history before the request is made. A loaded
		 * composition replays that history in order, so port indices are rebuilt to match before
		 * its connections are restored.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			pc.history.add(new PatchContainerEvent(
					inputport,
					port.getPortIndexRoot(),
					true));
			
			port.getAddListener().AddRequest(port.getPort());
			// The refresh rebuilds the port rows, so a port created by the request shows up at
			// once.
			pc.fireupdate();
		}
	}
	
	/**
	 * Icon button that breaks a port's current link; PortEntry keeps it visible only while the
	 * port is connected.
	 */
	class DisconnectPortButton extends JButton implements ActionListener{
		PatchContainer pc;
		RealPort<?> port;
		
		DisconnectPortButton(PatchContainer pc,RealPort<?> port){
			this.port = port;
			this.pc = pc;
			addActionListener(this);
			setIcon(new ImageIcon("./Icons/disconnect.png"));
			setToolTipText("disconnect port");
			setFocusPainted(false);
			setBorderPainted(false);
			setContentAreaFilled(false);
			setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			port.Disconnect();
			pc.fireupdate();
		}
	}
	
	/**
	 * The canvas delegates its own painting to dopaint. Swing paints a panel's children after
	 * paintComponent, so the wires drawn there end up beneath the patch containers.
	 */
	class  myPanel extends JPanel {
		public void paintComponent(Graphics g) {
			dopaint(g);
		}
	}

	/**
	 * Visual wrapper for one patch on the canvas: a header row across three grid columns, input
	 * ports on the left, output ports on the right and an optional bound GUI between them. It also
	 * records every port add or remove made through its buttons, so a saved copy can rebuild the
	 * same port layout.
	 */
	class PatchContainer extends JPanel {
		
		/**
		 * Header with the name label and the action buttons; it must exist before setName is
		 * called, because setName forwards the name to it.
		 */
		public PatchContainerHead head;
		/**
		 * Ordered add and remove events keyed by port root index; save stores this list and the
		 * loading constructor replays it.
		 */
		private ArrayList<PatchContainerEvent> history = new ArrayList<PatchContainerEvent>();
		public PortDisplay ip;
		
		private String name;
		private FenlaVia_2 oie;
		public PortDisplay op;
		private Patch_2 patch;

		public PatchContainer(Patch_2 p,FenlaVia_2 oie){
			this.oie = oie;
			init(p);
		}
		
		/**
		 * Rebuilds a container from a snapshot. The patch class is found by name and instantiated,
		 * then initialised, and the recorded port events are replayed before the GUI state and
		 * patch data are applied. Any failure is thrown to the caller; load logs it and skips the
		 * entry.
		 */
		public PatchContainer(PatchContainerSaveObject pcso,FenlaVia_2 oie) throws Exception{
			this.oie = oie;
			
			Patch_2 patch = (Patch_2) Class.forName(pcso.PatchClass).newInstance();
			patch.init();
			init(patch);
			setName(pcso.Name);
			setLocation(pcso.Location);
			// The container adopts the loaded list itself, so later add and remove clicks extend
			// the saved history.
			history = pcso.History;
			// Events are replayed in recorded order, because a later index may only exist after an
			// earlier add. For example, add at root index 2 followed by remove at index 3 only
			// works in that order.
			for(PatchContainerEvent pce:history){
				RealPort<?> port = pce.Input ?  
						RealPort.get(getPatch().getInputPorts()).getPortRoot(pce.PortIndex) :
						RealPort.get(getPatch().getOutputPorts()).getPortRoot(pce.PortIndex) ;

				if(pce.Add){
					port.getAddListener().AddRequest(port.getPort());
				}else{
					port.getRemoveListener().RemoveRequest(port.getPort());
				}					
			}
			
			if(getPatch().getBoundGUI() != null){
				getPatch().getBoundGUI().setVisible(pcso.BoundGUI);
			}

			if(getPatch().getConfigurationGUI() != null){
				pcso.ConfigurationGUI.apply(getPatch().getConfigurationGUI());
			}

			if(getPatch().getRunningGUI() != null){
				pcso.RunningGUI.apply(getPatch().getRunningGUI());
			}			

			// Patch data is loaded last, after the ports have been rebuilt from history.
			if(pcso.PatchData != null){
				getPatch().load(pcso.PatchData);
			}

			this.fireupdate();
		}
		
		/**
		 * Removes the patch's port sets, closes its running and configuration windows, and takes
		 * the container off both the frame's list and the canvas. newComposition depends on the
		 * removal from the list to end its loop.
		 */
		public void delete(){
			if(getPatch().getInputPorts() != null)getPatch().getInputPorts().remove();
			if(getPatch().getOutputPorts() != null)getPatch().getOutputPorts().remove();
			if(getPatch().getRunningGUI() != null)getPatch().getRunningGUI().dispose();
			if(getPatch().getConfigurationGUI() != null)getPatch().getConfigurationGUI().dispose();
			oie.pcs.remove(this);
			FenlaVia_2.panel.remove(this);
			fireupdate();
		}
		
		public void firerepaint(){
			oie.redraw();
		}


		public void fireupdate() {
			oie.update();
		}
		@Override
		public String getName() {
			return name;
		}

		public FenlaVia_2 getOIE(){
			return oie;
		}

		public Patch_2 getPatch() {
			return patch;
		}
		
		/**
		 * Shared setup for both constructors: stores the patch and lays out the grid. Row 0 spans
		 * three columns for the header, and row 1 holds the input ports in column 0, the bound GUI
		 * in column 1 and the output ports in column 2.
		 */
		private void init(Patch_2 p){
			this.patch = p;
			this.name = patch.getName();
			
			GridBagLayout gridbag = new GridBagLayout();
			this.setLayout(gridbag);
			this.setOpaque(false);
			
			head = new PatchContainerHead(this);
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = 3;
			c.gridx = 0;
			c.gridy = 0;
			add(head,c);
			
			ip = new PortDisplay(this,true);
			GridBagConstraints c1 = new GridBagConstraints();
			c1.fill = GridBagConstraints.NONE;
			c1.anchor = GridBagConstraints.FIRST_LINE_START;
			c1.gridx = 0;
			c1.gridy = 1;
			c1.insets = new Insets(3,3,3,3);
			add(ip,c1);

			op = new PortDisplay(this,false);
			GridBagConstraints c2 = new GridBagConstraints();
			c2.fill = GridBagConstraints.NONE;
			c2.anchor = GridBagConstraints.FIRST_LINE_END;
			c2.gridx = 2;
			c2.gridy = 1;
			c2.insets = new Insets(3,3,3,3);
			add(op,c2);
			
			if(patch.getBoundGUI() != null){
				GridBagConstraints c3 = new GridBagConstraints();
				c3.fill = GridBagConstraints.BOTH;
				c3.gridx = 1;
				c3.gridy = 1;
				// Only the bound GUI column has horizontal weight, so extra width goes to it and
				// the port columns stay at their preferred size.
				c3.weightx = 1.0d;
				c3.insets = new Insets(3,3,3,3);
				patch.getBoundGUI().setOpaque(false);
				patch.getBoundGUI().validate();	   	
				add(patch.getBoundGUI(),c3);
			}
			
			setToolTipText(patch.getInfo());
			setName(patch.getName());

			if(getPatch().getConfigurationGUI()!= null){
				getPatch().getConfigurationGUI().setIconImage(
						Toolkit.getDefaultToolkit().getImage("./Icons/configurationGUIshow.png"));
			}
			
			if(getPatch().getRunningGUI()!= null){
				getPatch().getRunningGUI().setIconImage(
						Toolkit.getDefaultToolkit().getImage("./Icons/runningGUIshow.png"));
			}
			
		}

		/**
		 * Fills the whole container with a dark grey at alpha 196 of 255 and rounded corners of
		 * arc 13. The panel is non-opaque, so the canvas gradient shows through slightly.
		 */
		public void paintComponent(Graphics g){
	   	  	Graphics2D g2d = (Graphics2D) g;
			
		  	Dimension d = getSize();

		   	Color c = new Color(64,64,64,196);
		   	g2d.setPaint(c);

		   	RoundRectangle2D.Double rect = new RoundRectangle2D.Double(
			0,
			0, 
			d.getWidth(),
			d.getHeight(),
			13,13);

		   	g2d.fill(rect);
		}

		
		/**
		 * Captures everything load needs to rebuild this container: patch class name, display
		 * name, position, port history, whether the bound GUI is shown, both frames' window state
		 * and the patch's own data.
		 */
		public PatchContainerSaveObject save() {
			PatchContainerSaveObject pcso = new PatchContainerSaveObject();
			pcso.PatchClass = patch.getClass().getName();
			pcso.Name = this.name;
			pcso.Location = getLocation();
			pcso.History = history;
			pcso.BoundGUI = getPatch().getBoundGUI() != null ? getPatch().getBoundGUI().isVisible() : false;
			pcso.RunningGUI= new JFrameSaveObject(getPatch().getRunningGUI());
			pcso.ConfigurationGUI = new JFrameSaveObject(getPatch().getConfigurationGUI());
			pcso.PatchData = getPatch().save();
			return pcso;
		}

		/**
		 * Renames the container and pushes the new name to the header and to the titles of the
		 * configuration and running frames, when those exist.
		 */
		public void setName(String name) {
			this.name = name;
			head.setName(this.name);
			if(getPatch().getConfigurationGUI() != null)
				getPatch().getConfigurationGUI().setTitle(this.name);
			if(getPatch().getRunningGUI() != null)
				getPatch().getRunningGUI().setTitle(this.name);
		}

		/**
		 * Rebuilds both port columns and then resizes to the new preferred size. The canvas uses a
		 * null layout, so no layout manager would resize the container otherwise.
		 */
		public void update() {
			if(ip != null) ip.update();
			if(op != null) op.update();
			setSize(getPreferredSize());
			validate();
		}
	}
	
	/**
	 * Header row of a container. It shows the name, and a text field for renaming it, in a
	 * weighted column 0. Optional show buttons for the running, configuration and bound GUIs
	 * follow in columns 1 to 3, then the info and delete buttons. Pressing and dragging the header
	 * moves the whole container.
	 */
	class PatchContainerHead extends JPanel implements ActionListener,MouseListener,MouseMotionListener {
		JTextField enter;
		/**
		 * Offset recorded at mouse press between the header's origin and the press point; it is
		 * null while no drag is in progress.
		 */
		Point grappoint;
		PatchContainer pc;
		JLabel tag;

		public PatchContainerHead(PatchContainer pc){
			this.pc = pc;
			setOpaque(false);
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1;
			c.insets = new Insets(3,3,3,3);
			
			tag = new JLabel(pc.getName());
			enter = new JTextField(pc.getName());
			enter.setForeground(Color.WHITE);
			enter.setOpaque(false);
			enter.setVisible(false);
			tag.setForeground(new Color(255,255,255,230));
			tag.setOpaque(false);
			tag.setToolTipText(pc.getPatch().getInfo());
			
			// Both components share the same grid cell, and only one of them is visible at a time:
			// the label normally, the text field while renaming.
			add(enter,c);
			add(tag,c);
			
			enter.addActionListener(this);
			tag.addMouseListener(this);
			tag.addMouseMotionListener(this);
			addMouseListener(this);
			addMouseMotionListener(this);
			
			if(pc.getPatch().getRunningGUI() != null){
				GridBagConstraints c1 = new GridBagConstraints();
				c1.fill = GridBagConstraints.HORIZONTAL;
				c1.gridx = 1;
				c1.insets = new Insets(3,0,3,0);
				add(new ShowRunningGUI(pc),c1);
			}
			
			if(pc.getPatch().getConfigurationGUI() != null){
				GridBagConstraints c2 = new GridBagConstraints();
				c2.fill = GridBagConstraints.HORIZONTAL;
				c2.gridx = 2;
				c2.insets = new Insets(3,0,3,0);
				add(new ShowConfigurationGUI(pc),c2);
			}
			
			if(pc.getPatch().getBoundGUI() != null){
				GridBagConstraints c3 = new GridBagConstraints();
				c3.fill = GridBagConstraints.HORIZONTAL;
				c3.gridx = 3;
				c3.insets = new Insets(3,0,3,0);
				add(new ShowBoundGUI(pc),c3);			
			}
			
			{
				GridBagConstraints c4 = new GridBagConstraints();
				c4.fill = GridBagConstraints.HORIZONTAL;
				c4.gridx = 4;
				c4.gridy = 0;
				c4.insets = new Insets(3,0,3,0);
				add(new ShowPatchInfo(pc),c4);
			}
			
			{
				GridBagConstraints c5 = new GridBagConstraints();
				c5.fill = GridBagConstraints.HORIZONTAL;
				c5.gridx = 5;
				c5.gridy = 0;
				c5.insets = new Insets(3,0,3,3);
				add(new RemovePatchContainer(pc),c5);
			}	
		}


		/**
		 * Enter in the rename field ends editing, shows the label again and applies the typed text
		 * as the container's new name.
		 */
		public void actionPerformed(ActionEvent arg0) {
			tag.setVisible(true);
			enter.setVisible(false);
			pc.setName(enter.getText());
		}

		/**
		 * A double click swaps the label for the editable field and gives the field focus; the
		 * refresh lets the layout adapt to the swap.
		 */
		public void mouseClicked(MouseEvent me) {
			if(me.getClickCount() == 2){			
				tag.setVisible(false);
				enter.setVisible(true);
				enter.requestFocus();
				pc.fireupdate();
			}
		}

		/**
		 * Moves the container by the distance from the press point. With the header at (0,0), a
		 * press at (10,5) stores (-10,-5), and a drag reported at (25,8) shifts the container by
		 * (15,3). The canvas size is then recalculated with a 100 px margin so the scroll pane can
		 * reach it.
		 */
		public void mouseDragged(MouseEvent me) {
			if(grappoint != null){
				pc.setLocation(
						pc.getLocation().x+grappoint.x+me.getX(),
						pc.getLocation().y+grappoint.y+me.getY());
				panel.setPreferredSize(evalDim(panel,100));
				scroller.revalidate();
				pc.firerepaint();
			}
		}

		public void mouseEntered(MouseEvent arg0) {
		}

		public void mouseExited(MouseEvent arg0) {
		}

		public void mouseMoved(MouseEvent arg0) {
		}

		public void mousePressed(MouseEvent me) {
			// Only the first press sets the offset, and release clears it. The header and its
			// label both report to this listener, so a second press event cannot move the anchor
			// while a drag is under way.
			if(grappoint == null){
				grappoint = new Point(
						pc.head.getLocation().x-me.getX(),
						pc.head.getLocation().y-me.getY());
			}
		}

		public void mouseReleased(MouseEvent me) {
			grappoint = null;
		}

		
		/**
		 * Draws a rounded rectangle 13 px taller than the header, clipped to the header's bounds.
		 * This rounds the top corners only and leaves the bottom edge square where it meets the
		 * container body.
		 */
		public void paintComponent(Graphics g){
			
			
		   	Graphics2D g2d = (Graphics2D) g;
			
		  	Dimension d = getSize();

		   	Color c = new Color(0,0,0,128);
		   	g2d.setPaint(c);
		   	
		   	
		   	RoundRectangle2D.Double rect = new RoundRectangle2D.Double(
			0,
			0, 
			d.getWidth(),
			d.getHeight()+13,
			13,13);

		   	Rectangle2D.Double rect2 = new Rectangle2D.Double(
			0,
			0, 
			d.getWidth(),
			d.getHeight());
				   	
		   	g2d.setClip(rect2);
		   	g2d.fill(rect);
			g2d.setClip(null);

		}
		
		/**
		 * Updates both the label and the edit field so they always show the same text.
		 */
		public void setName(String name) {
			enter.setText(name);
			tag.setText(name);
			pc.fireupdate();
		}
	}
	
	/**
	 * One column of port rows, for inputs or outputs, built by walking the patch's port tree. Each
	 * port gets a PortEntry in its own grid row.
	 */
	class PortDisplay extends JPanel {
		boolean inputport;
		PatchContainer pc;
		ArrayList<PortEntry> pe = new ArrayList<PortEntry>();
		public PortDisplay(PatchContainer pc,boolean inputport){
			this.pc = pc;
			this.inputport = inputport;
			setOpaque(false);
			setLayout(new GridBagLayout());
			scan();
		}
		
		
		/**
		 * Depth-first walk that adds a row for the port at the given row index and returns the
		 * next free row. Children are indented by 2 px per level, toward the centre of the
		 * container, and siblings through next and next-child stay at the same depth. For example,
		 * a root with one child and one next port fills rows 0, 1 (inset 2) and 2, and returns 3.
		 * A null port adds nothing and returns the index unchanged, so an empty port set leaves
		 * the column blank.
		 */
		public int gen(RealPort<?> ip,int deep,int index){
			if(ip == null)return index;
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = index;
			final int width = 2;
			if(inputport){
				c.insets = new Insets(0,width*deep,0,0);
			} else {
				c.insets = new Insets(0,0,0,width*deep);
			}
			index++;
			PortEntry p = new PortEntry(inputport,pc,ip);
			add(p,c);
			pe.add(p);
			if(ip.hasChild())index = gen(
					ip.getChild(),
					deep+1,
					index);
			if(ip.hasNext())index = gen(
					ip.getNext(),
					deep,
					index);
			if(ip.hasNextChild())index = gen(
					ip.getNextChild(),
					deep,
					index);
			return index;
		}

		/**
		 * Throws away all rows and rebuilds them from the current port tree, so ports added or
		 * removed since the last scan are reflected.
		 */
		public void scan(){
			pe.clear();
			removeAll();
			setLayout(new GridBagLayout());
			
			if(inputport){
				gen(RealPort.get(pc.patch.getInputPorts()),0,0);
			}else {
				gen(RealPort.get(pc.patch.getOutputPorts()),0,0);
			}
		}

		
		/**
		 * Each rebuilt entry then refreshes the visibility of its disconnect button.
		 */
		public void update() {
			scan();			
			for(PortEntry p : pe){
				p.update();
			}
		}
	}

	/**
	 * One port row. Its label is coloured by data type and shows an icon for stream, non-stream or
	 * mixed ports. It also holds the optional add, remove and disconnect buttons. The columns
	 * mirror each other: an input row runs label, add, remove, disconnect from left to right, and
	 * an output row runs the reverse order.
	 */
	class PortEntry extends JPanel implements MouseListener {
		DisconnectPortButton dpb;
		PatchContainer pc;
		RealPort<?> port;

		
		public PortEntry(boolean inputport,PatchContainer pc,RealPort<?> port){
			this.pc = pc;
			this.port = port;
			// Registers this row as the on-screen place of the port; a later row for the same port
			// replaces it in the map. Wire drawing and save both look ports up here.
			cons.put(port,this);
			setOpaque(false);
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = inputport ? 0 : 3;
			c.gridy = 0;
			c.weightx = 1;
			if(inputport) {
				c.insets = new Insets(0,0,0,16);
			} else {
				c.insets = new Insets(0,16,0,0);
			}

			JLabel jl = new JLabel(port.getName(),inputport ? JLabel.LEFT : JLabel.RIGHT);
			if(port.getInfo() != null)jl.setToolTipText(port.getInfo());
			jl.setForeground(getColor(port.getType()));
			jl.setOpaque(false);
			jl.setHorizontalTextPosition(inputport ? JLabel.TRAILING : JLabel.LEADING);
			
			// The three checks cover every flag combination except neither flag, which leaves the
			// label without an icon.
			if(port.isNonStreamPort && port.isStreamPort)jl.setIcon(new ImageIcon("./Icons/mixed.png"));			
			if(port.isNonStreamPort && !port.isStreamPort)jl.setIcon(new ImageIcon("./Icons/basic.png"));	
			if(!port.isNonStreamPort && port.isStreamPort)jl.setIcon(new ImageIcon("./Icons/stream.png"));
			
			// Label ports are drawn as centred grey headings and get no click listener, so they
			// can never take part in a connection.
			if(port.isLabel){
				jl.setHorizontalAlignment(SwingConstants.CENTER);
				jl.setBackground(new Color(.5f,.5f,.5f,.9f));
				jl.setOpaque(true);
			}else{
				jl.addMouseListener(this);
			
			}
			
			add(jl,c);
			GridBagConstraints c1 = new GridBagConstraints();

			c1.fill = GridBagConstraints.NONE;
			c1.gridx = inputport ? 1 : 2;
			c1.gridy = 0;
			if(port.hasAddListener())add(new AddPortButton(pc,inputport,port),c1);
			
			GridBagConstraints c2 = new GridBagConstraints();
			c2.fill = GridBagConstraints.NONE;
			c2.gridx = inputport ? 2 : 1;
			c2.gridy = 0;
			if(port.hasRemoveListener())add(new RemovePortButton(pc,inputport,port),c2);
			
			GridBagConstraints c3 = new GridBagConstraints();
			c3.fill = GridBagConstraints.NONE;
			c3.gridx = inputport ? 3 : 0;
			c3.gridy = 0;
			
			dpb = new DisconnectPortButton(pc,port);
			// The disconnect button is only added for ports with a type; update controls its
			// visibility.
			if(port.getType() != null)add(dpb,c3);
			update();
		}

		/**
		 * Two-click wiring. The first click on an unconnected port makes it the pending
		 * connection, and a click on an already connected port only warns. The next click connects
		 * the clicked port to the pending one and reports any ConnectException. The pending port
		 * is cleared whether the connect succeeded or failed.
		 */
		public void mouseClicked(MouseEvent arg0) {
			if(Connection == null){
				if(port.isConnected() == false){
					Connection = port;					
				}else{
					warning.warning("Port is allready connected");
				}
			}else{
				try {
					port.Connect(Connection);
					pc.fireupdate();
				} catch (ConnectException e) {
					warning.warning(e.getMessage());
				}
				Connection = null;
				panel.repaint();
			}
		}

		public void mouseEntered(MouseEvent arg0) {}
		public void mouseExited(MouseEvent arg0) {}
		public void mousePressed(MouseEvent arg0) {}
		public void mouseReleased(MouseEvent arg0) {}

		/**
		 * Shows the disconnect button only while the port is linked; revalidate lets the row
		 * resize.
		 */
		public void update() {
			dpb.setVisible(port.isConnected());
			revalidate();
		}
	}

	/**
	 * Header button that removes the whole container and its patch from the composition.
	 */
	class RemovePatchContainer extends JButton implements ActionListener{
		PatchContainer pc;

		public RemovePatchContainer(PatchContainer pc){
			this.pc = pc;
			addActionListener(this);
			setIcon(new ImageIcon("./Icons/delete.png"));
			setToolTipText("delete Patch");
			setFocusPainted(false);
			setBorderPainted(false);
			setContentAreaFilled(false);
			setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}

		public void actionPerformed(ActionEvent e) {
			pc.delete();
			pc.fireupdate();
		}
	}
	
	/**
	 * Icon button that asks the port's remove listener to drop this port and its sub-ports; the
	 * event is recorded first so a saved history replays it.
	 */
	class RemovePortButton extends JButton implements ActionListener{
		boolean inputport;
		PatchContainer pc;
		RealPort<?> port;
		
		RemovePortButton(PatchContainer pc,boolean inputport,RealPort<?> port){
			this.port = port;
			this.pc = pc;
			this.inputport = inputport;
			addActionListener(this);
			setIcon(new ImageIcon("./Icons/remove.png"));
			setToolTipText("delete this port and subports");
			setFocusPainted(false);
			setBorderPainted(false);
			setContentAreaFilled(false);
			setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			pc.history.add(new PatchContainerEvent(
					inputport,
					port.getPortIndexRoot(),
					false));
			
			port.getRemoveListener().RemoveRequest(port.getPort());
			pc.fireupdate();
		}
		
	}
	
	/**
	 * Header toggle for the patch's bound GUI inside the container; its icon and tooltip always
	 * describe the next action.
	 */
	class ShowBoundGUI extends JButton implements ActionListener {
		PatchContainer pc;

		public ShowBoundGUI(PatchContainer pc){
			this.pc = pc;
			addActionListener(this);
			setFocusPainted(false);
			setBorderPainted(false);
			setContentAreaFilled(false);
			setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			setIcon();
		}
		
		public void actionPerformed(ActionEvent e) {
			if(pc.patch.getBoundGUI() != null){
				pc.patch.getBoundGUI().setVisible(!pc.patch.getBoundGUI().isVisible());
				setIcon();
				pc.fireupdate();
			}
		}

		/**
		 * The button is only created when the patch has a bound GUI, so that component exists
		 * whenever this runs.
		 */
		public void setIcon(){
			if(pc.patch.getBoundGUI().isVisible()) {
				setIcon(new ImageIcon("./Icons/boundGUIhide.png"));
				setToolTipText("hide bound GUI");
			}else{
				setIcon(new ImageIcon("./Icons/boundGUIshow.png"));
				setToolTipText("show bound GUI");					
			}
		}
	}

	/**
	 * Header button that brings up the patch's configuration window; it is created only when that
	 * window exists.
	 */
	class ShowConfigurationGUI extends JButton implements ActionListener{
		PatchContainer pc;

		public ShowConfigurationGUI(PatchContainer pc){
			this.pc = pc;
			addActionListener(this);
			setIcon(new ImageIcon("./Icons/configurationGUIshow.png"));
			setToolTipText("show configuration GUI");
			setFocusPainted(false);
			setBorderPainted(false);
			setContentAreaFilled(false);
			setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}

		public void actionPerformed(ActionEvent arg0) {
			pc.getPatch().getConfigurationGUI().setVisible(true);
		}
	}

	/**
	 * Header button that loads this patch's information into the shared patch bag window and
	 * raises that window.
	 */
	class ShowPatchInfo extends JButton implements ActionListener{
		PatchContainer pc;

		public ShowPatchInfo(PatchContainer pc){
			this.pc = pc;
			addActionListener(this);
			setIcon(new ImageIcon("./Icons/info.png"));
			setToolTipText("show information about this patch");
			setFocusPainted(false);
			setBorderPainted(false);
			setContentAreaFilled(false);
			setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}

		public void actionPerformed(ActionEvent arg0) {
			pc.getOIE().pb.setInfo(pc.getPatch());
			pc.getOIE().pb.toFront();
		}
	}
	
	/**
	 * Header button that brings up the patch's running window; it is created only when that window
	 * exists.
	 */
	class ShowRunningGUI extends JButton implements ActionListener{
		PatchContainer pc;

		public ShowRunningGUI(PatchContainer pc){
			this.pc = pc;
			addActionListener(this);
			setIcon(new ImageIcon("./Icons/runningGUIshow.png"));
			setToolTipText("show running GUI");
			setFocusPainted(false);
			setBorderPainted(false);
			setContentAreaFilled(false);
			setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}

		public void actionPerformed(ActionEvent arg0) {
			pc.getPatch().getRunningGUI().setVisible(true);
		}
	}

	/**
	 * Port chosen by the first click of the two-click wiring and waiting for its partner; null
	 * when nothing is pending. While it is set, the canvas draws a line from it to the mouse.
	 */
	public static RealPort<?> Connection = null;
	/**
	 * Maps each port to the row that currently displays it. Screen positions for wires and the
	 * owning container during save are both found through this map.
	 */
	public static HashMap<RealPort<?>,PortEntry> cons = new HashMap<RealPort<?>, PortEntry>();
	public static final int ALL = 0;
	public static final int ERROR = 3;
	/**
	 * Thread pool created anew by each start and shut down by stop; execute only hands tasks to it
	 * while running is true.
	 */
	private static ExecutorService executor;
	public static final int INFO = 1;
	/**
	 * Name table indexed by log level; the four level constants are 0 to 3, so each one names
	 * itself.
	 */
	public static final String[] levnames= {"ALL", "INFO", "WARNING", "ERROR","CL0","CL1","CL2"};
	/**
	 * Messages below this threshold are dropped, so ALL output never prints.
	 */
	private static final int loglevel = INFO;
	private static JPanel panel;
	/**
	 * True between the end of start and the beginning of stop; it guards both methods against
	 * repeated calls and execute against a missing pool.
	 */
	private static boolean running = false;
	public static final int WARNING = 2;
	/**
	 * Adds a directory to the native library search path by rewriting the class loader's private
	 * usr_paths array, and also appends it to java.library.path. A directory already in the array
	 * leaves both unchanged. Any reflection failure is logged at INFO and startup goes on.
	 */
	public static void addDir(String s) {
		try{
			// This enables the java.library.path to be modified at runtime
			Field field = ClassLoader.class.getDeclaredField("usr_paths");
			field.setAccessible(true);
			String[] paths = (String[])field.get(null);
			for (int i = 0; i < paths.length; i++) {
				if (s.equals(paths[i])) {
					return;
				}
			}
			String[] tmp = new String[paths.length+1];
			System.arraycopy(paths,0,tmp,0,paths.length);
			tmp[paths.length] = s;
			field.set(null,tmp);
			System.setProperty("java.library.path", System.getProperty("java.library.path") + File.pathSeparator + s);
		} catch (Exception e) {INFO("library path not extended: "+e);}
	}
	
	public static void addJar(String s) {
        Class<?> sysclass = URLClassLoader.class;

        Class[] parameters = new Class[]{URL.class}; 
        try {
        	// From Java 9 on the system class loader is no URLClassLoader; the jar is then left out
        	// and the start goes on.
        	URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        	Method method = sysclass.getDeclaredMethod("addURL",parameters);
        	method.setAccessible(true);
        	method.invoke(sysloader,new Object[]{new File(s).toURL()});
        } catch (Exception e) {e.printStackTrace();}
	}
	public static void ALL(String s) {
		log(ALL,s);
	}
	
	public static void ERROR(String s) {
		log(ERROR,s);
	}
	public static void execute(Runnable r) {
		// A task handed on while stop shuts the executor down is dropped.
		try { if(running) executor.execute(r); } catch (RejectedExecutionException e) {}
	}
	public static void INFO(String s) {
		log(INFO,s);
	}

	/**
	 * Loads every .jar in the directory through addJar. The names are appended directly to
	 * dirname, so dirname must end with a separator, as the constructor's paths do. A missing
	 * directory does nothing.
	 */
	public static void loadAllJarsInDir(String dirname) {
		File f = new File(dirname);
		if(!f.exists()) return;
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if(name.endsWith(".jar")) return true;
				return false;
			}
		};
		for(String s : new File(dirname).list(filter)) addJar(dirname+s);
	}
	
	/**
	 * Prints the level name and message when the level is at or above loglevel. For example,
	 * WARNING (2) with the threshold INFO (1) prints "WARNING:" followed by the text.
	 */
	public static void log(int level,String s) {
		if(level >= loglevel) System.out.println(levnames[level]+":"+s);
	}
	
	public static void main(String[] args) {
		new FenlaVia_2();
	}
	
	public static void WARNING(String s) {
		log(WARNING,s);
	}
	/**
	 * Colours for port data types: fixed entries from LoadDataTypeColors, and more added by
	 * getColor the first time an unknown type is seen.
	 */
	private HashMap<java.lang.reflect.Type,Color> DataTypeColor = new HashMap<java.lang.reflect.Type,Color>();
	private final String filesep = System.getProperty("file.separator");
	private JMenuBar MenuBar;
	private PatchBag pb;


	/**
	 * Containers on the canvas in insertion order; save numbers them by this order, and load
	 * rebuilds them in the same order.
	 */
	private ArrayList<PatchContainer> pcs = new ArrayList<PatchContainer>();
	private JButton run;
	private JScrollPane scroller;

	private StopFrame sf;
	
	private final String userdir = System.getProperty("user.dir");
	public Warning warning;

	/**
	 * Configuration windows that start hid, so that stop can show them again.
	 */
	private ArrayList<JFrame> wasVisible = new ArrayList<JFrame>();
	
	
	
	/**
	 * Before any patch class can be used, the native search path and class path are extended with
	 * user.dir/lib/ and its subfolder for the current os.arch. The constructor then builds the
	 * menu and the play button, the scrolling canvas with null layout so containers keep their
	 * dragged positions, and the drop target. The helper windows are created last.
	 */
	public FenlaVia_2() {
		this.setTitle("Open Insight Explorer");
		
		String arch = System.getProperty("os.arch");
		String lib = userdir+filesep+"lib"+filesep;
		String lib_arch = lib+arch+filesep;
		
		addDir(lib);
		addDir(lib_arch);
				
		loadAllJarsInDir(lib);
		loadAllJarsInDir(lib_arch);
		
		LoadDataTypeColors();
		setIconImage(Toolkit.getDefaultToolkit().getImage("./Icons/logo.png"));
		addWindowListener(this);
		
		
		MenuBar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.setIcon(new ImageIcon("./Icons/folder.png"));
		
		MenuBar.add(file);
		
		JMenuItem NewItem = new JMenuItem(new ImageIcon("./Icons/new.png"));
		NewItem.setText("New Composition");
		NewItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				newComposition();
			}});
		file.add(NewItem);
		
		JMenuItem LoadItem = new JMenuItem(new ImageIcon("./Icons/load.png"));
		LoadItem.setText("Load Composition");
		LoadItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				loadComposition();
			}});
		file.add(LoadItem);
		
		JMenuItem SaveItem = new JMenuItem(new ImageIcon("./Icons/save.png"));
		SaveItem.setText("Save Composition");
		SaveItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				saveComposition();
			}});
		file.add(SaveItem);
		
		JMenuItem PublishItem = new JMenuItem(new ImageIcon("./Icons/publish.png"));
		PublishItem.setText("Publish Visualization");
		PublishItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				
			}});
		file.add(PublishItem);

		run = new JButton();
		run.setIcon(new ImageIcon("./Icons/play.png"));
		run.setFocusPainted(false);
		run.setBorderPainted(false);
		run.setContentAreaFilled(false);
		run.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		run.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runstop();
			}
		});

		MenuBar.add(run);
		
		
		setJMenuBar(MenuBar);

		panel = new myPanel();
		panel.setLayout(null);
		panel.addMouseListener(this);
		panel.addMouseMotionListener(this);
		
		scroller = new JScrollPane(panel);
		getContentPane().add(scroller, BorderLayout.CENTER);
		
		new DropTarget(panel, this);
		setSize(1200, 800);
		setLocationRelativeTo(null);
		// Re-applies the centred position computed by setLocationRelativeTo before the frame is
		// shown.
		setLocation(getLocation().x, getLocation().y); 
		setVisible(true);
		requestFocus();
		
		pb = new PatchBag();
		sf = new StopFrame(this);
		warning = new Warning(this);
	}
	
	/**
	 * Paints the canvas: a vertical light-to-dark gradient that repeats beyond the panel height,
	 * then one line per connected input port from its row's left middle to the linked output row's
	 * right middle, coloured by the output's type. When a connection is pending, it last draws a
	 * line from the pending port to the mouse.
	 */
	public void dopaint(Graphics g){
		Graphics2D g2d = (Graphics2D) g;
		Dimension d = panel.getSize();
		GradientPaint gradient = new GradientPaint(
				0,0,Color.lightGray, 
				0,(int) d.getHeight(),
				Color.darkGray,true);

		g2d.setPaint(gradient);
		Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, d.getWidth(), d.getHeight());
		g2d.fill(rect);
		
		RenderingHints qualityHints = new RenderingHints(
				RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		qualityHints.put(
				RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY); 
		qualityHints.put(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);		
		g2d.setRenderingHints(qualityHints);

		g2d.setPaint(Color.black);
		for(PatchContainer p : pcs){
			if(p.patch.getInputPorts() != null){
				for(RealPort<?> port : RealPort.get(p.patch.getInputPorts()).getPorts()){
					if(port.isConnected()){
						Point p1 = getInputPortPos(port);
						Point p2 = getOutputPortPos(port.getConnected());
						g2d.setPaint(getColor(port.getConnected().getType()));
						Line2D line = new Line2D.Double(p1.x,p1.y,p2.x,p2.y);
						g2d.draw(line);
					}
				}
			}
		}

		if(Connection != null){
			g2d.setPaint(getColor(Connection.getType()));
			Point p1 = Connection.isInputPort ? getInputPortPos(Connection) : getOutputPortPos(Connection);
			// Before the mouse has moved over the panel the line has no end yet.
			Point p2 = MousePos != null ? MousePos : p1;
			Line2D line = new Line2D.Double(p1.x,p1.y,p2.x,p2.y);
			g2d.draw(line);
		}
	}
	public void dragEnter(DropTargetDragEvent arg0) {}

	public void dragExit(DropTargetEvent arg0) {}

	public void dragOver(DropTargetDragEvent arg0) {}

	/**
	 * Accepts only patches dragged in PatchFlavor. The dropped patch is initialised, wrapped in a
	 * container at the drop point and registered. Its running and configuration windows, if any,
	 * are opened beside it. Other flavours are rejected.
	 */
	public void drop(DropTargetDropEvent dtde) {
		try {
			Transferable tr = dtde.getTransferable();

			if (tr.isDataFlavorSupported(PatchTransferable.PatchFlavor)) {
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

				Patch_2 patch = (Patch_2)
					tr.getTransferData(
						PatchTransferable.PatchFlavor);
				patch.init();
				PatchContainer newpc = new PatchContainer(patch,this);
				panel.add(newpc);
				newpc.setLocation(dtde.getLocation());
				newpc.update();
				
				pcs.add(newpc);
				
				if(newpc.patch.getRunningGUI() != null){
					// The window position is in screen coordinates: frame origin plus drop point
					// minus the scroll offset, placed to the right of the new container. For
					// example, frame x 100, drop x 300, no scroll and a 200 px wide container put
					// the running window at x 650.
					Point sp = scroller.getViewport().getViewPosition();
					newpc.patch.getRunningGUI().setLocation(
							this.getX()+dtde.getLocation().x-sp.x+newpc.getWidth()+50,
							this.getY()+getContentPane().getY()+dtde.getLocation().y-sp.y+50);
					newpc.patch.getRunningGUI().setVisible(true);
				}
				
				if(newpc.patch.getConfigurationGUI() != null){
					Point sp = scroller.getViewport().getViewPosition();
					newpc.patch.getConfigurationGUI().setLocation(
							this.getX()+dtde.getLocation().x-sp.x+newpc.getWidth()+100,
							this.getY()+getContentPane().getY()+dtde.getLocation().y-sp.y+100);
					newpc.patch.getConfigurationGUI().setVisible(true);
				}
				
				
				dtde.getDropTargetContext().dropComplete(true);
				// After a drop the canvas is resized with a 30 px margin so the new container is
				// reachable by scrolling.
				panel.setPreferredSize(evalDim(panel,30));
				scroller.revalidate();
				repaint();
			} else {
				System.err.println("DataFlavor.stringFlavor is not supported, rejected");
				dtde.rejectDrop();
			}
		} catch (IOException ex) {
			ex.printStackTrace();			
		} catch (UnsupportedFlavorException ex) {
			System.err.println("UnsupportedFlavorException");
			dtde.rejectDrop();
		}
	}

	public void dropActionChanged(DropTargetDragEvent arg0) {}

	/**
	 * Returns the size of the box around all canvas children, widened by the border on every side.
	 * For example, a single child at x 50 with width 200 and a border of 30 gives maxx 280 and
	 * minx 20, so a width of 260. With no children, the int subtraction wraps and gives 1 by 1.
	 */
	public Dimension evalDim(JComponent jc,int border){
		int minx = Integer.MAX_VALUE, miny = Integer.MAX_VALUE;
		int maxx = Integer.MIN_VALUE, maxy =  Integer.MIN_VALUE;
		for(Component c : panel.getComponents()){
			if(maxx < c.getX()+c.getWidth()+border)
				maxx = c.getX()+c.getWidth()+border;
			if(maxy < c.getY()+c.getHeight()+border)
				maxy = c.getY()+c.getHeight()+border;
			if(minx > c.getX()-border)
				minx = c.getX()-border;
			if(miny > c.getY()-border)
				miny = c.getY()-border;
		}
		
		maxx -= minx;
		maxy -= miny;
		
		return new Dimension(maxx,maxy);
	}

	/**
	 * Looks the type's colour up in the table. An unknown type gets an opaque colour from the low
	 * 24 bits of its string's hash, which is cached, so every port of that type is drawn alike. A
	 * null type gets white and is not cached.
	 */
	public Color getColor(java.lang.reflect.Type Type) {
		Color c = DataTypeColor.get(Type);
		if(c != null) return c;
		if(Type != null){
			Color col = new Color(Type.toString().hashCode(),false);
			DataTypeColor.put(Type, col);
			return col;
		} else {
			return Color.white;
		}
	}

	/**
	 * Left edge, vertical middle of the port's row in canvas coordinates: the point where wires
	 * enter input ports.
	 */
	Point getInputPortPos(RealPort<?> port) {
		Container c = cons.get(port);
		Point p = getRelativePos(cons.get(port),panel);
		return new Point(p.x,p.y+c.getHeight()/2);
	}

	/**
	 * Right edge, vertical middle of the port's row in canvas coordinates: the point where wires
	 * leave output ports.
	 */
	Point getOutputPortPos(RealPort<?> port) {
		Container c = cons.get(port);
		Point p = getRelativePos(cons.get(port),panel);
		return new Point(p.x+c.getWidth(),p.y+c.getHeight()/2);
	}

	/**
	 * Converts a component's location into the container's coordinates by adding each parent's
	 * offset while walking up the parents. The component must lie inside the container, because
	 * the walk only stops when it reaches it.
	 */
	Point getRelativePos(JComponent jc,Container container){
		Container c = jc;
		Point p = c.getLocation();
		while(c.getParent().equals(container) == false){
			p = new Point(p.x + c.getParent().getX(),p.y + c.getParent().getY());
			c = c.getParent();
		}
		return p;
	}

	/**
	 * Reads a composition written by save: first the container snapshots, then the connection
	 * list. Each connection names its containers by position and its ports by root index. A
	 * failure reading the first list aborts the load with nothing added; a failure reading
	 * connections keeps the containers built so far without links.
	 */
	public void load(File file) {
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try
		{
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e1)
		{
			ERROR("OIE LOAD ... File Not Found "+e1);
			return;
		}
		
		ArrayList<PatchContainerSaveObject> list;
		try{
			in = new ObjectInputStream(fis);
			list = (ArrayList<PatchContainerSaveObject>) in.readObject();
		}catch(Exception e){
			ERROR("Could not read PCSO !!! "+e);
			try { fis.close(); } catch (IOException e2) {}
			return;
		}

		// Ids follow the saved list, so a patch that cannot be recreated keeps its id and only its
		// own connections are dropped.
		HashMap<Integer,PatchContainer> IDs = new HashMap<Integer,PatchContainer>();

		int id = 0;
		for(PatchContainerSaveObject pcso : list){
			PatchContainer pc = null;

			try {
				pc = new PatchContainer(pcso,this);
			} catch (Exception e) {
				ERROR(e.toString());
				e.printStackTrace();
			}
			
			// The id counter advances for every entry, failed ones included, so it matches the
			// numbering used by save.
			IDs.put(id++, pc);
			if(pc != null) pcs.add(pc);
			if(pc != null) panel.add(pc);
		}

		ArrayList<Connection> co;
		try
		{
			co = (ArrayList<Connection>) in.readObject();
		}
		catch (Exception e) {
			ERROR("Unable to read Connections ...");
			try { in.close(); } catch (IOException e2) {}
			return;
		}

		// Each pass is repeated until it makes no new connection, then the next, less strict pass follows
		System.out.println("DOING NO GENERIC");
		
		boolean didacon = false;
		do {
			didacon = false;
			// The index only advances when a link stays in the list; a connected or unresolvable
			// link is removed, which moves the next link into the same slot.
			for (int index = 0;index < co.size();  ) {

				Connection c = co.get(index);
				
				Patch_2 fromPatch = null;
				Patch_2 toPatch = null;
				RealPort from = null;
				RealPort to = null;
				
				try{
					fromPatch = IDs.get(c.PatchFrom).getPatch();
					from = RealPort.get(IDs.get(c.PatchFrom).getPatch().getOutputPorts()).getPortRoot(c.PortFrom);
					toPatch = IDs.get(c.PatchTo).getPatch();
					to = RealPort.get(IDs.get(c.PatchTo).getPatch().getInputPorts()).getPortRoot(c.PortTo);
				}catch(Exception e){
					co.remove(index);
					e.printStackTrace();
					continue;
				}

				// The first pass takes only links whose ports both have a type. It repeats while
				// any link was made, since a link that failed may succeed once others are in
				// place.
				if(from.getType() != null && to.getType() != null){
					try
					{
						System.out.println(">>Connecting "+fromPatch.getName()+" "+from.getName()+" "+from.getType()+" => "+
						toPatch.getName()+" "+to.getName()+" "+to.getType());				
						from.Connect(to);
						didacon = true;
						co.remove(index);
					} catch (ConnectException e)
					{
						System.out.println(">>> Connection error"+e.toString());
						index++;
					}
				} else {
					System.out.println(">>Skipping "+fromPatch.getName()+" "+from.getName()+" "+from.getType()+" => "+
							toPatch.getName()+" "+to.getName()+" "+to.getType());
					index++;
				}
			}
		} while(didacon);
		
		System.out.println("DOING ONE GENERIC (TO GENERIC)");
		do {
			didacon = false;
			for (int index = 0;  index < co.size();  ) {
	
				Connection c = co.get(index);
	
				Patch_2 fromPatch = null;
				Patch_2 toPatch = null;
				RealPort from = null;
				RealPort to = null;
	
				try{
					fromPatch = IDs.get(c.PatchFrom).getPatch();
					from = RealPort.get(IDs.get(c.PatchFrom).getPatch().getOutputPorts()).getPortRoot(c.PortFrom);
					toPatch = IDs.get(c.PatchTo).getPatch();
					to = RealPort.get(IDs.get(c.PatchTo).getPatch().getInputPorts()).getPortRoot(c.PortTo);
				}catch(Exception e){
					co.remove(index);
					e.printStackTrace();
					continue;
				}

				// The second pass takes links whose source port has a type, whatever the target's
				// type.
				if(from.getType()!= null){
					try
					{
						System.out.println(">>Connecting "+fromPatch.getName()+" "+from.getName()+" "+
								from.getType()+" => "+
						toPatch.getName()+" "+to.getName()+" "+to.getType());				
						from.Connect(to);
						didacon = true;
						co.remove(index);
					} catch (ConnectException e)
					{
						System.out.println(">>> Connection error"+e.toString());
						index++;
					}
				} else {
					System.out.println(">>Skipping "+fromPatch.getName()+" "+from.getName()+" "+
							from.getType()+" => "+
					toPatch.getName()+" "+to.getName()+" "+to.getType());
					index++;
				}
			}
		} while(didacon);
		
		System.out.println("DOING ONE GENERIC (FROM GENERIC)");
		do {
			didacon = false;
			for (int index = 0;  index < co.size();  ) {
	
				Connection c = co.get(index);
	
				Patch_2 fromPatch = null;
				Patch_2 toPatch = null;
				RealPort from = null;
				RealPort to = null;

				fromPatch = IDs.get(c.PatchFrom).getPatch();
				from = RealPort.get(IDs.get(c.PatchFrom).getPatch().getOutputPorts()).getPortRoot(c.PortFrom);
				toPatch = IDs.get(c.PatchTo).getPatch();
				to = RealPort.get(IDs.get(c.PatchTo).getPatch().getInputPorts()).getPortRoot(c.PortTo);

				// The third pass takes links whose target port has a type.
				if(to.getType()!= null){
					try
					{
						System.out.println(">>Connecting "+fromPatch.getName()+" "+from.getName()+" "+
								from.getType()+" => "+
						toPatch.getName()+" "+to.getName()+" "+to.getType());				
						from.Connect(to);
						didacon = true;
						co.remove(index);
					} catch (ConnectException e)
					{
						System.out.println(">>> Connection error"+e.toString());
						index++;
					}
				} else {
					System.out.println(">>Skipping "+fromPatch.getName()+" "+from.getName()+" "+
							from.getType()+" => "+
					toPatch.getName()+" "+to.getName()+" "+to.getType());
					index++;
				}
			}
		} while(didacon);

		System.out.println("GENERIC CONNECTING");
		// What remains is tried once more without any type condition; failures here are only
		// printed.
		for (Connection c : co) {

			Patch_2 fromPatch = null;
			Patch_2 toPatch = null;
			RealPort from = null;
			RealPort to = null;

			fromPatch = IDs.get(c.PatchFrom).getPatch();
			from = RealPort.get(IDs.get(c.PatchFrom).getPatch().getOutputPorts()).getPortRoot(c.PortFrom);
			toPatch = IDs.get(c.PatchTo).getPatch();
			to = RealPort.get(IDs.get(c.PatchTo).getPatch().getInputPorts()).getPortRoot(c.PortTo);

			try
			{
				System.out.println(">>Connecting "+fromPatch.getName()+" "+from.getName()+" "+
						from.getType()+" => "+
				toPatch.getName()+" "+to.getName()+" "+to.getType());				
					from.Connect(to);
			} catch (ConnectException e)
			{
				System.out.println(">>ERROR "+fromPatch.getName()+" "+from.getName()+" "+from.getType()+" => "+
				toPatch.getName()+" "+to.getName()+" "+to.getType());
			}
		}
		
		// Sizes the canvas to the loaded containers with a 100 px margin, then refreshes every
		// container's port rows.
		panel.setPreferredSize(evalDim(panel,100));
		scroller.revalidate();
		update();

		try
		{
			in.close();
		} catch (IOException e)
		{
			ERROR("Unable to close in stream");
		}
	}

	/**
	 * Lets the user pick a .cmp file. The current composition is cleared, which also stops any
	 * run, before the chosen file is loaded into the empty canvas.
	 */
	public void loadComposition() {
		JFileChooser fc = new JFileChooser(new File("."));

		fc.addChoosableFileFilter(new FileFilter(){
			public boolean accept(File f) {
				if (f.isDirectory())  return true;
				return f.getName().endsWith(".cmp");
			}
			public String getDescription() {
				return ".cmp (Composition)";
			}});
		fc.setAcceptAllFileFilterUsed(false);

		// Show it.
		int returnVal = fc.showOpenDialog(this);

		// Process the results.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			fc.setSelectedFile(null);
			fc.setVisible(false);
			fc = null;
			newComposition();
			load(file);
			repaint();
		}
	}

	
	/**
	 * Fixed wire colours for common data types; every other type gets a hash-based colour from
	 * getColor.
	 */
	public void LoadDataTypeColors(){
		DataTypeColor.put(Object.class, Color.white);
		DataTypeColor.put(String.class, Color.BLUE);
		DataTypeColor.put(Double.class, Color.RED);
		DataTypeColor.put(Integer.class, Color.YELLOW);
		DataTypeColor.put(Boolean.class, Color.GREEN);
		DataTypeColor.put(Texture.class, Color.ORANGE);
		DataTypeColor.put(Color.class, Color.PINK);
		DataTypeColor.put(Render.class,Color.BLACK);
		DataTypeColor.put(Vec2.class, Color.MAGENTA);
		DataTypeColor.put(Vec3.class, Color.CYAN);		
		
	}
	/**
	 * Stops any run, then deletes containers from the front of the list. delete removes each from
	 * pcs, so the loop ends when the list is empty.
	 */
	public void newComposition() {
		this.stop();
		while(pcs.isEmpty() == false) pcs.get(0).delete();
		pcs.clear();
		this.repaint();
	}

	public void redraw() {
		panel.repaint();
	}

	/**
	 * Toggles between running and editing; synchronized so two quick clicks cannot interleave
	 * start and stop.
	 */
	public synchronized void runstop() {
		if(running) stop(); else start();
	}

	/**
	 * Writes the container snapshots, then the connections, as two serialized objects in that
	 * order, the order load reads them in. Containers are numbered by their position in pcs.
	 */
	public void save(File file) {
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try
		{
			fos = new FileOutputStream(file);
			out = new ObjectOutputStream(fos);

			ArrayList<PatchContainerSaveObject> list =
				new ArrayList<PatchContainerSaveObject>();
			
			for(PatchContainer pc : pcs){
				list.add(pc.save());
			}

			out.writeObject(list);
			
			{
				ArrayList<Connection> co = new ArrayList<Connection>();
				HashMap<PatchContainer,Integer> IDs = new HashMap<PatchContainer,Integer>();

				int id = 0;
				for(PatchContainer pc : pcs) IDs.put(pc, id++);

				// Only output ports are scanned, and for each linked one the owning containers on
				// both ends are found through the port-to-row map.
				for(PatchContainer pc : pcs)
					if(pc.getPatch().getOutputPorts() != null)
					for(RealPort<?> port : RealPort.get(pc.getPatch().getOutputPorts()).getPorts()){
						if(port.isConnected()){
							RealPort<?> o = port;
							PatchContainer pco = cons.get(o).pc;
							RealPort<?> i = port.getConnected();
							PatchContainer pci = cons.get(i).pc;
							co.add(new Connection(
									IDs.get(pco),
									o.getPortIndexRoot(),
									IDs.get(pci),
									i.getPortIndexRoot()));
						}	
					}
				out.writeObject(co);
			}
			out.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// A failed write still releases the file.
			try { if(fos != null) fos.close(); } catch (IOException ex) {}
		}
	}

	/**
	 * Lets the user pick a target file and appends .cmp when the name lacks it, so "song" is saved
	 * as "song.cmp".
	 */
	public void saveComposition() {
		JFileChooser fc = new JFileChooser(new File("."));

		fc.addChoosableFileFilter(new FileFilter(){
			public boolean accept(File f) {
				if (f.isDirectory())  return true;
				return f.getName().endsWith(".cmp");
			}
			public String getDescription() {
				return ".cmp (Composition)";
			}});
		fc.setAcceptAllFileFilterUsed(false);

		// Show it.
		int returnVal = fc.showSaveDialog(this);

		// Process the results.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			fc.setSelectedFile(null);
			fc.setVisible(false);
			fc = null;
			if(!file.getName().endsWith(".cmp")) file = new File(file.getAbsoluteFile()+".cmp");
			save(file);  
		}
	}

	/**
	 * Pauses the calling thread; an interrupt only cuts the pause short and is printed.
	 */
	private void sleep(long millis) {
		try
		{
			Thread.sleep(millis);
		} catch (InterruptedException e){
			e.printStackTrace();
		}
	}

	/**
	 * Switches from editing to running. The editor and patch bag are hidden and the stop window is
	 * shown. Visible configuration windows are hidden and remembered, and every running window is
	 * shown. A new 100-thread pool is created and all ports and patches are reset. running is set
	 * before the patches start, so tasks they submit through execute are accepted.
	 */
	public void start() {
		if(running) return;
		this.toBack();
		setVisible(false);
		pb.toBack();
		pb.setVisible(false);

		sf.setVisible(true);
		
		wasVisible.clear();
		for(PatchContainer p : pcs){

			if(p.getPatch().getConfigurationGUI() != null){
				if(p.getPatch().getConfigurationGUI().isVisible()){
					wasVisible.add(p.getPatch().getConfigurationGUI());
					p.getPatch().getConfigurationGUI().setVisible(false);
				}
			}

			if(p.getPatch().getRunningGUI() != null){
				p.getPatch().getRunningGUI().setVisible(true);
			}
		}

		executor = Executors.newFixedThreadPool(100);

		for(PatchContainer p : pcs){
			if(p.getPatch().getInputPorts() != null)
				RealPort.get(p.getPatch().getInputPorts()).Reset();
			if(p.getPatch().getOutputPorts() != null)
				RealPort.get(p.getPatch().getOutputPorts()).Reset();
			p.getPatch().reset();
		}

		running = true;

		for(PatchContainer p : pcs)
			p.getPatch().start();
	}

	/**
	 * Switches back to editing. running is cleared first, so new tasks are dropped. The patches
	 * are told to stop and the pool is then shut down, first gently and after a pause by force,
	 * then polled every 100 ms until it has terminated. Windows are restored after that, the
	 * remembered configuration windows reappear, and ports and patches are reset again.
	 */
	public void stop() {
		if(!running) return;
	
		running = false;
		for(PatchContainer p : pcs)
			p.getPatch().stop();

		sleep(500);
		
		executor.shutdown();

		sleep(500);
		
		executor.shutdownNow();

		System.out.println("shut down now ...");
		try
		{
			executor.awaitTermination(2,TimeUnit.SECONDS);
		} catch (InterruptedException e){
System.out.println("shut down now ...");
		}

		while(executor.isTerminated() == false){
			System.out.print(".");
			sleep(100);
		}
		
		System.out.println("done ...");

		
		
		
		this.toFront();
		setVisible(true);
		pb.toFront();
		pb.setVisible(true);

		for(PatchContainer p : pcs){
			if(p.getPatch().getRunningGUI() != null){
				p.getPatch().getRunningGUI().setVisible(false);
			}
		}

		for(JFrame jf : wasVisible){
			jf.setVisible(true);
		}
		wasVisible.clear();
		
		for(PatchContainer p : pcs){
			if(p.getPatch().getInputPorts() != null)
				RealPort.get(p.getPatch().getInputPorts()).Reset();
			if(p.getPatch().getOutputPorts() != null)
				RealPort.get(p.getPatch().getOutputPorts()).Reset();
			p.getPatch().reset();
		}
		Runtime.getRuntime().gc();
		System.out.println("DONE SHUTDOWN");
		
	}

	/**
	 * Rebuilds the port rows of every container and repaints the canvas so the wires follow the
	 * new row positions.
	 */
	public void update() {
		for(PatchContainer pc : pcs) pc.update();
		panel.revalidate();
		panel.repaint();
	}
	/**
	 * Last mouse position over the canvas, used as the free end of the pending connection line;
	 * null until the mouse first moves.
	 */
	public Point MousePos;
	
	/**
	 * Repaints only while a connection is pending, since only then does the drawing depend on the
	 * mouse.
	 */
	public void mouseMoved(MouseEvent e) {
		MousePos = e.getPoint();
		if(Connection != null){
			redraw();
		}
	}
	public void mouseDragged(MouseEvent e) {
		
	}
	/**
	 * A click on the empty canvas cancels a pending connection.
	 */
	public void mouseClicked(MouseEvent arg0) {
		if(Connection != null){
			Connection = null;
			redraw();
		}
	}
	public void mouseEntered(MouseEvent arg0) {}
	public void mouseExited(MouseEvent arg0) {}
	public void mousePressed(MouseEvent arg0) {}
	public void mouseReleased(MouseEvent arg0) {}

	public void windowActivated(WindowEvent arg0) {}

	public void windowClosed(WindowEvent arg0) {}
	/**
	 * Clearing the composition first stops any run and disposes every patch window before the
	 * process exits.
	 */
	public void windowClosing(WindowEvent arg0) {
		System.out.println("CLOSING");
		newComposition();
		System.exit(0);
	}
	public void windowDeactivated(WindowEvent arg0) {}
	public void windowDeiconified(WindowEvent arg0) {}
	public void windowIconified(WindowEvent arg0) {}
	public void windowOpened(WindowEvent arg0) {}


}
