/*
 * Keeps the money list as process-wide mutable state and persists it as one Gson JSON array under
 * the "user" key of the default SharedPreferences. loadItems parses that string, gives missing
 * ids, then orders the top level and each item's direct children by descending priority. saveItems
 * writes the list back, or deletes the key for null. sortItems applies a richer ordering that
 * falls back to totals, and openFolder moves the "current" fields onto a chosen item. Only
 * saveItems is synchronized.
 */
package app.storage

import android.content.Context
import android.preference.PreferenceManager
import app.copy.MoneyListUtils.generateId
import com.google.firebase.auth.FirebaseUser
import com.google.gson.Gson
import xyz.obviren.moneylist.model.MoneyItem_List
import java.util.Collections

object MoneyListStore {
    @JvmStatic var items: ArrayList<MoneyItem_List>? = null
    @JvmStatic var currentItem: MoneyItem_List? = null
    @JvmStatic var currentChildren: ArrayList<MoneyItem_List>? = null
    @JvmStatic var isFolder: Boolean = false
    @JvmStatic var rootItems: ArrayList<MoneyItem_List>? = null
    @JvmField var currentUser: FirebaseUser? = null
    /**
     * openFolder appends to this list and nothing in this object removes entries, so it grows with
     * every folder opened.
     */
    @JvmStatic val selectedIds: ArrayList<Int> = arrayListOf()
    @JvmStatic var currentTitle: String = ""

    @JvmStatic
    fun sortItems(list: ArrayList<MoneyItem_List>?, isSync: Boolean) {
        // A null or empty list is left untouched.
        if (list != null && list.size > 0) {
            // With isSync, every priority is zeroed first, so the order comes only from the totals
            // branch.
            if (isSync) {
                resetPriorities(list)
            }

            // Higher priority first; when both priorities are 0, larger totals first
            val comparator: Comparator<MoneyItem_List> = Comparator { p0, p1 ->
                if (p1!!.priority == 0 && p0!!.priority == 0) {
                    // Two non-folders compare money, larger first; if either is a folder,
                    // nextFolderTotal is compared instead. For money 5 and 9 the result is 4, so
                    // the 9 sorts first.
                    if (!p1.b_is_Folder && !p0.b_is_Folder) {
                        return@Comparator p1.money - p0.money
                    }
                    return@Comparator p1.nextFolderTotal - p0.nextFolderTotal
                }

                // Otherwise priority descends: priorities 2 and 0 put the 2 first.
                p1.priority - p0!!.priority
            }

            list.sortWith(comparator)
        }
    }

    @JvmStatic
    fun loadItems(context: Context): ArrayList<MoneyItem_List>? {
        try {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            // A missing key gives null, which is distinct from a saved empty list.
            if (!sharedPreferences.contains("user")) return null

            val json = sharedPreferences.getString("user", null)
            val gsonParsed = Gson().fromJson(json, Array<MoneyItem_List>::class.java)
            val list = ArrayList<MoneyItem_List>(listOf(*gsonParsed))

            // Ids are assigned before sorting, and the walk reaches every depth.
            assignMissingIds(list)

            if (list.isNotEmpty()) {
                Collections.sort(
                    list,
                    Comparator<MoneyItem_List> { p0, p1 ->
                        prioritySort(p0, p1)
                    }
                )
                // Only one level of children is sorted; deeper lists keep their stored order.
                for (item in list) {
                    item.next?.sortWith(
                        Comparator<MoneyItem_List> { p0, p1 ->
                            prioritySort(p0, p1)
                        }
                    )
                }
            }
            return list
        } catch (ex: Exception) {
            // Any parse or read failure is printed and reported as null, the same result as having
            // no saved data.
            ex.printStackTrace()
            return null
        }
    }

    private fun prioritySort(p0: MoneyItem_List?, p1: MoneyItem_List?): Int {
        return (p1!!.priority) - (p0!!.priority)
    }

    // Gives every item without a positive id a new one, walking into sub-lists
    private fun assignMissingIds(list: ArrayList<MoneyItem_List>?) {
        if (list != null) {
            for (item in list) {
                // Ids of zero or below are treated as missing.
                if (item.id <= 0) {
                    item.id = generateId()
                }
                if (item.next != null) {
                    assignMissingIds(item.next!!)
                }
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun saveItems(context: Context, items: ArrayList<MoneyItem_List>?) {
        val edit = PreferenceManager.getDefaultSharedPreferences(context.applicationContext).edit()
        // Removing the key makes the next loadItems return null.
        if (items == null) {
            edit.remove("user")
        } else {
            edit.putString("user", Gson().toJson(items))
        }
        // apply commits to memory now and writes to disk asynchronously.
        edit.apply()
    }

    fun openFolder(item: MoneyItem_List, addSelection: Boolean) {
        // folderName takes precedence over title; "???" stands in when the chosen one is null.
        currentTitle = if (item.folderName != null) item.folderName ?: "???" else item.title ?: "???"
        isFolder = addSelection
        currentItem = item
        // This creates the child list if needed, so currentChildren is never null and is the same
        // object as item.next. Edits through either one are visible in the other.
        if (item.next == null) {
            item.next = arrayListOf()
        }
        currentChildren = item.next
        selectedIds.add(item.id)
    }

    fun resetPriorities(list: ArrayList<MoneyItem_List>) {
        if (list.size > 0) {
            for (item in list) {
                if (item.priority != 0) {
                    item.priority = 0
                }
            }
        }
    }
}
