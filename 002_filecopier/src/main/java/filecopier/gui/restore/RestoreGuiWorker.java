package filecopier.gui.restore;

import custom.log4j.JTextAreaAppender;
import custom.xml.DOMHelperException;

import filecopier.ActionCancelException;
import filecopier.ActionCommand;
import filecopier.Singleton;
import filecopier.gui.ProgressBarPanel;
import filecopier.gui.WorkerMessage;
import filecopier.restore.AbstractRestoreWorker;
import filecopier.restore.FileRestoreCancelException;
import filecopier.script.Script;
import filecopier.script.ScriptEntry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RestoreGuiWorker extends AbstractRestoreWorker
                                                     implements PropertyChangeListener,
                                                                ActionCommand {

   private Logger logger = null;
   private ProgressBarPanel progressBarPanel = null;

   private List<ScriptEntry> scriptEntries = null;

   private PropertyChangeSupport pcs = null;

   private volatile Boolean cancelRequest = false;

   private volatile int confirmRestoreValue = PROMPT_INIT_VALUE;

   private int restoredFileCt = 0;

   private static final int PROMPT_INIT_VALUE = -2;

   private static final int YES_OPTION = 0;
   private static final int YESTOALL_OPTION = 1;
   private static final int NO_OPTION = 2;
   private static final int NOTOALL_OPTION = 3;

   public RestoreGuiWorker(Script restoreScript) {
      super(restoreScript);
      scriptEntries = restoreScript.getScriptEntries();
      pcs = new PropertyChangeSupport(this);
   }

   public PropertyChangeSupport getPropertyChangeSupport() {
      return pcs;
   }

   public int getFileCt() {
      return scriptEntries != null ? scriptEntries.size() : 0;
   }

   private void setAttemptFileCt(int attemptFileCt) {
      pcs.firePropertyChange("attemptFileCt",
                             attemptFileCt - 1,
                             attemptFileCt);
   }

   private void setRestoreScriptDeleted(File restoreScriptFile) {
      pcs.firePropertyChange("restoreScriptDeleted",
                             null,
                             restoreScriptFile);
   }

   private void setConfirmRestorePrompt(File restoreFile, File deleteFile) {
      pcs.firePropertyChange("confirmRestorePrompt",
                             null,
                             "Are you sure you want to restore " +
                             restoreFile + " to " + deleteFile + "?");
   }

   @Override
   public void propertyChange(PropertyChangeEvent pce) {
      if (pce.getPropertyName().equals("cancel")) {
         synchronized(cancelRequest) {
            cancelRequest = true;
         }
      }
      else if (pce.getPropertyName().equals("confirmRestorePrompt")) {
         // Fired on the worker thread; the dialog is shown on the event dispatch thread.
         final String msg = (String)pce.getNewValue();
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               confirmRestore(msg);
            }
         });
      }
   }

   private void confirmRestore(String msg) {
      final Object[] possibleValues = {"Yes",
                                       "Yes To All",
                                       "No",
                                       "No To All"};

      final int val = JOptionPane.showOptionDialog(Singleton.getInstance().getFrame(),
                                                   msg,
                                                   "Confirm Restore",
                                                   JOptionPane.YES_NO_CANCEL_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE,
                                                   null,
                                                   possibleValues,
                                                   possibleValues[0]);
      pcs.firePropertyChange("confirmRestoreValue", null, val);
   }

   @Override
   public void doAction() throws ActionCancelException {
      restoreFiles();
   }

   @Override
   public void restoreFiles() throws ActionCancelException {
      progressBarPanel = new ProgressBarPanel("Restoring files...");
      logger = getLogger(progressBarPanel.getTextArea());
      logger = Singleton.getInstance().getFileGuiLogger();
      RestoreWorker restoreWorker = new RestoreWorker();
      progressBarPanel.addPropertyChangeListener("cancel", this);
      restoreWorker.execute();
   }

   @Override
   protected boolean proceed(File restoreFile, File deleteFile) throws FileRestoreCancelException {
      boolean restore = false;

      this.setConfirmRestorePrompt(restoreFile, deleteFile);

      while (confirmRestoreValue == PROMPT_INIT_VALUE) {
         try {
            Thread.sleep(250);
         }
         catch (InterruptedException ignore) {
         }
      }

      int restoreStatus = confirmRestoreValue;
      confirmRestoreValue = PROMPT_INIT_VALUE;

      switch (restoreStatus) {
         case YES_OPTION:
            restore = true;
            break;
         case YESTOALL_OPTION:
            restore = true;
            promptForRestore = false;
            break;
         case NO_OPTION:
            restore = false;
            break;
         case NOTOALL_OPTION:
            throw new FileRestoreCancelException("Subsequent restore operations aborted");
         default:
            restore = false;
      }

      return restore;
   }

   private Logger getLogger(JTextArea textArea) {

      logger = Singleton.getInstance().getGuiLogger();
      Appender textAreaAppender = logger.getAppender("JTextAreaAppender");
      if (textAreaAppender != null && textAreaAppender instanceof JTextAreaAppender) {
         ((JTextAreaAppender)textAreaAppender).setTextArea(textArea);
      }

      return logger;
   }

   private class RestoreWorker extends SwingWorker<Void, WorkerMessage>
                                                         implements PropertyChangeListener {

      private int fileCt = 0;
      private float oneFilePercent = 0f;

      public RestoreWorker() {
         this.fileCt = getFileCt();
         this.oneFilePercent = 100f / fileCt;

         promptForRestore = Singleton.getInstance().getOptions().promptForRestore();
      }

      public void handleException(IOException e) {
         Singleton.getInstance().getGuiLogger().error("IOException: " + e.getMessage());
         Singleton.getInstance().getFileLogger().error("IOException", e);
      }

      @Override
      public Void doInBackground() throws ActionCancelException {
         addPropertyChangeListeners();
         addRestoreGuiPropertyChangeListeners();

         restore();

         return null;
      }

      @Override
      protected void process(List<WorkerMessage> chunks) {
         // processes logging messages when interim results become available
         for (WorkerMessage wm : chunks) {
            if (wm.getException() == null) {
               wm.getLogger().log(wm.getLevel(), wm.getMessage());
            }
            else {
               wm.getLogger().log(wm.getLevel(), wm.getMessage(), wm.getException());
            }
         }
      }

      @Override
      public void done() {
         try {
            get();
         }
         catch (Exception e) {
            logger.warn(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
         }
         firePropertyChange("summaryRpt",
                            null,
                            restoredFileCt +
                            " out of " +
                            fileCt +
                            " files successfully restored.");
      }

      public void restore() throws ActionCancelException {
         fileCt = getFileCt();
         WorkerMessage fileMsg = null;
         WorkerMessage guiMsg = null;
         ScriptEntry se = null;

         File restorePath = null;
         File deletePath = null;
         int attemptFileCt = 0;
         try {
            for (int i = 0; i < scriptEntries.size(); i++) {
               se = scriptEntries.get(i);
               try {
                  restorePath = se.getPath(ScriptEntry.PathType.Restore);
                  deletePath = se.getPath(ScriptEntry.PathType.Delete);
                  restoreFile(restorePath, deletePath);

                  setAttemptFileCt(++attemptFileCt);
                  ++restoredFileCt;
                  publish(new WorkerMessage(logger, Level.INFO, "File renamed from \"" + restorePath + "\" to \"" + deletePath + "\"."));

                  if (cancelRequest) {
                     throw new FileRestoreCancelException("Restore Operations Cancelled");
                  }
               }
               catch (IOException e) {
                  Singleton s = Singleton.getInstance();
                  fileMsg = new WorkerMessage(s.getFileLogger(),
                                              Level.WARN,
                                              "IOException",
                                              e);
                  guiMsg = new WorkerMessage(s.getGuiLogger(),
                                             Level.WARN,
                                             e.getMessage());
                  publish(fileMsg, guiMsg);

                  scriptEntries.remove(se);
                  --i;
                  setAttemptFileCt(++attemptFileCt);
               }
               catch (FileRestoreCancelException e) {
                  if (!scriptEntries.get(i).getPath(ScriptEntry.PathType.Restore).exists()) {
                     ++i;
                  }

                  // drop every entry that was not restored
                  while (i < scriptEntries.size()) {
                     se = scriptEntries.get(i);
                     scriptEntries.remove(se);
                  }
                  throw new ActionCancelException(e);
               }
            }
         }
         finally {
            if (scriptEntries.size() == fileCt) {
               final String restoreScriptName = restoreScript.getScriptName();
               if (restoreScript.getScriptFile().delete()) {
                  publish(new WorkerMessage(logger,
                                            Level.INFO,
                                            "All files in \"" + restoreScriptName +
                                            "\" were restored. \"" + restoreScriptName +
                                            "\" was deleted."));
                  setRestoreScriptDeleted(restoreScript.getScriptFile());
               }
               else {
                  publish(new WorkerMessage(logger, Level.WARN, "All files in \"" + restoreScriptName +
                                            "\" were restored, but it could not be deleted."));
               }
            }
            else {
               publish(new WorkerMessage(Singleton.getInstance().getGuiLogger(), Level.INFO, "Updating restore script..."));
               ScriptEntry[] seArray = new ScriptEntry[scriptEntries.size()];
               restoredFileCt = scriptEntries.size();
               System.out.println(scriptEntries.size());
               scriptEntries.toArray(seArray);
               restoreScript.removeScriptEntries(seArray);
               try {
                  restoreScript.saveToDisk();
                  publish(new WorkerMessage(logger, Level.INFO, restoredFileCt + " out of " +
                                                                fileCt + " files " +
                                                                (fileCt == 1 ? " was " : " were ") +
                                                                "restored. All files that were restored were removed " +
                                                                "from \"" + restoreScript.getScriptName() + "\"."));
               }
               catch (DOMHelperException e) {
                  Singleton s = Singleton.getInstance();
                  fileMsg = new WorkerMessage(s.getFileLogger(),
                                              Level.ERROR,
                                              "RestoreScript \"" +
                                              restoreScript.getScriptName() +
                                              "\" could not be updated.",
                                              e);

                  guiMsg = new WorkerMessage(s.getGuiLogger(),
                                             Level.ERROR,
                                             "RestoreScript \"" +
                                             restoreScript.getScriptName() +
                                             "\" could not be updated.");
                  publish(fileMsg, guiMsg);
               }
            }
         }
      }

      private void addPropertyChangeListeners() {
         PropertyChangeSupport pcs = getPropertyChangeSupport();
         pcs.addPropertyChangeListener("progress", progressBarPanel);
         pcs.addPropertyChangeListener("state", progressBarPanel);
         pcs.addPropertyChangeListener("summaryRpt", progressBarPanel);
      }

      private void addRestoreGuiPropertyChangeListeners() {
         RestoreGuiWorker.this.pcs.addPropertyChangeListener("attemptFileCt", this);
         RestoreGuiWorker.this.pcs.addPropertyChangeListener("confirmRestoreValue", this);
         RestoreGuiWorker.this.pcs.addPropertyChangeListener("confirmRestorePrompt", RestoreGuiWorker.this);
      }

      @Override
      public void propertyChange(PropertyChangeEvent pce) {
         if (pce.getPropertyName().equals("attemptFileCt")) {
            int attemptFileCt = (Integer)pce.getNewValue();
            float progressFloat = attemptFileCt * oneFilePercent;
            int progress = (int)progressFloat;

            setProgress(attemptFileCt < fileCt ? Math.min(progress, 100) : Math.max(progress, 100));
         }
         else if (pce.getPropertyName().equals("confirmRestoreValue")) {
            RestoreGuiWorker.this.confirmRestoreValue = (Integer)pce.getNewValue();
         }
      }
   }
}
