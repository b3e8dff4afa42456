package com.quarivan.ui.desktop;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

/**
 * A single GridBag row: west user area (column 0), status label (column 1), progress bar (column
 * 3) and east user area (column 4). Column 2 is empty.
 */
public class StatusBar extends JPanel
{

   private GridBagLayout gridBagLayout1 = new GridBagLayout();
   private JLabel statusLabel = new JLabel();
   private JProgressBar progressBar = new JProgressBar();
   private JPanel userAreaEastPanel = new JPanel();
   private JPanel userAreaWestPanel = new JPanel();
   private Border border1;

   /**
    * Creates a StatusBar object.
    */
   public StatusBar()
   {
      try
      {
         jbInit();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Initializes GUI components.
    */
   private void jbInit() throws Exception
   {
      // The same border instance is shared by both user-area panels.
      border1 = BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134));
      this.setLayout(gridBagLayout1);
      statusLabel.setBorder(BorderFactory.createLoweredBevelBorder());
      statusLabel.setToolTipText("");
      userAreaEastPanel.setBorder(border1);
      userAreaWestPanel.setBorder(border1);
      // The progress bar has a preferred height of 6. Its ipadx of 100 below widens its minimum
      // width by 100.
      progressBar.setPreferredSize(new Dimension(100, 6));
      this.setPreferredSize(new Dimension(248, 20));
      // Only the status label has non-zero weights, so all extra width goes to it when the bar is
      // resized.
      this.add(statusLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
         ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
      this.add(progressBar, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
         ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 100, 0));
      this.add(userAreaEastPanel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
         ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 60, 0));
      this.add(userAreaWestPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
         ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 60, 0));
   }
   
   /**
    * Returns the user area panel. This area is located at the EAST position.
    * @return the user area panel
    */
   public JPanel getUserAreaEastPanel()
   {
        return userAreaEastPanel;
   }
   
   /**
    * Returns the user area panel. This area is located at the WEST position.
    * @return the user area panel
    */
   public JPanel getUserAreaWestPanel()
   {
        return userAreaWestPanel;
   }
   
   /**
    * Returns the progress bar. The progress bar is located left of the EAST user area.
    * @return the progress bar
    */
   public JProgressBar getProgressBar()
   {
        return progressBar;
   }
   
   /**
    * Sets the status text.
    * @param status the status text to set
    */
   public void setStatus(String status)
   {
      statusLabel.setText(status);
   }

}
