package com.quarivan.ui.transitory;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;

/**
 * TransientFrame displays TransientPanel in a frame.
 *
 */
public class TransientFrame extends JFrame
{
   /**
    * This panel keeps its own listener list. Its button events do not reach the listeners
    * registered on this frame.
    */
   private TransientPanel transientPanel = new TransientPanel();
   /**
    * Only window closing is reported to these listeners.
    */
   private ArrayList transientFrameListeners = new ArrayList(2);   

   public TransientFrame(String title)
   {
      super(title);
      try
      {
         jbInit();
         pack();
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public TransientFrame()
   {
      try
      {
         jbInit();
         pack();
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   void jbInit() throws Exception
   {
      this.addWindowListener(new java.awt.event.WindowAdapter()
        {
          public void windowClosing(WindowEvent e)
          {
            this_windowClosing(e);
          }
        });
        this.getContentPane().add(transientPanel);
   }
   
   /**
    * Returns the TransientPanel.
    * @return the TransientPanel shown in this frame
    */
   public TransientPanel getTransientPanel()
   {
	   return transientPanel;
   }
   
   /**
    * Adds the specified transient listener.
    * @param listener TransientListener
    */
   public void addTransientListener(ITransientListener listener)
   {
	   transientFrameListeners.add(listener);
   }

   /**
    * Removes the specified transient listener.
    * @param listener TransientListener
    */
   public void removeTransientListener(ITransientListener listener)
   {
	   transientFrameListeners.remove(listener);
   }
   
   /**
    * Notifies action performed event to all ITransientListeners
    * @param e The event
    */
   private void actionPerformed(ActionEvent e)
   {
      Iterator iterator = transientFrameListeners.iterator();
      while (iterator.hasNext()) {
    	  ITransientListener listener = (ITransientListener) iterator.next();
    	  listener.actionPerformed(e);
      }
   }

  /**
   * A close is passed on as an ActionEvent with command "WindowClosing" and the WINDOW_CLOSING id,
   * so listeners can handle it like a button event.
   */
  void this_windowClosing(WindowEvent e) {
	  actionPerformed(new ActionEvent(this, e.getID(), "WindowClosing"));
  }
  
}
