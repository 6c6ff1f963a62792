package com.norveren.jankify

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val preferences = RuntimeEnvironment.getApplication()
    .getSharedPreferences("direct_update_check", Context.MODE_PRIVATE)

  @Test
  fun firstLaunchRecordsBaselineAndLaterLaunchWithinADayDoesNothing() {
    val before = System.currentTimeMillis()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    assertEquals("com.example.jankify", activity.packageName)
    val stamp = preferences.getLong("last_check_ms", 0)
    assertTrue(stamp >= before)
    preferences.edit().putLong("last_check_ms", stamp - 23 * 60 * 60 * 1000L).commit()
    Robolectric.buildActivity(MainActivity::class.java).setup()
    assertEquals(stamp - 23 * 60 * 60 * 1000L, preferences.getLong("last_check_ms", 0))
    assertNull(ShadowAlertDialog.getLatestAlertDialog())
  }
}
