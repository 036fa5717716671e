package util.ddl.transport;

public class CryptoException2 extends Exception {

	public CryptoException2(String msg) {
		super(msg);
	}
}
