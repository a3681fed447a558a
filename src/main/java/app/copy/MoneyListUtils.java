/*
 * Helpers for trees of MoneyItem_List entries, where each entry may hold a nested child list
 * through getNext. findContainingList searches the store's root list depth-first for the list that
 * directly holds a given id. indexOfId locates a position within one level. deepCopy clones a
 * whole tree and gives every copied entry a new random id.
 */
package app.copy;

import app.storage.MoneyListStore;

import java.util.ArrayList;
import java.util.Random;

import xyz.obviren.moneylist.model.MoneyItem_List;

public abstract class MoneyListUtils {

    public static ArrayList<MoneyItem_List> findContainingList(int id) {
        // Ids of zero or below count as "no id" throughout these helpers and never match.
        if (id <= 0) return null;
        ArrayList<MoneyItem_List> list = MoneyListStore.getItems();
        return searchContainingList(list, id);
    }

    public static int indexOfId(ArrayList<MoneyItem_List> list, int id) {
        if (id <= 0 || list == null || list.size() <= 0)
            return -1;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id)
                return i;
        }
        return -1;
    }


    public static int generateId() {
        Random random = new Random();
        // nextInt(Integer.MAX_VALUE) yields 0 to MAX_VALUE-1, so adding 1 gives 1 to MAX_VALUE,
        // always positive and without overflow.
        return random.nextInt(Integer.MAX_VALUE) + 1;
    }

    private static ArrayList<MoneyItem_List> searchContainingList(ArrayList<MoneyItem_List> list, int id) {
        if (list != null && id > 0) {
            for (int i = 0; i < list.size(); i++) {
                MoneyItem_List entry = list.get(i);
                if (entry != null) {
                    // Each entry is tested before descending into its children, and the first
                    // match wins. A match deep in an earlier entry's subtree is found before a
                    // later sibling.
                    if (entry.getId() > 0 && entry.getId() == id) {
                        return list;
                    } else if (entry.getNext() != null) {
                        ArrayList<MoneyItem_List> result = searchContainingList(entry.getNext(), id);
                        if (result != null)
                            return result;
                    }
                }
            }
        }
        return null;
    }

    public static ArrayList<MoneyItem_List> deepCopy(ArrayList<MoneyItem_List> list) {
        if (list == null)
            return null;

        ArrayList<MoneyItem_List> result = new ArrayList<>();

        for (MoneyItem_List entry : list) {
            // Null entries are dropped, so the copy can be shorter than the source and indexes may
            // shift.
            if (entry == null)
                continue;
            MoneyItem_List copy = entry.copy(MoneyListUtils.generateId(), entry.getPriority(), entry.getTitle(), entry.getFolderName(),
                    entry.getMoney(), entry.getB_is_Folder(), entry.isCheck(),
                    entry.getB_ignore(), entry.getB_mask(), entry.getDate(), entry.getDescription(), entry.getNext());
            // The copy is first built with the original child list, then given its own deep copy,
            // so the two trees share no nested lists.
            if (copy.getNext() != null) {
                copy.setNext(deepCopy(entry.getNext()));
            }
            result.add(copy);
        }
        return result;
    }
}
