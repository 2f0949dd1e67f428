/*
 * Merges every way in one input stream into a single LineStrip. The segments are collected between
 * the Open and Close markers, then sent as one render wrapped in open and close markers. The
 * colour comes from the Color port at Close time, or white if that port is not connected.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;
import FenlaVia.Render;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Render_Ways implements Patch_2, Runnable
{
  InputPortLabel In;
  OutputPortLabel Out;

  InputPort<Color> Color;
  InputStreamPort<Way> Ways;
  OutputStreamPort<Render> Render;
 
  @Override
  public JPanel getBoundGUI()
  {
    return null;
  }

  @Override
  public JFrame getConfigurationGUI()
  {
    return null;
  }

  @Override
  public String getInfo()
  {
    return "Renders Ways";
  }

  @Override
  public Port getInputPorts()
  {
    return In;
  }

  @Override
  public String getName()
  {
    return "Render Ways";
  }

  @Override
  public Port getOutputPorts()
  {
    return Out;
  }

  @Override
  public JFrame getRunningGUI()
  {
    return null;
  }

  @Override
  public void init()
  {
    try
    {
      In = new InputPortLabel();
      Out = new OutputPortLabel();
      Ways = new InputStreamPort<Way>(){}.setName("Ways");
      Render = new OutputStreamPort<Render>(){}.setName("Out");
      Color = new InputPort<Color>(){}.setName("Color");

      In.addChild(Ways);
      In.addChild(Color);
      Out.addChild(Render);
    }
    catch (AddException e)
    {
      e.printStackTrace();
    }
    catch (AnonymousException e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void load(Serializable o)
  {
    
  }

  @Override
  public void reset()
  {
    
  }

  @Override
  public Serializable save()
  {
    return null;
  }

  @Override
  public void start()
  {
    FenlaVia_2.execute(this);
  }

  @Override
  public void stop()
  {
    
  }

  @Override
  public void run()
  {
    try
    {
     // Shared across loop passes: Open replaces the list, ways append to it, and Close sends it.
     ArrayList<Point2D.Double> points = null;
     while(true)
       try
       {
         Way w = Ways.get();
         // A null way is skipped and adds no points.
         if(w !=null)
           for (int i=0; i<w.nodes.size()-1; i++)
           {
             Node v0 = w.nodes.get(i);
             Node v1 = w.nodes.get(i+1);
             points.add(new Point2D.Double(v0.lon, v0.lat));
             points.add(new Point2D.Double(v1.lon, v1.lat));
           }
       }
       catch (Open e)
       {
         points = new ArrayList<Point2D.Double>();
         Render.sendOpen();
       }
       catch (Close e)
       {
         // The colour is read here, once per stream, so a colour change during a stream affects
         // only the strip sent at its Close.
         Render.send(new LineStrip(points, Color.isConnected()?Color.get():java.awt.Color.WHITE));
         Render.sendClose();
       }
    }
    catch (InterruptedException e)
    {
    }
  }
}
