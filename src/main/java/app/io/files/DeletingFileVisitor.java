/*
 * Deletes a file tree when passed to Files.walkFileTree: each file is removed as it is visited and
 * each directory after its contents. A path that is already gone is skipped rather than raising an
 * error.
 */
package app.io.files;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public final class DeletingFileVisitor extends SimpleFileVisitor<Path> {
  @Override
  public final FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
    if (file != null) {
      Files.deleteIfExists(file);
    }
    return FileVisitResult.CONTINUE;
  }

  // Directories are deleted once their contents have been removed.
  @Override
  public final FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
    if (dir != null) {
      Files.deleteIfExists(dir);
    }
    return FileVisitResult.CONTINUE;
  }
}
