/*
 * Builds small zip files with ZipOutputStream and turns them into APK-like files by splicing a
 * signing block in before the central directory. It then checks ApkChannelUtilOld and
 * ApkChannelUtilNew on them: the offsets and sizes of the zip records and the block, which
 * signature ids are found, and how a channel is written, read, cleared and carried from an old
 * file to a new one. Every file lives in the TemporaryFolder, so each test starts from freshly
 * built files. assertOpens confirms after a change that ZipFile can still read an entry, so all
 * offsets stayed consistent.
 */
package com.tencent.gcloud.dolphin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The channel tools on zip and APK files that the test builds. */
public class ApkChannelUtilTest {

  /**
   * Ids for the pairs that apk() puts in the signing block; the signature checks below answer by
   * which of them a file holds.
   */
  private static final int V2 = 0x7109871a;
  private static final int V3 = 0xf05368c0;

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Two entries; the 300 zero bytes give assertOpens a size to check. A comment makes the end
   * record longer than 22 bytes.
   */
  private String zip(String name, String comment) throws IOException {
    File f = tmp.newFile(name);
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
      out.putNextEntry(new ZipEntry("classes.dex"));
      out.write("dex\n035".getBytes(StandardCharsets.UTF_8));
      out.closeEntry();
      out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
      out.write(new byte[300]);
      out.closeEntry();
      if (comment != null) {
        out.setComment(comment);
      }
    }
    return f.getPath();
  }

  /** A zip with an APK Signing Block holding one pair per id, inserted before its central directory. */
  private String apk(String name, int... ids) throws IOException {
    String path = zip(name, null);
    byte[] all = Files.readAllBytes(new File(path).toPath());
    ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
    // The file has no comment, so the end-of-central-directory record is exactly the last 22
    // bytes.
    int eocd = all.length - 22;
    // Bytes 16 to 19 of that record hold the central directory's offset, little-endian.
    int cd = b.getInt(eocd + 16);
    ByteArrayOutputStream pairs = new ByteArrayOutputStream();
    for (int id : ids) {
      // Each pair is an 8-byte length of 44 (the 4-byte id plus 40 zero bytes) followed by the id,
      // 52 bytes in all.
      pairs.write(ByteBuffer.allocate(12 + 40).order(ByteOrder.LITTLE_ENDIAN)
          .putLong(44).putInt(id).array());
    }
    // The size field counts the pairs plus the trailing 8-byte size and the 16-byte magic, but not
    // the leading size: one id gives 52 + 24 = 76, and a block of 84 bytes.
    long size = pairs.size() + 24;
    ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
    block.putLong(size).put(pairs.toByteArray()).putLong(size)
        .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
    // The central directory moves back by the block's length, so its recorded offset must grow by
    // the same amount or the zip would not open.
    b.putInt(eocd + 16, cd + block.capacity());
    try (FileOutputStream out = new FileOutputStream(path)) {
      out.write(all, 0, cd);
      out.write(block.array());
      out.write(all, cd, all.length - cd);
    }
    return path;
  }

  private static void assertOpens(String path) throws IOException {
    try (ZipFile z = new ZipFile(path)) {
      assertEquals(300, z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes().length);
    }
  }

  @Test
  public void offsetsAndSizes() throws Exception {
    // With the comment "hi" the end record is 22 + 2 = 24 bytes, and the central directory ends
    // where that record starts.
    String plain = zip("plain.zip", "hi");
    long length = new File(plain).length();
    assertEquals(length - 24, ApkChannelUtilOld.getEOCDOffset(plain));
    assertEquals(24, ApkChannelUtilOld.getEOCDSize(plain));
    long cd = ApkChannelUtilOld.getCDFHOffset(plain);
    assertEquals(length - 24, cd + ApkChannelUtilOld.getCDFHSize(plain));
    assertEquals(-1, ApkChannelUtilOld.getV2SignBlockOffset(plain));
    assertEquals(-1, ApkChannelUtilNew.GetSignatureSize(plain));

    // One pair gives a block of 8 + 52 + 24 = 84 bytes, directly followed by the central
    // directory.
    String signed = apk("signed.apk", V2);
    long block = ApkChannelUtilOld.getV2SignBlockOffset(signed);
    assertEquals(8 + 52 + 24, ApkChannelUtilOld.getV2SignBlockSize(signed));
    assertEquals(84, ApkChannelUtilNew.GetSignatureSize(signed));
    assertEquals(block + 84, ApkChannelUtilOld.getCDFHOffset(signed));
    assertEquals(-1, ApkChannelUtilOld.getV2ChannelOffset(signed));

    // The channel pair goes after the existing 52-byte pair and takes 8 + 4 + 5 = 17 bytes for
    // "store", pushing the central directory back by 17.
    ApkChannelUtilOld.updateChannel(signed, "store");
    assertEquals(block + 8 + 52, ApkChannelUtilOld.getV2ChannelOffset(signed));
    assertEquals(8 + 4 + 5, ApkChannelUtilOld.getV2ChannelSize(signed));
    assertEquals(block + 84 + 17, ApkChannelUtilOld.getCDFHOffset(signed));
  }

  @Test
  public void signatureChecks() throws Exception {
    String dir = tmp.getRoot().getPath();
    String plain = zip("plain.zip", null);
    String v2 = apk("v2.apk", V2);
    String v3 = apk("v3.apk", V3);
    assertEquals(0, ApkChannelUtilNew.isSignatureV2Apk(plain));
    assertEquals(0, ApkChannelUtilOld.isSignatureV2Apk(plain));
    assertEquals(1, ApkChannelUtilNew.isSignatureV2Apk(v2));
    assertEquals(1, ApkChannelUtilOld.isSignatureV2Apk(v2));
    assertEquals(1, ApkChannelUtilNew.isSignatureV2PlusApk(v2));
    assertEquals(0, ApkChannelUtilNew.isSignatureV3Apk(v2));
    // A file with only the V3 id fails the V2 check but passes the V2-plus and V3 checks.
    assertEquals(0, ApkChannelUtilNew.isSignatureV2Apk(v3));
    assertEquals(1, ApkChannelUtilNew.isSignatureV2PlusApk(v3));
    assertEquals(1, ApkChannelUtilNew.isSignatureV3Apk(v3));
    // A folder is no zip: the checks answer -1 and throw nothing.
    assertEquals(-1, ApkChannelUtilNew.isSignatureV2Apk(dir));
    assertEquals(-1, ApkChannelUtilOld.isSignatureV2Apk(dir));
    assertEquals(-1, ApkChannelUtilOld.getEOCDOffset(dir));
  }

  @Test
  public void readWriteAndClear() throws Exception {
    // The bytes are kept in before so the end of the test can prove that the writes and clears
    // undo exactly.
    String apk = apk("game.apk", V2, V3);
    byte[] before = Files.readAllBytes(new File(apk).toPath());
    assertNull(ApkChannelUtilNew.readChannel(apk));

    // A multi-byte UTF-8 channel written by one class is read back by both.
    ApkChannelUtilNew.updateChannel(apk, "渠道-10001");
    assertEquals("渠道-10001", ApkChannelUtilNew.readChannel(apk));
    assertEquals("渠道-10001", ApkChannelUtilOld.readChannel(apk));
    assertEquals(0x43484e4c, ApkChannelUtilOld.getV2ChannelId(apk));
    assertEquals(1, ApkChannelUtilNew.isSignatureV2Apk(apk));
    assertEquals(1, ApkChannelUtilNew.isSignatureV3Apk(apk));
    assertOpens(apk);

    ApkChannelUtilOld.updateChannel(apk, "b");
    assertEquals("b", ApkChannelUtilOld.getV2ChannelValue(apk));
    // Adds a pair with another id; readChannel still answers from the channel pair.
    assertTrue(ApkChannelUtilOld.updateV2ChannelInfo(0x1234, apk, "x"));
    assertEquals("b", ApkChannelUtilOld.readChannel(apk));
    assertOpens(apk);

    // After the first clear readChannel answers "x"; only the second clear leaves nothing and
    // restores the file byte for byte.
    ApkChannelUtilOld.clearChannel(apk);
    assertEquals("x", ApkChannelUtilOld.readChannel(apk));
    ApkChannelUtilOld.clearChannel(apk);
    assertNull(ApkChannelUtilOld.readChannel(apk));
    assertEquals(-1, ApkChannelUtilOld.getV2ChannelId(apk));
    assertArrayEquals(before, Files.readAllBytes(new File(apk).toPath()));

    // A plain zip has no signing block to hold a channel; a file that is no zip can't be read.
    String plain = zip("plain.zip", null);
    assertEquals(false, ApkChannelUtilOld.updateV2ChannelInfo(0x1234, plain, "x"));
    try {
      ApkChannelUtilNew.updateChannel(plain, "a");
      fail();
    } catch (IOException expected) {
    }
    // 100 zero bytes: the new reader answers null, where the old one throws.
    File text = tmp.newFile("readme.txt");
    Files.write(text.toPath(), new byte[100]);
    assertNull(ApkChannelUtilNew.readChannel(text.getPath()));
    try {
      ApkChannelUtilOld.readChannel(text.getPath());
      fail();
    } catch (IOException expected) {
    }
  }

  @Test
  public void commentCopy() throws Exception {
    // old gets the channel "c1" and a second pair, "other", under id 0x1234.
    String old = apk("old.apk", V2);
    ApkChannelUtilOld.updateChannel(old, "c1");
    ApkChannelUtilOld.updateV2ChannelInfo(0x1234, old, "other");
    byte[] withComment = Files.readAllBytes(new File(zip("commented.zip", "note")).toPath());
    // Give the old file the comment "note": its end record is the last 26 bytes of that zip.
    byte[] oldBytes = Files.readAllBytes(new File(old).toPath());
    // The comment "note" makes that zip's end record 22 + 4 = 26 bytes.
    byte[] end = Arrays.copyOfRange(withComment, withComment.length - 26, withComment.length);
    // The first 20 bytes of old's own end record replace the copied ones, so the central directory
    // offsets stay old's while the comment length and "note" come from the other zip.
    System.arraycopy(oldBytes, oldBytes.length - 22, end, 0, 20);
    try (FileOutputStream out = new FileOutputStream(old)) {
      out.write(oldBytes, 0, oldBytes.length - 22);
      out.write(end);
    }
    assertOpens(old);

    // The white list hands on the channel pair and the comment, not the other pair.
    String fresh = apk("new.apk", V2);
    // 0 means the copy was made.
    assertEquals(0, ApkChannelUtilNew.writeOldCommentToNewFileWithWhiteListRetunReWriteRes(old, fresh));
    assertEquals("c1", ApkChannelUtilNew.readChannel(fresh));
    try (ZipFile z = new ZipFile(fresh)) {
      assertEquals("note", z.getComment());
    }
    assertEquals(1, ApkChannelUtilNew.isSignatureV2Apk(fresh));
    ApkChannelUtilOld.clearChannel(fresh);
    assertNull(ApkChannelUtilNew.readChannel(fresh));

    // Without the white list every pair but the signatures goes; zip_extra alone keeps the comment.
    String fresh2 = apk("new2.apk", V2);
    // After the channel is cleared the other pair is still there, so it was copied; the comment
    // was not.
    ApkChannelUtilOld.writeOldCommentToNewFile(old, fresh2);
    ApkChannelUtilOld.clearChannel(fresh2);
    assertEquals("other", ApkChannelUtilOld.readChannel(fresh2));
    try (ZipFile z = new ZipFile(fresh2)) {
      assertNull(z.getComment());
    }

    // Nothing to copy, a new file without signing block, and bad files.
    String plain = zip("plain.zip", null);
    // Answers 1 when old has nothing to copy, -3 when the new file has no signing block, -1 when
    // old is no zip and -2 when the new file is no zip.
    assertEquals(1, ApkChannelUtilOld.writeOldCommentToNewFileWithWhiteListRetunReWriteRes(plain, fresh));
    assertEquals(-3, ApkChannelUtilNew.writeOldCommentToNewFileWithWhiteListRetunReWriteRes(old, plain));
    assertEquals(-1, ApkChannelUtilNew.writeOldCommentToNewFileWithWhiteListRetunReWriteRes(tmp.getRoot().getPath(), fresh));
    assertEquals(-2, ApkChannelUtilOld.writeOldCommentToNewFileWithWhiteListRetunReWriteRes(old, tmp.getRoot().getPath()));
    try {
      // The variant without a result code throws instead when the new file has no signing block.
      ApkChannelUtilOld.writeOldCommentToNewFileWithWhiteList(old, plain);
      fail();
    } catch (IOException expected) {
    }
  }
}
