/*
 * Checked exception that DOMHelper throws to wrap parser, schema validation and transformer
 * failures, keeping the underlying cause and, for validation and saving errors, the URI of the
 * document involved.
 */
package custom.xml;

public class DOMHelperException extends Exception {
 
  protected String documentURI = null;       // the URI string reference the document being parsed
  
  public DOMHelperException (String reason) {
    super (reason);
  }
  
  public DOMHelperException (Throwable cause) {
    super (cause);
  }
  
  public DOMHelperException (String reason, Throwable cause) {
    super (reason, cause);
  }

  /**
   * Only this constructor sets documentURI; the other constructors leave it null.
   */
  public DOMHelperException (String reason, Throwable cause, String documentURI) {
    super (reason, cause);
    this.documentURI = documentURI;
  }

  
  public String getDocumentURI () {
    return documentURI;
  }
}
