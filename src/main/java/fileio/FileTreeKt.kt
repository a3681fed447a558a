package fileio

import java.io.File

fun File.walkWithDirection(direction: WalkDirection): FileTreeWalk = FileTreeWalk(this, direction)
/**
 * Bottom-up walks visit a directory's contents before the directory itself.
 */
fun File.walkBottomUp(): FileTreeWalk = walkWithDirection(WalkDirection.BOTTOM_UP)
