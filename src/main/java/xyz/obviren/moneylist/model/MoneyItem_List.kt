/*
 * Holds one entry of a money list, which is either a plain item carrying an amount or a folder
 * whose child entries sit in next. A few fields are stored under other JSON keys for Gson. Reading
 * nextFolderTotal walks the child tree, fills in blank titles and sums the amounts.
 */
package xyz.obviren.moneylist.model

import app.copy.MoneyListUtils
import com.google.gson.annotations.SerializedName

data class MoneyItem_List(
    var id: Int = MoneyListUtils.generateId(),
    var priority: Int = 0,
    var title: String? = null,

    @SerializedName("FolderName")
    var folderName: String? = null,

    var money: Int = 0,

    @SerializedName("bFolder")
    var b_is_Folder: Boolean = false,

    @SerializedName("check")
    var isCheck: Boolean = false,

    var b_ignore: Boolean = false,
    var b_mask: Boolean? = false,

    var date: String? = null,
    var description: String? = null,
    var next: ArrayList<MoneyItem_List>? = null
) {

    /**
     * Fills only a null or empty title, using the trimmed folder name, or a fixed placeholder when
     * that is null.
     */
    fun sync_title() {
        if (title.isNullOrEmpty())
            title = folderName?.trim() ?: "???"
    }

    val nextFolderTotal: Int
        get() {
            var m = 0
            val n = next ?: return 0

            // Reading this total also changes state, because it fills in child titles. Ignored
            // entries add nothing, and neither does anything beneath an ignored folder. Example:
            // children of 5, an ignored 7 and a folder holding 3 give 8.
            for (listItem in n) {
                listItem.sync_title()
                if (!listItem.b_ignore) {
                    m += if (listItem.b_is_Folder) {                      //if folder
                        listItem.nextFolderTotal
                    } else {                                                //Not folder
                        listItem.money
                    }
                }
            }
            return m
        }
}
