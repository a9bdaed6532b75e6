@file:JvmName("ResultFactory")

package com.obridex.androidservice.app.result

import java.io.File
import java.nio.file.Files

/** True when the path itself is a symbolic link, whatever it points to. */
fun isSymlink(file: File): Boolean = Files.isSymbolicLink(file.toPath())
