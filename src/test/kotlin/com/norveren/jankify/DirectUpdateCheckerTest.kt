/*
 * Checks DirectUpdateChecker.findUpdate against small feeds built from JSON strings, always for
 * package com.example.jankify at version code 18. An update is only found for a schema 1 feed
 * whose first production entry has a version code above 18 and a download page that is a folder
 * under the updates.example downloads path.
 */
package com.norveren.jankify

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DirectUpdateCheckerTest {
  private val page = "https://updates.example/downloads/apps/jankify/"

  /**
   * With code null the version_code key is left out and the name becomes "vnull"; entry(19) gives
   * name "v19" and the default page.
   */
  private fun entry(code: Long?, page: String = this.page) =
    """{"package_id": "com.example.jankify", "channel": "production",
      ${code?.let { "\"version_code\": $it," } ?: ""} "version_name": "v$code", "download_page": "$page"}"""

  /**
   * Wraps the entries in one feed object with the given schema_version.
   */
  private fun find(vararg entries: String, schema: Int = 1) = DirectUpdateChecker.findUpdate(
    """{"schema_version": $schema, "apps": [${entries.joinToString()}]}""", "com.example.jankify", 18)

  @Test
  fun onlySchemaOneWithAVersionCodeCounts() {
    assertEquals(DirectUpdateChecker.Release("v19", page), find(entry(19)))
    assertNull(find(entry(19), schema = 2))
    assertNull(find(entry(null)))
  }

  @Test
  fun theFirstProductionEntryDecides() {
    // The entry with code 18 comes first, so the newer 19 after it is never offered.
    assertNull(find(entry(18), entry(19)))
    // A rejected page on the first entry is not rescued by the valid entry after it.
    assertNull(find(entry(19, "https://updates.example/downloads/other/"), entry(19)))
  }

  @Test
  fun thePageMustBeAFolderUnderTheDownloads() {
    assertNull(find(entry(19, "https://evil.example/downloads/apps/jankify/")))
    assertNull(find(entry(19, "https://updates.example/downloads/apps/jankify.apk")))
  }
}
