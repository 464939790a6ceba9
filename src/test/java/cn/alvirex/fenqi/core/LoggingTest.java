/*
 * Checks the rolling log files, the removal of old day folders, and that a log line reaches both a
 * listener and Android's log. RollingLogFile keeps numbered files in a day folder under its root
 * and picks or rolls the current file when asked. Test files are faked with write, which gives
 * them a set size without content.
 */
package cn.alvirex.fenqi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentenix.logging.tracer.LogTracer;
import com.fentenix.logging.tracer.RollingLogFile;
import com.fentenix.logging.tracer.Tracer;
import com.fentenix.utils.DateUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, long size) throws IOException {
        RandomAccessFile out = new RandomAccessFile(f, "rw");
        // setLength creates the file if needed and sets its size, enough for size-based rolling.
        out.setLength(size);
        out.close();
    }

    @Test
    public void rollsToTheNextFileAndKeepsTheNewestFiles() throws IOException {
        RollingLogFile log = new RollingLogFile(tmp.getRoot(), "t", ".iapplog");
        File first = log.getCurrentFile();
        // An empty day folder starts at file 1, and that file's parent is the day folder.
        assertEquals("1.iapplog", first.getName());
        File day = first.getParentFile();
        for (int i = 1; i <= 24; i++) {
            // Files 1 to 24 of one byte each, none full.
            write(new File(day, i + ".iapplog"), 1);
        }
        // A name that is not a plain number plus suffix, so it takes no part in numbering or
        // cleanup.
        File other = new File(day, "1.ui.iapplog");
        write(other, 1);
        // The current file is the highest-numbered plain file; 1.ui.iapplog does not count.
        assertEquals("24.iapplog", log.getCurrentFile().getName());

        // the newest (24, after 9 by number) is full: the next is 25 and the oldest goes
        write(new File(day, "24.iapplog"), 524289);
        assertEquals("25.iapplog", log.getCurrentFile().getName());
        assertFalse(new File(day, "1.iapplog").exists());
        // Only the oldest goes; file 2 stays.
        assertTrue(new File(day, "2.iapplog").exists());
        assertTrue(other.exists());
    }

    @Test
    public void deleteExpiredRemovesOnlyOldDayFolders() throws IOException {
        File root = tmp.getRoot();
        String today = DateUtils.getDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
        // Eight days back, 8 × 86,400,000 ms, in the same yyyy-MM-dd form that names the day
        // folders.
        String old = DateUtils.getDateFormat("yyyy-MM-dd")
                .format(System.currentTimeMillis() - 8 * 86400000L);
        File oldDir = new File(root, old);
        oldDir.mkdirs();
        write(new File(oldDir, "1.iapplog"), 10);
        new File(root, today).mkdirs();
        // A folder whose name is not a date.
        new File(root, "keep").mkdirs();

        // deleteExpired removes the eight-day-old folder with its file, keeping today's and the
        // non-date one.
        new RollingLogFile(root, "t", ".iapplog").deleteExpired();
        assertFalse(oldDir.exists());
        assertTrue(new File(root, today).exists());
        assertTrue(new File(root, "keep").exists());
    }

    @Test
    public void logReachesListenerAndSystemLog() {
        final List<String> heard = new ArrayList<>();
        LogTracer tracer = new LogTracer() {
            {
                listener = new Tracer() {
                    @Override
                    public void trace(Thread thread, long time, String tag, String msg) {
                        heard.add(tag + ":" + msg);
                    }
                };
            }
        };
        // One call hands the tag and message to the listener and to the system log.
        tracer.log("pay", "done");
        assertEquals("[pay:done]", heard.toString());
        // Under Robolectric, ShadowLog captures Android Log calls, so the message is read back by
        // its tag.
        assertEquals("done", ShadowLog.getLogsForTag("pay").get(0).msg);
    }
}
