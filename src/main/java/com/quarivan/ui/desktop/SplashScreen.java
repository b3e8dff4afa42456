package com.quarivan.ui.desktop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class SplashScreen extends JWindow
{
   private BorderLayout borderLayout2 = new BorderLayout();
   private JPanel jPanel1 = new JPanel();
   private LogoLabel logoLabel = new LogoLabel();
   private BorderLayout borderLayout1 = new BorderLayout();
   private JPanel jPanel2 = new JPanel();
   private BorderLayout borderLayout3 = new BorderLayout();
   private JProgressBar progressBar = new JProgressBar();
   private JScrollPane jScrollPane1 = new JScrollPane();
   private JTextArea textArea = new JTextArea();
   private JLabel copyRightMessageLabel = new JLabel();
   private Border border1;

   /**
    * Creates a splash screen with the specified logo icon. The size is derived
    * from the logo size, or 360 x 250 if no logo is supplied.
    * @param logoIcon the logo to display on the splash screen
    */
   public SplashScreen(Icon logoIcon)
   {
      // -1 asks the other constructor to derive each dimension from the logo, or to use 360 x 250
      // when the logo is null.
      this(logoIcon, -1, -1);
   }
   
   /**
    * Creates a splash screen with the specified logo icon and dimension
    * @param logoIcon the logo to display on the splash screen
    * @param screenWidth the width to set the screen size. Set -1 to match the logo width.
    * @param screenHeight the height to set the screen size. Set -1 to match the logo height.
    */
   public SplashScreen(Icon logoIcon, int screenWidth, int screenHeight)
   {
      // A failure in jbInit is only printed, so construction continues and the window may be only
      // partly built.
      try
      {
         jbInit();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      // postInit only sets the logo icon, or placeholder text when there is no logo. It relies on
      // logoLabel already being placed by jbInit.
      postInit(logoIcon);
      // Only exactly -1 triggers the derivation. Any other value, including 0 or another negative,
      // is used as given.
      if (screenWidth == -1)
      {
         if (logoIcon == null)
         {
            screenWidth = 360;
         }
         else
         {
            // A 320-wide logo gives a 360-wide window. The 40 covers the 2-pixel line border, the
            // 10-pixel padding on each side and the bevel around the logo.
            screenWidth = logoIcon.getIconWidth() + 40;			
         }
      }
      if (screenHeight == -1)
      {
         if (logoIcon == null)
         {
            screenHeight = 250;
         }
         else
         {
            screenHeight = logoIcon.getIconHeight() + 180;
         }
      }
      Dimension windowSize = new java.awt.Dimension(screenWidth, screenHeight);
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // The window is centered on the default toolkit's screen size. On a 1920x1080 screen a
      // 360x250 window starts at (780, 415). A window larger than the screen gets a negative
      // origin.
      setBounds((screenSize.width-windowSize.width)/2,(screenSize.height-windowSize.height)/2,windowSize.width,windowSize.height);
   }
   
   /**
    * Post-initialization code
    * @param logoIcon the logo icon
    */
   private void postInit(Icon logoIcon)
   {
      if (logoIcon == null)
      {
         logoLabel.setText("Your logo goes here. Please supply logo.");
      }
      else
      {
         logoLabel.setIcon(logoIcon);
      }
   }
   
   /**
    * Sets the copy right message.
    * @param copyRightMessage the copy right message to display on the splash screen
    */
   public void setCopyRightMessage(String copyRightMessage)
   {
      copyRightMessageLabel.setText(copyRightMessage);
   }
   
   /**
    * Closes and dispose the splash screen.
    */
   public void close()
   {
      // The window is hidden first so it disappears immediately, and dispose then releases its
      // native window resources.
      setVisible(false);
      dispose();
   }

   /**
    * Component initialization.
    * @exception Exception if an error occurs
    */
   private void jbInit() throws Exception
   {
      border1 = new EtchedBorder(EtchedBorder.RAISED,Color.black,new Color(178, 178, 178));
      getContentPane().setLayout(borderLayout2);
      jPanel1.setLayout(borderLayout1);
      jPanel2.setLayout(borderLayout3);
      borderLayout2.setVgap(10);
      borderLayout1.setVgap(10);
      jPanel1.setBackground(new Color(194, 191, 165));
      jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black,2),BorderFactory.createEmptyBorder(10, 10, 10, 10)));
      borderLayout3.setVgap(10);
      jPanel2.setBackground(new Color(194, 191, 165));
      progressBar.setBackground(Color.white);
      progressBar.setStringPainted(true);
      logoLabel.setBorder(BorderFactory.createRaisedBevelBorder());
      logoLabel.setDisplayedMnemonic('0');
      logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
      // BorderLayout CENTER stretches the width to fill the panel, so only the height of 70 takes
      // effect.
      jScrollPane1.setPreferredSize(new Dimension(3, 70));
      textArea.setBorder(null);
      textArea.setEditable(false);
      textArea.setFont(new Font("Dialog", 1, 12));
      copyRightMessageLabel.setBackground(Color.white);
      copyRightMessageLabel.setBorder(border1);
      copyRightMessageLabel.setOpaque(true);
      copyRightMessageLabel.setHorizontalAlignment(SwingConstants.CENTER);
      copyRightMessageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
      copyRightMessageLabel.setFont(new Font("Dialog", 1, 11));
      // This default text stays until setCopyRightMessage replaces it.
      copyRightMessageLabel.setText("Copyright (c) 1999-20014 Example Software, LLC. All rights reserved.");
      getContentPane().add(jPanel1, BorderLayout.CENTER);
      jPanel1.add(jPanel2,  BorderLayout.SOUTH);
      jPanel2.add(progressBar, BorderLayout.SOUTH);
      jPanel2.add(jScrollPane1, BorderLayout.CENTER);
      jPanel2.add(copyRightMessageLabel, BorderLayout.NORTH);
      jScrollPane1.getViewport().add(textArea, null);
      jPanel1.add(logoLabel, BorderLayout.CENTER);
   }

   /**
    * Sets message to display on the splash screen.
    * @param message the message to display on the splash screen
    */
   public void setMessage(String message)
   {
      // A null message clears the area instead of being passed to setText.
      if (message == null)
      {
         textArea.setText("");
      }
      else
      {
         textArea.setText(message);
      }
      // The caret moves to the end so the scroll pane follows the newest text.
      textArea.setCaretPosition(textArea.getText().length());
   }
   
   /**
    * Appends the message to the existing splash screen content.
    * @param message the message to append to the existing message
    */
   public void appendMessage(String message)
   {
      // A null message is ignored here, whereas setMessage(null) clears the area.
      if (message == null)
      {
         return;
      }
      textArea.append(message);
      textArea.setCaretPosition(textArea.getText().length());
   }
   
   /**
    * Sets the current value of the progress status
    * @param progressValue the value to set (typically between 0 to 100%)
    */
   public void setProgressStatusValue(int progressValue)
   {
      // The progress bar's model clamps values that fall outside its minimum and maximum.
      progressBar.setValue(progressValue);
   }
   
   /**
    * Returns the current value of the progress status
    * @return the current progress value
    */
   public int getProgressStatusValue()
   {
      return progressBar.getValue();
   }
   
   /**
    * Sets up the minimum value of the progress value
    * @param minValue the minimum value to set (typically 0)
    */
   public void setMinimumProgressStatusValue(int minValue)
   {
    // The model keeps min <= value <= max, so a new minimum can move the value and the maximum.
    progressBar.setMinimum(minValue);
   }
   
   /**
    * Sets up the maxinum value of the progress value
    * @param maxValue the maximum value to set (typically 100)
    */
   public void setMaximumProgressStatusValue(int maxValue)
   {
    progressBar.setMaximum(maxValue);
   }
}
