/*
 * Draws each stream of numbers it receives as a bar chart in its own window. Receive collects the
 * values between an Open and a Close into recbuf, pairing each with a color from the Color port,
 * or blue if that port is not connected. On Close the finished list is published through the
 * AtomicReference render, and a repaint is requested. The Swing paint path runs through
 * myPanel.paintComponent to dopaint and reads only render, so painting always sees a finished list
 * while the next one is filling. init must run first to create the window and ports, and the
 * receive listener is registered only in start.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.Listener.InputStreamPortReceiveListener;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class BarChart implements Patch_2,InputStreamPortReceiveListener<Double>{
	InputPortLabel In;
	InputStreamPort<Double> InStream;
	InputPort<Color> InColor;
	Font f;
	myPanel panel;
	ArrayList<Bar> recbuf;
	AtomicReference<ArrayList<Bar>> render = new AtomicReference<ArrayList<Bar>>();
	private JFrame frame;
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
		return "Bar Chart";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Bar Chart";
	}

	@Override
	public Port getOutputPorts() {
		return null;
	}

	@Override
	public JFrame getRunningGUI() {
		return frame;
	}

	/**
	 * Bars split the width evenly and scale to the largest value. On a 300 by 200 panel with three
	 * bars and a maximum of 50, each bar is 100 wide and the scale is 4, so a value of 25 has its
	 * top at 200 - 100 = 100. Each rectangle is given the full panel height from its top, so it
	 * runs past the bottom edge, where clipping hides it.
	 */
	public void dopaint(Graphics g){
		Graphics2D g2d = (Graphics2D)g;
		Dimension d = panel.getSize();
		Rectangle2D.Double rect;
		// The background is cleared on every paint, so a missing or empty list shows a blank white
		// panel.
		g2d.setPaint(Color.WHITE);		
		rect = new Rectangle2D.Double(0, 0, d.getWidth(), d.getHeight());
		g2d.fill(rect);
		ArrayList<Bar> frame = render.get();
		if(frame!=null && frame.size()>0){			
			double nrbars = frame.size();
			// max starts at 0, so only positive values can raise it.
			double max = 0;
			for(Bar b: frame){
				if(b.value>max)
					max = b.value;
			}
			double barwidth = d.getWidth()/nrbars;
			double scale = d.getHeight()/max;
			double height = d.getHeight();
			for(int i=0; i<nrbars; i++){
				Bar b = frame.get(i);
				rect = new Rectangle2D.Double(barwidth*i, height-b.value*scale, barwidth, height);
				g2d.setPaint(b.c);
				g2d.fill(rect);
			}
			g2d.setPaint(Color.BLACK);
			g2d.setFont(f);
			g2d.drawString("Maximum: "+max,10,10);
		}
	}
	
	@Override
	public void init() {
		frame = new JFrame("Bar Chart");
		f = new Font("Arial", Font.BOLD, 14);
		panel = new myPanel();
		panel.setLayout(null);
		frame.add(panel);
		frame.setSize(300, 200);
		frame.setVisible(true);
		try {
			In = new InputPortLabel();
			InStream = new InputStreamPort<Double>(){}.setName("In");
			InColor = new InputPort<Color>(){}.setName("Color");
			In.addChild(InStream).addChild(InColor);
		} catch (AnonymousException e) {
			e.printStackTrace();
		} catch (AddException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void load(Serializable data) {
		
	}

	@Override
	public void reset() {
		
	}

	@Override
	public Serializable save() {
		return null;
	}

	@Override
	public void start() {
		InStream.setReceiveListener(this);
	}

	@Override
	public void stop() {
		
	}
	
	class myPanel extends JPanel{
		@Override
		public void paintComponent(Graphics g){
			dopaint(g);
		}
	}

	@Override
	@SuppressWarnings(value = "unchecked")
	public void Receive(InputStreamPort<Double> port) {
		try {
			// The color is read once for each value, so the values and colors arriving in order
			// are paired one to one.
			recbuf.add(new Bar(InStream.get(), InColor.isConnected()?InColor.get():Color.BLUE));
		} catch (Open e) {
			// Open starts a new list instead of clearing the old one, because render may still
			// hold the old list for painting.
			recbuf = new ArrayList<Bar>();
		} catch (Close e) {
			render.set(recbuf);
			panel.repaint();
		} catch (InterruptedException e) {
			
		}
		
	}
	public class Bar{
		double value;
		Color c;
		
		public Bar(double value, Color c) {
			super();
			this.value = value;
			this.c = c;
		}
		
	}
	
	
}
