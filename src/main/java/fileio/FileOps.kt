/*
 * Deletes file trees and joins relative paths onto a base file.
 */
package fileio

import java.io.File

// Children are visited before their parents, so directories are empty when deleted
fun File.deleteRecursively(): Boolean {
    var result = true
    for (entry in walkBottomUp()) {
        // An entry counts as failed only if it still exists after delete; the walk keeps going
        // past failures.
        result = (entry.delete() || !entry.exists()) && result
    }
    return result
}

fun File.resolveFile(relative: File): File {
    if (relative.isRooted) return relative
    val baseName = toString()
    // A separator is added unless the base is empty or already ends with one.
    if (baseName.isNotEmpty() && !baseName.endsWith(File.separatorChar))
        return File(baseName + File.separatorChar + relative)
    return File(baseName + relative)
}

fun File.resolveName(relative: String): File = resolveFile(File(relative))
