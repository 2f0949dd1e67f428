/*
 * Patch that lets the user pick one file and offers it on an output port named "File". Its bound
 * panel stacks a label with the chosen file's name above an "Open File" button. The button opens a
 * JFileChooser rooted at the working directory. The selected file is the patch's saved state, and
 * start sends it once if one is set. MyFileFilter keeps a list of accepted extensions that reset
 * clears.
 */
package Patch.Static;

import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class FileOpen implements Patch_2,ActionListener{

	JPanel panel;
	JButton button;
	JLabel filename;
	JFileChooser chooser;
	/**
	 * Field named File hides java.io.File in expressions, though File still works as a type name,
	 * as in the next field.
	 */
	OutputPort<File> File;
	/**
	 * Null until the user approves a selection or a saved file is loaded; update and start both
	 * check for it.
	 */
	File file=null;
	boolean running;
	MyFileFilter filter;
	
	@Override
	public JPanel getBoundGUI() {
		return panel;
	}

	@Override
	public JFrame getConfigurationGUI() {
		return null;
	}

	@Override
	public String getInfo() {
		return "File Chooser";
	}

	@Override
	public Port getInputPorts() {
		return null;
	}

	@Override
	public String getName() {
		return "File Chooser";
	}

	@Override
	public Port getOutputPorts() {
		return File;
	}

	@Override
	public JFrame getRunningGUI() {
		return null;
	}
	
	/**
	 * Refreshes the label from the current file, showing a placeholder when none is chosen.
	 */
	public void update(){
		if(file!=null){
			filename.setText(file.getName());
		}
		else{
			filename.setText("<none selected>");
		}
	}

	@Override
	public void init() {
		try {
			File = new OutputPort<File>(){}.setName("File");
		} catch (AnonymousException e) {
			e.printStackTrace();
		}
		filter = new MyFileFilter();
		chooser = new JFileChooser(".");
		
		running = false;
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		{
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx=0;
			c.gridy=0;
			filename = new JLabel();
			panel.add(filename,c);
		}
		{
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx=0;
			c.gridy=1;
			button = new JButton("Open File");
			button.addActionListener(this);
			panel.add(button,c);
		}
		update();
		panel.setOpaque(false);
	}

	@Override
	public void load(Serializable object) {
		file = (File)object;
		update();
	}

	@Override
	public void reset() {
		filter.reset();
	}

	@Override
	public Serializable save() {
		return file;
	}

	@Override
	public void start() {
		running=true;
		// Nothing is sent when no file has been chosen yet.
		if(file!=null)File.send(file);
	}

	@Override
	public void stop() {
		running=false;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The if covers only the assignment, so cancelling keeps the earlier file while update
		// still runs.
		if(chooser.showOpenDialog(panel)== JFileChooser.APPROVE_OPTION)
		file = chooser.getSelectedFile();
		update();
	}
	public class MyFileFilter extends FileFilter {
		/**
		 * Extensions compared against getExtension's lower-cased result, so entries must be lower
		 * case and without the dot to match.
		 */
		private ArrayList<String> filetypes=new ArrayList<String>();
		
		public MyFileFilter(){};
		
		public void reset(){
			filetypes.clear();
		}
		
		public void add(String s){
			// Duplicates are ignored, so the list holds each extension at most once.
			if(!filetypes.contains(s))filetypes.add(s);
		}
		@Override
		public boolean accept(File f) {
			if (f.isDirectory()) {
                return true;
            }
			// An empty list accepts every file.
			if(filetypes.size()==0){
				return true;
			}
			
			String ext = getExtension(f);
			for(String s: filetypes){
	            // A file without an extension gives a null ext, which never equals an entry, so it
	            // is rejected once the list is non-empty.
	            if (s.equals(ext)) {
						return true;
	            }	
			}
			return false;
		}

		public String getExtension(File f) {
	        String ext = null;
	        String s = f.getName();
	        int i = s.lastIndexOf('.');

	        // Requires a dot that is neither first nor last: "photo.JPG" gives "jpg", while
	        // ".profile" and "notes." give null.
	        if (i > 0 && i < s.length() - 1) {
	            ext = s.substring(i + 1).toLowerCase();
	        }
	        return ext;
	    }
		@Override
		public String getDescription() {
			return "";
		}
	}
}
