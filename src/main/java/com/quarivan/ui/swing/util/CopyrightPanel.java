package com.quarivan.ui.swing.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CopyrightPanel extends JPanel
{
	private boolean mCopyRightVisible = true;
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel mImagePanel = new JPanel();
    JLabel mImageLabel = new JLabel();
    BorderLayout borderLayout1 = new BorderLayout();
    JTextField mCopyrightField = new JTextField();
    BorderLayout borderLayout3 = new BorderLayout();

  public CopyrightPanel()
  {
	try
	{
	  // If initialization throws, the stack trace is printed and the panel keeps whatever parts
	  // were set up before the failure.
	  jbInit();
	}
	catch ( Exception e )
	{
	  e.printStackTrace();
	}
  }

  private void jbInit() throws Exception
  {
	this.setBackground( Color.white );
    this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(SystemColor.controlText,2),BorderFactory.createEmptyBorder(10,10,10,10)));
    mImageLabel.setIconTextGap( 0 );
    mImageLabel.setAlignmentY( (float) 0.0 );
    mImageLabel.setHorizontalAlignment( SwingConstants.CENTER );
    mImagePanel.setBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)));
    mImagePanel.setLayout(borderLayout1);
    this.setLayout(borderLayout2);
    mCopyrightField.setFont( new java.awt.Font( "Serif", Font.BOLD, 12 ) );
    mCopyrightField.setBorder(BorderFactory.createEtchedBorder(Color.white,new Color(178, 178, 178)));
    mCopyrightField.setText("Copyright (c) 1999-2013 Example Software Co., All Rights Reserved.");
    this.setBackground(Color.white);
    // This replaces borderLayout2 set earlier, so the layout in effect is borderLayout3, with the
    // 4-pixel vertical gap set next between logo and text.
    this.setLayout(borderLayout3);
    borderLayout3.setVgap(4);
    this.add(mImagePanel, BorderLayout.CENTER);
    mImagePanel.add(mImageLabel, BorderLayout.CENTER);
    this.add(mCopyrightField,  BorderLayout.SOUTH);
  }
  
  public void setLogo( Icon pIcon )
  {
	  mImageLabel.setIcon( pIcon );
  }
  public void setLogoResource( String pResource )
  {
	  // Looks the name up through the system class loader; a name that resolves to nothing clears
	  // the icon instead of failing.
	  java.net.URL url = ClassLoader.getSystemResource( pResource );
	  mImageLabel.setIcon( url == null ? null : new ImageIcon( url ) );
  }

  public void setCopyright( String pCopyRightMessage )
  {
	  mCopyrightField.setText( pCopyRightMessage );
  }
  
  public void setCopyrightVisble( boolean pVisible )
  {
  	mCopyRightVisible = pVisible;
  	// Removing first means repeated calls with true never add the field twice; removing a
  	// component that is not a child does nothing.
  	remove( mCopyrightField );
	if ( pVisible )
		add( mCopyrightField, BorderLayout.SOUTH );
	// Re-lays out the panel so the space of a hidden field goes to the centered logo.
	validate();
  }
  
  public boolean isCopyrightVisible()
  {
  	return mCopyRightVisible;
  }
  
}
