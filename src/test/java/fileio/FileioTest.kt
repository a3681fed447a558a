/*
 * Exercises file helpers on a temporary tree: bottom-up walk order, recursive delete, resolveName
 * joining, and reading a long string back.
 */
package fileio

import java.io.File
import java.io.StringReader
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FileioTest {
    @Test
    fun fileOps() {
        val root = Files.createTempDirectory("fileio").toFile()
        val sub = File(root, "sub").apply { mkdir() }
        val leaf = File(sub, "leaf.txt").apply { writeText("x") }
        // Children come before parents: the file, then sub, then root.
        assertEquals(listOf(leaf, sub, root), root.walkBottomUp().toList())
        assertTrue(root.deleteRecursively())
        assertFalse(root.exists())

        val ab = "a" + File.separator + "b"
        assertEquals(ab, File("a").resolveName("b").path)
        // A trailing slash adds no second separator, and an empty parent yields just the child.
        assertEquals(ab, File("a/").resolveName("b").path)
        assertEquals("b", File("").resolveName("b").path)

        val text = "line1\n".repeat(3000)
        assertEquals(text, StringReader(text).readText())
    }
}
