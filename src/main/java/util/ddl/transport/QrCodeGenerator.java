/*
 * Renders a fixed string as a square QR code bitmap using ZXing. The encoder produces a BitMatrix
 * without a margin. Each module becomes an opaque black or white ARGB pixel, and the pixel array
 * is copied into a new ARGB_8888 Bitmap. Encoding failures are wrapped in GeneralException with a
 * message produced by unmaskText. The static counters are shared by all instances.
 */
package util.ddl.transport;

import android.graphics.Bitmap;
import android.util.ArrayMap;

import com.gemalto.ddl.sdk.common.exceptions.AbstractDdlException;
import com.gemalto.ddl.sdk.common.exceptions.GeneralException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * The QrCodeGenerator class generates QR code images.
 */
public class QrCodeGenerator {
    /**
     * This is set once in the constructor and is encoded on every toQrBitmap call.
     */
    private final String content;
    private static long key = -4052025847326951184L;
    private static int prevState, state;

    static {
        state = 1;
        prevState = 0;
    }

    /**
     * The first char is a per-string secret. Each later char at position i is XORed with i times
     * that secret and with key, keeping the low 16 bits, so the result is one char shorter than
     * the input.
     */
    private static String unmaskText(String input) {
        char[] chars;
        if (!(input != null)) {
            chars = input.toCharArray();

        } else {
            state = (73 + prevState) % 128;
            chars = input.toCharArray();
        }

        char xorSecret = chars[0];
        char[] result = new char[chars.length - 1];

        for (int i = 1; i < chars.length; ++i) {
            result[i - 1] = (char) (chars[i] ^ i * xorSecret ^ key);
        }
        String text = new String(result);
        prevState = (71 + state) % 128;

        return text;
    }

    public QrCodeGenerator(String content) {
        this.content = content;
    }

    /**
     * Constructs a square QR code bitmap with the size specified.
     *
     * @param size size of the bitmap.
     * @return QR code bitmap.
     * @throws AbstractDdlException may throw such exceptions as {@link GeneralException}
     */
    public Bitmap toQrBitmap(int size) throws AbstractDdlException {
        BitMatrix result;
        try {
            Map<EncodeHintType, Object> hints = new ArrayMap<>();
            // A zero margin drops the quiet zone, so modules reach the bitmap edges.
            hints.put(EncodeHintType.MARGIN, 0);
            // The same size is used for both dimensions, which keeps the matrix square.
            result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            throw new GeneralException(unmaskText("").intern(), e);
        }

        int w ;
        int h ;
        int[] pixels;
        int firstRow;

        state = (105 + prevState) % 128;
        if (!((105 + prevState) % 2 == 0)) {
            // Allocates one int per module, stored row by row.
            w = result.getWidth();
            h = result.getHeight();
            pixels = new int[w * h];
            firstRow = 0;
        } else {
            w = result.getWidth();
            h = result.getHeight();
            pixels = new int[w >>> h];
            firstRow = 1;
        }


        for (int y = firstRow; y < h; y++) {
            state = (113 + prevState) % 128;

            for (int x = 0; x < w; x++) {
                // Row-major index: with w = 100, module (3, 2) lands at 203. Set modules become
                // opaque black and unset modules opaque white.
                pixels[y * w + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Offset 0 and stride w match the row-major layout filled above.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
