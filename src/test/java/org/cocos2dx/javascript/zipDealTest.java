package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class zipDealTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final zipDeal zip = new zipDeal();
    private final CountDownLatch done = new CountDownLatch(1);

    /** Writes an archive of name/text pairs; a name ending in "/" is a folder entry. */
    private String archive(String... entries) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file.getPath();
    }

    private boolean unZip(String src, File target) throws Exception {
        zip.setCallBack(done::countDown);
        return zip.unZip(src, "", target.getPath());
    }

    private void awaitEnd() throws Exception {
        assertTrue("callback ran", done.await(10, TimeUnit.SECONDS));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void extractsFoldersAndFiles() throws Exception {
        File target = new File(tmp.getRoot(), "out");
        assertTrue(unZip(archive("a.txt", "alpha", "dir/", "", "dir/b.bin", "\u00e9\u0001",
                "dir/sub/c.txt", "gamma"), target));
        awaitEnd();
        assertEquals(2, zip.getStatus());
        assertEquals(100, zip.getProcess());
        assertEquals("alpha", read(new File(target, "a.txt")));
        assertArrayEquals("\u00e9\u0001".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(target, "dir/b.bin").toPath()));
        assertEquals("gamma", read(new File(target, "dir/sub/c.txt")));
    }

    @Test
    public void refusesSecondCallWhileRunning() throws Exception {
        // The worker blocks opening a named pipe until the test opens its other end.
        File pipe = new File(tmp.getRoot(), "pipe.zip");
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        assertTrue(unZip(pipe.getPath(), new File(tmp.getRoot(), "first")));
        File second = new File(tmp.getRoot(), "second");
        assertFalse(zip.unZip(archive("a.txt", "alpha"), "", second.getPath()));
        assertEquals(1, zip.getStatus());
        new FileOutputStream(pipe).close();
        awaitEnd();
        assertFalse(second.exists());
    }

    @Test
    public void missingArchiveFails() throws Exception {
        assertTrue(unZip(new File(tmp.getRoot(), "none.zip").getPath(), new File(tmp.getRoot(), "out")));
        awaitEnd();
        assertEquals(3, zip.getStatus());
    }

    @Test
    public void entryThatCannotBeWrittenFails() throws Exception {
        File target = new File(tmp.getRoot(), "out");
        assertTrue(new File(target, "a.txt").mkdirs());
        unZip(archive("a.txt", "alpha"), target);
        awaitEnd();
        assertEquals(3, zip.getStatus());
    }

    @Test
    public void entryClimbingOutOfTargetIsSkipped() throws Exception {
        File target = new File(tmp.getRoot(), "out");
        unZip(archive("../x", "evil", "ok.txt", "fine"), target);
        awaitEnd();
        assertFalse(new File(tmp.getRoot(), "x").exists());
        assertEquals("fine", read(new File(target, "ok.txt")));
        assertEquals(2, zip.getStatus());
    }
}
