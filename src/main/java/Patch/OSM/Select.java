/*
 * Shows the items of an incoming stream in a Swing list and lets the user pick some of them.
 * Receive fills a new list model between Open and Close, then swaps it in and reselects any
 * previously chosen values that are still present. Each finished user selection is sent downstream
 * as one open/close stream, followed by true on Trigger. Both stream ports start untyped, and the
 * first connection fixes one shared type that later connections must match.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.Listener.InputStreamPortReceiveListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Select implements Patch_2, InputStreamPortReceiveListener<Object>, ConnectListener, ListSelectionListener, Runnable
{
  InputPortLabel In;
  OutputPortLabel Out;

  InputStreamPort<Object> InStream;
  OutputStreamPort<Object> OutStream;

  OutputPort<Boolean> Trigger;
  
  JFrame frame;
  JScrollPane listScrollPane;
  JList list;
  /**
   * The model currently shown in the list.
   */
  DefaultListModel current;
  /**
   * The model being filled by an incoming stream; it is created at Open and only becomes visible
   * at Close.
   */
  DefaultListModel load;
  
  BarChart.myPanel panel;
  /**
   * The values of the last user selection; after each reload, they are matched against the new
   * contents to rebuild the selection.
   */
  Object[] lasttime;
  
  /**
   * Shared type of InStream and OutStream; null means neither port has fixed it yet.
   */
  Class<?> type;
  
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
    return "Select";
  }

  @Override
  public Port getInputPorts()
  {
    return In;
  }

  @Override
  public String getName()
  {
    return "Select";
  }

  @Override
  public Port getOutputPorts()
  {
    return Out;
  }

  @Override
  public JFrame getRunningGUI()
  {
    return frame;
  }

  @Override
  public void init()
  {
    // The window is built and shown as soon as init runs, before start.
    frame = new JFrame("Bar Chart");
    
    current = new DefaultListModel();
    list = new JList(current);
    list.addListSelectionListener(this);
    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    list.setVisibleRowCount(2);
    list.setLayoutOrientation(JList.VERTICAL);
    
    listScrollPane = new JScrollPane(list);
    frame.add(listScrollPane);
    frame.setSize(600, 200);
    frame.setVisible(true);
    
    try
    {
      In = new InputPortLabel();
      Out = new OutputPortLabel();

      // Both stream ports begin with a null type and report their connections to Connect and
      // Disconnect here.
      InStream = new InputStreamPort<Object>(){}.setName("In").setType(null).setConnectListener(this);
      OutStream = new OutputStreamPort<Object>(){}.setName("Out").setType(null).setConnectListener(this);
      Trigger = new OutputPort<Boolean>(){}.setName("Trigger");
      
      In.addChild(InStream);
      Out.addChild(OutStream);
      Out.addChild(Trigger);
    }
    catch (AnonymousException e)
    {
      e.printStackTrace();
    }
    catch (AddException e)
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
    // Starts with an empty selection, so Receive can read its length and loop over it before the
    // user selects anything.
    lasttime = new Object[0];
    FenlaVia_2.execute(this);
  }

  @Override
  public void stop()
  {
    
  }
  
  /**
   * The first connection fixes the shared type of both stream ports; later connections must fit
   * it, the output type being a subclass of the target and any source feeding InStream a subclass
   * of it, or the connection is refused.
   */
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
      if(here.equals(OutStream))
      {
        try
        {
          // asSubclass throws ClassCastException unless the shared type is assignable to the
          // target's type. For example, Way to Object passes, but Object to Way is refused.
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
    // The type is cleared only when neither stream port is still connected with a type. Both ports
    // then become open again for the next first connection.
    if(!isAnyConnectedToAType())
    {
      type = null;
      resetTo(type);
    }
  }

  public void resetTo(Class<?> type)
  {
    InStream.setType(type);
    OutStream.setType(type);
  }
  
  public boolean isAnyConnectedToAType()
  {
    if(InStream.isConnected())
      if(InStream.getType()!=null)
        return true;
    if(OutStream.isConnected())
      if(OutStream.getType()!=null)
        return true; 
    return false;
  }

  @Override
  public void Receive(InputStreamPort<Object> port)
  {
    try
    {
      // Items go into the hidden load model, so the visible list stays unchanged while a stream is
      // arriving.
      load.addElement(InStream.get());
    }
    catch (Open e)
    {
          System.out.println("OPEN lasttime length"+lasttime.length);
          // Each Open discards any partial model; the capacity of 10000 is only a sizing hint.
          load = new DefaultListModel();
          load.ensureCapacity(10000);
    }
    catch (Close e)
    {
          System.out.println("CLOSE lasttime length"+lasttime.length);
          // The listener is removed so that swapping the model and restoring the selection does
          // not trigger valueChanged and resend the selection.
          list.removeListSelectionListener(Select.this);
          current = load;
          list.setModel(current);
          System.out.println("lasttime length"+lasttime.length);

          // restore the previous selection on the new list contents
          ArrayList<Integer> kept = new ArrayList<Integer>();
          
          // Matching uses equals through contains and indexOf. Equal duplicates map to their first
          // index. For example, a previous selection [b,d] on new contents [a,b,c] keeps index 1,
          // and d is dropped.
          for(Object o : lasttime)
            if(current.contains(o))
              kept.add(current.indexOf(o));
          
            if(kept.size()>0)
            {
              int[] indexes = new int[kept.size()];
              for(int i=0; i<kept.size(); i++)
                indexes[i] = kept.get(i);
              
              // Setting the selection does not update lasttime, because the listener is detached
              // at this point.
              list.setSelectedIndices(indexes);
            }
          
          list.addListSelectionListener(Select.this);
    }
    catch (InterruptedException e)
    {
    }
  }

  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    // Only the final event of a selection gesture is handled, so a drag produces one output
    // stream.
    if(!e.getValueIsAdjusting())
    {
      // getSelectedValues returns the values in list order.
      this.lasttime = list.getSelectedValues();

      // The selected values go out as one complete stream between open and close markers. Trigger
      // is sent only after the close marker.
      OutStream.sendOpen();
      for(Object o : lasttime)
        OutStream.send(o);
      OutStream.sendClose();
      
      Trigger.send(true);
                
      for(Object o : lasttime)
        System.out.println(">>"+o);  
    }
  }
  
  @Override
  public void run()
  {
    // The receive listener is registered only when run executes, so the stream is handled through
    // Receive callbacks. An empty open/close pair then gives downstream an initial empty
    // selection.
    InStream.setReceiveListener(this);
    
    OutStream.sendOpen();
    OutStream.sendClose();
  }
}
