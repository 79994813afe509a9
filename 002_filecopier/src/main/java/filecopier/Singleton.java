/*
 * Holds process-wide application state: options parsed from the command line, the FileCopier home
 * directory tree, the log4j configuration with six named loggers, the window icons and the main
 * frame. init runs its steps in a fixed order. The directories come first because they set the
 * filecopier.home system properties that the log4j file lookup reads. The options come next
 * because they supply the level that initLoggerLevels writes into the parsed log4j DOM, and only
 * then is log4j configured from that DOM and the loggers fetched. Level changes are kept both in
 * live appender thresholds and in the DOM, and saveLog4jFile writes the DOM back to log4jFile when
 * log4jChanged is set.
 */
package filecopier;

import custom.log4j.JTextAreaAppender;

import filecopier.options.Options;

import jargs.gnu.CmdLineParser;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Singleton
{
   /**
    * Indexes into the loggers array; FILE_GUI_LOGGER is the highest, so the array is sized
    * FILE_GUI_LOGGER + 1, and getLogger range-checks against FILE_LOGGER and FILE_GUI_LOGGER.
    */
   private static int FILE_LOGGER          = 0;
   private static int FILE_ALWAYS_LOGGER   = 1;
   private static int CONSOLE_LOGGER       = 2;
   private static int FILE_CONSOLE_LOGGER  = 3;
   private static int GUI_LOGGER           = 4;
   private static int FILE_GUI_LOGGER      = 5;
   
   /**
    * Created lazily by getInstance; the icons and the loggers array are static too, so they belong
    * to the class rather than to this object.
    */
   private static Singleton _instance = null;
   private static Image filecopierIcon16 = null;
   private static Image filecopierIcon32 = null;
   
   private Options options = null;
   private static Logger[] loggers = null;
   /**
    * Guards initFileCopierDirs so the directory tree and its system properties are set up once per
    * instance.
    */
   private boolean dirsInitted = false;
   
   /**
    * Parsed log4j.xml; it is edited by setLoggerLevels(Level) and written back by saveLog4jFile.
    */
   private Document log4jConfig = null;
   /**
    * Set whenever a level change is applied, whether to the DOM or to the live appenders;
    * saveLog4jFile writes nothing while it is false.
    */
   private boolean log4jChanged = false;
   /**
    * Path the configuration is read from and saved to: normally the home log4j.xml, or the bundled
    * resource's path when copying it out fails.
    */
   private File    log4jFile    = null;
   
   private JFrame  frame = null;
   private String  appVersion = "1.5.0";
   
   private Singleton()
   {
      // Don't allow anyone else to create one of these.
   }
   
   /**
    * The unsynchronized test skips the lock once the instance exists, and the second test under
    * the class lock stops two threads that both saw null from creating two instances.
    */
   public static Singleton getInstance()
   {
      if (_instance == null)
      {
         synchronized (Singleton.class)
         {
            if (_instance == null)
            {
               _instance = new Singleton();
            }
         }
      }
      
      return _instance;
   }
   
   /**
    * An IOException from directory creation is wrapped as a FileCopierException carrying that
    * exception as both cause and inner exception; an icon that cannot be found is left null.
    */
   public void init(String[] args) throws FileCopierException, CmdLineParser.OptionException
   {
      try
      {
         initFileCopierDirs();
         initOptions(args);
         initLoggers();

         filecopierIcon16 = createImage("images/FileCopier16.png");
         filecopierIcon32 = createImage("images/FileCopier32.png");
      }
      catch (IOException ioEx)
      {
         throw new FileCopierException(ioEx, ioEx);
      }
   }
   
   /**
    * Sets filecopier.home to the user's home directory plus filecopier, for example
    * /home/u/filecopier, and creates it if absent; mkdir creates only the last level, so the user
    * home must already exist.
    */
   private String initHomeDir() throws IOException
   {
      System.setProperty("filecopier.home", System.getProperty("user.home") +
                                            System.getProperty("file.separator") +
                                            "filecopier");

      File homeDir = new File(System.getProperty("filecopier.home"));

      if (!homeDir.exists())
      {
         if (!homeDir.mkdir())
         {
            throw new IOException(homeDir + "directory could not be created.");
         }
      }

      return homeDir.getPath();
   }

   /**
    * Calls initHomeDir first, so filecopier.scripts is built on a freshly set home property.
    */
   private String initScriptsDir() throws IOException
   {
      System.setProperty("filecopier.scripts", initHomeDir() +
                                               System.getProperty("file.separator") +
                                               "Scripts");

      File scriptsDir = new File(System.getProperty("filecopier.scripts"));
      
      if (!scriptsDir.exists())
      {
         if (!scriptsDir.mkdir())
         {
            throw new IOException(scriptsDir + "directory could not be created.");
         }
      }
      
      return scriptsDir.getPath();
   }
   
   /**
    * Reads the filecopier.scripts property instead of calling initScriptsDir, so it depends on
    * initScriptsDir having run earlier.
    */
   private String initDefaultCopyScriptsDir() throws IOException
   {
      System.setProperty("filecopier.scripts.copy", System.getProperty("filecopier.scripts") +
                                                    System.getProperty("file.separator") +
                                                    "CopyScripts");

      File defaultCopyScriptsDir = new File(System.getProperty("filecopier.scripts.copy"));
      
      if (!defaultCopyScriptsDir.exists())
      {
         if (!defaultCopyScriptsDir.mkdir())
         {
            throw new IOException(defaultCopyScriptsDir + "directory could not be created.");
         }
      }
      
      return defaultCopyScriptsDir.getPath();
   }
   
   /**
    * Start of the directory chain: it calls initScriptsDir, which calls initHomeDir, so this one
    * call creates home, Scripts and RestoreScripts in that order.
    */
   private String initDefaultRestoreScriptsDir() throws IOException
   {
      System.setProperty("filecopier.scripts.restore", initScriptsDir() +
                                                       System.getProperty("file.separator") +
                                                       "RestoreScripts");

      File defaultRestoreScriptsDir = new File(System.getProperty("filecopier.scripts.restore"));
      
      if (!defaultRestoreScriptsDir.exists())
      {
         if (!defaultRestoreScriptsDir.mkdir())
         {
            throw new IOException(defaultRestoreScriptsDir + "directory could not be created.");
         }
      }
      
      return defaultRestoreScriptsDir.getPath();
   }
   
   /**
    * Like the copy scripts directory, this reads the filecopier.scripts property and so must run
    * after initScriptsDir.
    */
   private String initTempScriptsDir() throws IOException
   {
      System.setProperty("filecopier.scripts.temp", System.getProperty("filecopier.scripts") +
                                                    System.getProperty("file.separator") +
                                                    "TempScripts");

      File tempScriptsDir = new File(System.getProperty("filecopier.scripts.temp"));
      
      if (!tempScriptsDir.exists())
      {
         if (!tempScriptsDir.mkdir())
         {
            throw new IOException(tempScriptsDir + "directory could not be created.");
         }
      }
      
      return tempScriptsDir.getPath();
   }
   
   public void initFileCopierDirs() throws IOException
   {
      if (!dirsInitted)
      {
         // Create the home FileCopier directory and subdirectories
         // only if they do not already exist.
         initDefaultRestoreScriptsDir();
         // Must follow the restore call above, which sets the filecopier.scripts property that
         // this call and the next one read.
         initDefaultCopyScriptsDir();
         initTempScriptsDir();
         
         dirsInitted = true;
      }
   }
   
   /**
    * Options are parsed only on the first call; later calls keep the first Options and ignore
    * their args.
    */
   public void initOptions(String[] args) throws FileCopierException, CmdLineParser.OptionException
   {
      if (options == null)
      {
         options = new Options(args);
      }
   }

   /**
    * Runs only while loggers is null, so a repeat call neither reparses the file nor reconfigures
    * log4j. Levels are written into the DOM before DOMConfigurator reads it, so a level given on
    * the command line is in force from the first message.
    */
   public void initLoggers() throws FileCopierException
   {
      if (loggers == null)
      {
         log4jConfig = initLog4jConfig();
         
         initLoggerLevels();

         // Initializes log4j
         DOMConfigurator.configure(log4jConfig.getDocumentElement());
         
         loggers = new Logger[FILE_GUI_LOGGER + 1];

         loggers[FILE_LOGGER]         = Logger.getLogger("filecopier.file.FileCopier");
         loggers[FILE_ALWAYS_LOGGER]  = Logger.getLogger("filecopier.file.always.FileCopier");
         loggers[CONSOLE_LOGGER]      = Logger.getLogger("filecopier.console.FileCopier");
         loggers[FILE_CONSOLE_LOGGER] = Logger.getLogger("filecopier.file.console.FileCopier");
         loggers[GUI_LOGGER]          = Logger.getLogger("filecopier.gui.FileCopier");
         loggers[FILE_GUI_LOGGER]     = Logger.getLogger("filecopier.file.gui.FileCopier");
      }
   }
   
   public void initLoggerLevels()
   {
      // Get the log level specified on the command line
      Level level = options.getLogLevel();
      
      // Did logLevel change? - otherwise there's no need to set the levels
      if (options.didLogLevelChange() && level != null)
      {
         // Setting log4jChanged makes saveLog4jFile persist the new thresholds, and
         // options.logLevelUpdated is then told that the level has been applied.
         setLoggerLevels(level);
         log4jChanged = true;
         options.logLevelUpdated();
      }
   }

   /**
    * Update the threshold params of the appenders in the log4j configuration document
    * so they are set to the specified logging level passed in <code>level</code>
    */
   public void setLoggerLevels(Level level)
   {
      String levelStr = level.toString();
      Element root = log4jConfig.getDocumentElement();
      // getElementsByTagName finds appender elements at any depth, but only their direct param
      // children are examined.
      NodeList appenders = root.getElementsByTagName("appender");
      
      for (int i = 0; i < appenders.getLength(); i++)
      {
         Node appender = appenders.item(i);
         NodeList params = appender.getChildNodes();
         
         for (int j = 0; j < params.getLength(); j++)
         {
            Node param = params.item(j);
            
            if (param.getNodeName().equals("param"))
            {
               // The flag carries from the name attribute to the value attribute of the same
               // param, so the value is rewritten only when name=threshold is met before value in
               // the attribute map.
               boolean thresholdParamFound = false;
               NamedNodeMap atts = param.getAttributes();
               
               for (int k = 0; k < atts.getLength(); k++)
               {
                  Attr attr = (Attr) atts.item(k);
                  
                  if (attr.getName().equals("name") && attr.getValue().equals("threshold"))
                  {
                     thresholdParamFound = true;
                  }
                  
                  if (thresholdParamFound && attr.getName().equals("value"))
                  {
                     thresholdParamFound = false;
                     
                     // The appender named always is left alone, and for WARN or ERROR only the
                     // appender named file gets that level. For example, WARN sets file to WARN
                     // and every other threshold to INFO, while DEBUG sets every threshold except
                     // always's to DEBUG.
                     if (!getAppenderName(appender).equals("always"))
                     {
                        if (level.equals(Level.WARN) || level.equals(Level.ERROR))
                        {
                           // These logging levels are too high for the console, so only the
                           // file appender gets them; the other appenders are kept at INFO.
                           if (!getAppenderName(appender).equals("file"))
                           {
                              attr.setValue("INFO");
                           }
                           else
                           {
                              attr.setValue(levelStr);
                           }
                        }
                        else
                        {
                           attr.setValue(levelStr);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Applies the options level to the live appenders rather than the DOM, and marks the
    * configuration changed so that saveLog4jFile later copies the same level into the DOM and the
    * file.
    */
   public void setLoggerLevels()
   {
      // Get the log level specified on the command line
      Level level = options.getLogLevel();
      
      setAppenderLevels(level);
      log4jChanged = true;
   }
   
   /**
    * Appenders are picked by name and cast to the class that name implies. The file appender gets
    * the exact level, while stdout and JTextAreaAppender are capped at INFO; for example, ERROR
    * becomes INFO and DEBUG stays DEBUG.
    */
   public void setAppenderLevels(Level level)
   {
      // getAllAppenders returns only the appenders attached to this logger itself, not those of
      // its parent loggers.
      Enumeration appenders = loggers[FILE_CONSOLE_LOGGER].getAllAppenders();
      
      if (appenders != null)
      {
         while (appenders.hasMoreElements())
         {
            Appender appender = (Appender) appenders.nextElement();
            
            if (appender.getName().equals("file"))
            {
               RollingFileAppender rfa = (RollingFileAppender) appender;
               
               rfa.setThreshold(level);
            }
            else if (appender.getName().equals("stdout"))
            {
               ConsoleAppender ca = (ConsoleAppender) appender;
               
               ca.setThreshold(
                  (level.isGreaterOrEqual(Level.INFO) ? Level.INFO : level));
            }
         }
      }

      // The text-area appender is reached through the GUI logger, not the file-console one.
      appenders = loggers[GUI_LOGGER].getAllAppenders();
      
      if (appenders != null)
      {
         while (appenders.hasMoreElements())
         {
            Appender appender = (Appender) appenders.nextElement();
            
            if (appender.getName().equals("JTextAreaAppender"))
            {
               JTextAreaAppender taa = (JTextAreaAppender) appender;
               
               taa.setThreshold(
                  (level.isGreaterOrEqual(Level.INFO) ? Level.INFO : level));
            }
         }
      }
   }
   
   /**
    * Each appender name is looked up on the logger it is expected on; an unknown name, or an
    * appender not attached there, yields the INFO default.
    */
   public Level getAppenderLevel(String appenderName)
   {
      Appender appender;
      Level level = Level.INFO;
      
      if (appenderName.equals("file"))
      {
         appender = loggers[FILE_LOGGER].getAppender(appenderName);
         
         if (appender != null)
         {
            level = (Level) ((RollingFileAppender) appender).getThreshold();
         }
      }
      else if (appenderName.equals("stdout"))
      {
         appender = loggers[CONSOLE_LOGGER].getAppender(appenderName);
         
         if (appender != null)
         {
            level = (Level) ((ConsoleAppender) appender).getThreshold();
         }
      }
      else if (appenderName.equals("JTextAreaAppender"))
      {
         appender = loggers[GUI_LOGGER].getAppender(appenderName);
         
         if (appender != null)
         {
            level = (Level) ((JTextAreaAppender) appender).getThreshold();
         }
      }
      
      return level;
   }

   /**
    * Returns the appender element's name attribute, or an empty string when it has none, so
    * callers can compare the result without a null check.
    */
   private String getAppenderName(Node appender)
   {
      String name = "";
      NamedNodeMap atts = appender.getAttributes();
      
      for (int i = 0; i < atts.getLength(); i++)
      {
         Attr attr = (Attr) atts.item(i);
         
         if (attr.getName().equals("name"))
         {
            name = attr.getValue();
         }
      }
      
      return name;
   }

   /**
    * Parse the log4j configuration file so the logging level can be modified.
    * 
    * @return An instance of the log4j xml configuration document.
    * 
    * @throws FileCopierException
    */
   private Document initLog4jConfig() throws FileCopierException
   {
      Document log4jConfig = null;
      File log4jXml = initLog4jFile();
      
      try
      {
         // Log4jResolver serves the log4j DTD from the classpath during parsing; any parser setup,
         // parse or read failure is rethrown as a FileCopierException wrapping the same exception
         // twice.
         DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
         
         db.setEntityResolver(new Log4jResolver());
         
         log4jConfig = db.parse(log4jXml);
      }
      catch (ParserConfigurationException pce)
      {
         throw new FileCopierException(pce, pce);
      }
      catch (SAXException sxe)
      {
         throw new FileCopierException(sxe, sxe);
      }
      catch (IOException ioe)
      {
         throw new FileCopierException(ioe, ioe);
      }
      
      return log4jConfig;
   }
   
   /**
    * Locate the log4j.xml configuration file in the home directory, copying the
    * template log4j.xml there if it does not exist yet.
    * 
    * @return The log4j.xml file.
    */
   private File initLog4jFile()
   {
      // filecopier.home must already be set by initFileCopierDirs; otherwise the concatenation
      // yields a path beginning with null.
      log4jFile = new File(System.getProperty("filecopier.home") +
                           System.getProperty("file.separator") +
                           "log4j.xml");

      if (!log4jFile.exists())
      {
         // The copy writes to the log4jFile path just set, so a missing home config is created
         // from the bundled template.
         log4jFile = getLog4jFileFromJar();
      }
      
      return log4jFile;
   }

   /**
    * Copies the log4j.xml resource stored beside this class line by line, ending each line with
    * the platform line separator; the readers and the writer are closed in finally whether or not
    * the copy completes.
    */
   private File getLog4jFileFromJar()
   {
      InputStream is = Singleton.class.getResourceAsStream("log4j.xml");
      InputStreamReader isr;

      try
      {
         isr = new InputStreamReader(is);
         
         BufferedReader br = new BufferedReader(isr);
         FileWriter fw = null;
         try
         {
            fw = new FileWriter(log4jFile);
            String line = null;
            String sep = System.getProperty("line.separator");
            
            while ((line = br.readLine()) != null)
            {
               fw.write(line + sep);
            }
         }
         finally
         {
            br.close();
            isr.close();
            is.close();
            if (fw != null)
            {
               fw.close();
            }
         }
      }
      catch (IOException e)
      {
         // Couldn't copy the file into the home directory, so fall back
         // to the bundled resource.
         System.out.println("Could not create log4j.xml in home dir");
         // Falls back to the file path of the bundled resource's URL, which initLog4jConfig then
         // parses and saveLog4jFile later targets.
         log4jFile = new File(Singleton.class.getResource("log4j.xml").getFile());
      }
      
      return log4jFile;
   }
   
   /**
    * Loads an image resource relative to this class's package, printing to stderr and returning
    * null when it is not on the classpath; Toolkit.getImage loads lazily, so an unreadable image
    * is not reported here.
    */
   private static Image createImage(String path)
   {
      Image image = null;
      
      URL imgURL = Singleton.class.getResource(path);
      
      if (imgURL != null)
      {
         image = Toolkit.getDefaultToolkit().getImage(imgURL);
      }
      else
      {
         System.err.println("Couldn't find file: " + path);
      }
      
      return image;
   }
   
   public Image getImage16()
   {
      return filecopierIcon16;
   }
   
   public Image getImage32()
   {
      return filecopierIcon32;
   }
   
   public String getAppVersion()
   {
      return appVersion;
   }
   
   /**
    * Each logger getter returns null until initLoggers has run, which is why FileCopier checks for
    * null before logging a startup failure.
    */
   public Logger getFileLogger()
   {
      return (loggers != null ? loggers[FILE_LOGGER] : null);
   }

   public Logger getFileAlwaysLogger()
   {
      return (loggers != null ? loggers[FILE_ALWAYS_LOGGER] : null);
   }

   public Logger getConsoleLogger()
   {
      return (loggers != null ? loggers[CONSOLE_LOGGER] : null);
   }

   public Logger getFileConsoleLogger()
   {
      return (loggers != null ? loggers[FILE_CONSOLE_LOGGER] : null);
   }
   
   public Logger getGuiLogger()
   {
      return (loggers != null ? loggers[GUI_LOGGER] : null);
   }
   
   public Logger getFileGuiLogger()
   {
      return (loggers != null ? loggers[FILE_GUI_LOGGER] : null);
   }

   /**
    * Returns null for any idx outside FILE_LOGGER through FILE_GUI_LOGGER.
    */
   public Logger getLogger(int idx)
   {
      Logger logger = null;
      
      if (idx >= FILE_LOGGER && idx <= FILE_GUI_LOGGER)
      {
         logger = loggers[idx];
      }
      
      return logger;
   }
   
   public JFrame getFrame()
   {
      return frame;
   }

   public Options getOptions()
   {
      return options;
   }

   public boolean didLog4jFileChange()
   {
      return log4jChanged;
   }
   
   /**
    * Stores the main window for later retrieval through getFrame; nothing in this class sets it
    * otherwise.
    */
   public void setFrame(JFrame frame)
   {
      this.frame = frame;
   }

   /**
    * Writes only when a level change was recorded. The options level is first pushed into the DOM,
    * because setLoggerLevels() changes only the live appenders, and the DOM is then serialized
    * over log4jFile with two-space indentation.
    */
   public void saveLog4jFile()
   {
      if (log4jChanged)
      {
         setLoggerLevels(options.getLogLevel());
         
         try
         {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            
            Source src = new DOMSource(log4jConfig);
            Result  res = new StreamResult(log4jFile);
            
            transformer.transform(src, res);
         }
         catch (TransformerException te)
         {
            // A write failure is only logged to the file logger, and log4jChanged stays set.
            loggers[FILE_LOGGER].error("Failure to copy changed log4j config file to " +
                                       "\"" + log4jFile + "\".");
         }
      }
   }
   
   /**
    * Serves the DTD bundled in log4j's org/apache/log4j/xml package whenever a system identifier
    * ends in log4j.dtd; for any other entity it returns null, which tells the parser to use its
    * default resolution.
    */
   private class Log4jResolver implements EntityResolver
   {
      public Log4jResolver()
      {
         super();
      }
      
      public InputSource resolveEntity(String publicId, String systemId)
      {
         InputSource is = null;
   
         if (systemId != null && systemId.endsWith("log4j.dtd"))
         {
            InputStream in = Logger.class.getResourceAsStream("xml/log4j.dtd");
            
            is = new InputSource(in);
         }
         
         return is;
      }
   }
}
