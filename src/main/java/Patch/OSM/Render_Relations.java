/*
 * Turns a stream of map relations into drawable render objects. Each relation read between an Open
 * and a Close marker is expanded by getRender into a shared list: one Billboard for its nodes, one
 * LineStrip per way, and the same again for nested relations. On Close, the whole list is sent
 * downstream between its own open and close markers. The optional Color port sets the colour and
 * falls back to white.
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

public class Render_Relations implements Patch_2, Runnable
{
  /**
   * Port groups handed out by getInputPorts and getOutputPorts; init fills them with the three
   * ports below.
   */
  InputPortLabel In;
  OutputPortLabel Out;

  InputPort<Color> Color;
  InputStreamPort<Relation> Relations;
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
    return "Renders Relations";
  }

  @Override
  public Port getInputPorts()
  {
    return In;
  }

  @Override
  public String getName()
  {
    return "Render Relations";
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
      // The empty anonymous subclass keeps the type argument Relation in a class declaration,
      // where reflection can read it at runtime.
      Relations = new InputStreamPort<Relation>(){}.setName("Relations");
      Render = new OutputStreamPort<Render>(){}.setName("Out");
      Color = new InputPort<Color>(){}.setName("Color");

      In.addChild(Relations);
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
    // Hands this Runnable to FenlaVia_2.execute; the processing itself happens in run.
    FenlaVia_2.execute(this);
  }

  @Override
  public void stop()
  {
    
  }
  
  /**
   * Appends to list rather than returning, so recursive calls for child relations add to the same
   * list. For example, a relation with two ways and one child relation adds 1 Billboard and 2
   * LineStrips, then whatever the child adds.
   */
  public void getRender(ArrayList<Render> list, Relation r, Color c, double size)
  {
      ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>();
      // Longitude becomes x and latitude becomes y for every point.
      for (Node n : r.nodes)
        points.add(new Point2D.Double(n.lon, n.lat));
      list.add(new Billboard(points, c, size));

      for (Way w : r.ways)
      {
        points = new ArrayList<Point2D.Double>();
        // Each pass adds both endpoints of one segment, so nodes A,B,C give A,B,B,C. A way with
        // zero or one node gives an empty LineStrip.
        for (int i=0; i<w.nodes.size()-1; i++)
        {
          Node v0 = w.nodes.get(i);
          Node v1 = w.nodes.get(i+1);
          points.add(new Point2D.Double(v0.lon, v0.lat));
          points.add(new Point2D.Double(v1.lon, v1.lat));
        }
        list.add(new LineStrip(points, c));
      }

      for(Relation rel : r.relations)
      {
        getRender(list, rel, c, size);
      }
  }

  @Override
  public void run()
  {
    try
    {
     ArrayList<Render> renderlist = null;
     Color col = java.awt.Color.WHITE;
     Double size = 1e-5;
     while(true)
       try
       {
         Relation r = Relations.get();
         // The colour is read once per relation. The size passed is always 1e-5, whatever the
         // local size variable holds.
         getRender(renderlist, r, Color.isConnected()?Color.get():java.awt.Color.WHITE, 1e-5);
       }catch (Open e)
       {
         // Open starts a new buffer for this stream and forwards the open marker before any render
         // is sent.
         renderlist = new ArrayList<Render>();
         Render.sendOpen();
         size=1e-7;
       }
       catch (Close e)
       {
         // Renders are only sent once the input stream closes, so downstream receives the complete
         // batch followed by its close marker.
         for(Render r : renderlist)
           Render.send(r);
         Render.sendClose();
       }
    }
    catch (InterruptedException e)
    {
    }
  }
}
