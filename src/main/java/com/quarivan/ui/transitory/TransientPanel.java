package com.quarivan.ui.transitory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * TransientPanel is to be used with TransientFrame or TransientDialog.
 *
 */
public class TransientPanel extends JPanel
{
   /**
    * Same tab and listener rules as TransientDialog, but OK and Cancel hide only this panel, not
    * the window holding it.
    */
   BorderLayout borderLayout1 = new BorderLayout();
   JTabbedPane tabbedPane = new JTabbedPane();
   JPanel buttonPanel = new JPanel();
   JButton okButton = new JButton();
   JButton cancelButton = new JButton();
   JButton applyButton = new JButton();
   private ArrayList transientPanelListeners = new ArrayList();   

   public TransientPanel()
   {
      try
      {
         // A failure in jbInit is printed and swallowed, leaving the panel possibly empty.
         jbInit();
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   void jbInit() throws Exception
   {
      this.setLayout(borderLayout1);
      okButton.setMnemonic('O');
      okButton.setText("OK");
      okButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            okButton_actionPerformed(e);
          }
        });
      cancelButton.setMnemonic('C');
      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            cancelButton_actionPerformed(e);
          }
      });
      applyButton.setMnemonic('A');
      applyButton.setText("Apply");
      applyButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            applyButton_actionPerformed(e);
          }
      });
      this.add(tabbedPane, BorderLayout.CENTER);
      this.add(buttonPanel, BorderLayout.SOUTH);
      buttonPanel.add(okButton, null);
      buttonPanel.add(applyButton, null);
      buttonPanel.add(cancelButton, null);
   }
   
   /**
    * Removes all buttons.
    */
   public void removeAllButtons()
   {
      // The button panel is removed for good. validate and repaint make the tab area reflow when
      // the panel is already on screen.
      this.remove(buttonPanel);
      this.validate();
      this.repaint();
   }
   
   /**
    * Adds a tabbed component.
    * @param comp Component
    * @param contraints Constraints
    * @param index The component's index
    */
   public void addTab(Component comp, Object contraints, int index)
   {
      tabbedPane.add(comp, contraints, index);
      // Adding the same component twice registers it twice as a listener.
      if (comp instanceof ITransientListener) {
    	  addTransientListener((ITransientListener)comp);
      }
   }
   
   /**
    * Adds a tabbed component.
    * @param tabTitle Tab title
    * @param comp Component
    */
   public void addTab(String tabTitle, Component comp)
   {
      tabbedPane.add(tabTitle, comp);
      if (comp instanceof ITransientListener) {
    	  addTransientListener((ITransientListener)comp);
      }
   }
   
   /**
    * Removes the specified tab component.
    * @param comp Tab component
    */
   public void removeTab(Component comp)
   {
	   tabbedPane.remove(comp);
      if (comp instanceof ITransientListener) {
    	  removeTransientListener((ITransientListener)comp);
      }
   }
   
   /**
    * Removes a tab component by its index.
    * @param index Index of the tab component
    */
   public void removeTab(int index)
   {
      Component comp = tabbedPane.getComponentAt(index);
      tabbedPane.remove(index);
      if (comp instanceof ITransientListener) {
    	  removeTransientListener((ITransientListener)comp);
      }
   }
   
   /**
    * Removes all tabbed components.
    */
   public void removeAllTabs()
   {
	   removeTabListeners();
	   tabbedPane.removeAll();
   }

   private void removeTabListeners()
   {
      for (int i = 0; i < tabbedPane.getTabCount(); i++) {
         Component comp = tabbedPane.getComponentAt(i);
         if (comp instanceof ITransientListener) {
            removeTransientListener((ITransientListener)comp);
         }
      }
   }
   
   /**
    * Sets the specified JTabbedPane to this TransientPanel. If tabbedPane is
    * null then the internal tabbedPane is reset.
    * @param tabbedPane JTabbedPane to set
    */
   public void setTabbedPane(JTabbedPane tabbedPane)
   {
      // The old pane is removed first; otherwise it would stay a child of this panel alongside the
      // new one. Its tabs stop being listeners, and the new pane's tabs become listeners.
      removeTabListeners();
      this.remove(this.tabbedPane);
      // A null argument gets a fresh empty pane, so tabbedPane is never null after this call.
      if (tabbedPane == null) {
    	  this.tabbedPane = new JTabbedPane();
      } else {
    	  this.tabbedPane = tabbedPane;
      }
      this.add(this.tabbedPane, BorderLayout.CENTER);
      for (int i = 0; i < this.tabbedPane.getTabCount(); i++) {
         Component comp = this.tabbedPane.getComponentAt(i);
         if (comp instanceof ITransientListener) {
            addTransientListener((ITransientListener)comp);
         }
      }
   }
   
   /**
    * Sets the component in focus. 
    * @param comp Component to set in focus
    */
   public void setSelectedComponent(Component comp)
   {
      tabbedPane.setSelectedComponent(comp);
   }
   
   /**
    * Adds the specified ITransientListener.
    * @param listener ITransientListener object
    */
   public void addTransientListener(ITransientListener listener)
   {
	   transientPanelListeners.add(listener);
   }
   
   /**
    * Removes the specified ITransientListener.
    * @param listener ITransientListener
    */
   public void removeTransientListener(ITransientListener listener)
   {
	   transientPanelListeners.remove(listener);
   }
   
   /**
    * Listeners see the event before the panel is hidden.
    */
   void okButton_actionPerformed(ActionEvent e)
   {
      actionPerformed(e);
      this.setVisible(false);
   }
   void applyButton_actionPerformed(ActionEvent e)
   {
      actionPerformed(e);
   }
   /**
    * Cancel reaches listeners too. They tell it apart by the action command "Cancel", the button
    * text.
    */
   void cancelButton_actionPerformed(ActionEvent e)
   {
      actionPerformed(e);
      this.setVisible(false);
   }
   
   /**
    * Notifies action performed event to all ITransientListeners
    * @param e The event
    */
   private void actionPerformed(ActionEvent e)
   {
      Iterator iterator = transientPanelListeners.iterator();
      while (iterator.hasNext()) {
    	  ITransientListener listener = (ITransientListener) iterator.next();
    	  listener.actionPerformed(e);
      }
   }
}
