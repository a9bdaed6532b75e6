/*
 * Performs file reads, writes, moves, creation and deletion, choosing per call between
 * java.nio.file Files calls, when the injected provider reports Android O or later, and the older
 * java.io.File calls otherwise. Text is always encoded and decoded as UTF-8. Several methods rely
 * on fileExists and directoryExists, which accept only a regular file or a directory respectively.
 * Checked IOExceptions from writeText, createDirectories and createNewFile are rethrown through
 * sneakyThrow, so callers get them without a throws clause.
 */
package app.io.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.inject.Inject;

import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import logging.Logger;
import app.di2.AndroidSdkVersionProvider;

public final class FileOperations {
  public final AndroidSdkVersionProvider androidSdkVersionProvider;

  @Inject
  public FileOperations(AndroidSdkVersionProvider androidSdkVersionProvider) {
    this.androidSdkVersionProvider = androidSdkVersionProvider;
  }

  public static boolean isDirectoryPath(Path path) {
    return Files.exists(path) && Files.isDirectory(path);
  }

  public void writeText(File file, String text) {
    try {
      // Both branches create a missing file and truncate an existing one before writing; neither
      // creates missing parent directories.
      if (androidSdkVersionProvider.isAtLeastO()) {
        Path path = file.toPath();
        try (OutputStreamWriter writer =
            new OutputStreamWriter(Files.newOutputStream(path), Charsets.UTF_8)) {
          writer.append(text);
        }
      } else {
        try (OutputStream stream = new FileOutputStream(file)) {
          stream.write(text.getBytes(Charsets.UTF_8));
        }
      }
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  public String readText(File file) throws IOException {
    // A missing path and a directory both give an empty string here, because fileExists is false
    // for each, so callers cannot tell them apart from an empty file.
    if (!fileExists(file)) {
      return "";
    }
    if (androidSdkVersionProvider.isAtLeastO()) {
      Path path = file.toPath();
      try (InputStreamReader reader =
          new InputStreamReader(Files.newInputStream(path), Charsets.UTF_8)) {
        return TextStreamsKt.readText(reader);
      }
    } else {
      try (InputStreamReader reader =
          new InputStreamReader(new FileInputStream(file), Charsets.UTF_8)) {
        return TextStreamsKt.readText(reader);
      }
    }
  }

  public void appendText(File file, String text) throws IOException {
    if (androidSdkVersionProvider.isAtLeastO()) {
      Path path = file.toPath();
      // APPEND alone does not create the file, so CREATE is given as well, the way the older
      // branch creates it.
      try (OutputStreamWriter writer =
          new OutputStreamWriter(
              Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.APPEND), Charsets.UTF_8)) {
        writer.append(text);
      }
    } else {
      byte[] bytes = text.getBytes(Charsets.UTF_8);
      try (OutputStream stream = new FileOutputStream(file, true)) {
        stream.write(bytes);
      }
    }
  }

  public boolean moveFile(File srcFile, File destFile) throws IOException {
    // On O and later the move is refused, with a warning and a false result, when a regular file
    // already sits at the destination or the parent directory is missing. Success is confirmed by
    // checking the destination afterwards. The older branch relies only on the result of renameTo.
    if (androidSdkVersionProvider.isAtLeastO()) {
      boolean moved = false;
      if (!fileExists(destFile)) {
        Path destPath = destFile.toPath();
        if (Files.exists(destPath.getParent())) {
          Files.move(srcFile.toPath(), destPath);
          moved = fileExists(destFile);
        } else {
          Logger.TREE.w(
              "Couldn't move %s to %s, parent to destFile doesn't exist",
              srcFile.getAbsolutePath(), destFile.getAbsolutePath());
        }
      } else {
        Logger.TREE.w(
            "Couldn't move %s to %s, destFile exists",
            srcFile.getAbsolutePath(), destFile.getAbsolutePath());
      }
      return moved;
    } else {
      return srcFile.renameTo(destFile);
    }
  }

  public boolean fileExists(File file) {
    // Both branches return false for a directory, so this means an existing regular file, not any
    // existing path.
    if (androidSdkVersionProvider.isAtLeastO()) {
      Path newFile = file.toPath();
      return Files.exists(newFile) && Files.isRegularFile(newFile);
    } else {
      return file.exists() && file.isFile();
    }
  }

  public boolean directoryExists(File file) {
    if (androidSdkVersionProvider.isAtLeastO()) {
      Path newDir = file.toPath();
      return isDirectoryPath(newDir);
    } else {
      return file.exists() && file.isDirectory();
    }
  }

  public boolean createDirectories(File file) {
    try {
      // The result means the directory was created by this call, not that it is present. Example:
      // two calls on the same new path return true, then false.
      if (!directoryExists(file)) {
        if (androidSdkVersionProvider.isAtLeastO()) {
          Path newDir = file.toPath();
          Files.createDirectories(newDir);
          return isDirectoryPath(newDir);
        } else {
          file.mkdirs();
          return file.exists();
        }
      }
      return false;
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  public boolean createNewFile(File file) {
    try {
      if (androidSdkVersionProvider.isAtLeastO()) {
        Path newFile = file.toPath();
        // Returns false when anything already occupies the path. The result of File.createNewFile
        // is ignored, and existence is checked afterwards instead.
        if (Files.notExists(newFile)) {
          file.createNewFile();
          return Files.exists(newFile);
        }
        return false;
      } else {
        return file.createNewFile() && file.isFile();
      }
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  public void deleteFile(File file) throws IOException {
    if (androidSdkVersionProvider.isAtLeastO()) {
      // On O and later only a regular file is deleted and a missing one is skipped. The older
      // branch's File.delete also removes an empty directory, and its result is ignored.
      if (fileExists(file)) {
        Files.delete(file.toPath());
        fileExists(file);
      }
    } else {
      file.delete();
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
