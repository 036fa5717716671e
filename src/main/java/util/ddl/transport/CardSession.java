/*
 * Defines the contract for a session that reads, writes and deletes byte values addressed by
 * DataKey, together with the tags and the key class that address them. A DataKey is an immutable
 * tag, id and index triple, built only through DataTag's factory methods, which first resolve a
 * tag to its canonical form. Because of this, ASSET_n, GROUP_x and TAG_x that share a target
 * produce equal keys and land on the same map entry. The static helpers list the keys a wallet or
 * a document owns, so callers can pass those lists to readAll or delete.
 */
package util.ddl.transport;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.driver.data.DdlByteArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The driver's session over the secure storage, reached through {@link ProviderSingleton}.
 * Reads open the session when needed; {@link #close()} ends one use.
 */
public interface CardSession {

    void open() throws AbstractDdlException;

    void close();

    String getSessionId() throws AbstractDdlException;

    Map<DataKey, DdlByteArray> read(DataKey key) throws AbstractDdlException;

    Map<DataKey, DdlByteArray> readAll(List<DataKey> keys) throws AbstractDdlException;

    /**
     * Stores the given values; a value holding null removes its key.
     */
    void write(Map<DataKey, DdlByteArray> values) throws AbstractDdlException;

    void delete(List<DataKey> keys) throws AbstractDdlException;

    /**
     * The data kept by the session. ASSET_n, GROUP_x and TAG_x that name the same data group are one key.
     */
    enum DataTag {
        A,
        ACCESS_TOKEN,
        AUTH_TOKEN,
        TOKEN,
        WALLETS,
        DOCUMENT_LIST,
        DECRYPTION_KEY,
        DOCUMENT_ID,
        DOCUMENT_TYPE,
        DOCUMENT_VERSION,
        DATA_COUNT,
        DATA_ITEM,
        INSPECTION_CASES,
        TAG_BF12,
        TAG_BF15,
        TAG_7F00,
        TAG_7F01,
        TAG_7F02,
        TAG_7F03,
        TAG_7F04,
        TAG_7F05,
        TAG_7F06,
        TAG_7F07,
        TAG_7F08,
        TAG_7F09,
        TAG_7F10,
        TAG_7F11,
        TAG_7F12,
        TAG_7F13,
        TAG_7F14,
        TAG_7F15,
        TAG_7F16,
        ASSET_1(TAG_7F01),
        ASSET_2(TAG_7F02),
        ASSET_3(TAG_7F03),
        ASSET_4(TAG_7F04),
        ASSET_5(TAG_7F05),
        ASSET_6(TAG_7F06),
        ASSET_7(TAG_7F07),
        ASSET_8(TAG_7F08),
        ASSET_9(TAG_7F09),
        ASSET_10(TAG_7F10),
        ASSET_11(TAG_7F11),
        ASSET_12(TAG_7F12),
        ASSET_13(TAG_7F13),
        ASSET_14(TAG_7F14),
        ASSET_15(TAG_7F15),
        ASSET_16(TAG_7F16),
        GROUP_BF12(TAG_BF12),
        GROUP_BF15(TAG_BF15),
        GROUP_7F01(TAG_7F01),
        GROUP_7F02(TAG_7F02),
        GROUP_7F03(TAG_7F03),
        GROUP_7F04(TAG_7F04),
        GROUP_7F05(TAG_7F05),
        GROUP_7F06(TAG_7F06),
        GROUP_7F07(TAG_7F07),
        GROUP_7F08(TAG_7F08),
        GROUP_7F09(TAG_7F09),
        GROUP_7F10(TAG_7F10),
        GROUP_7F11(TAG_7F11),
        GROUP_7F12(TAG_7F12),
        GROUP_7F13(TAG_7F13),
        GROUP_7F14(TAG_7F14),
        GROUP_7F15(TAG_7F15),
        GROUP_7F16(TAG_7F16);

        /**
         * The tag this constant stands for, or null when it stands for itself. Keys never carry an
         * aliasing tag, because every factory method goes through canonical().
         */
        private final DataTag same;

        DataTag() {
            this.same = null;
        }

        DataTag(DataTag same) {
            this.same = same;
        }

        /**
         * For example, ASSET_3.canonical() and GROUP_7F03.canonical() both return TAG_7F03, while
         * TAG_7F03.canonical() returns itself, so all three give equal keys for the same id.
         */
        private DataTag canonical() {
            return same == null ? this : same;
        }

        /** Key of a value that belongs to no wallet or document. */
        public DataKey key() {
            // A null id marks a value outside any wallet or document, and index -1 marks a value
            // with no index; equals compares both, so this key never matches a per-document or an
            // indexed key.
            return new DataKey(canonical(), null, -1);
        }

        /** Key of a value of the wallet or document with the given id. */
        public DataKey key(String id) {
            return new DataKey(canonical(), id, -1);
        }

        /**
         * The index is stored as given, so each index of a tag and id, such as successive
         * DATA_ITEM entries, is a separate key.
         */
        public DataKey indexedKey(String id, int index) {
            return new DataKey(canonical(), id, index);
        }

        /**
         * forDocument, toKey and toTag all return the same DataKey as key(documentId). None of
         * them returns a DataTag.
         */
        public DataKey forDocument(String documentId) {
            return key(documentId);
        }

        public DataKey toKey(String documentId) {
            return key(documentId);
        }

        public DataKey toTag(String documentId) {
            return key(documentId);
        }

        /** Keys kept per wallet. */
        public static List<DataKey> walletKeys(String walletId) {
            // A new mutable list is built on every call, so callers may add to it without
            // affecting other callers.
            List<DataKey> keys = new ArrayList<>();
            keys.add(DOCUMENT_LIST.key(walletId));
            return keys;
        }

        /** Keys kept per document, apart from its indexed DATA_ITEM values. */
        public static List<DataKey> documentKeys(String documentId) {
            List<DataKey> keys = new ArrayList<>();
            // Selection depends on declaration order: every self-standing tag from DECRYPTION_KEY
            // onwards except DATA_ITEM. That gives DECRYPTION_KEY, DOCUMENT_ID, DOCUMENT_TYPE,
            // DOCUMENT_VERSION, DATA_COUNT, INSPECTION_CASES, TAG_BF12, TAG_BF15 and TAG_7F00 to
            // TAG_7F16, which is 25 keys. Moving a constant across DECRYPTION_KEY changes this
            // set.
            for (DataTag tag : values()) {
                // The same == null test skips ASSET_n and GROUP_x. Their canonical tags are
                // already in the loop, so including them would only add duplicate keys.
                if (tag.same == null && tag.ordinal() >= DECRYPTION_KEY.ordinal() && tag != DATA_ITEM) {
                    keys.add(tag.key(documentId));
                }
            }
            return keys;
        }
    }

    /**
     * A tag with the id of its wallet or document and an index (-1 when none).
     */
    final class DataKey {
        /**
         * All fields are final, so a key's equals and hashCode never change while it sits in a
         * map.
         */
        private final DataTag tag;
        private final String id;
        private final int index;

        public DataKey(DataTag tag, String id, int index) {
            this.tag = tag;
            this.id = id;
            this.index = index;
        }

        public DataTag getTag() {
            return tag;
        }

        public DataTag getDataTag() {
            return tag;
        }

        public String getId() {
            return id;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof DataKey)) {
                return false;
            }
            DataKey key = (DataKey) other;
            // Enum tags are compared by identity, and the id is compared null-safely. The index
            // must match too, so DATA_ITEM with index 0 and DATA_ITEM with index -1 are different
            // keys.
            return tag == key.tag && index == key.index && (id == null ? key.id == null : id.equals(key.id));
        }

        @Override
        public int hashCode() {
            // The hash is built from the same three fields as equals, so equal keys always hash
            // alike.
            return (tag.hashCode() * 31 + (id == null ? 0 : id.hashCode())) * 31 + index;
        }

        @Override
        public String toString() {
            // Prints tag, id and index separated by slashes; for example, DOCUMENT_LIST.key()
            // prints "DOCUMENT_LIST//-1", because a null id prints as nothing.
            return tag.name() + '/' + (id == null ? "" : id) + '/' + index;
        }
    }
}
