package filecopier.gui.copy;

import custom.util.FileCopyCancelException;
import custom.util.FileCopyHelper;

import filecopier.Singleton;
import filecopier.gui.WorkerMessage;
import filecopier.options.Options;
import filecopier.options.RenameFmtString;
import filecopier.script.RestoreScriptEntry;
import filecopier.script.Script;
import filecopier.script.ScriptEntry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.SimpleTimeZone;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class FileCopyGuiHelper implements FileCopyHelper, PropertyChangeListener {

   private boolean update = false;
   private boolean confirmOverwrite = false;
   private boolean useGMT = false;

   private RenameFmtString renameFmtString = null;
   private Options.RenameType renameType = null;

   private Script restoreScript = null;

   private Logger logger = null;

   private int restoreCount = 0;
   private int copiedCt = 0;

   private int attemptCt = 0;

   private volatile int confirmOverwriteValue = CONFIRM_OVERWRITE_INIT_VALUE;

   private PropertyChangeSupport pcs = null;

   private volatile Boolean cancelRequest = false;

   private static final int CONFIRM_OVERWRITE_INIT_VALUE = -2;

   private static final int YES_OPTION = 0;
   private static final int YESTOALL_OPTION = 1;
   private static final int NO_OPTION = 2;
   private static final int NOTOALL_OPTION = 3;

   public FileCopyGuiHelper(Script restoreScript) {
      init();
      this.restoreScript = restoreScript;
      this.pcs = new PropertyChangeSupport(this);
   }

   public void init() {
      Options options = Singleton.getInstance().getOptions();

      useGMT = options.getUseGMT();
      update = options.getUpdateOnly();
      renameType = options.getRenameType();
      confirmOverwrite = options.promptForOverwrite();
      renameFmtString = options.getRenameFmtString();

      logger = Singleton.getInstance().getFileGuiLogger();
   }

   public void addPropertyChangeListener(String propertyName, PropertyChangeListener pcl) {
      pcs.addPropertyChangeListener(propertyName, pcl);
   }

   public void handleException(IOException e) {
      setWorkerMessage(new WorkerMessage(Singleton.getInstance().getGuiLogger(),
                                         Level.ERROR,
                                         e.getMessage()));

      setWorkerMessage(new WorkerMessage(Singleton.getInstance().getFileLogger(),
                                         Level.ERROR,
                                         "IOException",
                                         e));

      int oldCt = attemptCt;
      setAttemptCt(oldCt, ++attemptCt);
   }

   public boolean handleExistingFile(File existingFile,
                                     File sourceFile) throws FileCopyCancelException {

      boolean status = true;

      // existing file is not older than source file
      if (update &&
          !existingFile.isDirectory() &&
          !sourceFile.isDirectory() &&
          existingFile.lastModified() >= sourceFile.lastModified()) {

         setWorkerMessage(new WorkerMessage(logger, Level.INFO, "\"" + existingFile +
                                                                "\" is not older than " +
                                                                sourceFile + "\". Skipping file."));

         status = false;

      }
      else if (renameType == Options.RenameType.Skip) {

         setWorkerMessage(new WorkerMessage(logger, Level.INFO, "\"" + existingFile +
                                                                "\" already exists. Skipping file."));

         status = false;

      }
      else if (renameType == Options.RenameType.Overwrite) {
         status = handleOverwrite(existingFile);
      }
      else if (renameType == Options.RenameType.RenameAuto) {
         status = handleRenameAuto(existingFile);
      }
      else {
         status = handleRenameManual(existingFile);
      }
      return status;
   }

   private boolean handleOverwrite(File existingFile) throws FileCopyCancelException {
      boolean status = true;

      if (confirmOverwrite) {

         this.setConfirmOverwritePrompt(existingFile);

         while (confirmOverwriteValue == CONFIRM_OVERWRITE_INIT_VALUE) {
            try {
               Thread.sleep(250);
            }
            catch (InterruptedException ignore) {
            }
         }

         // reset so the next prompt waits for a fresh answer
         int overwriteStatus = confirmOverwriteValue;
         confirmOverwriteValue = CONFIRM_OVERWRITE_INIT_VALUE;

         if (overwriteStatus == YES_OPTION) {
            status = true;
         }
         else if (overwriteStatus == YESTOALL_OPTION) {
            confirmOverwrite = false;
            status = true;
         }
         else if (overwriteStatus == NO_OPTION || overwriteStatus == JOptionPane.CLOSED_OPTION) {
            status = false;
         }
         else {
            // No To All: later existing files are skipped, the other files are still copied
            renameType = Options.RenameType.Skip;
            status = false;
         }
      }
      return status;
   }

   private boolean handleRenameAuto(File existingFile) {
      boolean status = true;
      try {
         createNewFileWithLastModified(existingFile);
      }
      catch (IOException e) {
         status = false;
         handleException(e);
      }
      return status;
   }

   private void createNewFileWithLastModified(File toFile) throws IOException {
      File newToFile = new File(toFile.getParent(), createNewName(toFile.getName(),
                                                                  toFile.lastModified()));
      String newName;
      int idx = 1;
      while (newToFile.exists()) {
         newName = newToFile.getName();
         newName = incrementNewFileName(newName, idx++);
         newToFile = new File(newToFile.getParent(), newName);
      }
      if (!toFile.renameTo(newToFile)) {
         throw new IOException("File NOT renamed from \"" +
                               toFile + "\" to \"" + newToFile + "\"");
      }
      else {
         setWorkerMessage(new WorkerMessage(logger, Level.INFO, "File renamed from \"" +
                                                                toFile + "\" to \"" +
                                                                newToFile + "\""));
      }

      if (restoreScript != null) {
         ScriptEntry rse = new RestoreScriptEntry(newToFile, toFile);
         restoreScript.addScriptEntry(rse);
         ++restoreCount;
      }
   }

   private String createNewName(String fileName, long lastModMillis) {
      String nameOnly;
      String ext;

      int idx = fileName.lastIndexOf('.');
      if (idx > 0) {
         nameOnly = fileName.substring(0, idx);
         ext = fileName.substring(idx);
      }
      else {
         nameOnly = fileName;
         ext = "";
      }

      Calendar cal = null;
      if (useGMT) {
         cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
      }
      else {
         cal = Calendar.getInstance();
      }

      cal.setTimeInMillis(lastModMillis);
      renameFmtString.validateRenameFmtString(cal);

      String newFileName = nameOnly + renameFmtString.getPreviewRenameFmtString() + ext;

      return newFileName;
   }

   private String incrementNewFileName(String name, int idx) {
      String newName = null;
      final int firstBracket = name.lastIndexOf('[');
      if (firstBracket != -1) {
         final int secondBracket = name.lastIndexOf(']');
         if (secondBracket != -1 &&
             (name.length() == secondBracket + 1 || name.charAt(secondBracket + 1) == '.')) {
            newName = name.substring(0, firstBracket) +
                      "[" + idx + name.substring(secondBracket);
            name = newName;
         }
      }

      if (newName == null) {
         final int extIdx = name.lastIndexOf('.');
         if (extIdx != -1) {
            final String nameOnly = name.substring(0, extIdx);
            final String extName = name.substring(extIdx);
            name = nameOnly + "[" + idx + "]" + extName;
         }
         else {
            name += "[" + idx + "]";
         }
      }

      return name;
   }

   private boolean handleRenameManual(File existingFile) throws FileCopyCancelException {
      boolean status = true;

      try {
         status = promptForNewName(existingFile);
      }
      catch (IOException e) {
         status = false;
         handleException(e);
      }

      if (!status) {
         setWorkerMessage(new WorkerMessage(logger, Level.ERROR, "Renaming of \"" +
                                                                 existingFile + "\" failed."));

         final Object[] answer = {"Yes", "No"};

         final int result = JOptionPane.showOptionDialog(Singleton.getInstance().getFrame(),
                                                         "Renaming of \"" +
                                                         existingFile + "\" failed." +
                                                         "Do you want to abort all subsequent copy operations?",
                                                         "Rename Aborted",
                                                         JOptionPane.YES_NO_OPTION,
                                                         JOptionPane.QUESTION_MESSAGE,
                                                         null,
                                                         answer,
                                                         answer[0]);
         if (result == JOptionPane.YES_OPTION) {
            throw new FileCopyCancelException("Subsequent copy operations aborted");
         }
      }

      return status;
   }

   private boolean promptForNewName(File toFile) throws IOException {
      boolean status = false;
      File newToFile = new File(toFile.getParent(), createNewName(toFile.getName(),
                                                                  toFile.lastModified()));
      String newName;
      int idx = 1;
      while (newToFile.exists() && idx <= Integer.MAX_VALUE) {
         newName = newToFile.getName();
         newName = incrementNewFileName(newName, idx++);
         newToFile = new File(newToFile.getParent(), newName);
      }

      Singleton.getInstance().getFileAlwaysLogger().info("About to call fileChooser...");
      final JFileChooser fileChooser = new JFileChooser();
      fileChooser.setApproveButtonMnemonic('R');
      fileChooser.setCurrentDirectory(new File(toFile.getParent()));
      fileChooser.setSelectedFile(newToFile);

      final int rename = fileChooser.showOpenDialog(Singleton.getInstance().getFrame());

      if (JFileChooser.APPROVE_OPTION == rename) {
         // use the name the user picked in the dialog
         if (fileChooser.getSelectedFile() != null) {
            newToFile = fileChooser.getSelectedFile();
         }
         if (!toFile.renameTo(newToFile)) {
            throw new IOException("File NOT renamed from \"" + toFile + "\" to \"" + newToFile + "\"");
         }
         else {
            setWorkerMessage(new WorkerMessage(logger, Level.INFO, "File renamed from \"" +
                                                                   toFile + "\" to \"" +
                                                                   newToFile + "\""));
         }
         status = true;

         if (restoreScript != null) {
            ScriptEntry rse = new RestoreScriptEntry(newToFile, toFile);
            restoreScript.addScriptEntry(rse);
            ++restoreCount;
         }
      }

      return status;
   }

   public boolean handleFileInUse(File existingFile) {
      boolean status = false;
      if (renameType == Options.RenameType.Overwrite) {

         setWorkerMessage(new WorkerMessage(logger, Level.INFO, "Overwrite failed because \"" +
                                                                existingFile +
                                                                "\" is in use by another process. " +
                                                                "Attempting rename."));
         status = handleRenameAuto(existingFile);
      }
      return status;
   }

   public void reportCopyStatus(String msg, boolean status) throws FileCopyCancelException {

      if (status) {
         setWorkerMessage(new WorkerMessage(logger, Level.INFO, msg));
         ++copiedCt;
      }
      else {
         setWorkerMessage(new WorkerMessage(logger, Level.WARN, msg));
      }

      int oldCt = attemptCt;
      setAttemptCt(oldCt, ++attemptCt);

      if (cancelRequest) {
         throw new FileCopyCancelException("Copy Operations cancelled.");
      }
   }

   @Override
   public int getRestoreCount() {
      return restoreCount;
   }

   private void setAttemptCt(int oldCt, int newCt) {
      pcs.firePropertyChange("attemptCt", oldCt, newCt);
   }

   private void setConfirmOverwritePrompt(File existingFile) {
      pcs.firePropertyChange("confirmOverwritePrompt", false, existingFile);
   }

   private void setWorkerMessage(WorkerMessage workerMessage) {
      pcs.firePropertyChange("workerMessage", null, workerMessage);
   }

   public int getCopiedCt() {
      return copiedCt;
   }

   @Override
   public void propertyChange(PropertyChangeEvent pce) {
      String propertyName = pce.getPropertyName();
      if (propertyName.equals("cancel")) {
         synchronized(cancelRequest) {
            cancelRequest = true;
         }
      }
      else if (propertyName.equals("confirmOverwriteValue")) {
         confirmOverwriteValue = ((Integer)pce.getNewValue()).intValue();
      }
   }
}
