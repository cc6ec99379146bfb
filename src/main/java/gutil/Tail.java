/*
 * Prints the last lines of a file and, when asked, keeps printing whatever gets appended to it.
 * The arguments set the file name, follow mode, line count and follow duration. The file is
 * scanned backward one byte at a time, counting newlines, to find where the tail starts. From
 * there it prints to the end, then in follow mode polls the file length once a second until the
 * time limit passes.
 */
package gutil;

import java.io.File;
import java.io.RandomAccessFile;

public class Tail {


  public static void main(String args[]) {
    new Tail().run(args);
  }



  public void run(String args[]) {
    String usage = "usage: gutil.Tail filename [-f] [-n{lines}] [-s{seconds}] ";
    int argix;
    try {
      boolean follow = false;
      String filename = "";
      int maxScan = 30000;
      int desiredLines = 10;
      int seconds = 180;
      try {
        boolean noextra = true;
        for (argix = 0; argix < args.length; argix++) {
          noextra = true;
          // An empty argument or a lone "-" throws here or at charAt(1), which ends parsing and
          // prints usage; tailing then continues with whatever was already parsed.
          if (args[argix].charAt(0) == '-')
            noextra = false;
          if (noextra) {
            // Only the first non-option argument is used as the file name; later ones are ignored.
            if (filename.length() == 0)
              filename = args[argix];
          }
          else {
            char cc = args[argix].charAt(1);
            if (cc == 'f')
              follow = true;
            if (cc == 's') {
              try {
                // A bare "-s" becomes 2 seconds, an unparsable value 5, and anything above 300 is
                // capped.
                if (args[argix].length() < 3)
                  args[argix] = "-s2";
                seconds = Integer.parseInt(args[argix].substring(2, args[argix].length()).trim());
              }
              catch (Exception ee) {
                seconds = 5;
              }
              if (seconds > 300)
                seconds = 300;
            }
            if (cc == 'n') {
              try {
                if (args[argix].length() < 3)
                  args[argix] = "-n10";
                desiredLines = Integer.parseInt(args[argix].substring(2, args[argix].length()).trim());
              }
              catch (Exception ee) {
                desiredLines = 10;
              }
              if (desiredLines < 1)
                desiredLines = 1;
            }
          }

        }
      } catch (Exception e2) {
          System.out.println(usage);
      }

      long started = System.currentTimeMillis();
      long rundurationms = seconds*1000;

      RandomAccessFile raf = null;
      File of = new File(filename);
      if ((of.isFile()) && (of.canRead())) {
        raf = new RandomAccessFile(of ,"r");
        long length = of.length();
        int lineCount = 0;
        int scanCount = 0;
        byte[] onebyte = new byte[1];
        long mark = length-1;
        // Stops after desiredLines+1 newlines, because a trailing newline at end of file counts as
        // one, or after maxScan bytes.
        while ((mark > -1) && (lineCount < desiredLines+1) && (++scanCount < maxScan) ) {
          raf.seek(mark);
          raf.read(onebyte, 0 , 1);
          if (onebyte[0] == '\n') {
            lineCount++;
          }
          mark--;
        }
        // adjust mark position to be +2 unless the scan reached the start of the file short of the
        // newline it looked for; that newline may be at byte 0 or 1
        if ((mark > 0) || (lineCount > desiredLines)) {
          // The loop leaves mark one byte before the last newline found, so +2 lands just past it.
          // For "a\nb\nc\n" with -n2: newlines at 5, 3 and 1 stop the scan with mark 0, and 0+2
          // prints "b\nc\n".
          mark = mark+2;
        }
        if (mark < 0) {
          mark = 0 ;
        }
        boolean cycle = true;
        while (cycle) {
          // Follow mode sets the flag only at the top of each pass, so after the time limit one
          // more pass prints any remaining appended bytes.
          cycle = follow;
          if (mark < length) {
            int bytesToRead = (int) (length - mark);
            raf.seek(mark);
            mark = length;
            byte[] tailBytes = new byte[bytesToRead];
            raf.read(tailBytes,0,bytesToRead);
            System.out.print(new String(tailBytes));
          }
          if (cycle) {
            Thread.sleep(1000l);
            length = of.length();
            if ((System.currentTimeMillis() - started) > rundurationms) {
              follow = false;
            }
          }
        }
        try {
          raf.getFD().sync();
        } catch (Exception se) { }
        raf.close();
      } else {
        System.out.println("file cannot be read");
      }


    } catch (Exception e) {
      System.out.println(usage+":"+e);
    }

  }
}
