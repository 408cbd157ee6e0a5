/*
 * Tests CacheManager's log cache against a local upload server. Saved payloads and the running log
 * file are posted and deleted once accepted, while empty, unparsable or refused files stay in the
 * cache directory. setUp points AgentConfig.appContext and SdkInfo.storageRoot at the app and
 * empties the singleton's directory. tearDown puts back the static reporting flags and the size
 * limit that the tests change. Uploads run on CacheManager's executor, so tests either drain it or
 * poll with waitFor before checking the server and the directory.
 */
package com.testin.agent.upload.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.testin.agent.crash.AgentConfig;
import com.testin.agent.upload.SdkInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** 日志缓存：宿主设置 appContext 与 storageRoot 后用 CacheManager，上传到替身服务器。 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private StandInServer server;
    private Application app;
    private CacheManager cache;
    private File dir;

    @Before
    public void setUp() {
        server = StandInServer.start();
        server.pointSettingsHere();
        app = RuntimeEnvironment.getApplication();
        AgentConfig.appContext = app;
        SdkInfo.storageRoot = app.getFilesDir().getPath();
        cache = CacheManager.getInstance();
        // 单例在测试之间保留：目录按首次创建时的位置，清空后再用
        dir = new File(cache.cacheDir);
        dir.mkdirs();
        // mkdirs comes first because listFiles returns null rather than an array when the
        // directory does not exist.
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    @After
    public void tearDown() {
        AgentConfig.config.reportOnBack = true;
        AgentConfig.config.reportOnlyWifi = false;
        AgentConfig.reportAlways = false;
        // Puts back the limit that the running-log test lowers to 40 bytes.
        CacheLimits.maxFileSize = 32 * 1024;
        server.stop();
    }

    @Test
    public void savedPayloadGoesOutAsItIsAndIsDeleted() {
        assertTrue(cache.saveToCache("{\"crash\":\"saved payload\"}"));
        assertEquals(1, dir.list().length);
        cache.uploadAllCache();
        // The body must match the saved string exactly, and the file must be gone, within the
        // waitFor limit.
        waitFor(() -> server.cacheUploads().contains("{\"crash\":\"saved payload\"}") && dir.list().length == 0);
    }

    @Test
    public void runningLogIsUploadedAsApmLogOnceItReachesMaxSize() throws Exception {
        // At 40 bytes, the first entry of 17 characters stays below the limit. With the second
        // entry of 25 characters the log holds at least 42 bytes, which triggers the upload.
        CacheLimits.maxFileSize = 40;
        assertTrue(cache.appendLog("{\"event\":\"start\"}"));
        drain();
        assertTrue(server.cacheUploads().isEmpty());
        assertTrue(cache.appendLog("{\"event\":\"level cleared\"}"));
        // The running log is the file named Lastsave, and it is deleted once the upload is
        // accepted.
        waitFor(() -> server.cacheUploads().size() == 1 && !new File(dir, "Lastsave").exists());
        JSONObject apm = new JSONObject(server.cacheUploads().get(0));
        assertEquals("subapm", apm.getString("type"));
        // The entries are wrapped in an object of type subapm, with a logs array in write order,
        // so index 1 is the second entry.
        assertEquals("level cleared", apm.getJSONArray("logs").getJSONObject(1).getString("event"));
    }

    @Test
    public void schedulerUploadsTheCacheFolder() {
        cache.saveToCache("periodic payload");
        long period = CacheScheduler.periodMs;
        // A 100 ms period lets the scheduler pick up the file within the wait; finally restores
        // the period for later tests.
        CacheScheduler.periodMs = 100;
        try {
            waitFor(() -> server.cacheUploads().contains("periodic payload") && dir.list().length == 0);
        } finally {
            CacheScheduler.periodMs = period;
        }
    }

    @Test
    public void submitUploadFollowsReportingSettings() throws Exception {
        cache.saveToCache("kept payload");
        String path = dir.listFiles()[0].getPath();

        AgentConfig.config.reportOnBack = false;
        // With reportOnBack off, this submit sends nothing.
        cache.submitUpload(path);
        AgentConfig.reportAlways = true;
        AgentConfig.config.reportOnlyWifi = true; // 当前是移动网络
        // reportAlways is on now, but wifi-only on the default mobile network still holds the file
        // back.
        cache.submitUpload(path);
        drain();
        assertTrue(server.cacheUploads().isEmpty());
        assertTrue(new File(path).exists());

        AgentConfig.config.reportOnlyWifi = false;
        cache.submitUpload(path);
        // With both settings allowing it, the file is posted and deleted.
        waitFor(() -> server.cacheUploads().contains("kept payload") && !new File(path).exists());
    }

    @Test
    public void emptyUnparsableAndRefusedFilesStay() throws Exception {
        // An empty Tcache_ file, a file with another name and a Lastsave holding broken JSON are
        // all skipped, and all three stay.
        write("Tcache_1", "");
        write("other.log", "not a log");
        write("Lastsave", "{\"event\":\"broken\"");
        cache.uploadAllCache();
        drain();
        assertTrue(server.cacheUploads().isEmpty());
        assertEquals(3, dir.list().length);

        // 上传地址没有收下（404）：文件留到下次
        String url = SdkInfo.uploadUrl;
        // The server answers this path with 404. Afterwards the directory holds 4 files: Tcache_1,
        // other.log, the rewritten Lastsave and Tcache_2.
        SdkInfo.uploadUrl = url + "/nowhere";
        write("Tcache_2", "refused payload");
        write("Lastsave", "{\"event\":\"refused\"}");
        cache.uploadAllCache();
        drain();
        SdkInfo.uploadUrl = url;
        assertEquals(4, dir.list().length);
    }

    private void write(String name, String content) throws Exception {
        try (FileWriter w = new FileWriter(new File(dir, name))) {
            w.write(content);
        }
    }

    /** 单线程上传池里排在前面的任务都已完成 */
    private void drain() throws Exception {
        // The 20-second cap makes a stuck upload fail the test with a TimeoutException instead of
        // hanging it.
        cache.getExecutor().submit(() -> { }).get(20, TimeUnit.SECONDS);
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls for about 10 seconds at most, then asserts the condition once more so that a
        // timeout fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
