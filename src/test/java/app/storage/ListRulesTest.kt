/*
 * Unit tests for list rules on plain MoneyItem_List trees: sorting, folder totals, search by id
 * and deep copy. item and folder build leaves and folders whose money and priority default to
 * zero.
 */
package app.storage

import app.copy.MoneyListUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import xyz.obviren.moneylist.model.MoneyItem_List

class ListRulesTest {
    private fun item(title: String, money: Int = 0, priority: Int = 0, ignore: Boolean = false) =
        MoneyItem_List(title = title, money = money, priority = priority, b_ignore = ignore)
    private fun folder(title: String, vararg children: MoneyItem_List, ignore: Boolean = false) =
        MoneyItem_List(title = title, b_is_Folder = true, b_ignore = ignore, next = arrayListOf(*children))

    @Test fun sortPutsPriorityFirstThenLargerAmountsAndClearingDropsPriorities() {
        val list = arrayListOf(item("a", 10), item("b", 5, priority = 2), item("c", 30), folder("f", item("x", 40)), folder("g", item("y", 20)))
        MoneyListStore.sortItems(list, false)
        // b leads on priority, then both folders come before c, even though g holds 20 against c's
        // 30.
        assertEquals(listOf("b", "f", "g", "c", "a"), list.map { it.title })
        MoneyListStore.sortItems(list, true)
        assertEquals(listOf(0, 0, 0, 0, 0), list.map { it.priority })
        // With the priorities cleared, b's 5 falls to last.
        assertEquals(listOf("f", "g", "c", "a", "b"), list.map { it.title })
    }

    @Test fun folderTotalSkipsIgnoredChildrenAndIgnoredSubfolders() {
        val f = folder("f", item("a", 100), item("b", 50, ignore = true), folder("g", item("c", 30)), folder("h", item("d", 7), ignore = true))
        // The total is 100 plus 30 from g; the ignored b (50) and the ignored folder h (7) add
        // nothing.
        assertEquals(130, f.nextFolderTotal)
        assertEquals(0, folder("empty").also { it.next = null }.nextFolderTotal)
    }

    @Test fun findContainingListAndIndexOfIdSearchEveryDepth() {
        val deep = item("deep")
        val inner = folder("inner", item("z"), deep)
        val root = arrayListOf(item("top"), folder("outer", inner))
        // findContainingList searches from MoneyListStore.items, so the tree is installed there
        // first.
        MoneyListStore.items = root
        assertSame(root, MoneyListUtils.findContainingList(root[0].id))
        assertSame(inner.next, MoneyListUtils.findContainingList(deep.id))
        assertEquals(1, MoneyListUtils.indexOfId(inner.next, deep.id))
        assertNull(MoneyListUtils.findContainingList(-5))
        // indexOfId looks only at the list it is given, so deep, two levels down, is not found in
        // root.
        assertEquals(-1, MoneyListUtils.indexOfId(root, deep.id))
        MoneyListStore.items = null
    }

    @Test fun deepCopyGivesNewIdsAndSeparateChildLists() {
        val child = item("c", 3)
        val src = arrayListOf(folder("f", child), item("i", 9))
        val copy = MoneyListUtils.deepCopy(src)
        assertEquals(listOf("f", "i"), copy.map { it.title })
        // No id is shared between the copy and the source.
        assertEquals(0, copy.map { it.id }.intersect(src.map { it.id }.toSet()).size)
        assertNotSame(src[0].next, copy[0].next)
        assertNotSame(child, copy[0].next!![0])
        copy[0].next!![0].money = 99
        copy[0].next!!.clear()
        // Changing and clearing the copy leaves the source child's 3 intact.
        assertEquals(listOf(3), src[0].next!!.map { it.money })
    }
}
