/*
 * Orders the items of one input stream by numeric keys that arrive on a second port. Between Open
 * and Close on InStream, each item is paired with the next key value and buffered. On Close, the
 * buffer is sorted in ascending key order, and the items and keys are sent on Sorted and Values in
 * matching positions. As in Select, InStream and Sorted share one type, fixed by the first
 * connection.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputMixedPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.OutputMixedPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Sort implements Patch_2, ConnectListener, Runnable
{
  InputPortLabel In;
  OutputPortLabel Out;

  InputMixedPort<Object> InStream;
  InputMixedPort<Double> Sort;
  OutputMixedPort<Object> Sorted;
  OutputMixedPort<Double> Values;
  
  /**
   * Shared type of InStream and Sorted; null until a connection fixes it.
   */
  Class<?> type = null;
  
  /**
   * Item and key pairs for the current stream; Open clears it and Close sorts and emits it.
   */
  ArrayList<Comp> myelements;
  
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
    return "Sort";
  }

  @Override
  public Port getInputPorts()
  {
    return In;
  }

  @Override
  public String getName()
  {
    return "Sort";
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
    myelements = new ArrayList<Sort.Comp>();
    try
    {
      In = new InputPortLabel();
      Out = new OutputPortLabel();

      InStream = new InputMixedPort<Object>(){}.setName("In").setConnectListener(this).setType(null);
      // The port named "Comp" supplies the sort keys, one per item.
      Sort = new InputMixedPort<Double>(){}.setName("Comp");
      Values = new OutputMixedPort<Double>(){}.setName("Values");
      Sorted = new OutputMixedPort<Object>(){}.setName("Sorted").setConnectListener(this).setType(null);
      
      In.addChild(InStream);
      In.addChild(Sort);
      Out.addChild(Sorted);
      Out.addChild(Values);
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
  public void Connect(Port here, Port to) throws ConnectException
  {
    if(type==null)
    {
      type = to.getType();
      resetTo(type);
    }
    else
    {
      if(here.equals(Sorted))
      {
        try
        {
          // Refused unless the shared type can be assigned to the target's type.
          type.asSubclass(to.getType());
        }
        catch(java.lang.ClassCastException cce)
        {
          throw new ConnectException("Datatypes would not match !!!");
        }
      }
      if(here.equals(InStream))
      {
        try
        {
          // An incoming source must deliver the shared type or a subclass of it.
          to.getType().asSubclass(type);
        }
        catch(java.lang.ClassCastException cce)
        {
          throw new ConnectException("Datatypes would not match !!!");
        }
      }
    }
  }

  @Override
  public void Disconnect(Port here)
  {
    // The type is released only when neither typed port is still connected.
    if(!isAnyConnectedToAType())
    {
      type = null;
      resetTo(type);
    }
  }

  public void resetTo(Class<?> type)
  {
    InStream.setType(type);
    Sorted.setType(type);
  }
  
  public boolean isAnyConnectedToAType()
  {
    if(InStream.isConnected())
      if(InStream.getType()!=null)
        return true;
    if(Sorted.isConnected())
      if(Sorted.getType()!=null)
        return true; 
    return false;
  }

  
  @Override
  public void run()
  {
    try
    {
      while(true)
      {
        Object o = null;
        try
        {
          // Open and Close markers on InStream arrive as the exceptions caught below; a plain item
          // continues to the key read.
          o = InStream.get();
          
          double d;
          // skip stream markers on the sort key port until a value arrives
          while(true)
          {
            try
            {
              d = Sort.get();
            }
            catch (Open e){continue;}
            catch (Close e){continue;}
            break;
          }
  
          myelements.add(new Comp(o,d));
        }
            
        catch (Open e)
        {
          // Open drops any pairs left over from an earlier, unclosed stream.
          myelements.clear();
        }
  
        catch (Close e)
        {
          // Collections.sort is stable, so items with equal keys keep their arrival order. For
          // example, keys 3,1,3 for a,b,c give b,a,c.
          Collections.sort(myelements, new Comparator<Comp>(){
            @Override
            public int compare(Comp o1, Comp o2)
            {
              if(o1.d<o2.d)
                return -1;
              if(o1.d>o2.d)
                return 1;
              return 0;
            }
          });
          
          // Both outputs are opened before any value and closed after the last one, so position n
          // on Sorted corresponds to position n on Values.
          Sorted.sendOpen();
          Values.sendOpen();
          for(Comp c : myelements)
          {
            Sorted.send(c.o);
            Values.send(c.d);
          }
          Sorted.sendClose();
          Values.sendClose();
        }
      }
    }
    catch (InterruptedException e)
    {
    }
  }
  
  /**
   * Holds one item together with its sort key; the primitive key is boxed into the Double field.
   */
  public class Comp
  {
    Object o; 
    Double d;
    public Comp (Object o, double d)
    {
      this.o = o;
      this.d = d;
    }
  }
}
