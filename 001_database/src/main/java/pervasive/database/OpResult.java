package pervasive.database;

/**
 * What the engine tells of one operation beside its status.
 */
public class OpResult {

	/** Length of the data the engine left in the data buffer */
	public int dataLen;
}
