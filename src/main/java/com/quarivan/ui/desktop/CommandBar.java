/*
 * Builds a toolbar of command buttons from numbered preference properties, and turns each click
 * into a command sent on a command bus. The static block registers the look-and-feel delegate
 * under the class's UI id before any instance is built. The constructor joins the bar's own
 * command post to the active desktop bus, and addButtons then reads the properties index by index
 * to create CommandButton instances. Each button keeps its own bus and topic, and one shared
 * listener passes those, with the button's action command, to the command post.
 */
package com.quarivan.ui.desktop;

import com.quarivan.commandspace.CommandDescriptor;
import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.ICommandProvider;
import com.quarivan.services.IPreferenceManager;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * CommandBar provides access to the commands the desktop supports.
 */
public class CommandBar extends JToolBar
{
   /**
    * Key under which the static block registers the delegate class name, and the id getUIClassID
    * returns, so Swing's UIManager resolves this bar's UI through it.
    */
   private static final String uiClassID = "CommandBarUI";

   // Deligator command post
   private CommandPost commandPost = new CommandPost();

   /**
    * One listener instance for all buttons; it casts the event source to CommandButton, so it
    * should only be attached to buttons created by addButtons.
    */
   private ButtonActionListener buttonActionListener = new ButtonActionListener();

   /**
    * Runs once when the class is initialized, before any constructor, so the delegate mapping is
    * in UIDefaults by the time JToolBar asks for its UI; a failure is printed and the default
    * lookup is left as it was.
    */
   static
   {
      try
      {
         UIDefaults uiDefaults = UIManager.getDefaults();
         uiDefaults.put(uiClassID,
                  "com.quarivan.ui.swing.plaf.basic.QuarivanBasicToolBarUI");
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * preInit runs outside the try, so a bus or provider failure escapes the constructor, while a
    * jbInit failure is only printed.
    */
   public CommandBar()
   {
      preInit();
      try
      {
         jbInit();

      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void preInit()
   {
      // Join the active desktop command bus.
      commandPost.joinCommandBus("Bus/ACTIVE_DESKTOP");

      // Add the Desktop command provider
      commandPost.addCommandProvider(new CommandBarCommandProvider());
   }

   public String getUIClassID()
   {
      return uiClassID;
   }

   /**
    * Adds buttons pre-configured in the specified preference manager to this
    * CommandBar instance. The property names must be of the following format:
    * <br>
    * <br>
    * commandbar.{order-of-buttons}.button.{property-name}=value <br>
    * <br>
    * The following are the property names supported: <br>
    * <br>
    * &nbsp;&nbsp;&nbsp;&nbsp;separator<br>
    * &nbsp;&nbsp;&nbsp;&nbsp;title<br>
    * &nbsp;&nbsp;&nbsp;&nbsp;image<br>
    * &nbsp;&nbsp;&nbsp;&nbsp;mnemonic<br>
    * &nbsp;&nbsp;&nbsp;&nbsp;tooltip<br>
    * &nbsp;&nbsp;&nbsp;&nbsp;bus<br>
    * &nbsp;&nbsp;&nbsp;&nbsp;topic<br>
    * <br>
    * <br>
    * where
    * <br>
    * <b>command</b> - is a command in the command bus, for example,
    * "Desktop/IShowCommands/openDesktop". <br>
    * <b>order-of-buttons</b> - must start with 1 and increase by one for the
    * next button, separator, or property.
    * 
    * @param preferenceManager
    *                the preference manager to process
    */
   public void addButtons(IPreferenceManager preferenceManager)
   {
      // A null manager adds nothing and leaves floatability and margins untouched.
      if (preferenceManager == null)
         return;

      // Both are read by the loop condition, so they must hold the values from the last property
      // lookups; a separator pass leaves command as it was, which cannot end the loop because
      // separator is non-null.
      String command = null;
      String separator = null;
      int count = 0;
      // Parsed at most once, while handling the first button, and then applied to every later
      // button.
      Insets marginInsets = null;

      // Each pass uses one 1-based index, either for a separator entry or for a button entry. The
      // loop ends at the first index that has neither.
      do
      {
         // On the first pass this reads "commandbar.1.separator".
         separator = preferenceManager.getProperty("commandbar."
                  + (count + 1 /* protocol count starts with 1 */)
                  + ".separator");
         if (separator != null)
         {
            // Any non-null value consumes the index, but only "true" (any case) draws a separator,
            // so "false" just skips that slot.
            if (separator.equalsIgnoreCase("true"))
            {
               addSeparator();
            }
            count++;
         }
         else
         {
            command = preferenceManager.getProperty("commandbar."
                     + (count + 1 /* protocol count starts with 1 */)
                     + ".button.command");
            if (command != null)
            {
               // The bar-wide detachable and margin settings are read only when index 1 is a
               // button; with commandbar.1.separator=true, count is already 1 at the first button
               // and both settings are skipped.
               if (count == 0)
               {
                  String detachable = preferenceManager
                           .getProperty("commandbar.detachable");
                  // Floatable only for the value "true" (any case); a missing property turns
                  // floating off.
                  setFloatable(detachable != null
                           && detachable.equalsIgnoreCase("true") ? true : false);
                  String margin = preferenceManager
                           .getProperty("commandbar.button.margin");
                  if (margin != null)
                  {
                     // The margin is "top,left,bottom,right" in Insets order, e.g. "2,4,2,4" gives
                     // Insets(2,4,2,4); fewer tokens leave the rest at 0, while a fifth token or a
                     // non-integer such as " 4" with a space makes the parse throw, and then no
                     // margin is applied.
                     StringTokenizer st = new StringTokenizer(margin, ",");
                     int[] num = new int[4];
                     int i = 0;
                     try
                     {
                        while (st.hasMoreTokens())
                        {
                           String token = st.nextToken();
                           num[i++] = Integer.parseInt(token);
                        }
                        marginInsets = new Insets(num[0], num[1], num[2], num[3]);
                     }
                     catch (Exception ex)
                     {
                        // Ignore
                        marginInsets = null;
                     }
                  }
               }
               // After this increment, count equals the 1-based index the command key was read
               // with, so the remaining keys refer to the same button.
               count++;
               String title = preferenceManager.getProperty("commandbar." + count
                        + ".button.title");
               String imagePath = preferenceManager.getProperty("commandbar."
                        + count + ".button.image");
               String mnemonic = preferenceManager.getProperty("commandbar."
                        + count + ".button.mnemonic");
               String tooltip = preferenceManager.getProperty("commandbar."
                        + count + ".button.tooltip");

               String bus = preferenceManager.getProperty("commandbar." + count
                        + ".button.bus");
               String topic = preferenceManager
                        .getProperty("commandbar." + count + ".button.topic");
               // Bus and topic may be null; they are stored as given and passed on unchanged when
               // the button fires.
               JButton button = new CommandButton(bus, topic);
               ImageIcon icon = null;
               if (imagePath != null)
               {
                  // The image path is resolved as a classpath resource; if it is not found, the
                  // icon stays null and the button gets no icon.
                  URL imageURL = getClass().getClassLoader()
                           .getResource(imagePath);
                  if (imageURL != null)
                  {
                     icon = new ImageIcon(imageURL);
                  }
                  button.setIcon(icon);
               }
               // The label falls back from the title to the raw command string, but only when
               // there is no icon, so an icon-only button keeps an empty label.
               if (title != null)
               {
                  button.setText(title);
               }
               else if (icon == null)
               {
                  button.setText(command);
               }
               // The action command carries the command string that ButtonActionListener sends.
               button.setActionCommand(command);
               if (mnemonic != null && mnemonic.length() > 0)
               {
                  // Only the first character of the mnemonic property is used.
                  button.setMnemonic(mnemonic.charAt(0));
               }
               // An icon-only button with no title gets the command string as its tooltip, so it
               // still shows some text.
               if (tooltip == null && title == null && icon != null)
               {
                  tooltip = command;
               }
               if (tooltip != null)
               {
                  button.setToolTipText(tooltip);
               }
               if (marginInsets != null)
                  button.setMargin(marginInsets);
               button.addActionListener(buttonActionListener);

               add(button);
            }
         }
      }
      while (command != null || separator != null);

   }

   private void jbInit() throws Exception
   {
   }

   /**
    * Holds the per-button bus and topic read from the preferences; ButtonActionListener reads
    * these fields directly.
    */
   private class CommandButton extends JButton implements IDesktopNames
   {
      String topic;
      String commandBusName;

      CommandButton(String bus, String topic)
      {
         this.topic = topic;
         this.commandBusName = bus;
      }
   }

   /**
    * Sends the command as bus name, topic and action command, in that order, for whichever
    * CommandButton fired.
    */
   public class ButtonActionListener extends AbstractAction
   {
      public void actionPerformed(ActionEvent e)
      {
         Object source = e.getSource();
         CommandButton button = (CommandButton) source;

         commandPost.execCommand(button.commandBusName, button.topic, button
               .getActionCommand());
      }
   }

   /**
    * Registered in preInit; it returns null rather than an array, so this bar lists no command
    * descriptors.
    */
   public class CommandBarCommandProvider implements ICommandProvider
   {
      /**
       * Returns the list of command descriptors.
       */
      public CommandDescriptor[] getCommandDescriptors()
      {
         return null;
      }

   }
}
