/*
 * Checks a JSON release feed at most once a day and offers a dialog linking to a newer build.
 * check skips the first launch and recent checks, then fetches the feed on a background thread.
 * findUpdate accepts only a higher version code with an expected download-page form. Any result is
 * shown on the UI thread.
 */
package com.norveren.jankify

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

object DirectUpdateChecker {
  private const val feedUrl = "https://updates.example/downloads/android/updates-v1.json"
  private const val preferencesName = "direct_update_check"
  private const val lastCheckKey = "last_check_ms"
  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
   */
  private const val intervalMs = 24 * 60 * 60 * 1000L

  data class Release(val versionName: String, val downloadPage: String)

  fun check(activity: Activity) {
    val preferences = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
    val now = System.currentTimeMillis()
    val lastCheck = preferences.getLong(lastCheckKey, 0)
    if (lastCheck == 0L) {
      // The first launch only records a baseline without checking for updates.
      preferences.edit().putLong(lastCheckKey, now).apply()
      return
    }
    /**
     * A launch 3 hours after the stored time gives 10,800,000 < 86,400,000 and returns without a
     * request.
     */
    if (now - lastCheck < intervalMs) return
    Thread {
      // Any exception, such as malformed JSON, becomes null through getOrNull, so no dialog
      // appears.
      val release = runCatching {
        val connection = URL(feedUrl).openConnection() as HttpURLConnection
        try {
          connection.connectTimeout = 5000
          connection.readTimeout = 5000
          connection.setRequestProperty("Accept", "application/json")
          if (connection.responseCode != HttpURLConnection.HTTP_OK) return@runCatching null
          val payload = connection.inputStream.bufferedReader().use { it.readText() }
          // The time is stored only after a 200 body is read, so timeouts and non-200 replies let
          // the next launch retry.
          preferences.edit().putLong(lastCheckKey, now).apply()
          findUpdate(payload, activity.packageName, installedVersionCode(activity))
        } finally {
          connection.disconnect()
        }
      }.getOrNull()
      if (release != null) activity.runOnUiThread { show(activity, release) }
    }.start()
  }

  internal fun findUpdate(
    json: String,
    packageName: String,
    installedCode: Long,
  ): Release? {
    val root = JSONObject(json)
    if (root.optInt("schema_version") != 1) return null
    val apps = root.optJSONArray("apps") ?: return null
    for (index in 0 until apps.length()) {
      val app = apps.optJSONObject(index) ?: continue
      if (app.optString("package_id") != packageName || app.optString("channel") != "production") {
        continue
      }
      // A missing code reads as -1, which is never above a real installed code.
      val code = app.optLong("version_code", -1)
      val page = app.optString("download_page")
      if (code <= installedCode ||
          !page.startsWith("https://updates.example/downloads/apps/") ||
          !page.endsWith('/')
      ) {
        // The first matching production entry decides; a rejected one ends the search instead of
        // trying later entries.
        return null
      }
      return Release(app.optString("version_name"), page)
    }
    return null
  }

  private fun installedVersionCode(activity: Activity): Long {
    val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      info.longVersionCode
    } else {
      @Suppress("DEPRECATION")
      info.versionCode.toLong()
    }
  }

  private fun show(activity: Activity, release: Release) {
    // The fetch can finish after the user leaves, and a dialog needs a live activity.
    if (activity.isFinishing || activity.isDestroyed) return
    AlertDialog.Builder(activity)
      .setTitle("Jankify update available")
      .setMessage("Version ${release.versionName} is ready to install.")
      .setNegativeButton("Later", null)
      .setPositiveButton("View update") { _, _ ->
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(release.downloadPage)))
      }
      .show()
  }
}
