/*
 * Tests Tail by running it with argument arrays and comparing what it prints to standard output
 * against expected text. Each test first writes input files into a JUnit temporary folder. The
 * cases cover default and explicit line counts, a very large file with its lines at the end,
 * following a file while another thread appends to it, and the messages for a missing file or a
 * blank argument.
 */
package gutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TailTest {

  private static final String NL = System.lineSeparator();

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Swaps System.out for an in-memory buffer and restores it in finally, so an exception from Tail
   * cannot leave later tests writing into the buffer.
   */
  private String run(String... args) {
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      new Tail().run(args);
    }
    finally {
      System.setOut(saved);
    }
    return out.toString();
  }

  private String file(String content) throws Exception {
    File f = folder.newFile();
    Files.write(f.toPath(), content.getBytes());
    return f.getPath();
  }

  /**
   * For example, numbered(3, 12) gives "3\n4\n…12\n", ten lines, which is what a run with no -n
   * option must print for a twelve-line file.
   */
  private static String numbered(int from, int to) {
    StringBuilder sb = new StringBuilder();
    for (int i = from; i <= to; i++)
      sb.append(i).append('\n');
    return sb.toString();
  }

  @Test
  public void printsLastLines() throws Exception {
    String twelve = file(numbered(1, 12));
    assertEquals(numbered(3, 12), run(twelve));
    assertEquals(numbered(10, 12), run(twelve, "-n3"));
    assertEquals("b\nc\n", run(file("a\nb\nc\n"), "-n2"));
    assertEquals("b\nc\n", run(file("\nb\nc\n"), "-n2"));
    // Seeking to 3,000,000,000 before writing makes the file longer than an int can index, with
    // the three lines at its very end.
    File big = folder.newFile();
    try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
      raf.seek(3000000000L);
      raf.write("\nb\nc\n".getBytes());
    }
    assertEquals("b\nc\n", run(big.getPath(), "-n2"));
  }

  @Test
  public void followsAppendedLines() throws Exception {
    String name = file(numbered(1, 12));
    Thread appender = new Thread(() -> {
      try {
        Thread.sleep(1000);
        Files.write(Paths.get(name), "13\n".getBytes(), StandardOpenOption.APPEND);
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    long started = System.currentTimeMillis();
    appender.start();
    String out = run(name, "-f", "-s2");
    long took = System.currentTimeMillis() - started;
    appender.join();
    assertTrue("took " + took + " ms", took >= 2000 && took < 5000);
    assertEquals(numbered(3, 12) + "13\n", out);
  }

  @Test
  public void reportsUnreadableFileAndMalformedArgument() throws Exception {
    assertEquals("file cannot be read" + NL, run(new File(folder.getRoot(), "missing").getPath()));
    assertTrue(run("").startsWith("usage: gutil.Tail filename [-f] [-n{lines}] [-s{seconds}] " + NL));
  }

  @Test
  public void clampsAndDefaultsLineCount() throws Exception {
    String twelve = file(numbered(1, 12));
    // A count of 0 still yields one line, and a non-numeric count falls back to the ten-line
    // default.
    assertEquals("12\n", run(twelve, "-n0"));
    assertEquals(numbered(3, 12), run(twelve, "-nx"));
  }
}
