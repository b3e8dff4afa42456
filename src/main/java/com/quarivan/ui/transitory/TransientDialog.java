package com.quarivan.ui.transitory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A JDialog with a tabbed pane above OK, Apply and Cancel buttons. Tabs that implement
 * ITransientListener are registered automatically and receive every button event and refresh call.
 */
public class TransientDialog extends JDialog
{
   JPanel mainPanel = new JPanel();
   BorderLayout borderLayout1 = new BorderLayout();
   JTabbedPane tabbedPane = new JTabbedPane();
   JPanel buttonPanel = new JPanel();
   JButton okButton = new JButton();
   JButton cancelButton = new JButton();
   JButton applyButton = new JButton();
   private ArrayList transientDialogListeners = new ArrayList();   

   /**
    * A failure in jbInit is printed and swallowed, so the dialog is still built, possibly without
    * its components.
    */
   public TransientDialog(Frame frame, String title, boolean modal)
   {
      super(frame, title, modal);
      try
      {
         jbInit();
         // pack runs after jbInit so the window is sized to fit the tabs and buttons just added.
         pack();
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public TransientDialog()
   {
      // No owner frame, an empty title, and non-modal.
      this(null, "", false);
   }
   
   /**
    * Listeners tell the buttons apart by the event's action command. It defaults to the button
    * text: "OK", "Apply" or "Cancel".
    */
   void jbInit() throws Exception
   {
      mainPanel.setLayout(borderLayout1);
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
      mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
      getContentPane().add(mainPanel);
      mainPanel.add(tabbedPane, BorderLayout.CENTER);
      mainPanel.add(buttonPanel, BorderLayout.SOUTH);
      buttonPanel.add(okButton, null);
      buttonPanel.add(applyButton, null);
      buttonPanel.add(cancelButton, null);
   }
   
   /**
    * Calls back all ITransientListeners to allow for refreshing
    * the GUI components.
    */
   public void refresh()
   {
	   // Listeners are called in registration order.
	   Iterator iterator = transientDialogListeners.iterator();
	   while (iterator.hasNext()) {
		   ITransientListener listener = (ITransientListener) iterator.next();
		   listener.refresh();
	   }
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
      // Adding the same component twice registers it twice, so it then receives each event twice.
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
      // ArrayList.remove drops only the first registration of a listener.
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
    * Sets the specified JTabbedPane to this dialog. The specified tabbedPane replaces
    * the existing tabbedPane.
    * @param tabbedPane JTabbedPane to set
    */
   public void setTabbedPane(JTabbedPane tabbedPane)
   {
      removeTabListeners();
      mainPanel.remove(this.tabbedPane);
      this.tabbedPane = tabbedPane;
      mainPanel.add(tabbedPane, BorderLayout.CENTER);
      for (int i = 0; i < tabbedPane.getTabCount(); i++) {
         Component comp = tabbedPane.getComponentAt(i);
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
	   transientDialogListeners.add(listener);
   }
   
   /**
    * Removes the specified ITransientListener.
    * @param listener ITransientListener
    */
   public void removeTransientListener(ITransientListener listener)
   {
	   transientDialogListeners.remove(listener);
   }
   
   /**
    * Listeners see the event while the dialog is still visible. The dialog is hidden afterwards.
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
    * Cancel notifies listeners just as OK does, so they must check the action command before
    * applying anything.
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
      Iterator iterator = transientDialogListeners.iterator();
      while (iterator.hasNext()) {
    	  ITransientListener listener = (ITransientListener) iterator.next();
    	  listener.actionPerformed(e);
      }
   }
}
