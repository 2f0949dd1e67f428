/*
 * Lets the user pick a file in a small window and sends it on the File port. init builds a frame
 * with one Open File button whose clicks reach actionPerformed. While the patch is running, a
 * click opens a modal JFileChooser rooted at the working directory, and an approved choice is
 * sent. The nested MyFileFilter keeps a list of allowed extensions, which reset clears.
 */
package Patch.Input;

import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class File_Chooser implements Patch_2, ActionListener{

	JFrame f;
	JButton button;
	JFileChooser chooser;
	OutputPort<File> File;
	boolean running;
	MyFileFilter filter;
	
	@Override
	public JPanel getBoundGUI() {
		return null;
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
		return f;
	}

	@Override
	public void init() {
		
		f = new JFrame();
		
		button = new JButton("Open File");
		button.addActionListener(this);
		
		f.add(button);
		
		f.setSize(new Dimension(200,100));
		
		try {
			File = new OutputPort<File>(){}.setName("File");
		} catch (AnonymousException e) {
			e.printStackTrace();
		}
		
		filter = new MyFileFilter();
		
		chooser = new JFileChooser(".");
		
		running = false;
		
	}

	@Override
	public void load(Serializable o) {
		
	}

	@Override
	public void reset() {
		filter.reset();
	}

	@Override
	public Serializable save() {
		return null;
	}

	@Override
	public void start() {
		running = true;
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// Clicks before start or after stop are ignored; cancelling or closing the dialog returns
		// another option, so nothing is sent.
		if(running)
			if(chooser.showOpenDialog(f)==JFileChooser.APPROVE_OPTION) 
				File.send(chooser.getSelectedFile());
	}
	
	public class MyFileFilter extends FileFilter {

	    /**
	     * Allowed extensions, without the dot, kept unique by add; each is compared exactly with
	     * the lower-case result of getExtension.
	     */
	    private ArrayList<String> filetypes = new ArrayList<String>();

	    public void reset(){
	    	filetypes.clear();
	    }
	    
	    public void add(String s) {
	        if (!filetypes.contains(s)) {
	            filetypes.add(s);
	        }
	    }

	    @Override
	    public boolean accept(File f) {
	        // Directories always pass so they can be browsed, and an empty list lets every file
	        // pass.
	        if (f.isDirectory()) {
	            return true;
	        }
	        
	        if(filetypes.size() == 0)
	        	return true;

	        // A file without a usable extension gives null, which matches no entry; with the list
	        // [osm], "map.osm" passes and "README" does not.
	        String ext = getExtension(f);
	        for(String s : filetypes)
	        	if(s.equals(ext))
	        		return true;
	        
	        return false;
	    }

	    public String getExtension(File f) {
	        String ext = null;
	        String s = f.getName();
	        int i = s.lastIndexOf('.');

	        // i > 0 rejects a name whose only dot is first, and i < length-1 rejects a trailing
	        // dot, so "a.B.OSM" gives "osm" while ".osm" and "map." give null.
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
