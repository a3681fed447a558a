/*
 * Draws a pie chart of money items from MoneyListStore as percentages, with one slice per item
 * that is not ignored and has a positive amount, and shows the summed total in the action bar.
 * With no selected ids it charts the top-level items; otherwise it charts the children of the
 * current level. onCreateView inflates the layout and finds the chart. onStart calls setupChart,
 * which sets styling and touch handling and then calls showPieData to build a fresh data set and
 * update the title. The total field links showPieData to updateActionBarTitle, which leaves the
 * total out while it is still -1.
 */
package xyz.obviren.moneylist.ui.chart;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import util.MoneyValueFormatter;

import app.storage.MoneyListStore;

import java.util.ArrayList;

import xyz.obviren.moneylist.R;
import xyz.obviren.moneylist.model.MoneyItem_List;

/**
 * show main-items with path's total money.
 */
public class PieChartFragment extends Fragment
        implements OnChartValueSelectedListener {

    /**
     * Found in onCreateView; setupChart logs an error and does nothing while it is null.
     */
    private PieChart chart;
    /**
     * Sum of the slice values; it stays -1 until showPieData first computes it.
     */
    private int total = -1;

    //region [ LifeCycle ]
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 画面新規構築時の画面設定を行う。（コンポーネント単位の処理）
     *
     * @param inflater           UI構築
     * @param container          UI構築
     * @param savedInstanceState UI設定情報
     * @return フラグメント用のUI情報
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pie_chart, container, false);

        // find the chart view
        chart = view.findViewById(R.id.chart);

        // This runs before any data is loaded, so on first creation the title carries only the
        // level name.
        updateActionBarTitle();
        return view;

    }//onCreateView


    @Override
    public void onStart() {
        super.onStart();
        // Each onStart rebuilds the pie from the store, so coming back to the fragment shows
        // current data.
        setupChart();
    }
    //endregion

    private void setupChart() {

        if (chart == null) {
            Log.e("MoneyCalculator", "error! mChart == null.");
            return;
        }

        // Slices are labelled as percentages of the whole. This is set before showPieData runs,
        // which makes showPieData pick PercentFormatter.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        // Extra padding around the pie, in left, top, right, bottom order.
        chart.setExtraOffsets(5, 10, 5, 5);

        // A coefficient close to 1 makes a flung pie keep spinning longer before it stops.
        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setDrawHoleEnabled(false);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(false);

        chart.setRotationAngle(0);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        // add a selection listener
        chart.setOnChartValueSelectedListener(this);

        // Data is set before the animation starts, so animateY has slices to animate.
        showPieData();

        // The pie animates in over 1000 ms along an ease-in-out curve.
        chart.animateY(1000, Easing.EaseInOutQuad);

        // entry label styling
        chart.setEntryLabelColor(Color.BLACK);
        // These label settings belong to the chart, so they take effect on the next draw even
        // though the data is already set.
        chart.setCenterTextColor(Color.BLUE);

        chart.setEntryLabelTextSize(15f);
    }//setupChart

    /**
     * Show Data in Pie Chart.
     */
    private void showPieData() {

        final ArrayList<String> labels = new ArrayList<>();
        final ArrayList<Integer> values = new ArrayList<>();

        // Without items it returns before touching total or the chart, so any earlier data stays
        // visible.
        if (MoneyListStore.getItems() == null) {
            return;
        }

        //Main List show all.Sub List show selected Folder's info.
        if (MoneyListStore.getSelectedIds().isEmpty()) {
            // The filter matches the sub-list branch: ignored items, folders with a next-folder
            // total of zero or less, and plain items with money of zero or less are skipped, which
            // keeps labels and values index-aligned.
            ArrayList<MoneyItem_List> items = MoneyListStore.getItems();
            for (MoneyItem_List item : items) {
                if (item.getB_ignore()) continue;
                if (item.getB_is_Folder()) {
                    if (item.getNextFolderTotal() <= 0) continue;
                } else {
                    if (item.getMoney() <= 0) continue;
                }

                if (item.getB_is_Folder()) {
                    // String concatenation turns a null folder name into the text null rather than
                    // falling back to the title.
                    labels.add("" + item.getFolderName());
                } else if (item.getTitle() != null) {
                    labels.add(item.getTitle());
                } else {
                    labels.add("???");
                }
                if (item.getB_is_Folder()) {
                    values.add(item.getNextFolderTotal());
                } else {
                    values.add(item.getMoney());
                }
            }

        } else {
            ArrayList<MoneyItem_List> items = MoneyListStore.getCurrentChildren();
            // A missing current level leaves both lists empty. That draws an empty pie and sets
            // total to 0.
            if (items != null) {
                for (MoneyItem_List item : items) {
                    if (item.getB_ignore()) continue;
                    if (item.getB_is_Folder()) {
                        if (item.getNextFolderTotal() <= 0) continue;
                    } else {
                        if (item.getMoney() <= 0) continue;
                    }

                    if (item.getB_is_Folder()) {
                        labels.add(item.getFolderName());
                    } else if (item.getTitle() != null) {
                        labels.add(item.getTitle());
                    } else {
                        labels.add("???");
                    }
                    if (item.getB_is_Folder()) {
                        values.add(item.getNextFolderTotal());
                    } else {
                        values.add(item.getMoney());
                    }
                }//for
            }
        }

        int count = labels.size();

        ArrayList<PieEntry> entries = new ArrayList<>();

        // For example, values 600 and 400 give a total of 1000, and the slices then show 60 % and
        // 40 %.
        total = 0;
        for (int i = 0; i < values.size(); i++) {
            total += values.get(i);
        }

        // Labels and values were appended together, so count also bounds values; the null third
        // argument attaches no extra data to the entry.
        for (int i = 0; i < count; i++) {
            int val = values.get(i);
            entries.add(new PieEntry(val, labels.get(i), null));
        }//for

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        // Slices are drawn 3 dp apart, and a tapped slice shifts outward by 5 dp.
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<>();
        String[] colorCodes = getResources().getStringArray(R.array.chart_pie_color);
        int colorCount = colorCodes.length;
        int labelCount = labels.size();
        // Each slice gets a color picked at random from chart_pie_color, so colors can change on
        // every rebuild; holo blue is appended after them.
        for (int i = 0; i < labelCount; i++) {
            int colorIndex = (int) (Math.random() * colorCount);
            colors.add(Color.parseColor(colorCodes[colorIndex]));
        }
        colors.add(ColorTemplate.getHoloBlue());


        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // This check sees the percent setting made in setupChart, so PercentFormatter is used
        // there; MoneyValueFormatter applies only when percent values are off.
        if (chart.isUsePercentValuesEnabled()) {
            data.setValueFormatter(new PercentFormatter());
        } else {
            data.setValueFormatter(new MoneyValueFormatter());
        }
        data.setValueTextSize(18f);
        data.setValueTextColor(Color.BLUE);
        // A new PieData replaces any previous one on every call, unlike the bar chart, which
        // updates its data set in place.
        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);

        // Clearing highlights first keeps a slice selected in the old data from staying marked on
        // the new one.
        chart.invalidate();
        // Called after total is set, so the title now includes the sum.
        updateActionBarTitle();

    }//showPieData


    // タイトルバーの文字設定
    private void updateActionBarTitle() {
        // The host activity is cast to AppCompatActivity; when it has no support action bar this
        // logs an error and returns.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar == null) {
            Log.e("MoneyCalculator", "no actionbar.");
            return;
        }

        // For total 1000 and an empty current title this builds Total: 1000. followed by the
        // app_home_title string in brackets.
        String sTitle = "";
        if (total >= 0) {
            sTitle = "Total: " + total + ".";
        }

        String currentTitle = MoneyListStore.getCurrentTitle();
        if (currentTitle != null && !currentTitle.isEmpty()) {
            sTitle += "(" + currentTitle + ")";
        } else {
            sTitle += "(" + this.getString(R.string.app_home_title) + ")";
        }
        actionBar.setTitle(sTitle);

        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // A null entry ends the callback before h is read; otherwise the selected value, its
        // highlight x and its data set index are logged.
        if (e == null)
            return;
        Log.i("VAL SELECTED",
                "Value: " + e.getY() + ", index: " + h.getX()
                        + ", DataSet index: " + h.getDataSetIndex());
    }

    @Override
    public void onNothingSelected() {
        // Tapping away from the slices only writes a log line.
        Log.i("PieChart", "nothing selected");
    }

}//public class PieChartFragment extends Fragment
