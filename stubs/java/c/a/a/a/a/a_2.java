// Stand-in for the newer API of the APK channel library that the app bundles under this short name
// (no registry serves it), written from its caller ApkChannelUtilNew. It shares the working
// replacement in c.a.a.a.b.a_2 (zip end record, central directory, APK Signing Block pairs);
// methods that the caller lets throw nothing answer null or -1 for a file that can't be read.
package c.a.a.a.a;

import java.io.IOException;

public class a_2 {

    /** Writes the channel; throws when the file is no zip or has no signing block to hold it. */
    public static void g(String path, String value) throws Exception {
        c.a.a.a.b.a_2.r(path, value);
    }

    /** The channel, or null when there is none or the file can't be read. */
    public static String e(String path) {
        try {
            return c.a.a.a.b.a_2.p(path);
        } catch (IOException e) {
            return null;
        }
    }

    /** 1 when the APK is signed with scheme v2, 0 when not, -1 for a bad file. */
    public static int b(String path) {
        return c.a.a.a.b.a_2.has(path, c.a.a.a.b.a_2.V2_ID);
    }

    /** The same for "v2 plus": scheme v2 or a later one (v3, v3.1). */
    public static int c(String path) {
        return c.a.a.a.b.a_2.has(path, c.a.a.a.b.a_2.V2_ID, c.a.a.a.b.a_2.V3_ID, c.a.a.a.b.a_2.V31_ID);
    }

    /** The same for scheme v3 (or v3.1). */
    public static int d(String path) {
        return c.a.a.a.b.a_2.has(path, c.a.a.a.b.a_2.V3_ID, c.a.a.a.b.a_2.V31_ID);
    }

    /** Copies the white-listed channel pairs and the zip comment from the old file to the new one. */
    public static void i(String oldPath, String newPath) {
        j(oldPath, newPath);
    }

    /** The same, answering 0 (copied), 1 (nothing to copy) or a negative error. */
    public static int j(String oldPath, String newPath) {
        return c.a.a.a.b.a_2.copy(oldPath, newPath, true, true);
    }

    /** Size of the APK Signing Block, -1 when there is none or the file can't be read. */
    public static int a(String path) {
        return (int) c.a.a.a.b.a_2.n(path);
    }
}
