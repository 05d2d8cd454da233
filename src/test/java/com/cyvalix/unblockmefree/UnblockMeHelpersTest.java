package com.cyvalix.unblockmefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvalix.unblockme.UnblockMe;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import time.mysettime;

public class UnblockMeHelpersTest extends ActivityHarness {

  @Test
  public void localizedStringsFollowTheIndexAndFallBackToTheDefault() {
    assertEquals(activity.getString(R.string.credits_line1), UnblockMe.getLocalizeString(0, "x"));
    assertEquals("Themes", UnblockMe.getLocalizeString(58, "x"));
    assertEquals("x", UnblockMe.getLocalizeString(59, "x"));
  }

  @Test
  public void databasePathIsBesideTheFilesFolder() {
    String files = activity.getFilesDir().getAbsolutePath();
    assertEquals(files.substring(0, files.length() - "/files".length()) + "/databases/",
        UnblockMe.getDatabasePath());
  }

  @Test
  public void databasesAreCopiedWholeOrFromPartsAndAnExistingFileIsKept() throws Exception {
    UnblockMe.createEditableCopyOfDatabaseIfNeeded();
    File puzzles = new File(UnblockMe.getDatabasePath(), "puzzles.db");
    assertEquals("puzzles database\n", read(puzzles));
    assertEquals("users part one\nusers part two\n", read(new File(UnblockMe.getDatabasePath(), "users.db")));

    Files.write(puzzles.toPath(), "played".getBytes(StandardCharsets.UTF_8));
    UnblockMe.createEditableCopyOfDatabaseIfNeeded();
    assertEquals("played", read(puzzles));
  }

  @Test
  public void encryptedDataDecryptsOnlyWithItsKey() {
    byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    byte[] clear = "saved stats".getBytes(StandardCharsets.UTF_8);
    byte[] encrypted = UnblockMe.encryptData(key, clear);
    assertArrayEquals(clear, UnblockMe.decryptData(key, encrypted));
    assertNull(UnblockMe.decryptData("fedcba9876543210".getBytes(StandardCharsets.UTF_8), encrypted));
    assertNull(UnblockMe.encryptData("short".getBytes(StandardCharsets.UTF_8), clear));
  }

  @Test
  public void setTimeIsItsFixedText() {
    assertEquals("2015-02-13 17:00:00", new mysettime().getsettime());
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
