/*
 * Thrown when a DBURI is built from text it cannot parse; the message says which check failed.
 */
package pervasive.database;

/**
 * A database URI that does not parse.
 */
public class PsqlMalformedURIException extends PsqlException {
	
	private static final long serialVersionUID = 1L;

	public PsqlMalformedURIException(String msg) {
		super(msg);
	}
}
