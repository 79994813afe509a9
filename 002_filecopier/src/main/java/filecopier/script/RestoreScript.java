/*
 * Keeps a restore script as a list of entries, each a restore file paired with a delete file,
 * beside an XML document whose root holds one Pair element per entry. Entries loaded from the
 * document are marked Saved, and entries added or inserted are marked Added; removing a Saved
 * entry only marks it Removed. convertOldScript rebuilds the script from an older properties file
 * with fileN.restore and fileN.delete keys, keeping that file under another name.
 */
package filecopier.script;

import custom.xml.DOMHelperException;

import filecopier.Singleton;
import filecopier.script.ScriptEntry.PathType;
import filecopier.script.ScriptEntry.SavedState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestoreScript extends AbstractScript
{
	/**
	 * Given to the root element in createDocument as both its namespace and an explicit xmlns
	 * attribute; Pair elements are created without it.
	 */
	private static final String namespace  = "http://sourceforge.net/projects/filecopier01/restore";

	public RestoreScript() throws DOMHelperException
	{
		// The schema is a resource beside this class; the restore path object from the shared
		// options is the one getFullScriptPath searches.
		super(RestoreScript.class.getResource("RestoreScript.xsd"), Singleton.getInstance().getOptions().getRestorePathWrapper().
				getRestorePath());
	}
	public RestoreScript(final File scriptFile) throws DOMHelperException, IOException
	{
		super(RestoreScript.class.getResource("RestoreScript.xsd"), Singleton.getInstance().getOptions().getRestorePathWrapper().
				getRestorePath(), scriptFile);
	}

	@Override
	public boolean addScriptEntry(final ScriptEntry scriptEntry)
	{
		boolean add = true;
		if (scriptEntry == null)
			throw new IllegalArgumentException("addScriptEntry() was passed a null for the ScriptEntry.");
		if (!(scriptEntry instanceof RestoreScriptEntry))
			throw new IllegalArgumentException("addScriptEntry() was passed a ScriptEntry object that was not of type RestoreScriptEntry.");
		scriptEntry.setSavedState(SavedState.Added);
		// The entry is marked Added before this scan, even when it is rejected. Entries marked
		// Removed are still in the list, so re-adding a saved pair that was removed returns false
		// and the listed copy stays Removed.
		for (final ScriptEntry se : scriptEntries)
		{
			if (se.equals(scriptEntry))
			{
				add = false;
				break;
			}
		}
		if (add)
			scriptEntries.add(scriptEntry);
		return add;
	}
	@Override
	public boolean removeScriptEntry(final ScriptEntry scriptEntry)
	{
		boolean removed = false;
		if (scriptEntry == null)
			throw new IllegalArgumentException("removeScriptEntry() was passed a null for the ScriptEntry object.");
		if (!(scriptEntry instanceof RestoreScriptEntry))
			throw new IllegalArgumentException("removeScriptEntry() was passed a ScriptEntry object that was not of type RestoreScriptEntry.");
		ScriptEntry scriptToRemove = null;
		for (final ScriptEntry se : scriptEntries)
		{
			final boolean equal = se.equals(scriptEntry);
			if (equal)
			{
				scriptToRemove = se;
				break;
			}
		}
		if (scriptToRemove != null)
		{
			// A Saved entry stays listed, marked Removed; any other state takes it out of the
			// list, so removing one saved pair twice first marks it and then drops it.
			if (scriptToRemove.getSavedState() == SavedState.Saved)
				scriptToRemove.setSavedState(SavedState.Removed);
			else
				scriptEntries.remove(scriptToRemove);
			removed = true;
		}
		return removed;
	}
	@Override
	public boolean insertScriptEntry(final ScriptEntry scriptEntry, final int idx)
	{
		if (scriptEntry == null)
			throw new IllegalArgumentException("insertScriptEntry() was passed a null for the ScriptEntry.");
		if (!(scriptEntry instanceof RestoreScriptEntry))
			throw new IllegalArgumentException("addScriptEntry() was passed a ScriptEntryInterface object that was not of type RestoreScriptEntry.");
		// There is no duplicate check here; an idx outside 0 to the list size makes List.add throw
		// IndexOutOfBoundsException.
		scriptEntry.setSavedState(SavedState.Added);
		scriptEntries.add(idx, scriptEntry);

		return true;
	}
	@Override
	public List<ScriptEntry> getScriptEntries(final PathType pathType)
	{
		throw new UnsupportedOperationException(
				"getScriptEntries(final ScriptEntry.PathType pathType) is not allowed for a RestoreScript object.");
	}
	@Override
	public List<ScriptEntry> getScriptEntries(final SavedState savedState)
	{
		if (savedState == null)
			throw new IllegalArgumentException("initScriptEntries() was passed a null for the SavedState.");
		// A fresh list is built on each call; the entries in it are the script's own objects.
		final List<ScriptEntry> typeEntries = new ArrayList<ScriptEntry>();
		for (final ScriptEntry se : scriptEntries)
			if (se.getSavedState() == savedState)
				typeEntries.add(se);
		return typeEntries;
	}
	@Override
	public boolean isTemp()
	{
		// Restore scripts are never temporary; setTemp ignores its argument.
		return false;
	}
	@Override
	public void setTemp(final boolean temp)
	{
		return;
	}
	@Override
	protected List<ScriptEntry> initScriptEntries()
	{
		if (scriptEntries == null)
			scriptEntries = new ArrayList<ScriptEntry>();
		final Document document = domUtilities.getDocument();
		if (document.getDocumentElement() != null)
		{
			// The document's first child is taken as the root; only children named Pair are read,
			// so whitespace text nodes are passed over.
			final NodeList nodeList = document.getFirstChild().getChildNodes();
			final int length = nodeList.getLength();
			for (int i = 0; i < length; i++)
			{
				Node node = nodeList.item(i);
				if (node.getNodeName().equals("Pair"))
				{
					String restorePathStr = null;
					String deletePathStr = null;
					final NodeList pairList = node.getChildNodes();
					final int pairLength = pairList.getLength();
					// node is reused here; the text of the last RestorePath and the last
					// DeletePath child wins.
					for (int j = 0; j < pairLength; j++)
					{
						node = pairList.item(j);
						if (node.getNodeName().equals("RestorePath"))
							restorePathStr = node.getFirstChild().getNodeValue();
						else if (node.getNodeName().equals("DeletePath"))
							deletePathStr = node.getFirstChild().getNodeValue();
					}
					// If a Pair lacks either child, its string stays null and new File(null)
					// throws NullPointerException.
					final ScriptEntry scriptEntry = new RestoreScriptEntry(SavedState.Saved, new File(restorePathStr),
							new File(deletePathStr));
					scriptEntries.add(scriptEntry);
				}
			}
		}
		return scriptEntries;
	}
	@Override
	protected Document createDocument() throws IOException
	{
		// createNewFile makes an empty file only when none exists; an existing one is left as it
		// is.
		scriptFile.createNewFile();
		final Document doc = domUtilities.getDocument();
		final Element restoreScript = doc.createElementNS(namespace, "RestoreScript");
		restoreScript.setAttribute("xmlns", namespace);
		doc.appendChild(restoreScript);
		return doc;
	}
	@Override
	protected Document createDocument(final boolean tempScript) throws IOException
	{
		return createDocument();
	}
	@Override
	protected Element createElement(final ScriptEntry scriptEntry)
	{
		final Document document = domUtilities.getDocument();
		// RestorePath goes before DeletePath, the order removeElement walks by position; the Pair
		// is appended to the document's first child.
		final Element pair = document.createElement("Pair");
		pair.appendChild(domUtilities.buildSimpleElement("RestorePath", scriptEntry.getPath(PathType.Restore).toString()));
		pair.appendChild(domUtilities.buildSimpleElement("DeletePath", scriptEntry.getPath(PathType.Delete).toString()));
		final Node restoreScript = document.getFirstChild();
		restoreScript.appendChild(pair);
		return pair;
	}
	@Override
	protected Element insertElement(final ScriptEntry scriptEntry, final int idx)
	{
		Element pair = null;
		final Document document = domUtilities.getDocument();
		final Element restoreScript = document.getDocumentElement();
		final NodeList nodeList = restoreScript.getElementsByTagName("Pair");
		final int length = nodeList.getLength();
		// An idx below length inserts before the Pair at idx. With 3 Pairs, idx 0 to 2 goes before
		// that Pair, and idx 3 or more appends.
		if (idx < length)
		{
			// A negative idx also lands here: nodeList.item returns null for it, and insertBefore
			// with a null reference appends the Pair at the end.
			pair = document.createElement("Pair");
			pair.appendChild(domUtilities.buildSimpleElement("RestorePath", scriptEntry.getPath(PathType.Restore).toString()));
			pair.appendChild(domUtilities.buildSimpleElement("DeletePath", scriptEntry.getPath(PathType.Delete).toString()));
			restoreScript.insertBefore(pair, nodeList.item(idx));
		}
		else
			pair = createElement(scriptEntry);
		return pair;
	}
	@Override
	protected boolean removeElement(final ScriptEntry se)
	{
		boolean removed = false;
		final Element restoreScript = domUtilities.getDocument().getDocumentElement();
		final NodeList nodeList = restoreScript.getElementsByTagName("Pair");
		// The removed flag ends the outer loop, since the break below only leaves the inner one.
		for (int i = 0; !removed && (i < nodeList.getLength()); i++)
		{
			final Node pair = nodeList.item(i);
			final NodeList nl = pair.getChildNodes();
			for (int j = 0; j < nl.getLength(); j++)
			{
				final Node n = nl.item(j);
				// Paths are found by position, not by name: the restore text comes from n's next
				// sibling and the delete text from the sibling two after that. For children text,
				// RestorePath, text, DeletePath, text, as in an indented file, j = 0 reads both.
				if ((n != null) && (n.getNextSibling() != null))
				{
					final Node restore = n.getNextSibling().getFirstChild();
					if (restore != null)
					{
						final Node next = n.getNextSibling().getNextSibling();
						if ((next != null) && (next.getNextSibling() != null))
						{
							final Node delete = next.getNextSibling().getFirstChild();
							if (delete != null)
							{
								final ScriptEntry toRemove = new RestoreScriptEntry(new File(restore.getNodeValue()), new File(
										delete.getNodeValue()));
								if (toRemove.equals(se))
								{
									restoreScript.removeChild(pair);
									removed = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		return removed;
	}
	@Override
	protected boolean convertOldScript() throws DOMHelperException
	{
		boolean converted = false;
		boolean addedToScript = false;
		File scriptFile;
		Properties properties;
		InputStream is;
		String restoreStr;
		String deleteStr;
		properties = new Properties();
		try
		{
			scriptFile = getScriptFile();
			/*
			 * Attempt to open the script file.
			 * If it is the old format, then it will be able to be loaded as a properties file.
			 * This also checks to see if it even exists, to prevent problems if it's not found.
			 */
			is = new FileInputStream(scriptFile);
			try
			{
				// Properties.load accepts most text files, so loading alone does not show the old
				// format; isOldScript decides.
				properties.load(is);
			}
			finally
			{
				is.close();
			}
			if (isOldScript(properties))
			{
				/*
				 * If the old script was properly loaded as a properties file,
				 * then we need to create a new script with the old script.
				 * But first, we need to rename the old script to save it.
				 */
				final String oldScriptName = buildOldScriptName(scriptFile.getPath());
				final File oldScriptFile = new File(oldScriptName);
				final File tempScriptFile = scriptFile;
				// script.rs is moved to script.1.04.rs here, while the local scriptFile keeps
				// naming the original path.
				tempScriptFile.renameTo(oldScriptFile);
				init();
				/*
				 * If the validation fails, we need to put the old script back
				 * to the way it originally was.
				 */
				int i = 1;
				while (true)
				{
					// The first missing fileN.restore ends the loop, so with file1, file2 and
					// file4 present, file4 is not read; a missing delete key makes new File(null)
					// throw NullPointerException.
					restoreStr = properties.getProperty("file" + i + ".restore");
					if (restoreStr != null)
					{
						deleteStr = properties.getProperty("file" + i + ".delete");
						final ScriptEntry se = new RestoreScriptEntry(new File(restoreStr), new File(deleteStr));
						addScriptEntry(se);
						addedToScript = true;
						i++;
					}
					else
						break;
				}
				/*
				 * If something meaningful was added, write the script to disk
				 * and report a successful conversion.
				 */
				if (addedToScript)
				{
					/*
					 * The old script file is still held in oldScriptFile,
					 * which is used in case it needs to be renamed back.
					 */
					this.scriptFile = null;
					// The field has just been cleared; the local scriptFile, not the field, is
					// what saveToDisk receives.
					saveToDisk(scriptFile);
					try
					{
						// Only a DOMHelperException from validate moves the old file back; an
						// IOException goes to the outer catch, which returns false and leaves the
						// old file under its new name.
						validate();
					}
					catch (final DOMHelperException e)
					{
						/*
						 * We need to change the old script file back to the way it was
						 * since the testing of the new script file caused an exception.
						 */
						oldScriptFile.renameTo(scriptFile);
						throw e;
					}
					converted = true;
					final StringBuilder sb = new StringBuilder();
					sb.append("\"").append(scriptFile).append("\" was in the old format.")
							.append(" It was successfully converted to the new format.");
					Singleton.getInstance().getFileConsoleLogger().info(sb.toString());
				}
				else
				{
					oldScriptFile.renameTo(scriptFile);
					final StringBuilder sb = new StringBuilder();
					sb.append("\"").append(scriptFile).append("\" was in the old format.")
							.append(" It could not be converted to the new format.");
					Singleton.getInstance().getFileConsoleLogger().warn(sb.toString());
				}
			}
		}
		/*
		 * If the script cannot be read, it is left unconverted.
		 */
		catch (final IOException e)
		{
			/*
			 * Do nothing.
			 */
		}
		return converted;
	}
	/**
	 * Builds the name the old-format script is kept under:
	 * "1" and "04" are inserted before the extension, so script.rs
	 * becomes script.1.04.rs; a name without an extension, such as
	 * script, becomes script_1_04.
	 */
	public String buildOldScriptName(final String scriptName)
	{
		// The last dot anywhere in the path counts: /a.b/script becomes /a.1.04.b/script.
		final int idx = scriptName.lastIndexOf('.');
		final String nameOnly;
		final String ext;
		final String sep;
		if (idx != -1)
		{
			nameOnly = scriptName.substring(0, idx);
			ext = scriptName.substring(idx);
			sep = ".";
		}
		else
		{
			nameOnly = scriptName;
			ext = "";
			sep = "_";
		}
		return nameOnly + sep + "1" + sep + "04" + ext;
	}
	private boolean isOldScript(final Properties properties)
	{
		boolean isOld = false;
		int i = 1;
		// Only the last restore key found decides: with file1 complete and file2.restore lacking
		// file2.delete the result is false, and with no restore keys at all it is false.
		while (properties.getProperty("file" + i + ".restore") != null)
			isOld = properties.getProperty("file" + i++ + ".delete") != null;
		return isOld;
	}
	@Override
	protected File getFullScriptPath(File scriptFile)
	{
		// Only a name without the platform separator is looked up in the restore path directories;
		// if no existing file is found there, the argument is returned unchanged.
		if (!scriptFile.getPath().contains(System.getProperty("file.separator")))
		{
			final String fullScriptPath = Singleton.getInstance().getOptions().getRestorePathWrapper().getRestorePath().getFilePath(
					scriptFile.getPath());
			if (fullScriptPath != null)
				scriptFile = new File(fullScriptPath);
		}
		return scriptFile;
	}
}
