package custom.xml;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Holds one current document that parse(), validate(File) and newDocument() replace; validate(),
 * buildSimpleElement(), saveToDisk() and print() all act on whichever document is current.
 */
public class DOMHelper {

  private Document document = null;
  private DocumentBuilder parser = null;
  private Schema schema = null;
  /**
   * Set only by the constructors taking an xsdURL, so validate() needs one of them; after
   * DOMHelper(File) it stays null.
   */
  private Validator validator = null;
  private Transformer transformer = null;

  /**
   * Set up the parser and an empty document for use by newDocument() method
   * 
   * @param xsdURL
   * @throws DOMHelperException
   */
  public DOMHelper (URL xsdURL) throws DOMHelperException{
    // Passing a null file means the helper starts with an empty document ready for building.
    this(xsdURL, null);
  }

  /**
   * Set up the parser and provided document for validation against the provided XML Schema Document.
   * If xmlFile is null a document will be initialized for use with newDocument() method
   * 
   * @param xsdURL
   * @param xmlFile (can be null)
   * @throws DOMHelperException
   */
  public DOMHelper (URL xsdURL, File xmlFile) throws DOMHelperException {
    if (xsdURL == null)
      throw new IllegalArgumentException ("DOMHelper constructor was passed a null for the xsdFile File object");
    // A null or missing xmlFile is not an error here, and the helper falls back to an empty
    // document; an existing file must parse and pass the schema or construction fails.
    try {

      // Create a DocumentBuilderFactory that is namespace-aware and create the parser
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
      // Namespace awareness keeps namespace URIs on parsed nodes, which schema validation matches
      // element names against.
      dbf.setNamespaceAware (true);
      // Do not resolve external entities
      dbf.setFeature ("http://xml.org/sax/features/external-general-entities", false);
      // With both entity features off, parsing does not pull external entity content into the
      // document.
      dbf.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
      parser = dbf.newDocumentBuilder ();
      // Define the XML Schema Factory and use it to create validator for this xsd
      SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
      // The schema is compiled once here and reused for every validate() call.
      schema = sf.newSchema(xsdURL);
      validator = schema.newValidator ();
      // Create and save to a class instance variable the Transformer to use in the saveToDisk() 
      // and print() methods. The XML output option for "indent" is set to "yes" as well as the
      // number of spaces to indent.
      transformer = initTransformer();
      // Setup the Document reference. Check if user supplied the XML Document to use or
      // whether to initialize the parser to return an empty document to use for building
      // a document. This empty document is returned by the newDocument() method.
      if (xmlFile == null || !xmlFile.exists())
        document = newDocument ();
      else
        document = validate (xmlFile); // note: the returned empty or user specified Document is both
      // returned and saved in the instance variable
    }
    catch (ParserConfigurationException pce) {
      throw new DOMHelperException ("DOMHelper constructor experienced a ParserConfigurationException", pce);
    }
    catch (SAXException sxe) {
      // Only schema loading or compiling reaches this catch, because parse and validate already
      // wrap their SAX errors in DOMHelperException.
      throw new DOMHelperException ("DOMHelper constructor experienced a SAXException", sxe);
    }
  }


  /**
   * Set up the parser for parsing
   * 
   * @param xmlFile
   * @throws DOMHelperException
   */
  public DOMHelper (File xmlFile) throws DOMHelperException{
    // No schema is set up here, so validate() is unusable on an instance built this way.
    try {
      // Create a DocumentBuilderFactory that is namespace-aware and create the parser
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
      dbf.setNamespaceAware (true);
      // Do not resolve external entities
      dbf.setFeature ("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
      parser = dbf.newDocumentBuilder ();

      // now create and save to a class instance variable the Transformer to use in the saveToDisk()
      // and print() methods. The XML output option for "indent" is set to "yes" as well as the number
      // of spaces to indent.
      transformer = initTransformer();

      // Setup the Document reference. Check if user supplied the XML Document to use or
      // whether to initialize the parser to return an empty document to use for building
      // a document. This empty document is returned by the newDocument() method.
      if (xmlFile == null || !xmlFile.exists())
        document = newDocument ();
      else
        // note: the returned parsed Document is both returned and saved in the instance variable
        document = parse (xmlFile);
    }
    catch (ParserConfigurationException pce) {
      throw new DOMHelperException ("DOMHelper constructor experienced a ParserConfigurationException", pce);
    }
  }
  
  
  /**
   * Return the reference to the document
   * 
   * @return document
   */
  public Document getDocument () {
    return document;
  }

  /**
   * Replaces the current document; a document handed out earlier is no longer the one later calls
   * act on.
   */
  public Document newDocument() {
    document = parser.newDocument();
    return document;
  }
  
  /**
   * Validate the XML using the reference to the Schema provided to the constructor
   * and if valid return the document reference. It is assumed the constructor was
   * supplied a non-null Schema and thus a squema factory is available along with
   * a parser and a validator.
   * 
   * @param xmlFile
   * @return document
   * @throws DOMHelperException
   */
  public Document validate (File xmlFile) throws DOMHelperException {
    // parse() replaces the current document first, so if validation then fails the invalid
    // document stays current.
    parse (xmlFile);
    validate();
    return document;
  }
  
  
  /**
   * Validate the DOM document using the reference to the Schema provided to the constructor
   * If the document has been successfully verified as valid then do nothing otherwise
   * throw a DOMHelperException.
   * 
   * @throws DOMHelperException
   */
  public void validate () throws DOMHelperException {

    try{
      // Checks the in-memory tree, so edits made after parsing are validated too.
      validator.validate(new DOMSource(document));
    }
    catch (IOException ioe) {
      // A document from newDocument() usually has no document URI, so the exception may carry
      // null.
      throw new DOMHelperException ("DOMHelper.validate() experienced an IOException", ioe, document.getDocumentURI());
    }
    catch (SAXParseException sxpe) {
      throw new DOMHelperException ("DOMHelper.validate() experienced a SAXParseException", sxpe, document.getDocumentURI());
    }
    catch (SAXException sxe) {
      throw new DOMHelperException ("DOMHelper.validate() experienced a SAXException", sxe, document.getDocumentURI());
    }
  }
  
  
  
  /**
   * Parse the xmlFile using the reference to the parser provided during construction
   * 
   * @param xmlFile
   * @return document
   * @throws DOMHelperException
   */
  public Document parse (File xmlFile) throws DOMHelperException {
    // Unlike the constructors, a null file here is rejected with an unchecked exception, and a
    // missing file fails in the parser.
    if (xmlFile == null)
      throw new IllegalArgumentException ("DOMHelper.validate() was passed a null for the xmlFile File object");

    try {
      // If parsing throws, the previous document stays current.
      document = parser.parse (xmlFile);
    }
    catch (IOException ioe) {
      throw new DOMHelperException ("DOMHelper.parse() experienced an IOException", ioe);
    }
    catch (SAXParseException sxpe) {
      throw new DOMHelperException ("DOMHelper.parse() experienced a SAXParseException", sxpe);
    }
    catch (SAXException sxe) {
      throw new DOMHelperException ("DOMHelper.parse() experienced a SAXException", sxe);
    }
    return document;
  }


  /**
   * Makes an element without a namespace and does not attach it; the caller appends it. A null or
   * empty value gives an element with no text child.
   */
  public Element buildSimpleElement (String tag, String value) {
    Element element  = document.createElement (tag);
    if (value != null && value.length () > 0) {
      element.appendChild (document.createTextNode (value));
    }
    return element;
  }

 
  
  /**
   * Using the Transformer created when this class instance was constructed save the document to
   * disk at the location specified
   * 
   * @param fileDest
   * @throws DOMHelperException
   */
  public void saveToDisk (File fileDest) throws DOMHelperException {
    Source src = new DOMSource(document);
    Result res = new StreamResult (fileDest);
    try {
      transformer.transform (src, res);
    } catch (TransformerException e) {
      throw new DOMHelperException ("DOMHelper.saveToDisk encountered a TransformerException.",
          e, document.getDocumentURI());
    }
  }

  
  /**
   * Using the Transformer created when this class instance was constructed output the
   * XML document to stdout
   * 
   * @throws DOMHelperException
   */
  public void print () throws DOMHelperException {
    Source src = new DOMSource(document);
    Result res = new StreamResult (System.out);
    try {
      transformer.transform (src, res);
    } catch (TransformerException e) {
      throw new DOMHelperException ("DOMHelper.print encountered a TransformerException.", e);
    }
  }

  
  /**
   * Initialize the Transformer Object used by the saveToDisk() and print() methods
   *  
   * @throws DOMHelperException
   */
  private Transformer initTransformer () throws DOMHelperException {
    // Both constructors call this while the field is still null, so the first call always builds
    // the transformer and later calls reuse it.
    if (transformer == null) {
      try {
        // Use a Transformer for output
        transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Change the indent to 2 spaces. 
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      } catch (TransformerConfigurationException e) {
        throw new DOMHelperException ("DOMHelper.initTransformer encountered a TransformerConfigurationException", e);
      }
    }
    return transformer;
  }
  

}
