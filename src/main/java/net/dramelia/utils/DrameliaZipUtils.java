package net.dramelia.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.dramelia.Dramelia;

/**
 * Zips a folder in memory, each entry named by its path in the folder, leaving out the files and
 * folders excluded in the config.
 */
public class DrameliaZipUtils {
    public static ByteArrayOutputStream zipWorldFolder(File folder) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Closing writes the zip's central directory, so the bytes are complete only after this
        // block.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream)) {
            addFolder(zipOutputStream, folder, "", Dramelia.config.getExcludedFilesRegex());
        }
        return byteArrayOutputStream;
    }

    /**
     * A file or folder is left out when its relative path or its own name matches an exclusion.
     */
    private static void addFolder(ZipOutputStream zipOutputStream, File folder, String prefix, List<String> excludedRegex) throws IOException {
        File[] files = folder.listFiles();
        // Null for a non-folder or a read error; such a folder adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String path = prefix + file.getName();
            // matches() needs a whole-string match, so "cache" drops world/cache by its name.
            if (excludedRegex.stream().anyMatch(regex -> path.matches(regex) || file.getName().matches(regex))) {
                continue;
            }
            if (file.isDirectory()) {
                // Folders get no entry of their own; an empty folder is left out of the zip.
                addFolder(zipOutputStream, file, path + "/", excludedRegex);
            } else {
                zipOutputStream.putNextEntry(new ZipEntry(path));
                Files.copy(file.toPath(), zipOutputStream);
                zipOutputStream.closeEntry();
            }
        }
    }
}
