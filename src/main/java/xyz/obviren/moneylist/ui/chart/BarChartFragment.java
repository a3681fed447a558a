/*
 * Draws a bar chart of the current folder level held in MoneyListStore, with one bar per item that
 * is not ignored and has a positive amount, and shows the level's summed total in the action bar.
 * onCreateView inflates the layout and finds the chart view. onStart then calls setupChart, which
 * styles the chart and calls showBarData. showBarData collects labels and values, builds or
 * refreshes the data set and updates the title. The total field is shared by showBarData and
 * updateActionBarTitle, so the title only gains its total once data has been loaded.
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

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import util.ToastHelper;

import app.storage.MoneyListStore;

import java.util.ArrayList;
import java.util.List;

import xyz.obviren.moneylist.R;
import xyz.obviren.moneylist.model.MoneyItem_List;

/**
 * show main-items with path's total money.
 */
public class BarChartFragment extends Fragment
        implements OnChartValueSelectedListener {

    /**
     * Found in onCreateView; setupChart logs an error and does nothing while it is null.
     */
    private BarChart chart;
    /**
     * Sum of the shown values; it stays -1 until showBarData first computes it, and while it is
     * negative the title shows no total.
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

        View view = inflater.inflate(R.layout.fragment_bar_chart, container, false);

        // find the chart view
        chart = view.findViewById(R.id.chart);

        // This runs before any data is loaded, so on first creation total is still -1 and the
        // title carries only the level name.
        updateActionBarTitle();
        return view;

    }//onCreateView

    @Override
    public void onStart() {
        super.onStart();
        // Building the chart here rather than in onCreateView rebuilds it each time the fragment
        // starts again, so it picks up changes in the store.
        setupChart();
    }
    //endregion

    private void setupChart() {

        if (chart == null) {
            Log.e("MoneyCalculator", "error! mChart == null.");
            return;
        }

        chart.setOnChartValueSelectedListener(this);

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().setEnabled(false);

        // if more than 30 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(30);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(true);

        AxisBase leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);

        // Fit bars pads the x range by half a bar width so the first and last bars are not clipped
        // at the edges.
        chart.setFitBars(true);
        chart.animateY(300);
        // Data is loaded last so the styling above is already in place when showBarData calls
        // invalidate.
        showBarData();
    }//setupChart

    /**
     * Show Data in Bar Chart.
     */
    private void showBarData() {
        // Without items or a current level it shows a toast and returns, leaving total and any
        // earlier chart data unchanged.
        if (MoneyListStore.getItems() == null || MoneyListStore.getCurrentChildren() == null) {
            ToastHelper.showToast(getActivity(), "no data.");
            return;
        }

        final ArrayList<String> labels = new ArrayList<>();
        final ArrayList<Integer> values = new ArrayList<>();

        ArrayList<MoneyItem_List> items = MoneyListStore.getCurrentChildren();
        // Ignored items are skipped, as are folders whose next-folder total is zero or less and
        // plain items whose money is zero or less; each kept item adds one label and one value, so
        // both lists stay index-aligned.
        for (MoneyItem_List item : items) {
            if (item.getB_ignore()) continue;
            if (item.getB_is_Folder()) {
                if (item.getNextFolderTotal() <= 0) continue;
            } else {
                if (item.getMoney() <= 0) continue;
            }

            // A folder with no folder name falls through to its title, and an item with neither
            // gets a question mark.
            if (item.getB_is_Folder() && item.getFolderName() != null) {
                labels.add(item.getFolderName());
            } else if (item.getTitle() != null) {
                labels.add(item.getTitle());
            } else {
                labels.add("?");
            }

            if (item.getB_is_Folder()) {
                values.add(item.getNextFolderTotal());
            } else {
                values.add(item.getMoney());
            }
        }

        // For example, values 1200, 300 and 500 give a total of 2000, shown as Total: 2000. in the
        // title.
        total = 0;
        for (int i = 0; i < values.size(); i++) {
            total += values.get(i);
        }


        // チャートの右側を消す。
        AxisBase rightAxis = chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);

        //X軸を設定
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setCenterAxisLabels(false);

        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // Zero granularity puts no minimum step on the spacing of axis labels.
        xAxis.setGranularity(0f);
        xAxis.setDrawLabels(true);

        if (labels.size() > 0) {
            // Bars sit at x = index * 10, so dividing by 10 maps an axis value back to its label;
            // x = 20 gives labels.get(2). A value with no matching label is caught and shown as a
            // question mark.
            xAxis.setValueFormatter(new IndexAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    try {
                        return labels.get((int) (value / 10f));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "?";
                }
            });
            xAxis.setLabelCount(labels.size());
            // One label per bar, rotated so longer names overlap less.
            xAxis.setLabelRotationAngle(-45);
        }

        List<Integer> colors = new ArrayList<>();
        String[] colorCodes = getResources().getStringArray(R.array.chart_pie_color);
        int colorCount = colorCodes.length;
        int labelCount = labels.size();
        // Each bar gets a color picked at random from the chart_pie_color array, so colors can
        // change every time the chart is rebuilt; holo blue is appended after them.
        for (int i = 0; i < labelCount; i++) {
            int colorIndex = (int) (Math.random() * colorCount);
            colors.add(Color.parseColor(colorCodes[colorIndex]));
        }
        colors.add(ColorTemplate.getHoloBlue());

        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            float val = (float) values.get(i);
            // A spacing of 10 with the bar width of 9 set below leaves a one-unit gap between
            // neighbouring bars.
            entries.add(new BarEntry(i * 10, val));
        }


        BarDataSet set1;

        // When the chart already holds a data set, as on a later onStart, its entries are replaced
        // in place instead of building new BarData.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(entries);
            chart.getData().notifyDataChanged();
        } else {
            set1 = new BarDataSet(entries, "");
            set1.setDrawIcons(false);
            List<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setBarWidth(9f);
            chart.setData(data);
        }

        chart.notifyDataSetChanged();
        chart.invalidate();

        // Colors go on set1 in both branches; invalidate only schedules the redraw, so it still
        // uses these colors.
        set1.setColors(colors);
        // Called after total is set, so the title now includes the sum.
        updateActionBarTitle();

    }//showBarData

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

        // For total 2000 and current title Food this builds Total: 2000.(Food); an empty or null
        // current title uses the app_home_title string instead.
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

    /**
     * The listener interface requires both selection callbacks; here they do nothing.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }
    @Override
    public void onNothingSelected() {
    }

}//public class BarChartFragment extends Fragment
