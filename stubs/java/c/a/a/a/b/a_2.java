// Stand-in for the APK channel library that the app bundles under this short name (no registry
// serves it): a small working replacement, written from its callers (ApkChannelUtilOld and, through
// c.a.a.a.a.a_2, ApkChannelUtilNew). It reads the zip end record (EOCD), the central directory and
// the APK Signing Block that stands right before it, and reads, writes and clears the channel as an
// ID-value pair of that block; the v2/v3 signature pairs are never touched, and the central
// directory's offset in the end record is fixed after each write.
// Offsets and sizes are -1 when the file has no such part or can't be read; checks answer
// 1 (yes), 0 (no) or -1 (not a readable zip). Zip64 files are not handled.
package c.a.a.a.b;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class a_2 {

    /** Id of the pair that holds the channel when the caller names none. */
    public static final int CHANNEL_ID = 0x43484e4c; // "CHNL"
    public static final int V2_ID = 0x7109871a;
    public static final int V3_ID = 0xf05368c0;
    public static final int V31_ID = 0x1b93ad61;
    public static final int PADDING_ID = 0x42726577;
    /** Pairs that the comment copy hands on from an old file when it keeps to its white list. */
    private static final int[] WHITE_LIST = {CHANNEL_ID};

    private static final int EOCD_MAGIC = 0x06054b50;
    private static final int EOCD_MIN = 22;
    private static final byte[] BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /** The parts of one zip file, as found on disk. */
    static final class Apk {
        long length;
        long eocdOffset;
        byte[] eocd;
        long cdOffset;
        long cdSize;
        long blockOffset = -1; // -1: no APK Signing Block
        long blockSize = -1;
        List<long[]> pairs = new ArrayList<>(); // {id, offset of the pair, size of the pair}
        List<byte[]> values = new ArrayList<>();

        /** Index of the channel pair: the first pair that is no signature or padding. */
        int channel() {
            for (int i = 0; i < pairs.size(); i++) {
                if (!isSignature((int) pairs.get(i)[0])) {
                    return i;
                }
            }
            return -1;
        }

        int find(int id) {
            for (int i = 0; i < pairs.size(); i++) {
                if ((int) pairs.get(i)[0] == id) {
                    return i;
                }
            }
            return -1;
        }
    }

    static boolean isSignature(int id) {
        return id == V2_ID || id == V3_ID || id == V31_ID || id == PADDING_ID;
    }

    static Apk read(String path) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            Apk apk = new Apk();
            apk.length = f.length();
            if (apk.length < EOCD_MIN) {
                throw new IOException("not a zip: " + path);
            }
            int tail = (int) Math.min(apk.length, EOCD_MIN + 0xffff);
            byte[] end = new byte[tail];
            f.seek(apk.length - tail);
            f.readFully(end);
            ByteBuffer b = ByteBuffer.wrap(end).order(ByteOrder.LITTLE_ENDIAN);
            int at = -1;
            for (int i = tail - EOCD_MIN; i >= 0; i--) {
                if (b.getInt(i) == EOCD_MAGIC && i + EOCD_MIN + (b.getShort(i + 20) & 0xffff) == tail) {
                    at = i;
                    break;
                }
            }
            if (at < 0) {
                throw new IOException("not a zip: " + path);
            }
            apk.eocdOffset = apk.length - tail + at;
            apk.eocd = new byte[tail - at];
            System.arraycopy(end, at, apk.eocd, 0, apk.eocd.length);
            apk.cdSize = b.getInt(at + 12) & 0xffffffffL;
            apk.cdOffset = b.getInt(at + 16) & 0xffffffffL;
            if (apk.cdOffset + apk.cdSize != apk.eocdOffset) {
                throw new IOException("bad central directory: " + path);
            }
            readBlock(f, apk);
            return apk;
        }
    }

    private static void readBlock(RandomAccessFile f, Apk apk) throws IOException {
        if (apk.cdOffset < 32) {
            return;
        }
        byte[] foot = new byte[24];
        f.seek(apk.cdOffset - 24);
        f.readFully(foot);
        ByteBuffer b = ByteBuffer.wrap(foot).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 16; i++) {
            if (foot[8 + i] != BLOCK_MAGIC[i]) {
                return;
            }
        }
        long size = b.getLong(0);
        long start = apk.cdOffset - size - 8;
        if (size < 24 || start < 0) {
            return;
        }
        byte[] block = new byte[(int) (size + 8)];
        f.seek(start);
        f.readFully(block);
        ByteBuffer p = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
        if (p.getLong(0) != size) {
            return;
        }
        apk.blockOffset = start;
        apk.blockSize = size + 8;
        int pos = 8;
        while (pos + 12 <= block.length - 24) {
            long len = p.getLong(pos);
            if (len < 4 || pos + 8 + len > block.length - 24) {
                throw new IOException("bad APK Signing Block pair at " + (start + pos));
            }
            apk.pairs.add(new long[] {p.getInt(pos + 8), start + pos, 8 + len});
            byte[] value = new byte[(int) len - 4];
            System.arraycopy(block, pos + 12, value, 0, value.length);
            apk.values.add(value);
            pos += 8 + (int) len;
        }
    }

    /** Rewrites the file from its signing block on: the given pairs, then the central directory and an end record with the given comment. */
    private static void write(String path, Apk apk, List<long[]> pairs, List<byte[]> values, byte[] comment)
            throws IOException {
        long from = apk.blockOffset >= 0 ? apk.blockOffset : apk.cdOffset;
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            byte[] cd = new byte[(int) apk.cdSize];
            f.seek(apk.cdOffset);
            f.readFully(cd);
            ByteBuffer block = null;
            if (apk.blockOffset >= 0) {
                int body = 0;
                for (byte[] v : values) {
                    body += 12 + v.length;
                }
                block = ByteBuffer.allocate(8 + body + 24).order(ByteOrder.LITTLE_ENDIAN);
                block.putLong(body + 24);
                for (int i = 0; i < pairs.size(); i++) {
                    block.putLong(4 + values.get(i).length).putInt((int) pairs.get(i)[0]).put(values.get(i));
                }
                block.putLong(body + 24).put(BLOCK_MAGIC);
            }
            long cdOffset = from + (block == null ? 0 : block.capacity());
            ByteBuffer eocd = ByteBuffer.allocate(EOCD_MIN + comment.length).order(ByteOrder.LITTLE_ENDIAN);
            eocd.put(apk.eocd, 0, 16).putInt((int) cdOffset).putShort((short) comment.length).put(comment);
            f.setLength(from);
            f.seek(from);
            if (block != null) {
                f.write(block.array());
            }
            f.write(cd);
            f.write(eocd.array());
        }
    }

    private static long orMinus(String path, int what) {
        try {
            Apk apk = read(path);
            int c = apk.channel();
            switch (what) {
                case 0: return apk.eocdOffset;
                case 1: return apk.eocd.length;
                case 2: return apk.cdOffset;
                case 3: return apk.cdSize;
                case 4: return apk.blockOffset;
                case 5: return apk.blockSize;
                case 6: return c < 0 ? -1 : apk.pairs.get(c)[1];
                default: return c < 0 ? -1 : apk.pairs.get(c)[2];
            }
        } catch (IOException e) {
            return -1;
        }
    }

    /** Offset of the end-of-central-directory record. */
    public static long e(String path) {
        return orMinus(path, 0);
    }

    /** Size of the end-of-central-directory record (with its comment). */
    public static long f(String path) {
        return orMinus(path, 1);
    }

    /** Offset of the central directory. */
    public static long c(String path) {
        return orMinus(path, 2);
    }

    /** Size of the central directory. */
    public static long d(String path) {
        return orMinus(path, 3);
    }

    /** Offset of the APK Signing Block. */
    public static long m(String path) {
        return orMinus(path, 4);
    }

    /** Size of the APK Signing Block, both size fields and the magic included. */
    public static long n(String path) {
        return orMinus(path, 5);
    }

    /** Offset of the channel pair (its length field) in the file. */
    public static long j(String path) {
        return orMinus(path, 6);
    }

    /** Size of the channel pair: length field, id and value. */
    public static long k(String path) {
        return orMinus(path, 7);
    }

    /** Id of the channel pair, -1 when there is none. */
    public static int i(String path) throws IOException {
        Apk apk = read(path);
        int c = apk.channel();
        return c < 0 ? -1 : (int) apk.pairs.get(c)[0];
    }

    /** Value of the channel pair, null when there is none. */
    public static String l(String path) throws IOException {
        Apk apk = read(path);
        int c = apk.channel();
        return c < 0 ? null : new String(apk.values.get(c), StandardCharsets.UTF_8);
    }

    /** The channel written in the APK, null when there is none. */
    public static String p(String path) throws IOException {
        return l(path);
    }

    /** 1 when the APK carries a v2 signature, the condition for keeping a channel in its signing block. */
    public static int o(String path) {
        return has(path, V2_ID);
    }

    /** 1 when the APK Signing Block holds a pair with one of the ids, 0 when not, -1 for a bad file. */
    public static int has(String path, int... ids) {
        try {
            Apk apk = read(path);
            for (int id : ids) {
                if (apk.find(id) >= 0) {
                    return 1;
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Adds or replaces pair {@code id} with {@code msg}; false when the APK has no signing block to hold it. */
    public static boolean u(int id, String path, String msg) throws Exception {
        if (isSignature(id)) {
            throw new IllegalArgumentException("pair " + Integer.toHexString(id) + " is a signature");
        }
        Apk apk = read(path);
        if (apk.blockOffset < 0) {
            return false;
        }
        int at = apk.find(id);
        byte[] value = msg.getBytes(StandardCharsets.UTF_8);
        if (at >= 0) {
            apk.values.set(at, value);
        } else {
            apk.pairs.add(new long[] {id, 0, 0});
            apk.values.add(value);
        }
        write(path, apk, apk.pairs, apk.values, comment(apk));
        return true;
    }

    /** Writes the channel. */
    public static void r(String path, String msg) throws Exception {
        if (!u(CHANNEL_ID, path, msg)) {
            throw new IOException("no APK Signing Block to hold the channel: " + path);
        }
    }

    /** Removes the channel pair, if there is one. */
    public static void a(String path) throws Exception {
        Apk apk = read(path);
        int c = apk.channel();
        if (c >= 0) {
            apk.pairs.remove(c);
            apk.values.remove(c);
            write(path, apk, apk.pairs, apk.values, comment(apk));
        }
    }

    private static byte[] comment(Apk apk) {
        byte[] comment = new byte[apk.eocd.length - EOCD_MIN];
        System.arraycopy(apk.eocd, EOCD_MIN, comment, 0, comment.length);
        return comment;
    }

    /**
     * Copies the zip_extra (the channel pairs of the signing block; with {@code whiteList} only
     * those on the white list) and, with {@code withComment}, the zip comment from {@code oldPath}
     * into {@code newPath}. Answers 0 (copied), 1 (nothing to copy), -1 (old file unreadable),
     * -2 (new file unreadable), -3 (the new file has no signing block to take the pairs).
     */
    public static int copy(String oldPath, String newPath, boolean whiteList, boolean withComment) {
        Apk from;
        Apk to;
        try {
            from = read(oldPath);
        } catch (IOException e) {
            return -1;
        }
        try {
            to = read(newPath);
        } catch (IOException e) {
            return -2;
        }
        List<long[]> pairs = new ArrayList<>();
        List<byte[]> values = new ArrayList<>();
        List<Integer> copied = new ArrayList<>();
        for (int i = 0; i < from.pairs.size(); i++) {
            int id = (int) from.pairs.get(i)[0];
            if (!isSignature(id) && (!whiteList || listed(id))) {
                copied.add(id);
            }
        }
        for (int i = 0; i < to.pairs.size(); i++) {
            if (!copied.contains((int) to.pairs.get(i)[0])) {
                pairs.add(to.pairs.get(i));
                values.add(to.values.get(i));
            }
        }
        for (int id : copied) {
            int at = from.find(id);
            pairs.add(from.pairs.get(at));
            values.add(from.values.get(at));
        }
        byte[] comment = withComment ? comment(from) : comment(to);
        if (copied.isEmpty() && (!withComment || comment.length == 0)) {
            return 1;
        }
        if (!copied.isEmpty() && to.blockOffset < 0) {
            return -3;
        }
        try {
            write(newPath, to, pairs, values, comment);
            return 0;
        } catch (IOException e) {
            return -2;
        }
    }

    private static boolean listed(int id) {
        for (int w : WHITE_LIST) {
            if (w == id) {
                return true;
            }
        }
        return false;
    }

    /** Copies zip_extra and zip_comment (white list) and answers the result. */
    public static int x(String oldPath, String newPath) throws Exception {
        return copy(oldPath, newPath, true, true);
    }

    /** Copies zip_extra (white list). */
    public static void w(String oldPath, String newPath) throws Exception {
        check(copy(oldPath, newPath, true, false));
    }

    /** Copies zip_extra. */
    public static void v(String oldPath, String newPath) throws Exception {
        check(copy(oldPath, newPath, false, false));
    }

    private static void check(int result) throws IOException {
        if (result < 0) {
            throw new IOException("copy failed: " + result);
        }
    }
}
