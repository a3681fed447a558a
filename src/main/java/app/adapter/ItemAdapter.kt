/*
 * Shows a list of MoneyItem_List entries in a RecyclerView, one card per entry, with a checkbox
 * title, a label line and an amount. Binding reads each entry's flags to choose the label text,
 * the strike-through and the row background. Click listeners write back to the entry and to
 * MoneyListStore. A checkbox toggle saves MoneyListStore.items and posts a message with what 1 to
 * the handler. A tap on a folder opens it in the store and posts what 2, a tap on a plain entry
 * sets MoneyListStore.currentItem and starts EditActivity, and long presses go to MainActivity
 * helpers.
 */
package app.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.storage.MoneyListStore
import com.google.android.material.card.MaterialCardView
import xyz.obviren.moneylist.EditActivity
import xyz.obviren.moneylist.MainActivity
import xyz.obviren.moneylist.R
import xyz.obviren.moneylist.model.MoneyItem_List

/**
 * The list is held by reference, so changes to it appear only on a later bind after RecyclerView
 * is notified. A null list gives zero rows.
 */
class ItemAdapter(activity: Activity, handler: Handler?, list: ArrayList<MoneyItem_List>?, strikeIgnored: Boolean) :
    RecyclerView.Adapter<ItemAdapter.ItemHolder>() {

    private val activity: Activity // 用Activity存储上下文，因为有跳转要用
    private val handler: Handler? //  handler用于通知活动更新界面
    private val items: ArrayList<MoneyItem_List>? // 记账项目列表
    private val strikeIgnored: Boolean // 是否将所有项显示为被忽略

    init {
        this.activity = activity
        this.handler = handler
        this.items = list
        this.strikeIgnored = strikeIgnored
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemHolder {
        val view: View =
            View.inflate(parent.getContext(), R.layout.layout_item, null)
        return ItemHolder(view)
    }

    /**
     * bindItem is public and can also be called with a holder directly.
     */
    override fun onBindViewHolder(h: ItemHolder, position: Int) {
        bindItem(h, position)
    }

    fun bindItem(viewHolder: ItemHolder, position: Int) {

        // 防止面对不可预见的错误，at least it at worst shows an error
        if (items == null) {
            // Reached only through a direct bindItem call, because getItemCount returns 0 for a
            // null list and RecyclerView then binds nothing.
            viewHolder.labelText.setText("")
            viewHolder.amount_text.setText("$???")
            viewHolder.cb.setText("error")
            return
        } else {
            val target = items.get(position)

            // 列表项左边记账项名称
            var titles: String? = target.title
            // The title falls back to folderName when it is null or empty, then to "---". A title
            // of only spaces is not empty, so it is kept and trims to an empty label.
            if (titles == null || titles.length == 0) titles =
                target.folderName
            if (titles == null) titles = "---"
            titles = titles.trim()

            //删除线
            viewHolder.cb.setChecked(target.isCheck)
            viewHolder.cb.setText(titles.trim())
            // applyStrike reads the checked state set just above, so it must come after
            // setChecked. The amount gets the same strike from the entry's isCheck flag.
            applyStrike(viewHolder.cb)
            setStrike(viewHolder.amount_text, target.isCheck)
            // Each bind replaces the listener with one that captures this bind's target, so a
            // recycled holder writes only to the entry it currently shows.
            viewHolder.cb.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val box = v as CheckBox
                    target.isCheck = (box.isChecked())
                    applyStrike(box)
                    setStrike(viewHolder.amount_text, target.isCheck)
                    // 先保存
                    MoneyListStore.saveItems(activity, MoneyListStore.items)
                    if (handler != null) {
                        val message = Message()
                        message.what = 1
                        handler.sendMessage(message)
                    }
                }
            })

            // 列表项右边总计

            if (target.b_is_Folder) {
                // b_mask is compared with true, so a null or false value shows the amount. Folders
                // show nextFolderTotal, while plain entries show money.
                if (target.b_mask == true) {
                    viewHolder.amount_text.setText("***")
                } else {
                    viewHolder.amount_text.setText("$" + target.nextFolderTotal)
                }

                // 列表项左边记账项……根据优先级设置图标
                var out = "(" + (position + 1) + ") " + "\uD83D\uDCC1" + activity.getString(
                    R.string.folder
                )
                // When strikeIgnored is true, every row is marked ignored whatever its own
                // b_ignore says. For position 0 the label starts with "(1) ".
                if (strikeIgnored || target.b_ignore)
                    out += "(✖" + activity.getString(R.string.ignore) + ")"
                if (target.priority > 0) {
                    out += "⭐"
                }
                viewHolder.labelText.setText(out)
                // Folder rows get one background when not ignored and another when ignored, with
                // no alternation by position.
                if (!strikeIgnored && !target.b_ignore) viewHolder.cv_main.setBackgroundColor(
                    Color.parseColor("#33fccb1b")
                )
                else viewHolder.cv_main.setBackgroundColor(Color.parseColor("#66ff1111"))
            } else {
                if (target.b_mask == true) {
                    viewHolder.amount_text.setText("***")
                } else {
                    viewHolder.amount_text.setText("$" + target.money)
                }


                // 列表项左边记账项……根据优先级设置宝石图标
                var out = "(" + (position + 1) + ")"
                // The date is appended straight after the number with no space, for example "(3)"
                // followed by the date. A null or empty date adds nothing.
                val date: String? = target.date
                if (date != null && date.length != 0) {
                    out += target.date
                }
                if (target.priority > 0) {
                    out += "\uD83D\uDC8E"
                }
                if (strikeIgnored || target.b_ignore)
                    out += "(✖" + activity.getString(R.string.ignore) + ")"
                // Plain entry labels always end with a line break.
                out += "\n"
                viewHolder.labelText.setText(out)

                // 设置隔行颜色
                if (!strikeIgnored && !target.b_ignore) if (position % 2 == 0) viewHolder.cv_main.setBackgroundColor(
                    Color.parseColor("#33000000")
                )
                else viewHolder.cv_main.setBackgroundColor(Color.TRANSPARENT)
                else {
                    // Ignored rows alternate as well: even positions (0, 2, …) get the stronger
                    // red and odd positions the lighter one. Non-ignored rows above alternate
                    // between a grey tint and transparent.
                    if (position % 2 == 0) viewHolder.cv_main.setBackgroundColor(
                        Color.parseColor("#66ff1111")
                    )
                    else viewHolder.cv_main.setBackgroundColor(Color.parseColor("#22ff3322"))
                }
            }
        }
    }

    /**
     * Returns 0 for a null list, so onBindViewHolder is never called in that case.
     */
    override fun getItemCount(): Int {
        if (items == null) {
            return 0
        }
        return items.size
    }

    /**
     * Sets or clears only the strike-through bit and leaves the other paint flags as they are.
     * ANDing with the inverted flag drops just that bit.
     */
    private fun applyStrike(textView: CheckBox) {
        if (textView.isChecked) {
            textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            textView.paintFlags = textView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
    }

    /**
     * Works like applyStrike, but the given boolean decides instead of a checkbox state.
     */
    private fun setStrike(view: TextView, strike: Boolean) {
        if (strike) {
            view.paintFlags = view.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            view.paintFlags = view.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
    }

    /**
     * An inner class, so its listeners can reach the adapter's items, handler, activity and
     * strikeIgnored. Listeners are attached once per holder and look up the entry by position on
     * each event.
     */
    inner class ItemHolder(v: View) : RecyclerView.ViewHolder(v) {
        val cv_main: MaterialCardView
        val cb: CheckBox
        val labelText: TextView
        val amount_text: TextView

        init {
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The position is read at click time, not captured at bind, because rows may
                    // have moved since. NO_POSITION means the holder is not bound to an item right
                    // now.
                    val pos = getBindingAdapterPosition()
                    val list: ArrayList<MoneyItem_List>? = items
                    if (list == null || pos == RecyclerView.NO_POSITION) return

                    val target: MoneyItem_List = list.get(pos)
                    if (target.b_is_Folder) {
                        // Passes the entry itself together with strikeIgnored. The what 2 message
                        // follows so the activity can refresh.
                        MoneyListStore.openFolder(list.get(pos), strikeIgnored)
                        if (handler != null) {
                            val message = Message()
                            message.what = 2
                            handler.sendMessage(message)
                        }
                    } else {
                        MoneyListStore.currentItem = list.get(pos)
                        if (MoneyListStore.currentItem != null) {
                            val intent = Intent(activity, EditActivity::class.java)
                            intent.putExtra("action", "modify")
                            // EditActivity receives action "modify" and the row index within this
                            // adapter's list.
                            intent.putExtra("pos", pos)
                            activity.startActivity(intent)
                        }
                    }
                }
            })

            itemView.setOnLongClickListener(object : View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    val pos  = getBindingAdapterPosition()
                    if (pos == RecyclerView.NO_POSITION) return false
                    val target = items?.get(pos) ?: return false

                    // A negative id returns false, so the long press is not consumed and no dialog
                    // opens. Folders go to showItemEditor with the entry, and other entries go to
                    // showItemActions with only the position.
                    if (target.id < 0) return false

                    if (target.b_is_Folder) {
                        MainActivity.showItemEditor(activity, handler, target)
                    } else {
                        MainActivity.showItemActions(activity, handler, pos)
                    }


                    return true
                }
            })

            // The views are looked up after the listeners are set. This works because the
            // listeners use only items and the position, not these fields.
            cv_main = itemView.findViewById<MaterialCardView>(R.id.list_item)
            cb = itemView.findViewById<CheckBox>(R.id.chk)
            labelText = itemView.findViewById<TextView>(R.id.textView)
            amount_text = itemView.findViewById<TextView>(R.id.textView2)
        }
    }
}
