package es.com.brarivex.videoamp3;

import java.io.File;
import java.io.IOException;

/** Makes small media files for the tests with Debian's ffmpeg, from its lavfi sources. */
public final class TestMedia {
    private TestMedia() {
    }

    /** A video of the given seconds, with a test picture and a sine tone. */
    public static File video(File file, int seconds) throws IOException, InterruptedException {
        return ffmpeg(file, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-shortest");
    }

    /** An mp3 of the given seconds, holding a sine tone. */
    public static File mp3(File file, int seconds) throws IOException, InterruptedException {
        return ffmpeg(file, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
    }

    private static File ffmpeg(File file, String... input) throws IOException, InterruptedException {
        file.getParentFile().mkdirs();
        String[] command = new String[input.length + 5];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        System.arraycopy(input, 0, command, 3, input.length);
        command[input.length + 3] = "-y";
        command[input.length + 4] = file.getAbsolutePath();
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IOException("ffmpeg failed for " + file);
        return file;
    }
}
