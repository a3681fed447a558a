/*
 * Appends a copy of the given entry to MoneyListStore.rootItems, creating that list when it is
 * null. Returns false and adds nothing for a null entry.
 */
package app.copy

import app.storage.MoneyListStore
import xyz.obviren.moneylist.model.MoneyItem_List

abstract class ItemCopier{

    companion object Copier{
        fun addCopy(copy: MoneyItem_List?) : Boolean {

            if(copy!=null) {

                if (MoneyListStore.rootItems == null)
                    MoneyListStore.rootItems = ArrayList()

                val newItem = copy.copy()
                // The copy gets a fresh id from generateId, and a non-null next is replaced by a
                // deepCopy of it.
                newItem.id = MoneyListUtils.generateId()

                if (newItem.next != null) {
                    newItem.next = MoneyListUtils.deepCopy(newItem.next)
                }

                MoneyListStore.rootItems?.add(newItem)

                return true
            }
            return false
        }
    }
}
