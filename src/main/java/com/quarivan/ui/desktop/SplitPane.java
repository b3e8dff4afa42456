package com.quarivan.ui.desktop;

import com.quarivan.persist.PersistenceMap;

import java.awt.Component;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JSplitPane;

/**
 * Its state is persisted through a PersistenceMap. The stored divider location is kept so pack()
 * can apply it again after the pane has been laid out.
 */
public class SplitPane extends JSplitPane implements Externalizable
{
   static final long serialVersionUID = 1001L;
   
   // Late binding variables
   private transient int m_dividerLocation = 10;
   
   /**
    * Creates a new horizontal split pane.
    */
   public SplitPane() 
   {
      this(JSplitPane.HORIZONTAL_SPLIT);
   }

   /**
    * Creates a new split pane of given orientation.
    * @param orientation {@link JSplitPane#HORIZONTAL_SPLIT} or {@link JSplitPane#VERTICAL_SPLIT}
    */
   public SplitPane(int orientation) 
   {
      super(orientation);
      postInit();
   }

   /**
    * Creates a new split pane with specified left and right compontents
    * @param orientation {@link JSplitPane#HORIZONTAL_SPLIT} or {@link JSplitPane#VERTICAL_SPLIT}
    * @param leftComponent Assigned as top nested compoment
    * @param rightComponent Assigned as the bottom nested component
    */
   public SplitPane(int orientation, Component leftComponent, Component rightComponent) 
   {
      super(orientation, leftComponent, rightComponent);
      postInit();
   }

   /**
    * Applies default initialization settings.
    */
   private void postInit()
   {
      // With continuous layout off, the children are re-laid out only when a divider drag ends.
      setDividerSize(3);
      setContinuousLayout(false);
   }
   
   /**
    * Forces the split pane divider to the loaded position. It is usually called
    * after restoring the split pane position from a configuration file.
    */
   public void pack()
   {
      setDividerLocation(m_dividerLocation);
   }
   
   /**
    * Writes the owner component fields
    * @param out the output stream to write this object
    * @exception IOException if an I/O error occurs
    * @see ObjectOutput#writeObject(Object)
    */
   public void writeExternal(ObjectOutput out) throws IOException
   {
      // These keys must match the ones readExternal reads. The child components are written as
      // objects, so they must be serializable themselves.
      PersistenceMap map = new PersistenceMap(6);
      map.put("Orientation", getOrientation());
      map.put("DividerLocation", getDividerLocation());
      map.put("LeftChild", getLeftComponent());
      map.put("RightChild", getRightComponent());
      out.writeObject(map);
   }

   /**
    * Reads the owner component content from the file.
    * @param in the input stream from which this object is read
    * @exception IOException if an I/O error occurs
    * @exception ClassNotFoundException if unable to find the component class
    * @see ObjectInput#readObject()
    */
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
   {
      PersistenceMap map = (PersistenceMap)in.readObject();
      Object obj;
      obj = map.get("Orientation");
      // The instanceof checks let a missing or wrongly typed entry leave the current value in
      // place.
      if (obj instanceof Integer) {
    	  setOrientation (((Integer)obj).intValue());
      }
      obj = map.get("DividerLocation");
      if (obj instanceof Integer) {
    	  m_dividerLocation = ((Integer)obj).intValue();
      }
      // Both children are cast directly, so an entry that is not a Component throws
      // ClassCastException. A missing child keeps the existing one.
      Component left = (Component)map.get("LeftChild");
      Component right = (Component)map.get("RightChild");
      if (left != null) {
    	  setLeftComponent(left);
      }
      if (right != null) {
    	  setRightComponent(right);
      }
      
      // The location is applied now and also kept in m_dividerLocation for a later pack().
      setDividerLocation(m_dividerLocation);
   }
}
