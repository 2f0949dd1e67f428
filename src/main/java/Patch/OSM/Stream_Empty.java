/*
 * Reports whether the last stream on its input contained any items. Receive is called for each
 * arrival: Open resets a counter and each item increments it. On Close, true goes to Out when no
 * item arrived, and the opposite value goes to Neg. No thread is used, so start and stop have
 * nothing to do.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.Listener.InputStreamPortReceiveListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Stream_Empty implements Patch_2, InputStreamPortReceiveListener<Object>
{
  InputPortLabel In;
  OutputPortLabel Out;

  InputStreamPort<Object> InStream;
  
  OutputPort<Boolean> OutStream;
  OutputPort<Boolean> OutNegStream;
  
  /**
   * Number of items seen since the last Open or reset.
   */
  int cnt;
  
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
    return "Stream Empty";
  }

  @Override
  public Port getInputPorts()
  {
    return In;
  }

  @Override
  public String getName()
  {
    return "Stream Empty";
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

      // The receive listener is set during init, so Receive runs for each arrival without start
      // being called.
      InStream = new InputStreamPort<Object>(){}.setName("In").setReceiveListener(this);
      OutStream = new OutputPort<Boolean>(){}.setName("Out");
      OutNegStream = new OutputPort<Boolean>(){}.setName("Neg");
      
      In.addChild(InStream);
      Out.addChild(OutStream);
      Out.addChild(OutNegStream);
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
    cnt = 0;
  }

  @Override
  public Serializable save()
  {
    return null;
  }
  
  @Override
  public void start()
  {
    
  }

  @Override
  public void stop()
  {
    
  }
  @Override
  public void Receive(InputStreamPort<Object> port)
  {
    try
    {
      // The item's value is discarded; only its arrival is counted.
      InStream.get();
      cnt++;
    }
    catch (Open e)
    {
      cnt = 0;
    }
    catch (Close e)
    {
      // For Open then Close, cnt is 0, so Out gets true and Neg gets false. For Open, x, y, Close,
      // cnt is 2, so Out gets false and Neg gets true.
      boolean res = (cnt<=0);
      OutStream.send(res);
      OutNegStream.send(!res);
    }
    catch (InterruptedException e)
    {
    }
  }
}
