/*
 * Drives MainActivity under Robolectric against the local HTTPS update server, which serves files
 * from a temporary folder shared by every test in the class. Each test sets the last_check_ms
 * stamp in the check's preferences and may write or delete the feed file. It then launches the
 * activity and waits for the check's background thread and the main looper. Finally it inspects
 * the stamp, the latest alert dialog and any started activity.
 */
package com.norveren.jankify

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.UpdateServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  companion object {
    /**
     * Files written here outlive a single test, so a test that needs no feed deletes it first.
     */
    private val root = Files.createTempDirectory("updates").toFile()
    private lateinit var server: UpdateServer

    /**
     * UpdateServer starts listening in its constructor, once for the whole class.
     */
    @BeforeClass @JvmStatic fun startServer() {
      server = UpdateServer(root)
    }

    @AfterClass @JvmStatic fun stopServer() = server.stop()
  }

  /**
   * Same store and key the check uses, so tests can set and read the stamp directly.
   */
  private val preferences = RuntimeEnvironment.getApplication()
    .getSharedPreferences("direct_update_check", Context.MODE_PRIVATE)
  private val feed = File(root, "downloads/android/updates-v1.json")
  /**
   * 25 hours, or 90,000,000 ms, before now, which is more than a day, so a check is due.
   */
  private val dayAgo = System.currentTimeMillis() - 25 * 60 * 60 * 1000L

  private fun launch(): MainActivity {
    // Snapshot of the running threads, so only threads started by setup are joined.
    val before = Thread.getAllStackTraces().keys
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The check runs on a thread of its own: wait for it, then run what it posted.
    (Thread.getAllStackTraces().keys - before).filter { it.name.startsWith("Thread-") }
      .forEach { it.join(10_000) }
    shadowOf(Looper.getMainLooper()).idle()
    return activity
  }

  @Test
  fun firstLaunchRecordsBaselineAndLaterLaunchWithinADayDoesNothing() {
    val before = System.currentTimeMillis()
    assertEquals("com.example.jankify", launch().packageName)
    val stamp = preferences.getLong("last_check_ms", 0)
    assertTrue(stamp >= before)
    // 23 hours is under a day, so the second launch must leave the stamp and show no dialog.
    val hoursAgo = stamp - 23 * 60 * 60 * 1000L
    preferences.edit().putLong("last_check_ms", hoursAgo).commit()
    launch()
    assertEquals(hoursAgo, preferences.getLong("last_check_ms", 0))
    assertNull(ShadowAlertDialog.getLatestAlertDialog())
  }

  @Test
  fun aDayLaterANewerReleaseIsOfferedAndItsPageOpened() {
    val page = "https://updates.example/downloads/apps/jankify/"
    feed.parentFile.mkdirs()
    // The other package and the beta entry are skipped; only the production entry for this
    // package, code 19, is offered.
    feed.writeText("""{"schema_version": 1, "apps": [
      {"package_id": "com.example.other", "channel": "production", "version_code": 30},
      {"package_id": "com.example.jankify", "channel": "beta", "version_code": 20},
      {"package_id": "com.example.jankify", "channel": "production", "version_code": 19,
       "version_name": "1.0.12", "download_page": "$page"}]}""")
    preferences.edit().putLong("last_check_ms", dayAgo).commit()
    val activity = launch()
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    assertEquals("Jankify update available", shadowOf(dialog).title)
    assertEquals("Version 1.0.12 is ready to install.", shadowOf(dialog).message)
    // The click's work is posted, so the looper is idled again before reading the started intent.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val started = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, started.action)
    assertEquals(Uri.parse(page), started.data)
    // A completed check moves the stamp forward.
    assertTrue(preferences.getLong("last_check_ms", 0) > dayAgo)
  }

  @Test
  fun aFailedFetchShowsNothingAndIsTriedAgainNextLaunch() {
    // Without the file the server answers 404, and the stamp is kept, so the next launch tries
    // again.
    feed.delete()
    preferences.edit().putLong("last_check_ms", dayAgo).commit()
    launch()
    assertNull(ShadowAlertDialog.getLatestAlertDialog())
    assertEquals(dayAgo, preferences.getLong("last_check_ms", 0))
  }
}
