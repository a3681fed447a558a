/*
 * Wraps the standard file walk so that callers can ask for bottom-up traversal directly.
 */
package fileio

import java.io.File

fun File.walkWithDirection(direction: FileWalkDirection): FileTreeWalk = walk(direction)
fun File.walkBottomUp(): FileTreeWalk = walkWithDirection(FileWalkDirection.BOTTOM_UP)
