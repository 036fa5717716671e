/*
 * Builds an inspection case from one encoded entry of a stored document by reading the entry's
 * nested frames one after another. It also tracks the advertising status of that case. parse fills
 * the fields in frame order, the getters hand out copies of arrays, and the status changes only
 * through setStatus and cancel.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.driver.data.InspectionCase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.PublicKey;

/**
 * An inspection case of a stored document, read from its TLV (tag 0x30) entry, and the state of its advertising.
 * The entry holds, in order: name, data groups (two bytes each), connection parameters and optional service data.
 */
public class AdvertiseConfig implements InspectionCase {

    private final String docId;
    private final byte[] value;
    private String name;
    private int[] dataGroups = new int[0];
    private String connectionParams;
    private byte[] serviceData;
    private int status = -1;

    private AdvertiseConfig(String docId, byte[] value) {
        this.docId = docId;
        this.value = value;
    }

    public static AdvertiseConfig parse(String docId, TlvEncoder2 entry) throws IOException {
        // The entry's bytes are copied once and kept, so getValue returns the bytes that were
        // parsed even if the entry changes later.
        AdvertiseConfig config = new AdvertiseConfig(docId, entry.getValue().clone());
        FrameReader reader = FrameReader.getInstance(TlvEncoder2.TagFormat.UNDEFINED);
        ByteArrayInputStream stream = new ByteArrayInputStream(config.value);
        int position = 0;
        TlvEncoder2 field;
        // The loop ends when readFrame returns null at the end of the stream.
        while ((field = reader.readFrame(stream)) != null) {
            byte[] bytes = field.getValue();
            // Fields are matched by their order only. The fourth frame and any later ones all land
            // in serviceData, and the last one wins. Frames that are missing leave name and
            // connectionParams null and dataGroups empty.
            switch (position++) {
                case 0:
                    config.name = new String(bytes, Charset.forName("UTF-8"));
                    break;
                case 1:
                    // Each group is two big-endian bytes, so 00 01 00 0D gives {1, 13}; an odd
                    // trailing byte is ignored.
                    config.dataGroups = new int[bytes.length / 2];
                    for (int i = 0; i < config.dataGroups.length; i++) {
                        config.dataGroups[i] = ((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF);
                    }
                    break;
                case 2:
                    config.connectionParams = new String(bytes, Charset.forName("UTF-8"));
                    break;
                default:
                    config.serviceData = bytes.clone();
                    break;
            }
        }
        return config;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDocId() {
        return docId;
    }

    @Override
    public int[] getDataGroups() {
        // A copy is returned so that callers cannot change the parsed groups.
        return dataGroups.clone();
    }

    @Override
    public String getConnectionParams() {
        return connectionParams;
    }

    public byte[] getServiceData() {
        return serviceData == null ? null : serviceData.clone();
    }

    /** The encoded entry this case was read from. */
    public byte[] getValue() {
        return value.clone();
    }

    /** This side's key pair for the GATT key agreement: none, as a stored case holds no key. */
    public KeyPair getKeyPair() {
        return null;
    }

    /** The peer's public key: none until the verifier sends it, which CardService hands to the key agreement. */
    public PublicKey getPeerKey() {
        return null;
    }

    /** -1 when the case is not being advertised. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void cancel() {
        status = -1;
    }
}
