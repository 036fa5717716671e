/*
 * Decrypts two 16-bit words in place with a 16-round TEA variant, starting sum at its final value
 * and stepping it back.
 */
package util.ddl.transport;

public class TeaDecipher {
	
	public static void teaDecrypt(char[] v, char k0, char k1, char k2, char k3) {
		final char delta = 0x9e37; // 16-bit TEA delta
		final int rounds = 16;
		char sum = '\ue370'; // delta * rounds, truncated to 16 bits

		for (int i = 0; i < rounds; i++) {
			v[1] -= (v[0] + sum) ^ ((v[0] << 4) + k2) ^ ((v[0] >>> 5) + k3);
			v[0] -= ((v[1] >>> 5) + k1) ^ ((v[1] + sum) ^ ((v[1] << 4) + k0));
			sum -= delta;
		}
	}
	
}
