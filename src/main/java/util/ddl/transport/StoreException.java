/*
 * Checked exception that carries only a message; StoreFactory throws it for invalid arguments.
 */
package util.ddl.transport;

public class StoreException extends Exception {

	public StoreException(String msg) {
		super(msg);
	}
}
