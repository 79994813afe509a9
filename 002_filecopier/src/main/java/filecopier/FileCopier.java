/*
 * Program entry point: it checks the Java version, sets up the shared Singleton from the
 * command-line arguments, logs those arguments, then starts either the Swing interface or the
 * console copier, depending on the UI mode in the parsed options. In GUI mode the window
 * decoration defaults are set on the calling thread, while the look and feel and the main window
 * are created later on the Swing event thread. In console mode the log4j file is saved once the
 * console copier's constructor returns. Startup failures are logged as fatal when loggers exist
 * and are printed otherwise.
 */
package filecopier;

import filecopier.options.Options;

import jargs.gnu.CmdLineParser;

import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class FileCopier
{
   public FileCopier(String[] args)
   {
      // Declared outside the try so each handler can tell whether initialization got far enough to
      // have loggers.
      Singleton singleton = null;
      try
      {
         singleton = initSingleton(args);
         Options.UIMode uiMode = singleton.getOptions().getUIMode();
         printArgs(args);

         if (uiMode == Options.UIMode.Gui)
         {
            final Options options = singleton.getOptions();

            // Decoration defaults must be set before any JFrame or JDialog is created, which is
            // why this happens here and not after the window is built in invokeLater.
            if (options.useWindowDecorations())
            {
               JFrame.setDefaultLookAndFeelDecorated(true);
               JDialog.setDefaultLookAndFeelDecorated(true);

               Toolkit.getDefaultToolkit().setDynamicLayout(true);
               System.setProperty("sun.awt.noerasebackground", "true");
            }
            else
            {
               JFrame.setDefaultLookAndFeelDecorated(false);
               JDialog.setDefaultLookAndFeelDecorated(false);
            }

            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  try
                  {
                     // A failing look and feel only logs an error; the main window is still built
                     // with whatever look and feel is active.
                     UIManager.setLookAndFeel(options.getLookAndFeel().getClassName());

                     if (options.useWindowDecorations())
                     {
                        if (!UIManager.getLookAndFeel().getSupportsWindowDecorations())
                        {
                           Singleton.getInstance().getFileConsoleLogger().warn("FileCopier tried to use Swing window decorations, " +
                                                                               "but the current look & feel, " +
                                                                               UIManager.getLookAndFeel().getName() +
                                                                               ", does not provide its own window " +
                                                                               "decorations. Native window decorations will be used.");
                        }
                     }
                  }
                  catch (Exception ex)
                  {
                     Singleton.getInstance().getFileConsoleLogger().error("Attempt to load look & feel \"" +
                                                                          options.getLookAndFeel().getClassName() +
                                                                          "\" failed.");
                  }
                    
                  filecopier.gui.FileCopier mainFrame = new filecopier.gui.FileCopier("FileCopier");
               }
            });
         }
         else
         {
            filecopier.console.FileCopier fileCopier = new filecopier.console.FileCopier();
            // Persists any log level change recorded during the run; the GUI branch does not reach
            // this call here.
            singleton.saveLog4jFile();
         }
      }
      catch (FileCopierException fceEx)
      {
         Logger logger;
         
         // Loggers are still null when init failed before initLoggers ran, so the stack trace is
         // printed instead; the two handlers below follow the same rule.
         if (singleton != null && (logger = singleton.getFileConsoleLogger()) != null)
         {
            logger.fatal("FileCopierException encountered", fceEx);
         }
         else
         {
            fceEx.printStackTrace();
         }
      }
      catch (CmdLineParser.OptionException optEx)
      {
         Logger logger;
         
         if (singleton != null && (logger = singleton.getFileConsoleLogger()) != null)
         {
            logger.fatal("CmdLineParser.OptionException encountered", optEx);
         }
         else
         {
            optEx.printStackTrace();
         }
      }
      catch (Exception ex)
      {
         Logger logger;
         
         if (singleton != null && (logger = singleton.getFileConsoleLogger()) != null)
         {
            logger.fatal("Unknown Exception encountered", ex);
         }
         else
         {
            ex.printStackTrace();
         }
      }
   }

   private Singleton initSingleton(String[] args) throws FileCopierException, CmdLineParser.OptionException
   {
      Singleton singleton = Singleton.getInstance();

      singleton.init(args);

      return singleton;
   }

   private void printArgs(String[] args)
   {
      // Arguments go to the file-always logger; for example, args -a b give "FileCopier starting
      // with the following arguments:  -a b", with two spaces after the colon because each
      // argument is prefixed by one.
      Logger logger = Singleton.getInstance().getFileAlwaysLogger();
      
      if (args.length > 0)
      {
         StringBuffer sb = new StringBuffer();
         
         sb.append("FileCopier starting with the following arguments: ");
         
         for (String s : args)
         {
            sb.append(" " + s);
         }
         
         logger.info(sb.toString());
      }
      else
      {
         logger.info("FileCopier starting with no arguments.");
      }
   }
   
   public static void main(String[] args)
   {
      String javaVersion = System.getProperty("java.version");
      
      // Version strings are compared lexically; for example, 1.5.0_22 is less than 1.6 because 5
      // sorts before 6 at the third character, so the program exits with status 1.
      if (javaVersion.compareTo("1.6") < 0)
      {
         System.err.println("You are running Java version " + javaVersion + '.');
         System.err.println("FileCopier requires Java 1.6 or later.");
         System.exit(1);
      }
      
      FileCopier fileCopier = new FileCopier(args);
   }
}
