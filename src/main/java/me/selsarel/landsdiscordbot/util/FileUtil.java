package me.selsarel.landsdiscordbot.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;

public class FileUtil {

    private FileUtil() {

    }

    /**
     * Reads all remaining lines of the reader. The reader is not closed.
     */
    @NotNull
    public static List<String> readLines(@NotNull BufferedReader reader) throws IOException {
        // Line terminators are stripped, and an empty reader gives an empty list.
        return IOUtils.readLines(reader);
    }
}
