package util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reading and writing the local wave files.
 */
public class FileUtils {

    /** The files in a directory (none when it does not exist). */
    public static List<File> listFiles(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    public static String readFile(File file, String charset) {
        try {
            return new String(Files.readAllBytes(file.toPath()), Charset.forName(charset));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Gives a wave file a new wave name. The fields after the name ("-#8.8#-" time and creation
     * stamp) stay, so the list loaders still read the file. Answers the file's path afterwards.
     */
    public static String rename(File file, String newName) {
        String name = file.getName();
        int fields = name.indexOf("-#8.8#-");
        File renamed = new File(file.getParentFile(), newName + (fields < 0 ? "" : name.substring(fields)));
        return file.renameTo(renamed) ? renamed.getAbsolutePath() : file.getAbsolutePath();
    }

    public static String renameFile(File file, String newName) {
        return rename(file, newName);
    }

    /** Writes the text as UTF-8, creating the parent directories. */
    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
