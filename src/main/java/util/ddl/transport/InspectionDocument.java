/*
 * Holds one inspection document: a UUID, a list of inspection cases, a list of graphical byte
 * arrays and metadata parsed from a JSON string. The constructor parses the metadata. If parsing
 * fails, it reads a text from the exception through a no-argument method looked up by reflection
 * and logs it under the class's simple name. Documents sort by UUID, then by metadata text, with a
 * null UUID first.
 */
package util.ddl.transport;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gemalto.ddl.sdk.driver.data.DdlDocument;
import com.gemalto.ddl.sdk.driver.data.InspectionCase;

import java.util.List;

import org.json.JSONObject;

public class InspectionDocument implements DdlDocument, Comparable {

    private static final byte[] METHOD_NAME_DATA = {};

    private final String uuid;
    private final List<InspectionCase> inspectionCases;
    private final List<byte[]> graphicalData;
    private JSONObject meta;

    /**
     * Both lists are kept by reference exactly as passed.
     */
    public InspectionDocument(String uuid, String meta, List<byte[]> graphicalData, List<InspectionCase> inspectionCases) {
        this.graphicalData = graphicalData;
        this.uuid = uuid;
        this.inspectionCases = inspectionCases;
        try {
            this.meta = new JSONObject(meta);
        } catch (Exception e) {
            // When the JSON cannot be parsed, meta is left null, so getDocumentMeta can return
            // null.
            String simpleName = this.getClass().getSimpleName();
            String logText;
            try {
                byte key = METHOD_NAME_DATA[4];
                // calls a no-argument method of the exception, looked up by an encoded name
                logText = (String) Exception.class.getMethod(decodeName(key, key, key), (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                // A reflective invoke wraps anything the target throws in an
                // InvocationTargetException, so its cause is unwrapped and rethrown. Any other
                // failure is rethrown unchanged.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(t);
            }
            Logger.debugLog(simpleName, logText);
        }
    }

    // Orders documents by UUID, then by the text of their metadata JSON
    public int compareDocuments(@NonNull InspectionDocument another) {
        // Two null UUIDs compare equal without looking at metadata. A null UUID sorts before any
        // non-null one.
        if (this.uuid == null) {
            return (another.uuid == null ? 0 : -1);
        }
        int result = another.uuid == null ? 1 : this.uuid.compareTo(another.uuid);
        if (result == 0) {
            // This tie-break needs both metadata objects to be non-null.
            result = meta.toString().compareTo(another.meta.toString());
        }
        return (result);
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // Any argument that is not an InspectionDocument fails the cast with ClassCastException.
        return (compareDocuments((InspectionDocument) another));
    }

    @Nullable
    public JSONObject getDocumentMeta() {
        return (meta);
    }

    public List<byte[]> getGraphicalData() {
        return (graphicalData);
    }

    public List<InspectionCase> getInspectionCases() {
        return (inspectionCases);
    }


    public String getUuid() {
        return (uuid);
    }

    // Rebuilds a method name from the encoded table; each byte is the previous one plus a table step minus two.
    private static String decodeName(int indexSeed, short lengthSeed, int valueSeed) {
        // All three sizes come from the seeds, so equal seeds k give length 3k+19, start index
        // 3k+4 and first byte 103-2k; for k=0 that is 19, 4 and 103.
        int length = lengthSeed * 3 + 19;
        int index = indexSeed * 3 + 4;
        int value = 103 - valueSeed * 2;
        byte[] data = METHOD_NAME_DATA;
        byte[] out = new byte[length];
        int pos = 0;
        // without a table the start index itself is the first step
        if (data == null) {
            value = value + index - 2;
            index++;
        }
        while (true) {
            // Each value is truncated to 8 bits. The loop reads one table entry for each byte
            // after the first and returns once the last slot is filled.
            out[pos] = (byte) value;
            if (pos == length - 1) {
                // A high byte of 0 maps each byte to a char from 0 to 255.
                return new String(out, 0);
            }
            int step = data[index];
            pos++;
            value = value + step - 2;
            index++;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
