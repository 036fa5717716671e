/*
 * Adapts a SecureChannel to the SDK's OfflineInspectionSession. The constructor builds the
 * channel, and close, getDgs, loadData, validateData and validateSignature pass their calls to it.
 * getConnectionParameters wraps the channel's ConnectionSettings in an OfflineConnectionParameters
 * view, and loadData wraps the SDK progress callback in a SecureChannel.LoadCallback. Around each
 * forwarded call, static counters are set from one another plus a constant modulo 128, and the
 * parity of the new value selects which branch runs.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.gemalto.ddl.sdk.common.inspector.OfflineConnectionParameters;
import com.gemalto.ddl.sdk.common.inspector.OfflineInspectionProgressCallback;
import com.gemalto.ddl.sdk.common.inspector.OfflineInspectionSession;
import com.gemalto.ddl.sdk.common.inspector.transport.Transport;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.List;
import java.util.Map;

/**
 * Implements OfflineInspectionSession by forwarding every call to one SecureChannel. The static
 * counters move mod 128 on each call and never affect a returned value.
 */
public class OfflineInspectionSessionImpl implements OfflineInspectionSession {
    /**
     * Shared by every instance, starting at 0 and 1; each method sets one from the other plus a
     * constant modulo 128, so both stay within 0 to 127.
     */
    private static int offlineStepSessionStage = 0;
    private static int offlineStepSession = 1;
    /**
     * The single channel that every call of this session reaches; it is set in the constructor and
     * never replaced.
     */
    private final SecureChannel engine;

    /**
     * The arguments are passed to SecureChannel unchanged; this class keeps no copy of them.
     */
    public OfflineInspectionSessionImpl(Transport transport, String scope, byte[] salt, ECPublicKey peerPublicKey, String serviceName) {
        engine = new SecureChannel(transport, scope, salt, peerPublicKey, serviceName);
    }

    /**
     * Wraps ep in an OfflineConnectionParameters adapter. Each getter calls the matching method on
     * ep at the time it is called, so the adapter stores none of the values.
     */
    public static OfflineConnectionParameters createParameters(final SecureChannel.ConnectionSettings ep) {
        // The anonymous class captures ep, an inner-class instance of SecureChannel, so the
        // wrapper keeps that channel, its key pair and its transport reachable for as long as the
        // wrapper lives.
        OfflineConnectionParameters wrapper = new OfflineConnectionParameters() {
            // These counters are static, so all wrappers from this method share them.
            private static int oCPIdx = 1;
            private static int oCPStart;

            @Override
            public final ECPublicKey getEcdhPublicKey() {
                // Only oCPStart is written here; oCPIdx is left as it is, so the next getter
                // starts from the same oCPIdx.
                oCPStart = (oCPIdx + 17) % 128;
                // Returns whatever ep returns; the counter updates around the call leave the key
                // untouched.
                ECPublicKey key = ep.getEcdhPublicKey();
                oCPStart = (oCPIdx + 53) % 128;
                return key;
            }

            @Override
            public final String getEcdhPublicKeyHex() {
                oCPStart = (oCPIdx + 53) % 128;
                String hex = ep.getEcdhPublicKeyHex();
                // With oCPIdx at its starting value 1, counter is 64, which is even, so state
                // becomes 1 and the hex string from ep is returned straight away.
                int counter = oCPIdx + 63;
                oCPStart = counter % 128;
                int state;
                if (counter % 2 != 0) {
                    state = 0;
                } else {
                    state = 1;
                }
                if (state != 0) {
                    return hex;
                }
                try {
                    int trap = 95 / 0;
                    return hex;
                } catch (Throwable e) {
                    throw e;
                }
            }

            @Override
            public final String getNamedParameter(String type) {
                // With oCPStart still at its default 0, counter is 111, which is odd, so state is
                // 1 and the else branch asks ep once and returns that value.
                int counter = oCPStart + 111;
                oCPIdx = counter % 128;
                int state;
                if (counter % 2 == 0) {
                    state = 0;
                } else {
                    state = 1;
                }
                String value;
                if (state != 1) {
                    // The type name goes to ep unchanged; this class adds no lookup or default of
                    // its own.
                    value = ep.getNamedParameter(type);
                    try {
                        int trap = 0 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    value = ep.getNamedParameter(type);
                }
                // For example, oCPIdx becomes 51 when oCPStart is 0, and that value feeds the next
                // getter's counters.
                oCPIdx = (oCPStart + 51) % 128;
                return value;
            }

            @Override
            public final Map<String, String> getNamedParameters() {
                // Starting from oCPIdx 1, oCPStart becomes 72 and counter is 197, which is odd, so
                // state is 95 and the map is returned.
                oCPStart = (oCPIdx + 71) % 128;
                // The map from ep is returned as is; this method makes no copy.
                Map map = ep.getNamedParameters();
                int counter = oCPStart + 125;
                oCPIdx = counter % 128;
                int state;
                if (counter % 2 == 0) {
                    state = 54;
                } else {
                    state = 95;
                }
                if (state != 54) {
                    return map;
                }
                try {
                    int trap = 67 / 0;
                    return map;
                } catch (Throwable e) {
                    throw e;
                }
            }

            @Override
            public final String getScope() {
                // Starting from oCPIdx 1, oCPStart becomes 38 and counter is 125, which is odd, so
                // state stays 97 and the scope is returned by the last line.
                oCPStart = (oCPIdx + 37) % 128;
                String data = ep.getScope();
                int counter = oCPStart + 87;
                oCPIdx = counter % 128;
                int state;
                if (counter % 2 == 0) {
                    state = 93;
                } else {
                    state = 97;
                }
                if (state != 97) {
                    try {
                        int trap = 57 / 0;
                        return data;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return data;
            }

            @Override
            public final String toDdlString() {
                // Starting from oCPIdx 1, oCPStart becomes 68 and counter is 115, which is odd, so
                // state is 19 and the text from ep is returned.
                oCPStart = (oCPIdx + 67) % 128;
                String text = ep.toDdlString();
                int counter = oCPStart + 47;
                oCPIdx = counter % 128;
                int state;
                if (counter % 2 == 0) {
                    state = 70;
                } else {
                    state = 19;
                }
                if (state != 70) {
                    return text;
                }
                try {
                    throw new NullPointerException();
                } catch (Throwable e) {
                    throw e;
                }
            }

            @Override
            public final String toIsoString() {
                // Both branches call ep.toIsoString before anything else. For the
                // ConnectionSettings class shown, that call throws UnsupportedOperationException,
                // so this method ends in that exception whichever branch the counter picks.
                int counter = oCPIdx + 37;
                oCPStart = counter % 128;
                int state;
                if (counter % 2 != 0) {
                    state = 86;
                } else {
                    state = 59;
                }
                if (state != 86) {
                    String iso = ep.toIsoString();
                    int next = oCPIdx + 117;
                    oCPStart = next % 128;
                    int parity;
                    if (next % 2 != 0) {
                        parity = 1;
                    } else {
                        parity = 0;
                    }
                    if (parity != 1) {
                        return iso;
                    }
                    try {
                        int length = ((Object[]) null).length;
                        return iso;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                ep.toIsoString();
                try {
                    throw new NullPointerException();
                } catch (Throwable e) {
                    throw e;
                }
            }
        };
        // With offlineStepSession at its starting value 1, counter is 26, which is even, so state
        // is 1 and the wrapper is returned.
        int counter = offlineStepSession + 25;
        offlineStepSessionStage = counter % 128;
        int state;
        if (counter % 2 != 0) {
            state = 0;
        } else {
            state = 1;
        }
        if (state != 1) {
            try {
                throw new NullPointerException();
            } catch (Throwable e) {
                throw e;
            }
        }
        return wrapper;
    }

    @Override
    public void close() {
        // The channel disconnects a BLE transport, wipes its nonce and shared secret, and clears
        // the data-group map that getDgs handed out.
        offlineStepSession = (offlineStepSessionStage + 45) % 128;
        engine.close();
        offlineStepSessionStage = (offlineStepSession + 45) % 128;
    }

    @Override
    public OfflineConnectionParameters getConnectionParameters() {
        offlineStepSession = (offlineStepSessionStage + 83) % 128;
        // Every call builds a new wrapper around a new ConnectionSettings of the same channel, so
        // all of them report the same key pair, named parameters and scope.
        OfflineConnectionParameters parameters = createParameters(this.engine.getConnectionSettings());
        // Starting from offlineStepSessionStage 0, offlineStepSession becomes 83 and counter is
        // 208, which is even, so state is 5 and the wrapper is returned.
        int counter = offlineStepSession + 125;
        offlineStepSessionStage = counter % 128;
        int state;
        if (counter % 2 != 0) {
            state = 28;
        } else {
            state = 5;
        }
        if (state != 5) {
            try {
                int trap = 76 / 0;
                return parameters;
            } catch (Throwable e) {
                throw e;
            }
        }
        return parameters;
    }

    @Override
    public SparseArray<byte[]> getDgs() {
        // With offlineStepSession at 1, counter is 36, which is even, so state is 77 and the last
        // line returns the channel's map. That map is the channel's own instance, so it fills as
        // loading proceeds and empties on close.
        int counter = offlineStepSession + 35;
        offlineStepSessionStage = counter % 128;
        int state;
        if (counter % 2 != 0) {
            state = 16;
        } else {
            state = 77;
        }
        if (state != 77) {
            SparseArray array = this.engine.getDgs();
            try {
                int trap = 98 / 0;
                return array;
            } catch (Throwable e) {
                throw e;
            }
        }
        return this.engine.getDgs();
    }

    @Override
    public void loadData(@NonNull OfflineInspectionProgressCallback callback) {
        // The channel stores this adapter and posts its exchange to a new worker thread, so
        // loadData returns before any of these methods is called.
        engine.loadData(new SecureChannel.LoadCallback() {
            // Static, so every callback adapter created here shares these counters.
            private static int progressState = 0;
            private static int progressCounter = 1;

            @Override
            public final void onError() {
                // onError and onSuccess each forward to the SDK callback exactly once, and their
                // counter writes do not depend on what the callback does.
                progressCounter = (progressState + 25) % 128;
                callback.onError();
                progressState = (progressCounter + 119) % 128;
            }

            @Override
            public final void onSuccess() {
                progressState = (progressCounter + 29) % 128;
                callback.onSuccess();
                progressCounter = (progressState + 31) % 128;
            }

            @Override
            public final void onProgress(int done, int total) {
                // Starting from progressCounter 1, counter is 62, which is even, so parity is 0
                // and the progress is forwarded. Then next is 52, also even, so state is 5 and the
                // method returns normally.
                int counter = progressCounter + 61;
                progressState = counter % 128;
                int parity;
                if (counter % 2 != 0) {
                    parity = 1;
                } else {
                    parity = 0;
                }
                if (parity != 1) {
                    callback.onProgress(done, total);
                    int next = progressCounter + 51;
                    progressState = next % 128;
                    int state;
                    if (next % 2 != 0) {
                        state = 59;
                    } else {
                        state = 5;
                    }
                    if (state != 5) {
                        try {
                            throw new NullPointerException();
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    return;
                }
                callback.onProgress(done, total);
                try {
                    throw new NullPointerException();
                } catch (Throwable e) {
                    throw e;
                }
            }
        });
        // This runs as soon as the task is posted, not after the exchange finishes.
        offlineStepSessionStage = (offlineStepSession + 79) % 128;
    }

    @Override
    public boolean validateData(List<X509Certificate> list) throws IOException {
        // An IOException from a security object that cannot be parsed reaches the caller, while a
        // missing security object yields false.
        offlineStepSessionStage = (offlineStepSession + 13) % 128;
        boolean valid = engine.validateData(list);
        offlineStepSessionStage = (offlineStepSession + 119) % 128;
        return valid;
    }

    @Override
    public boolean validateSignature(PublicKey key) {
        // Starting from offlineStepSessionStage 0, offlineStepSession becomes 105 and counter is
        // 63, which is odd, so state is 60 and the channel's result is returned.
        offlineStepSession = (offlineStepSessionStage + 105) % 128;
        boolean valid = this.engine.validateSignature(key);
        int counter = offlineStepSessionStage + 63;
        offlineStepSession = counter % 128;
        int state;
        if (counter % 2 == 0) {
            state = 24;
        } else {
            state = 60;
        }
        if (state != 60) {
            try {
                throw new NullPointerException();
            } catch (Throwable e) {
                throw e;
            }
        }
        return valid;
    }
}
