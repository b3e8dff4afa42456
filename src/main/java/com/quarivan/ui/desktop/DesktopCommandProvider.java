/*
 * Answers the desktop's own commands. The constructor builds a table of CommandDescriptor entries,
 * each pairing a command name with its description, which getCommandDescriptors hands out. Each
 * handler method takes a target topic, a source topic and a typed data object, and forwards to the
 * Desktop given at construction. Most handlers return null; openTransientWorkspace,
 * dockInternalFrame and getDesktop return their result wrapped in a ReturnDataObject with this
 * provider as the first argument. The color chooser dialog is built on first use and reused
 * afterwards.
 */
package com.quarivan.ui.desktop;

import com.quarivan.commandspace.CommandDescriptor;
import com.quarivan.commandspace.ICommandProvider;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.ui.desktop.data.TransientWorkspaceDO;
import com.quarivan.ui.desktop.transitory.ColorChooser;
import com.quarivan.ui.desktop.transitory.data.ColorDO;
import com.quarivan.ui.swing.util.SwingUtil;
import com.quarivan.ui.transitory.TransientDialog;

import java.awt.Component;
import java.awt.Frame;
import java.beans.PropertyVetoException;

public class DesktopCommandProvider implements ICommandProvider
{
   /**
    * Set once in the constructor and used by every handler and by showAboutDialog.
    */
   private Desktop desktop;
   /**
    * Created together with colorChooser on the first openColorChooserDialog call; a null value
    * means neither has been built yet.
    */
   private TransientDialog colorChooserDialog = null;
   private ColorChooser colorChooser;

   /**
    * Table of commands and their descriptions.
    */
   private CommandDescriptor commandDescriptors[];

   /**
    * The Desktop passed in is stored only after the descriptor table is built, and it is not
    * checked for null.
    */
   public DesktopCommandProvider(Desktop propertyManager)
   {

      // Define default commands and descriptionDesktops
      commandDescriptors = new CommandDescriptor[] {
         new CommandDescriptor(
            "openTransientWorkspace", "Opens the transient workspace."),
         new CommandDescriptor(
            "dockInternalFrame", "Docks the active (selected) internal frame."),
         new CommandDescriptor(
            "showInternalFrameProperties", "Shows the active (selected) internal frame properties window."),
         new CommandDescriptor(
            "detachInternalFrame", "Detacheds the active (selected) internal frame."),
         new CommandDescriptor(
            "closeInternalFrame", "Close the active (selected) internal frame."),
         new CommandDescriptor(
            "openColorChooserDialog", "Opens the color chooser dialog."),
         new CommandDescriptor(
            "openNewWorkspace", "Opens a new workspace in the desktop pane."),
         new CommandDescriptor(
            "openWorkspace", "Opens the sepcified workspace in the desktop pane. If the workspace is not defined then it create a new one. Input: WorkspaceDO"),
         new CommandDescriptor(
            "openDesktop", "Opens the file dialog box for loading another desktop."),
         new CommandDescriptor(
            "getDesktop", "Returns the desktop that the calling component belongs."),
         new CommandDescriptor(
            "saveDesktop", "Saves the active desktop."),
         new CommandDescriptor(
            "saveAsDesktop", "Opens the file dialog box for saving the desktop to another name."),
         new CommandDescriptor(
            "prepareToExitDesktop", 
                "prepares to exit the desktop. The desktop issues this command before issuing the \"terminateDesktop\" command. The components receiving this command request has an option to revoke the command by setting the return type of com.quarivan.desktop.data.DesktopExitDO. A revoking component typically sets the message parameter in the return type to warn the user. Depending on the serverity of the component status, the user can decide to exit or to abort."),
         new CommandDescriptor(
            "terminateDesktop", 
                "Terminates the desktop application regardless of component states. Unlike the \"prepareToExitDesktop\" command, this command immediately terminates the desktop but after gracefully closing the resources it is responsible for."),
         new CommandDescriptor(
            "showCommandBar", 
                "Shows or hides the CommandBar. A Boolean value is required."),
         new CommandDescriptor(
            "showBorders", 
                "Shows or hides the bean panel borders. A Boolean value is required."),
         new CommandDescriptor(
            "showBorderTitles", 
                "Shows or hides the bean panel border titles. A Boolean value is required."),
         new CommandDescriptor(
            "showBeanBar", 
                "Shows or hides the BeanBar. A Boolean value is required."),
         new CommandDescriptor(
            "dockWorkspace", 
                "Dock or undock the selected workspace. A Boolean value is required."),
         new CommandDescriptor(
            "showLayoutDialog", 
                "Show the desktop layout editor dialog."),
         new CommandDescriptor(
            "showNAFAboutDialog", 
                "Show the NAF desktop About dialog.")
      };
      desktop = propertyManager;
   }

   /**
    * Order matters: the transient workspace is opened by bean name first, then the workspace is
    * taken from the desktop's transient frame and sent twDO's topic, command and data object; twDO
    * must not be null.
    */
   public ReturnDataObject openTransientWorkspace(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    TransientWorkspaceDO twDO)
   {
      Component comp = desktop.openTransientWorkspace(twDO.beanName); 
      Workspace workspace = desktop.transientWorkspaceFrame.getWorkspace();
      workspace.execCommand(twDO.topic, twDO.command, twDO.dataObject); 
      ReturnDataObject retObject = new ReturnDataObject(this, comp);
      return retObject;
   }

   /**
    * After docking, the menu item's check state is set from the desktop's resulting docked state,
    * which is also returned as a Boolean.
    */
   public ReturnDataObject dockInternalFrame(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    InternalFrame internalFrame)
   {
      desktop.setDockedInternalFrame(internalFrame);
      if ( desktop.dockWorkspaceViewMenuItem != null ) {
          desktop.dockWorkspaceViewMenuItem.setSelected(desktop.isInternalFrameDocked());
      }
      ReturnDataObject retObject = new ReturnDataObject(this, new Boolean(desktop.isInternalFrameDocked()));
      return retObject;
   }

   public ReturnDataObject showInternalFrameProperties(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    InternalFrame internalFrame)
   {
      desktop.setWorkspaceSetupDialogVisible(internalFrame, true);
      return null;
   }

   public ReturnDataObject detachInternalFrame(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    InternalFrame internalFrame)
   {
      desktop.detachInternalFrame(internalFrame);
      return null;
   }

   /**
    * A vetoed close is ignored and the frame stays open; a null frame does nothing.
    */
   public ReturnDataObject closeInternalFrame(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    InternalFrame internalFrame)
   {
      if ( internalFrame != null ) {
         try {
            internalFrame.setClosed(true);
         } catch (PropertyVetoException ex) {}
      }
      return null;
   }

   /**
    * Opens the layout setup dialog for the given bean panel.
    */
   public ReturnDataObject openDesktopLayoutSetup(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    BeanPanel beanPanel)
   {
      desktop.setLayoutSetupDialogVisible(beanPanel, true);
      return null;
   }

   public ReturnDataObject openColorChooserDialog(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    ColorDO colorDataObject)
   {
      // First call only: finds the desktop's ancestor frame as owner, builds the chooser and
      // dialog, sizes it 450 by 550 and places it at offsets 200 and 100 from the owner.
      if ( colorChooserDialog == null ) {
         Frame frame = Desktop.findAncestorFrame(desktop);
         colorChooser = new ColorChooser();
         colorChooserDialog = new TransientDialog(frame,
                                    "Color Chooser", 
                                    true); 
         colorChooserDialog.addTab("Color Chooser", colorChooser);
         colorChooserDialog.setSize(450,550);
         SwingUtil.positionDialogRelativeToOwner(colorChooserDialog, 200, 100);
      }
      // The reused chooser is pointed at the new ColorDO on every call, so each call edits the
      // caller's color object.
      colorChooser.setTarget(colorDataObject);
      colorChooserDialog.setVisible(true);
      return null;
   }

   public ReturnDataObject openNewWorkspace(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Object dataObject)
   {
      desktop.openNewWorkspace();
      return null;
   }

   /**
    * A null twDO fails the instanceof test, so openWorkspace gets a null ID and bean name;
    * otherwise the ID is the tag's toString, or null when there is no tag.
    */
   public ReturnDataObject openWorkspace(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    TransientWorkspaceDO twDO)
   {
      String workspaceID = null;
      String beanName = null;

      if ( twDO instanceof TransientWorkspaceDO ) {
         TransientWorkspaceDO data = twDO;
         if ( data.tag != null ) {
            workspaceID = data.tag.toString(); 
         }
         beanName = data.beanName;
      }
      desktop.openWorkspace(workspaceID, beanName);
      return null;
   }

   public ReturnDataObject openDesktop(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Object dataObject)
   {
      desktop.openDesktop();
      return null;
   }

   public ReturnDataObject openTemplateDesktop(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Object dataObject)
   {
      desktop.openTemplateDesktop();
      return null;
   }

   /**
    * Returns the desktop this provider was built with, wrapped for the caller.
    */
   public ReturnDataObject getDesktop(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Object dataObject)
   {
      ReturnDataObject rdo = new ReturnDataObject(this, desktop);
      return rdo;
   }

   public ReturnDataObject saveDesktop(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Object dataObject)
   {
      desktop.saveDesktop();
      return null;
   }

   public ReturnDataObject saveAsDesktop(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Object dataObject)
   {
      desktop.saveAsDesktop();
      return null;
   }

   /**
    * Calls desktop.exitDesktop, while terminateDesktop below calls exitApplication.
    */
   public ReturnDataObject exitDesktop(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Object dataObject)
   {
      desktop.exitDesktop();
      return null;
   }

   public ReturnDataObject terminateDesktop(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Object dataObject)
   {
      desktop.exitApplication();
      return null;
   }

   /**
    * The Boolean is unboxed, so a null value throws; the same holds for showBorders,
    * showBorderTitles, showBeanBar and dockWorkspace.
    */
   public ReturnDataObject showCommandBar(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Boolean visible)
   {
      desktop.setToolBarVisible(visible.booleanValue());
      return null;
   }

   public ReturnDataObject showBorders(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Boolean visible)
   {
      desktop.setBeanPanelBordersVisible(visible.booleanValue());
      return null;
   }

   public ReturnDataObject showBorderTitles(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Boolean visible)
   {
      desktop.setBeanPanelBorderTitlesVisible(visible.booleanValue());
      return null;
   }
   
   public ReturnDataObject showBeanBar(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Boolean visible)
   {
      desktop.setBeanBarVisible(visible.booleanValue());
      return null;
   }

   public ReturnDataObject dockWorkspace(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Boolean dock)
   {
      desktop.setWorkspaceDock(dock.booleanValue());
      return null;
   }

   public ReturnDataObject showLayoutDialog(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Object dataObject) 
   {
       // Opens the setup dialog of the active workspace frame; the data object is not used.
       desktop.setActiveWorkspaceFrameSetupDialogVisible(true); 
       return null;
   }

   public ReturnDataObject showNAFAboutDialog(
                                    String targetTopic, 
                                    String sourceInternTopic,
                                    Object dataObject) 
   {
       showAboutDialog();
       return null;
   }

   /**
    * Returns the list of command descriptors.
    */
   public CommandDescriptor[] getCommandDescriptors()
   {
      return this.commandDescriptors;
   }

   /**
    * A new dialog is created on every call and centered on the desktop's frame; dispose runs once
    * setVisible returns.
    */
   void showAboutDialog() {
      Frame frame = Desktop.findAncestorFrame(desktop);
      AboutDialog aboutDialog=new AboutDialog(frame, 
                                 "About NAF...", 
                                 true);
      aboutDialog.setLocationRelativeTo(frame);
      aboutDialog.setVisible(true);
      aboutDialog.dispose();
   }

}
