package custom.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Properties;

/*
 * Keeps a most recently used list of strings, which can be loaded from and saved to a 
 * properties file, or saved in a Properties object.
 */
public class MostRecentlyUsed
{
	/**
	 * Index 0 is the most recently used entry. Once the list reaches maxSize, add keeps it at that
	 * size.
	 */
	private LinkedList<String> recentlyUsedList = null;
	private File propertiesFile = null;
	private Properties properties;
	private String sectionName = null;
	/**
	 * 0 means unset. load, save and the save helpers refuse to run while it is 0.
	 */
	private int maxSize = 0;
	private int defaultSize = 0;
	
	public MostRecentlyUsed(int defaultSize)
	{
		this.defaultSize = defaultSize;
		recentlyUsedList = new LinkedList<String>();
		properties = new Properties();
	}
	
	public MostRecentlyUsed(int defaultSize, int maxSize) throws MRUException
	{
		this(defaultSize);
		setMaxSize(maxSize);
	}
	
	public MostRecentlyUsed(File propertiesFile, String sectionName, int defaultSize) 
			throws MRUException
	{
		this(defaultSize);
		setPropertiesFile(propertiesFile);
		setSectionName(sectionName);
		// Reads "<section>.MaxSize" from the file, falling back to defaultSize. A non-numeric
		// value throws NumberFormatException, not MRUException.
		getMaxSizeFromProperties();
	}
	
	public MostRecentlyUsed(File propertiesFile, String sectionName, int defaultSize, int maxSize) 
			throws MRUException
	{
		this(defaultSize);
		setPropertiesFile(propertiesFile);
		setSectionName(sectionName);
		setMaxSize(maxSize);
	}
	
	public void add(String item)
	{
		// if item is already in list, move it to front of list so that it is in last used order. 
		// Also, it is a way to avoid duplicates
		boolean notInList = true;
		ListIterator<String> litr = recentlyUsedList.listIterator();
		// Matching ignores case, so "A.txt" and "a.txt" count as one entry. The loop stops at the
		// first match, so litr is not used again after the list is changed.
		while (litr.hasNext() && notInList)
		{
			String s = litr.next();
			if (s.equalsIgnoreCase(item))
			{
				recentlyUsedList.remove(s);
				notInList = false;
			}
		}
		
		// if list is full remove last items; while maxSize is unset the list is not limited
		while (notInList && maxSize > 0 && recentlyUsedList.size() >= maxSize)
		{
			recentlyUsedList.removeLast();
		}
		recentlyUsedList.add(0, item);
	}
	
	public void addAll(String items[])
	{
		// Items are added from last to first so that items[0] ends up in front. For example,
		// {x,y,z} added to an empty list yields [x,y,z].
		for (int i = items.length - 1; i >= 0; i--)
		{
			add(items[i]);
		}
	}
	
	public String[] getItems()
	{
		String items[] = new String[recentlyUsedList.size()];
		int i = 0;
		for (String s: recentlyUsedList)
		{
			items[i++] = s;
		}
		return items;
	}
	
	public int getListSize()
	{
		return recentlyUsedList.size();
	}
	
	public int getMaxSize()
	{
		return maxSize;
	}
	
	private void getMaxSizeFromProperties() throws MRUException
	{
		try
		{
			FileInputStream fis = new FileInputStream(propertiesFile);
			try
			{
				properties.load(fis);
				String maxSizeStr = properties.getProperty(sectionName + "."+ "MaxSize",
						Integer.toString(defaultSize));
				Integer i = new Integer(maxSizeStr);
				maxSize = i;
			}
			finally
			{
				fis.close();
			}
		}
		catch (IOException e)
		{
			throw new MRUException(e);
		}
	}
	
	public File getPropertiesFile()
	{
		return propertiesFile;
	}
	
	public String getPropertiesFileName()
	{
		return (propertiesFile != null ? propertiesFile.getName() : null);
	}
	
	public String getSectionName()
	{
		return sectionName;
	}
	
	/**
	 * The file's keys are merged into the held Properties object. save writes that object back, so
	 * keys of other sections survive.
	 */
	public void load() throws MRUException
	{
		try
		{
			if (propertiesFile == null)
			{
				throw new MRUException("propertiesFile object not initialized");
			}
			else if (sectionName == null)
			{
				throw new MRUException("sectionName object is not initialized");
			}
			else if (maxSize == 0)
			{
				throw new MRUException("maxSize is not initialized");
			}
			else if (!propertiesFile.exists())
			{
				throw new MRUException(propertiesFile.getName() + " does not exist");
			}
			else if (propertiesFile.isDirectory())
			{
				throw new MRUException(propertiesFile.getName() + " is a directory, not a file");
			}
			else if (sectionName.length() == 0)
			{
				throw new MRUException("sectionName holds an empty String");
			}
	
			FileInputStream fis = null;
			
			try
			{
				fis = new FileInputStream(propertiesFile);
				properties.load(fis);
			}
			finally
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			
			boolean fileNameFound = true;
			// Keys run from "<section>.1" to "<section>.maxSize". Reading stops at the first
			// missing or empty value. Entries are appended to the current list without a duplicate
			// check.
			for (int i = 1; fileNameFound && i <= maxSize; i++)
			{
				String fileName = properties.getProperty(sectionName + "." +i);
				if (fileName != null && fileName.length() > 0)
				{
					recentlyUsedList.add(fileName);
				}
				else
				{
					fileNameFound = false;
				}
			}
		}
		catch (IOException e)
		{
			throw new MRUException(e);
		}
	}
	
	public boolean remove(String item)
	{
		return recentlyUsedList.remove(item);
	}
	
	public void removeAll()
	{
		recentlyUsedList.clear();
	}
	
	public void save() throws MRUException
	{
		try 
		{
			if (propertiesFile == null)
			{
				throw new MRUException("propertiesFile object not initialized");
			}
			else if (sectionName == null)
			{
				throw new MRUException("sectionName object is not initialized");
			}
			else if (maxSize == 0)
			{
				throw new MRUException("maxSize is not initialized");
			}
			else if (!propertiesFile.exists())
			{
				throw new MRUException(propertiesFile.getName() + " does not exist");
			}
			else if (propertiesFile.isDirectory())
			{
				throw new MRUException(propertiesFile.getName() + " is a directory, not a file");
			}
			else if (sectionName.length() == 0)
			{
				throw new MRUException("sectionName holds an empty String");
			}

			// store recentlyUsedList into properties
			int i = 1;
			for (String item: recentlyUsedList)
			{
				properties.setProperty(sectionName + "." +i++, item);
			}
	
			// Slots after the last entry are written as empty strings. This blanks entries left
			// over from a longer earlier list and makes load stop there.
			while (i <= maxSize)
			{
				properties.setProperty(sectionName + "." +i++, "");
			}
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(propertiesFile);
				properties.store(fos, null);
			}
			finally
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			
			// saveMaxSize writes the file a second time, now including the MaxSize key.
			saveMaxSize();
		}
		catch (IOException e)
		{
			throw new MRUException(e);
		}
	}
	
	/**
	 * Save the MRU information in the Properties object that is passed. Specifically, save 
	 * sectionName + "." + i = arrayOfFilenamesInMRU[i], for i = 1; i < arrayOfFilenamesInMRU.length
	 * Save sectionName + "." + "MaxSize" = maxSize
	 * 
	 * @param properties contains MRU information
	 * @throws MRUException
	 */
	public void saveInProperties(Properties properties) throws MRUException
	{
		if (sectionName == null)
		{
			throw new MRUException("sectionName object is not initialized");
		}
		else if (maxSize == 0)
		{
			throw new MRUException("maxSize is not initialized");
		}
		else if (sectionName.length() == 0)
		{
			throw new MRUException("sectionName holds an empty String");
		}
		
		// store recentlyUsedList into properties
		int i = 1;
		for (String item: recentlyUsedList)
		{
			properties.setProperty(sectionName + "." +i++, item);
		}

		while (i <= maxSize)
		{
			properties.setProperty(sectionName + "." +i++, "");
		}

		saveMaxSizeInProperties(properties);
	}	
	
	public void saveMaxSize() throws MRUException
	{
		if (propertiesFile == null)
		{
			throw new MRUException("propertiesFile object not initialized");
		}
		else if (sectionName == null)
		{
			throw new MRUException("sectionName object is not initialized");
		}
		else if (maxSize == 0)
		{
			throw new MRUException("maxSize is not initialized");
		}
		else if (!propertiesFile.exists())
		{
			throw new MRUException(propertiesFile.getName() + " does not exist");
		}
		else if (propertiesFile.isDirectory())
		{
			throw new MRUException(propertiesFile.getName() + " is a directory, not a file");
		}
		else if (sectionName.length() == 0)
		{
			throw new MRUException("sectionName holds an empty String");
		}

		properties.setProperty(sectionName + "."+ "MaxSize", new Integer(maxSize).toString());
		FileOutputStream fos = null;
		try
		{
			try
			{
				fos = new FileOutputStream(propertiesFile);
				properties.store(fos, null);
			}
			finally
			{
				if (fos != null)
				{
					fos.close();
				}
			}
		}
		catch (IOException e)
		{
			throw new MRUException(e);
		}
	}
	
	/**
	 * Save the MRU maximum size in the Properties object that is passed. Specifically,  save 
	 * sectionName + "." + "MaxSize" = maxSize
	 * 
	 * @param properties contains MRU information
	 * @throws MRUException
	 */
	public void saveMaxSizeInProperties(Properties properties) throws MRUException
	{
		if (sectionName == null)
		{
			throw new MRUException("sectionName object is not initialized");
		}
		else if (maxSize == 0)
		{
			throw new MRUException("maxSize is not initialized");
		}
		else if (sectionName.length() == 0)
		{
			throw new MRUException("sectionName holds an empty String");
		}

		properties.setProperty(sectionName + "."+ "MaxSize", new Integer(maxSize).toString());
	}

	/**
	 * Sets the recentlyUsedList max size. If new max size is less than current recentlyUsedList
	 * size, remove LRU entries so that list is the size of the new max size
	 * 
	 * @param maxSize new maximum size for recentlyUsedList list
	 * @throws MRUException
	 */
	public void setMaxSize(int maxSize) throws MRUException
	{
		this.maxSize = maxSize;
		
		// delete older elements in list if maxSize < size	
		if (recentlyUsedList.size() > maxSize)
		{
			// The iterator starts at index maxSize, so indexes 0 to maxSize-1 stay. For example,
			// trimming 5 entries to 3 removes indexes 3 and 4.
			ListIterator<String> litr = recentlyUsedList.listIterator(maxSize);
			while (litr.hasNext())
			{
				litr.next();
				litr.remove();
			}
		}
	}
	
	public void setPropertiesFile(File propertiesFile)
	{
		this.propertiesFile = propertiesFile;
	}
	
	public void setSectionName(String sectionName)
	{
		this.sectionName = sectionName;
	}
	
} // end MostRecentlyUsed
