/*
 * Shows the store's current list of money items in a RecyclerView, with a summary line of totals
 * and an action bar whose title follows the current folder. refreshList builds a new ItemAdapter
 * from MoneyListStore's current children on each call and hands it messageHandler; handleMessage
 * then recomputes totals for what 1, refreshes adapter, title and list for what 2, or shows a
 * dialog for what 4. MainActivity reaches the fragment through the CategoryListener registration
 * made in both onCreate and onViewCreated. onCreateView wires the layout and pull-to-refresh, then
 * fills the list and the action bar once.
 */
package xyz.obviren.moneylist.ui.home;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.ToastHelper;

import app.storage.MoneyListStore;

import app.adapter.ItemAdapter;

import java.util.ArrayList;

import xyz.obviren.moneylist.MainActivity;
import xyz.obviren.moneylist.R;
import xyz.obviren.moneylist.model.MoneyItem_List;
import xyz.obviren.moneylist.widget.PullRefreshLayout;

/**
 * A fragment containing a simple view.
 */
public class RecyclerViewFragment extends Fragment implements MainActivity.CategoryListener {
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private PullRefreshLayout refreshLayout;
    private TextView summaryText;

    /**
     * Created in onCreate and handed to each ItemAdapter this fragment builds. Being an inner
     * class, it works on this fragment's fields.
     */
    private MessageHandler messageHandler;

    /**
     * Built with the no-argument constructor in onCreate, so it is bound to the main thread's
     * looper and handleMessage runs there, where touching views is allowed.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every case uses the activity, its resources or the fragment's views, so nothing is
            // done once the activity is gone or finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch(msg.what) {
                case 1:
                    // summary changed
                    computeTotals();
                    break;
                case 2:
                    // data changed
                    if (adapter != null) {
                        // The old adapter is notified first, but refreshList below replaces it
                        // with a new one built from the current children; that rebuild also
                        // recomputes the totals.
                        adapter.notifyDataSetChanged();
                    }
                    updateActionBar();
                    refreshList();
                    break;
                case 4:
                {
                    // show a message dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // A null msg.obj gives a dialog with only the OK button; the dialog can't be
                    // cancelled, so OK (null listener, which just dismisses) is the only way out.
                    if (msg.obj != null) {
                        builder.setMessage(msg.obj.toString());
                    }
                    builder.setCancelable(false)
                            .setPositiveButton(getString(R.string.OK), null)
                            .show();
                }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    } // end class MessageHandler

    @Override
    public void onCategoryChanged(int eventcode) {
        // Only the single matching event code rebuilds the list; the action bar is updated for
        // every code, matched or not.
        switch (eventcode) {
            case 571473921: {
                refreshList();
            }
            break;
            default:
                break;
        } // end of switch:eventcode

        updateActionBar();
    }

    public RecyclerViewFragment() { }

    /**
     * 刷新List
     */
    public void refreshList(){
        // Returns early both before the fragment is attached and before onCreateView has set
        // recyclerView.
        if (getActivity() == null) {
            return;
        }
        if (recyclerView == null) {
            return;
        }
        // A fresh adapter is built on every call instead of reusing the old one, so it always
        // takes the current children and the folder flag as they are now.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        // When the current children are null, the field is cleared but recyclerView keeps whatever
        // adapter it was last given, and the totals are not recomputed.
        if (MoneyListStore.getCurrentChildren() != null) {
            adapter = new ItemAdapter(getActivity(), messageHandler, MoneyListStore.getCurrentChildren(), MoneyListStore.isFolder());
            recyclerView.setAdapter(adapter);
            computeTotals();
        }
    }

    /**
     * 计算总计
     */
    private int[] computeTotals() {
        // Returns {total, unchecked, checked}. Example: an unchecked folder with next-folder total
        // 50, a checked item of 20 and an ignored item of 5 give {70, 50, 20}; the ignored item
        // adds to nothing.
        int totalM = 0;

        int totalM_ifcheck = 0;

        int totalM_nocheck = 0;

        // With no items in the store the result is all zeros and summaryText is left as it was.
        if (MoneyListStore.getItems() != null && MoneyListStore.getItems().size() != 0) {
            if (MoneyListStore.getCurrentChildren() != null) {
                // Sums over a copy of the current children, not the store's own list.
                ArrayList<MoneyItem_List> children = new ArrayList<MoneyItem_List>(
                        MoneyListStore.getCurrentChildren());

                for (MoneyItem_List item : children) {
                    if (item != null) {
                        if(!item.getB_ignore()){
                            // Folders add their next-folder total; plain items add their own
                            // money. Both go to the total and to exactly one of checked or
                            // unchecked.
                            if(item.getB_is_Folder()) {
                                totalM += item.getNextFolderTotal();
                                if (item.isCheck()) {
                                    totalM_ifcheck += item.getNextFolderTotal();
                                } else {
                                    totalM_nocheck += item.getNextFolderTotal();
                                }
                            }else {
                                totalM += item.getMoney();
                                if (item.isCheck()) {
                                    totalM_ifcheck += item.getMoney();
                                } else {
                                    totalM_nocheck += item.getMoney();
                                }
                            }
                        }
                    } // end if
                }  // end for
            }

            if (summaryText != null) {
                boolean isLandscape = ToastHelper.isLandscape(getActivity());
                String summary = "(" + getString(R.string.not_checked) + ":  $" + totalM_nocheck + " ";
                // Landscape puts the checked figure on its own line; portrait joins the two with "
                // / ", e.g. "(<not checked>:  $50  / <checked>:  $20 )" then a new line with
                // "<total>: 70.".
                if (isLandscape) {
                    summary += "\n";
                } else {
                    summary += " / ";
                }

                summary += getString(R.string.checked) + ":  $" + totalM_ifcheck + " ";
                summary += ")";
                summary += "\n";
                summary += getString(R.string.total) + ": " + totalM + ".";

                summaryText.setText(summary);
            }
            return new int[]{totalM, totalM_nocheck, totalM_ifcheck};
        }
        else {
            return new int[]{0,0,0};
        }
    }

    private void updateActionBar() {
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar == null) {
            Log.e("MoneyCalculator", "no actionbar.");
            return;
        }
        supportActionBar.setDisplayUseLogoEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);

        // Set the up affordance according to whether there are items selected...
        String strTitle = getString(R.string.app_name);

        boolean showUp = true;
        // The Up arrow and a custom title appear only when the store has at least one selected id;
        // otherwise the title stays the app name.
        if (MoneyListStore.getSelectedIds() == null || MoneyListStore.getSelectedIds().size() == 0) {
            showUp = false;
        }
        supportActionBar.setDisplayHomeAsUpEnabled(showUp);

        // The name is taken only when current children exist (folder name first, item title if
        // that is null), but the root suffix and the ignore prefix are added whenever a current
        // item exists.
        if (showUp && MoneyListStore.getItems() != null && MoneyListStore.getCurrentItem() != null) {
            if (MoneyListStore.getCurrentChildren() != null) {
                if ( MoneyListStore.getCurrentItem().getFolderName() != null) {
                    strTitle = MoneyListStore.getCurrentItem().getFolderName();
                } else {
                    strTitle = MoneyListStore.getCurrentItem().getTitle();
                }
            }
            strTitle += ("(" + getString(R.string.root) + ")");

            if (MoneyListStore.getCurrentItem().getB_ignore()){
                strTitle = "(" + getString(R.string.ignore) + ")" + strTitle;
            }
        }
        supportActionBar.setTitle(strTitle); // 设置标题
        // Rebuilds the options menu so it matches the new selection state.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init handler
        messageHandler = new MessageHandler();
        ((MainActivity)getActivity()).setCategoryListener(this);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater,
                      @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager llManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llManager);

        summaryText = view.findViewById(R.id.summary);

        refreshLayout = view.findViewById(R.id.swiperefresh);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is stopped at once because the refresh below runs synchronously.
                    refreshLayout.setRefreshing(false);
                    refreshList();
                    updateActionBar();
                }
            });
        }

        // First fill of the list, totals and title as soon as the views exist.
        refreshList();
        updateActionBar();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).setCategoryListener(this);
    }

} // end of class
