/*
 * Checks how PluginUpdater chooses the plug-in package from three preference records, CUR, LAST
 * and NEW, each holding a version and a path. A valid NEW package becomes CUR, the old CUR becomes
 * LAST, the old LAST file is deleted and NEW is cleared. A valid CUR is used as it is. A broken
 * CUR is first restored from the backup of the same version. Failing that, the updater rolls back
 * to LAST, and failing that it unpacks the package shipped in assets. A package counts as valid
 * when ZipUtils.isValid accepts it.
 */
package com.veltevio.plugin.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.selnoren.funm.AppUnderTest;
import com.veltevio.sdkf.config.PathConfig;
import com.veltevio.sdkf.plugin.PluginManager;
import com.veltevio.sdkf.toast.AppContext;
import com.veltevio.sdkf.toast.PrefsUtils;
import com.veltevio.sdkf.toast.VersionUtils;
import com.veltevio.sdkf.toast.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Which plug-in package GPApiImpl loads: a new download, the current one, its SD-card backup, the last one, or the
// one shipped in assets (version 1.0.0).
@RunWith(RobolectricTestRunner.class)
public class PluginUpdaterTest {

    @Before
    public void setUp() {
        // PathConfig is set up from the app context, so AppContext must be initialised first;
        // every build*Path call relies on both.
        AppContext.init(RuntimeEnvironment.getApplication());
        PathConfig.init(AppContext.get());
    }

    /**
     * Writes the smallest package that passes the validity check: a zip holding only
     * plugin_info.json with the version. Parent folders are created first.
     */
    private static String pluginPackage(String path, String version) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            zip.putNextEntry(new ZipEntry("plugin_info.json"));
            zip.write(("{\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return path;
    }

    /**
     * Writes plain text in place of a zip, so the file fails the validity check.
     */
    private static String brokenFile(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        return path;
    }

    /**
     * Each record is stored as PLUGIN_INFO_<which>_VERSION and PLUGIN_INFO_<which>_PATH. A cleared
     * record reads back as an empty string.
     */
    private static void assertRecord(String which, String version, String path) {
        assertEquals(version, PrefsUtils.getString("PLUGIN_INFO_" + which + "_VERSION"));
        assertEquals(path, PrefsUtils.getString("PLUGIN_INFO_" + which + "_PATH"));
    }

    @Test
    public void validNewDownloadBecomesCurrentAndCurrentBecomesLast() throws Exception {
        String last = pluginPackage(PluginUpdater.buildPluginPath("0.9.0"), "0.9.0");
        String cur = pluginPackage(PluginUpdater.buildPluginPath("1.0.0"), "1.0.0");
        String downloaded = pluginPackage(PluginUpdater.buildPluginPath("1.1.0"), "1.1.0");
        PluginUpdater.saveLastVersion("0.9.0", last);
        PluginUpdater.saveCurVersion("1.0.0", cur);
        PluginUpdater.saveNewVersion("1.1.0", downloaded);

        // Trace: NEW 1.1.0 is valid and becomes CUR, CUR 1.0.0 moves to LAST, and the 0.9.0 file
        // that was LAST drops out of the chain and is deleted.
        assertEquals(downloaded, new PluginUpdater().resolvePluginPath());
        assertRecord("CUR", "1.1.0", downloaded);
        assertRecord("LAST", "1.0.0", cur);
        assertRecord("NEW", "", "");
        assertFalse(new File(last).exists());
    }

    @Test
    public void validCurrentIsUsedAsItIs() throws Exception {
        String cur = pluginPackage(PluginUpdater.buildPluginPath("1.2.0"), "1.2.0");
        PluginUpdater.saveCurVersion("1.2.0", cur);

        assertEquals(cur, new PluginUpdater().resolvePluginPath());
        assertRecord("CUR", "1.2.0", cur);
    }

    @Test
    public void brokenCurrentIsRestoredFromItsSdCardBackup() throws Exception {
        String cur = brokenFile(PluginUpdater.buildPluginPath("1.2.0"));
        String backup = pluginPackage(PluginUpdater.buildBackupPath("1.2.0"), "1.2.0");
        PluginUpdater.saveCurVersion("1.2.0", cur);

        // The returned path is unchanged, but the file now holds the backup's bytes.
        assertEquals(cur, new PluginUpdater().resolvePluginPath());
        assertArrayEquals(Files.readAllBytes(new File(backup).toPath()), Files.readAllBytes(new File(cur).toPath()));
        assertRecord("CUR", "1.2.0", cur);
    }

    @Test
    public void brokenCurrentWithoutBackupRollsBackToLast() throws Exception {
        String cur = brokenFile(PluginUpdater.buildPluginPath("1.2.0"));
        String last = pluginPackage(PluginUpdater.buildPluginPath("1.1.0"), "1.1.0");
        PluginUpdater.saveCurVersion("1.2.0", cur);
        PluginUpdater.saveLastVersion("1.1.0", last);

        // With no backup, the updater deletes the broken CUR file, makes LAST 1.1.0 the new CUR
        // and leaves LAST empty.
        assertEquals(last, new PluginUpdater().resolvePluginPath());
        assertFalse(new File(cur).exists());
        assertRecord("CUR", "1.1.0", last);
        assertRecord("LAST", "", "");
    }

    @Test
    public void brokenCurrentWithNothingToFallBackOnTakesTheShippedPackage() throws Exception {
        String cur = brokenFile(PluginUpdater.buildPluginPath("1.2.0"));
        PluginUpdater.saveCurVersion("1.2.0", cur);
        // A LAST record whose file is missing is not used as a fallback.
        PluginUpdater.saveLastVersion("1.1.0", PluginUpdater.buildPluginPath("1.1.0")); // recorded, file gone

        String shipped = PluginUpdater.buildPluginPath("1.0.0");
        // The shipped package is written to the 1.0.0 package path and must pass the validity
        // check.
        assertEquals(shipped, new PluginUpdater().resolvePluginPath());
        assertTrue(ZipUtils.isValid(shipped));
        assertRecord("CUR", "1.0.0", shipped);
        assertRecord("LAST", "", "");
    }

    @Test
    public void olderCurrentIsWipedWhenTheShippedPackageIsNewer() throws Exception {
        String cur = pluginPackage(PluginUpdater.buildPluginPath("0.9.0"), "0.9.0");
        String backup = pluginPackage(PluginUpdater.buildBackupPath("0.9.0"), "0.9.0");
        String temp = brokenFile(PathConfig.tempDir + File.separator + "part");
        PluginUpdater.saveCurVersion("0.9.0", cur);

        // getInstance starts loading by itself, so the test only polls for the plug-in. The
        // current 0.9.0 is older than the shipped 1.0.0, so the current file, its backup and the
        // temp folder's contents are all removed.
        GPApiImpl.getInstance();
        assertTrue(AppUnderTest.until(() -> PluginManager.getInstance().isAvailable("login")));
        assertFalse(new File(cur).exists());
        assertFalse(new File(backup).exists());
        assertFalse(new File(temp).exists());
        assertRecord("CUR", "1.0.0", PluginUpdater.buildPluginPath("1.0.0"));
    }

    @Test
    public void versionsCompareByDottedParts() {
        assertEquals(0, VersionUtils.compareVersion("0.0.0", "0.0.0.0"));
        assertTrue(VersionUtils.compareVersion("1.2", "1.10") < 0);
        assertTrue(VersionUtils.compareVersion("2.0", "1.9.9") > 0);
        assertTrue(VersionUtils.compareVersion("1.0.0.1", "1.0") > 0);
    }

    @Test
    public void packageFilesAreNamedByVersionWithUnderscores() {
        // Dots in the version become underscores. The package file ends in .apk; the backup has no
        // suffix.
        assertEquals(PathConfig.pluginRootDir + "/gpsdk_plugin_1_2_3.apk", PluginUpdater.buildPluginPath("1.2.3"));
        assertEquals(PathConfig.backupDir + "/gpsdk_plugin_1_2_3", PluginUpdater.buildBackupPath("1.2.3"));
    }

    @Test
    public void restoreFileRewritesOnlyAnInvalidPackage() throws Exception {
        File valid = new File(pluginPackage(PluginUpdater.buildPluginPath("1.0.0"), "1.0.0"));
        File invalid = new File(brokenFile(PluginUpdater.buildPluginPath("0.1.0")));
        // Both files start from the same fixed, past modification time, so any rewrite shows up as
        // a changed time.
        valid.setLastModified(1000000000000L);
        invalid.setLastModified(1000000000000L);

        PluginUpdater.restoreFile(valid.getPath());
        PluginUpdater.restoreFile(invalid.getPath());
        // The valid file is left untouched. The invalid one is rewritten with its same bytes, and
        // no sibling <path>_temp file is left behind.
        assertEquals(1000000000000L, valid.lastModified());
        assertNotEquals(1000000000000L, invalid.lastModified());
        assertEquals("not a zip", new String(Files.readAllBytes(invalid.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(invalid.getPath() + "_temp").exists());
    }
}
