/*
 * Patch that holds one user-chosen color and offers it on a single output port named "Color",
 * grouped under an "Output" label. A ColorPicker in the configuration frame reports choices back
 * through Update, which stores the color and repaints the small ColorPanel swatch used as the
 * bound GUI. On start the picker's current color is captured and handed to FenlaVia_2.execute,
 * whose run sends it once. Afterwards the port's wait listener resends the latest color each time
 * the port waits. The color is also the saved and loaded state.
 */
package Patch.Static.Color;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.GLSharedGlobalContext;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Static_Color implements Patch_2, ColorUpdate, OutputPortWaitListener<Color>, Runnable{
 
  private JFrame frame;
  /**
   * Label returned as the output port tree; its only child is the Color port.
   */
  private OutputPortLabel Output;
  /**
   * Field named Color hides the java.awt.Color class in expressions, so static colors must be
   * written fully qualified, as in init and ColorPanel.
   */
  private OutputPort<Color> Color;
  private ColorPanel colorpanel;
  private ColorPicker cp;
  /**
   * Last color chosen, loaded or captured at start; it is what run, Wait and save use.
   */
  private Color color;
    
  @Override
  public JPanel getBoundGUI() {
    return colorpanel;
  }

  @Override
  public JFrame getConfigurationGUI() {
    return frame;
  }

  @Override
  public String getInfo() {
    return "Static Color Chooser";
  }

  @Override
  public Port getInputPorts() {
    return null;
  }

  @Override
  public String getName() {
    return "Static Color Chooser";
  }

  @Override
  public Port getOutputPorts() {
    return Output;
  }

  @Override
  public JFrame getRunningGUI() {
    return null;
  }

  @Override
  public void init() {
    GLSharedGlobalContext.getContext();
    frame = new JFrame();
    colorpanel = new ColorPanel();
    // The picker receives this patch as its ColorUpdate, so its choices come back through Update.
    cp = new ColorPicker(this);
    cp.setColor(java.awt.Color.WHITE);
    colorpanel.UpdateColor(color);
    frame.add(cp);
    frame.setSize(new Dimension(350,350));
    try {
      // Registering this as wait listener makes Wait resend the current color on demand.
      Color = new OutputPort<Color>(){}.setName("Color").setWaitListener(this);
      Output = new OutputPortLabel().setName("Output").addChild(Color);
    } catch (AnonymousException e) {
      e.printStackTrace();
    } catch (AddException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void load(Serializable object) {
    // The saved object must be a Color; anything else throws ClassCastException here.
    color = (Color)object;
    cp.setColor(color);
    colorpanel.UpdateColor(color);
  }

  @Override
  public void reset() {   
    
  }

  @Override
  public Serializable save() {
    return color;
  }

  @Override
  public void start() {
    // Reads the picker rather than relying on the field, so a choice made before start is used.
    color = cp.getColor();
    FenlaVia_2.execute(this);
  }

  @Override
  public void stop() {
    
  }
   
  @Override
  public void Update(Color c) {
    color = c;
    colorpanel.UpdateColor(color);
  }
  
  @Override
  public void run() {
    Color.send(color);
  }
  
  class ColorPanel extends JPanel{
   
    private Color color;
    
    public ColorPanel(){ 
      color = java.awt.Color.white;
      setPreferredSize(new Dimension(30,30));
      setOpaque(true);
    }
 
    public void UpdateColor(Color c){
      color = c;
      repaint();
    }
 
    @Override
    public void paintComponent(Graphics g){
 
      Graphics2D g2d = (Graphics2D)g; 
 
      Dimension d = getSize();
      g2d.setPaint(color);
      Rectangle2D.Double rect = 
       new Rectangle2D.Double(0,0,d.getWidth(),d.getHeight());
      g2d.fill(rect);
    }
  }

  @Override
  public void Wait(OutputPort<Color> port) {
    // Sends the stored color, so a waiting receiver gets the latest choice rather than the one
    // from start.
    Color.send(color);    
  }

  
}
