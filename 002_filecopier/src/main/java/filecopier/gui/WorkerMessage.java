/*
 * Holds the parts of one log entry, a logger, a level, a message and an optional exception, so
 * they can be passed around together as one object.
 */
package filecopier.gui;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class WorkerMessage
{
	private Logger logger = null;
	private Level level = null;
	private String message = null;
	private Exception exception = null;

	/**
	 * This form leaves exception null, so code reading getException must handle a message that has
	 * none.
	 */
	public WorkerMessage(Logger logger, Level level, String message)
	{
		this.setLogger(logger);
		this.setLevel(level);
		this.setMessage(message);
	}
	
	public WorkerMessage(Logger logger, Level level, String message, Exception exception)
	{
		this.setLogger(logger);		
		this.setLevel(level);
		this.setMessage(message);
		this.setException(exception);
	}
	
	public void setLogger(Logger logger)
	{
		this.logger = logger;
	}
	
	public void setLevel(Level level)
	{
		this.level = level;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	public void setException(Exception exception)
	{
		this.exception = exception;
	}
	
	public Logger getLogger()
	{
		return logger;
	}
	
	public Level getLevel()
	{
		return level;
	}
	
	public String getMessage()
	{
		return message;
	}

	public Exception getException()
	{
		return exception;
	}
}
