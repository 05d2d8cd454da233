/*
 * Checks static helpers on UnblockMe that native code calls: localized strings by index, the
 * database folder, copying the bundled databases out of the assets, encryption round trips and the
 * fixed text of mysettime. The helpers reach the app through the activity ActivityHarness starts,
 * and expected values come from that activity's resources, files folder and assets.
 */
package com.cyvalix.unblockmefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvalix.unblockme.UnblockMe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import time.mysettime;

public class UnblockMeHelpersTest extends ActivityHarness {

  @Test
  public void localizedStringsFollowTheIndexAndFallBackToTheDefault() {
    // Index 0 gives credits_line1 and 58 gives "Themes"; 59 has no entry, so the default passed in
    // comes back.
    assertEquals(activity.getString(R.string.credits_line1), UnblockMe.getLocalizeString(0, "x"));
    assertEquals("Themes", UnblockMe.getLocalizeString(58, "x"));
    assertEquals("x", UnblockMe.getLocalizeString(59, "x"));
  }

  @Test
  public void databasePathIsBesideTheFilesFolder() {
    String files = activity.getFilesDir().getAbsolutePath();
    // The expected path drops "/files" from the files folder and adds "/databases/", trailing
    // slash included.
    assertEquals(files.substring(0, files.length() - "/files".length()) + "/databases/",
        UnblockMe.getDatabasePath());
  }

  @Test
  public void databasesAreCopiedWholeOrFromPartsAndAnExistingFileIsKept() throws Exception {
    UnblockMe.createEditableCopyOfDatabaseIfNeeded();
    File puzzles = new File(UnblockMe.getDatabasePath(), "puzzles.db");
    assertArrayEquals(asset("puzzles.db"), read(puzzles));
    ByteArrayOutputStream users = new ByteArrayOutputStream();
    // users.db has no single asset, so the copy must equal its two parts, .aa then .ab, joined in
    // that order.
    users.write(asset("users.db.aa"));
    users.write(asset("users.db.ab"));
    assertArrayEquals(users.toByteArray(), read(new File(UnblockMe.getDatabasePath(), "users.db")));

    byte[] played = "played".getBytes(StandardCharsets.UTF_8);
    // Overwriting puzzles.db and copying again shows that an existing file is kept as it is.
    Files.write(puzzles.toPath(), played);
    UnblockMe.createEditableCopyOfDatabaseIfNeeded();
    assertArrayEquals(played, read(puzzles));
  }

  @Test
  public void encryptedDataDecryptsOnlyWithItsKey() {
    byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    byte[] clear = "saved stats".getBytes(StandardCharsets.UTF_8);
    byte[] encrypted = UnblockMe.encryptData(key, clear);
    assertArrayEquals(clear, UnblockMe.decryptData(key, encrypted));
    // A different key of the same length gives null rather than wrong bytes, and a five-byte key
    // makes encryptData give null.
    assertNull(UnblockMe.decryptData("fedcba9876543210".getBytes(StandardCharsets.UTF_8), encrypted));
    assertNull(UnblockMe.encryptData("short".getBytes(StandardCharsets.UTF_8), clear));
  }

  @Test
  public void setTimeIsItsFixedText() {
    assertEquals("2015-02-13 17:00:00", new mysettime().getsettime());
  }

  private static byte[] read(File file) throws Exception {
    return Files.readAllBytes(file.toPath());
  }

  private byte[] asset(String name) throws Exception {
    InputStream in = activity.getAssets().open(name);
    // The finally block closes the asset stream even when the read fails.
    try {
      return in.readAllBytes();
    } finally {
      in.close();
    }
  }
}
