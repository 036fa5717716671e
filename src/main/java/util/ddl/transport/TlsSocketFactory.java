/*
 * An SSLSocketFactory that hands socket creation to the factory of an SSLContext built with the
 * caller's trust managers. It limits each SSLSocket it creates to a single enabled protocol. The
 * context protocol name and the enabled protocol name both come from decodeString. Each
 * createSocket overload calls the delegate and then configureSocket, while the cipher-suite
 * queries go straight to the delegate. Most methods read and rewrite the static stateIndex and
 * phase, so results depend on the calls made before.
 */
package util.ddl.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {

    public TlsSocketFactory(TrustManager[] trustManagers) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance(decodeString("").intern());
        // The trust managers decide which server certificates are accepted. Passing null for key
        // managers and for the random source lets the installed providers supply their defaults.
        context.init(null, trustManagers, null);
        // delegate is assigned only here; every socket and cipher-suite call relies on it.
        delegate = context.getSocketFactory();
    }

    private Socket configureSocket(Socket socket) {
        int tmpState = stateIndex + 89;
        phase = tmpState % 128;
        if ((tmpState % 2 == 0)) {
            boolean isSslSocket = socket instanceof SSLSocket;
            try {
                throw new NullPointerException();
            } catch (Throwable e) {
                throw e;
            }
        }
        // Sockets that are not SSLSocket are returned untouched. For an SSLSocket,
        // setEnabledProtocols replaces the whole enabled list with the one decoded name and throws
        // IllegalArgumentException if that name is unsupported. The handshake starts lazily on
        // first I/O or startHandshake, so setting this right after creation still governs it.
        if ((!(socket instanceof SSLSocket))) {
        } else {
            ((SSLSocket) socket).setEnabledProtocols((new String[]{decodeString("").intern()}));
        }
        tmpState = phase + 23;
        stateIndex = tmpState % 128;
        if ((tmpState % 2 != 0)) {
            try {
                throw new NullPointerException();
            } catch (Throwable e) {
                throw e;
            }
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        stateIndex = (phase + 105) % 128;
        // The delegate creates and connects the socket; the protocol restriction is applied before
        // it is returned.
        Socket socket = delegate.createSocket(host, port);
        socket = configureSocket(socket);
        int tmpState = stateIndex + 75;
        phase = tmpState % 128;
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        stateIndex = (phase + 105) % 128;
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        socket = configureSocket(socket);
        int tmpState = phase + 31;
        stateIndex = tmpState % 128;
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        phase = (stateIndex + 83) % 128;
        // The same create-then-configure order as the String-host overloads, here with an already
        // resolved address.
        Socket socket = configureSocket(delegate.createSocket(address, port));
        phase = (stateIndex + 125) % 128;
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int port, InetAddress localAddress, int localPort) throws IOException {
        phase = (stateIndex + 57) % 128;
        final Socket socket = configureSocket(delegate.createSocket(inetAddress, port, localAddress, localPort));
        phase = (stateIndex + 65) % 128;
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        int tmpState = phase + 81;
        stateIndex = tmpState % 128;
        // This layers TLS over an existing connected socket. With autoClose true, closing the
        // returned socket also closes the underlying one.
        Socket newSocket = delegate.createSocket(socket, host, port, autoClose);
        newSocket = configureSocket(newSocket);
        tmpState = phase + 23;
        stateIndex = tmpState % 128;
        if ((tmpState % 2 != 0)) {
            try {
                throw new NullPointerException();
            } catch (Throwable e) {
                throw e;
            }
        }
        return newSocket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        int tmpState = stateIndex + 51;
        phase = tmpState % 128;
        if ((tmpState % 2 != 0)) {
            return delegate.getDefaultCipherSuites();
        }
        // The cipher suites are taken from the delegate unchanged; this factory does not narrow
        // them.
        String[] cipherSuites = delegate.getDefaultCipherSuites();
        try {
            int error = (82 / 0);
        } catch (Throwable e) {
            throw e;
        }
        return cipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        stateIndex = (phase + 95) % 128;
        // The supported suites also come straight from the delegate, so they match the SSLContext
        // built in the constructor.
        String[] cipherSuites = delegate.getSupportedCipherSuites();
        int tmpState = stateIndex + 15;
        phase = tmpState % 128;
        return cipherSuites;
    }

    private SSLSocketFactory delegate;

    static {
        seed = -6044531103458510169L;
    }

    // Decodes an encoded string using the static seed.
    private static String decodeString(String mask) {
        // The mask characters are passed through BitShuffle.shuffleByMask with seed. From index 4
        // on they are then rewritten, stepping by 1 or by 14 depending on the parity of stateIndex
        // + 119.
        int tmpState = phase + 75;
        stateIndex = tmpState % 128;
        boolean isNull = mask == null;
        char[] data = (isNull) ? null : mask.toCharArray();
        data = BitShuffle.shuffleByMask(seed, data);
        int index = 4;
        while (isNull = index < data.length) {
            if (isNull) {
                final int tmp = stateIndex + 119;
                phase = tmp % 128;
                final boolean cond = (tmp % 2) == 0;
                final int factor = (cond) ? 63 : 9;
                if (factor != 9) {
                    data[index] = (char) (((data[index] | data[index << 3]) - (index >>> 5 ^ seed)));
                    index += 14;
                } else {
                    data[index] = (char) ((data[index] ^ data[index % 4]) ^ ((index - 4) * seed));
                    index += 1;
                }
            } else {
                break;
            }

        }

        // The first four characters are dropped from the result. Data shorter than four characters
        // makes the count negative, and the String constructor throws
        // StringIndexOutOfBoundsException.
        return new String(data, 4, data.length - 4);
    }

    private static int stateIndex = 0;

    private static long seed;

    private static int phase = 1;
}
