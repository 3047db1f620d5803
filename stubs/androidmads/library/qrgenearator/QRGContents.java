// Stand-in for the QRGenerator library's QRGContents (not served here): the content type names.
package androidmads.library.qrgenearator;

public class QRGContents {
    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";
    }
}
