/*
 * Drives an Android screen that shows water, gas and electricity consumption as prices, values or
 * a graph over a day, week, month, year or custom date range. The inflating method a(...) looks up
 * and wires the views, then restores the saved period and view type. U() starts the delayed
 * refresh and scroll tasks, rebuilds the date pickers and registers broadcast receivers; P() and
 * T() unregister them and stop loading. Clicks funnel through onClick into setPeriod, showDetail
 * and the show*Mode methods, which persist choices in Preferences and call refreshIcons. Raw
 * numbers reach updateValues, which turns them into cached text and trend icons shown at once or
 * through the staged water, gas and electricity loaders.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import app.callback.IndexedListener;
import app.database.ElanDao;
import app.device.UtilityData;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.energy.ActivityEnergyDetail;
import cz.dratemex.ihcmarf.view.EnergyBar;
import cz.dratemex.ihcmarf.view.EnergyBarAll;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for every button it wires and as the IndexedListener of allBars, so
 * one fragment instance holds all the screen state that its helper receivers, runnables and date
 * listeners are constructed with.
 */
public class EnergyOverviewFragment extends Fragment
		implements View.OnClickListener, IndexedListener {
	/**
	 * Values stored in currentView: showDetail treats 1 as the water detail, 2 as gas, 3 as
	 * electricity tariffs and 4, 5, 6 plus the literal 7 as the electricity views built from bar
	 * types 5 to 7; 0 means the overview.
	 */
	private static final int EnergyView1 = 1;
	private static final int EnergyView2 = 2;
	private static final int EnergyView3 = 3;
	private static final int EnergyView4 = 4;
	private static final int EnergyView5 = 5;
	private static final int EnergyView6 = 6;
	/**
	 * pamatuje si posledně vybrané id - důležité pro správné animování posouvání časových period
	 */
	public int selectedPeriodViewId;
	/**
	 * základní rootView fragmentu
	 */
	public View rootView;
	/**
	 * definuje, o jakou náhledovou stránku a tedy i data energetiky se jedná. Může nabýt těchto hodnot: overview, water, gas, electricity.
	 */
	public int currentView = 0;
	/**
	 * When true, the next updateValues call writes all cached texts at once through showAllValues;
	 * when false it starts the staged loaders instead. updateValues clears it after each pass.
	 */
	public boolean needsRedraw = true;

	/**
	 * Looked up during inflation; nothing else in this class writes them.
	 */
	public TextView statisticName;
	public TextView statisticTime;
	/**
	 * Per-kind consumption, percentage and difference views that receive the cached strings below.
	 */
	public TextView waterConsumptionView;
	public TextView gasConsumptionView;
	public TextView eleConsumptionView;
	public TextView waterSavingView;
	public TextView gasSavingView;
	public TextView eleSavingView;
	public TextView waterSavingDiffView;
	public TextView gasSavingDiffView;
	public TextView eleSavingDiffView;

	/**
	 * Cached display strings built by updateValues and pushed to the views by showAllValues and
	 * the show*Values methods; noDataText holds the electricity percentage, which is the no-data
	 * text only when electricity has no readings.
	 */
	public String waterConsumptionText;
	public String gasConsumptionText;
	public String eleConsumptionText;
	public String waterPercentText;
	public String gasPercentText;
	public String noDataText;
	public String waterDiffText;
	public String gasDiffText;
	public String eleDiffText;
	/**
	 * Despite the names these hold drawable resource ids of trend icons returned by the setTrend*
	 * methods; getTrendColor maps each id back to a text colour.
	 */
	public int waterColor;
	public int gasColor;
	public int eleColor;

	public TextView rightText;
	public TextView totalCurrency;

	/**
	 * waterIcon, gasIcon and eleIcon switch between on and off drawables while their loader runs.
	 */
	public ImageView rightImage, waterIcon, gasIcon, eleIcon;
	/**
	 * Child 0 shows the prices or values layout and child 1 the graph bars: showGraphMode moves to
	 * child 1 and the prices and values modes return to 0.
	 */
	public ViewSwitcher overviewSwitcher;
	/**
	 * The load*Values methods check the visibility of the three per-kind bars to decide whether to
	 * start their own load.
	 */
	public ProgressBar progressBar, waterProgress, gasProgress, eleProgress;
	/**
	 * The four bars that showDetail retypes; bar3 is hidden in most detail views.
	 */
	public EnergyBar bar1, bar2, bar3, bar4;
	public ImageView pricesModeIcon, valuesModeIcon, graphModeIcon;
	public ImageView waterSavingIcon, gasSavingIcon, eleSavingIcon;

	/**
	 * Period buttons whose ids are compared with selectedPeriodViewId to decide whether a click
	 * changes the period.
	 */
	public TextView selectDayView;
	public TextView selectWeekView;
	public TextView selectMonthView;
	public TextView selectYearView;
	public TextView selectPeriodView;
	public TextView graphButton;
	/**
	 * Hidden by hideCalendar, which shows overviewSwitcher again in its place.
	 */
	public FrameLayout calendarFrame;
	/**
	 * vybraná perioda: 0 = den, 1 = týden, 2 = měsíc, 3 = rok, 4 = vlastní období
	 */
	public int periodIndex = 0;
	/**
	 * vybrané měření pro různá data
	 */
	public int selectedEleType = 0;
	/**
	 * typ zobrazení:
	 * 5 = ceny,
	 * 6 = hodnoty,
	 * 7 = graf
	 */
	public int viewType = 0;
	/**
	 * Set by showDetail to the energy kind of the open detail and cleared to null on the overview;
	 * passed as the "energyType" extra when the detail activity starts.
	 */
	public UtilityData.UtilityType selectedEnergyKind = null;
	public boolean flagUnused = false;
	/**
	 * True while a detail view is open; bar clicks use it to choose between opening a detail and
	 * drilling deeper into electricity.
	 */
	public boolean detailOpen = false;
	/**
	 * Copied from ElanDao.getSelectedRfpm() in U only when that returns non-null, so the previous
	 * total stays otherwise.
	 */
	public double totalPrice = 0;
	/**
	 * link to meter list
	 */
	public List<UtilityData> meterList = new ArrayList<>();
	/**
	 * meterList holds the meters for the current view; the control box copies it into a fresh
	 * array before opening the graph fragment.
	 */
	public UtilityData[] meterArray;
	/**
	 * Only replaced by onIndexedItem when it receives a non-null meter, so a null callback keeps
	 * the earlier choice.
	 */
	public UtilityData selectedMeter;
	/**
	 * Rebuilt in a(...) and in U from the from* and to* fields, so each picker opens on the last
	 * chosen date.
	 */
	public DatePickerDialog fromDatePicker;
	public DatePickerDialog toDatePicker;

	public TextView dateFromView;
	public TextView dateToView;
	/**
	 * When null, createFromDatePicker and createToDatePicker fall back to today's date and
	 * getSelectedRangeHours creates a calendar set to now.
	 */
	public Calendar fromCalendar;
	public Calendar toCalendar;
	/**
	 * Month values follow Calendar.MONTH and start at 0, so U adds 1 when writing them into the
	 * date views.
	 */
	public int fromYear, fromMonth, fromDay;
	public int toYear, toMonth, toDay;
	/**
	 * Read from the "currency" preference in U and appended to every price string.
	 */
	public String currency;

	/**
	 * Read from the enableWhite preference at inflation; picks the layout, drawables and the
	 * flat-trend colour.
	 */
	public boolean whiteTheme = false;
	public Date dateFrom;
	public Date dateTo;
	/**
	 * Shared handler whose whole queue stopLoading clears; the other handlers below are created on
	 * demand.
	 */
	public Handler handler = new Handler();
	/**
	 * Created fresh by startRefresh; P removes the calendar task from it, so P expects U to have
	 * run first.
	 */
	public Handler calendarHandler;
	public Runnable calendarRunnable;
	public Handler scrollHandler;
	public Runnable scrollRunnable;
	/**
	 * Stay null until the matching loader first runs; stopLoading only hides a progress bar whose
	 * handler is non-null.
	 */
	public Handler waterLoadHandler;
	public Handler gasLoadHandler;
	public Handler eleLoadHandler;
	public HorizontalScrollView barScrollView;
	/**
	 * Fixed-period buttons ignore a click to a different period while this is true.
	 */
	public boolean animating;
	/**
	 * True when a fixed period (day, week, month, year) is active; false when the custom range
	 * button is shown as active while selectedPeriodViewId still names the last fixed button.
	 * Saved as "activPeriod".
	 */
	public boolean periodSelected;
	/**
	 * Reports the chosen detail view back through onIndexedItem, because a(...) registers this
	 * fragment as its listener.
	 */
	public EnergyBarAll allBars;

	public float waterAmount = 0.0F;
	public float gasAmount = 0.0F;
	public float eleAmount = 0.0F;
	public float waterPreviousAmount = 0.0F;
	public float gasPreviousAmount = 0.0F;
	public float elePreviousAmount = 0.0F;
	/**
	 * formatValue picks one of these by magnitude; the "#" patterns drop trailing zeros and the
	 * decimal separator follows the default locale.
	 */
	public DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
	public DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");
	public DecimalFormat threeDecimalFormat = new DecimalFormat("#.###");
	public DecimalFormat fourDecimalFormat = new DecimalFormat("#.####");

	/**
	 * Registered in U for package-prefixed actions; the two whole-history receivers are
	 * unregistered only in T, the other five in both P and T.
	 */
	public BroadcastReceiver wholeHistoryStartReceiver = new ShowViewReceiver(this);
	public BroadcastReceiver wholeHistoryEndReceiver = new HideViewReceiver(this);
	public BroadcastReceiver updateStartReceiver = new NoOpReceiver(this);
	public BroadcastReceiver updateEndReceiver = new DelayedRefreshReceiver(this);
	public BroadcastReceiver actualStartReceiver = new NoOpReceiver(this);
	public BroadcastReceiver actualEndReceiver = new VisibilityReceiver(this);
	public BroadcastReceiver repeatDownloadReceiver = new PollReceiver(this);

	/**
	 * Static accessors that read a field of the given fragment or invoke one of its methods,
	 * giving outside code one entry point per member.
	 */
	public static int getWaterColor(EnergyOverviewFragment fragment) {
		return fragment.waterColor;
	}

	public static ImageView getWaterSavingIcon(EnergyOverviewFragment fragment) {
		return fragment.waterSavingIcon;
	}

	public static ProgressBar getWaterProgress(EnergyOverviewFragment fragment) {
		return fragment.waterProgress;
	}

	public static ImageView getWaterIcon(EnergyOverviewFragment fragment) {
		return fragment.waterIcon;
	}

	public static void callShowWaterValues(EnergyOverviewFragment fragment) {
		fragment.showWaterValues();
	}

	public static Handler getCalendarHandler(EnergyOverviewFragment fragment) {
		return fragment.calendarHandler;
	}

	public static float callGetButtonDistance(EnergyOverviewFragment fragment) {
		return fragment.getButtonDistance();
	}

	public static View callGetSelectedPeriodView(EnergyOverviewFragment fragment) {
		return fragment.getSelectedPeriodView();
	}

	public static void callLoadGasValues(EnergyOverviewFragment fragment) {
		fragment.loadGasValues();
	}

	public static Handler getHandler(EnergyOverviewFragment fragment) {
		return fragment.handler;
	}

	public static TextView getGasConsumptionView(EnergyOverviewFragment fragment) {
		return fragment.gasConsumptionView;
	}

	public static TextView getGasSavingView(EnergyOverviewFragment fragment) {
		return fragment.gasSavingView;
	}

	public static int getGasColor(EnergyOverviewFragment fragment) {
		return fragment.gasColor;
	}

	public static void callStartRefresh(EnergyOverviewFragment fragment) {
		fragment.startRefresh();
	}

	public static ImageView getGasSavingIcon(EnergyOverviewFragment fragment) {
		return fragment.gasSavingIcon;
	}

	public static ImageView getGasIcon(EnergyOverviewFragment fragment) {
		return fragment.gasIcon;
	}

	public static ProgressBar getGasProgress(EnergyOverviewFragment fragment) {
		return fragment.gasProgress;
	}

	public static void callShowGasValues(EnergyOverviewFragment fragment) {
		fragment.showGasValues();
	}

	public static void callLoadEleValues(EnergyOverviewFragment fragment) {
		fragment.loadEleValues();
	}

	public static TextView getEleConsumptionView(EnergyOverviewFragment fragment) {
		return fragment.eleConsumptionView;
	}

	public static TextView getEleSavingView(EnergyOverviewFragment fragment) {
		return fragment.eleSavingView;
	}

	public static int getEleColor(EnergyOverviewFragment fragment) {
		return fragment.eleColor;
	}

	public static ImageView getEleSavingIcon(EnergyOverviewFragment fragment) {
		return fragment.eleSavingIcon;
	}

	public static ImageView getEleIcon(EnergyOverviewFragment fragment) {
		return fragment.eleIcon;
	}

	public static Handler getScrollHandler(EnergyOverviewFragment fragment) {
		return fragment.scrollHandler;
	}

	public static ProgressBar getEleProgress(EnergyOverviewFragment fragment) {
		return fragment.eleProgress;
	}

	public static ProgressBar getProgressBar(EnergyOverviewFragment fragment) {
		return fragment.progressBar;
	}

	public static void callShowEleValues(EnergyOverviewFragment fragment) {
		fragment.showEleValues();
	}

	public static UtilityData[] getMeterArray(EnergyOverviewFragment fragment) {
		return fragment.meterArray;
	}

	public static void callCreateScrollTask(EnergyOverviewFragment fragment) {
		fragment.createScrollTask();
	}

	public static HorizontalScrollView getBarScrollView(EnergyOverviewFragment fragment) {
		return fragment.barScrollView;
	}

	public static Runnable getScrollRunnable(EnergyOverviewFragment fragment) {
		return fragment.scrollRunnable;
	}

	public static ViewSwitcher getOverviewSwitcher(EnergyOverviewFragment fragment) {
		return fragment.overviewSwitcher;
	}

	public static EnergyBarAll getAllBars(EnergyOverviewFragment fragment) {
		return fragment.allBars;
	}

	public static List<UtilityData> getMeterList(EnergyOverviewFragment fragment) {
		return fragment.meterList;
	}

	public static int getCurrentView(EnergyOverviewFragment fragment) {
		return fragment.currentView;
	}

	public static UtilityData getSelectedMeter(EnergyOverviewFragment fragment) {
		return fragment.selectedMeter;
	}

	public static View getRootView(EnergyOverviewFragment fragment) {
		return fragment.rootView;
	}

	public static void callPostTotals(EnergyOverviewFragment fragment) {
		fragment.postTotals();
	}

	public static int getViewType(EnergyOverviewFragment fragment) {
		return fragment.viewType;
	}

	public static int getPeriodIndex(EnergyOverviewFragment fragment) {
		return fragment.periodIndex;
	}

	public static boolean isWhiteTheme(EnergyOverviewFragment fragment) {
		return fragment.whiteTheme;
	}

	public static TextView getDateFromView(EnergyOverviewFragment fragment) {
		return fragment.dateFromView;
	}

	public static Calendar getFromCalendar(EnergyOverviewFragment fragment) {
		return fragment.fromCalendar;
	}

	public static int getFromYear(EnergyOverviewFragment fragment) {
		return fragment.fromYear;
	}

	public static int getFromMonth(EnergyOverviewFragment fragment) {
		return fragment.fromMonth;
	}

	public static int getFromDay(EnergyOverviewFragment fragment) {
		return fragment.fromDay;
	}

	public static Date getDateFrom(EnergyOverviewFragment fragment) {
		return fragment.dateFrom;
	}

	public static Date getDateTo(EnergyOverviewFragment fragment) {
		return fragment.dateTo;
	}

	public static Calendar getToCalendar(EnergyOverviewFragment fragment) {
		return fragment.toCalendar;
	}

	public static int getToDay(EnergyOverviewFragment fragment) {
		return fragment.toDay;
	}

	public static int getToMonth(EnergyOverviewFragment fragment) {
		return fragment.toMonth;
	}

	public static int getToYear(EnergyOverviewFragment fragment) {
		return fragment.toYear;
	}

	public static TextView getDateToView(EnergyOverviewFragment fragment) {
		return fragment.dateToView;
	}

	public static TextView getWaterConsumptionView(EnergyOverviewFragment fragment) {
		return fragment.waterConsumptionView;
	}

	public static TextView getWaterSavingView(EnergyOverviewFragment fragment) {
		return fragment.waterSavingView;
	}

	/**
	 * Setters assign the field and return the same value, so a call can be used as an expression
	 * like a plain assignment.
	 */
	public static UtilityData[] setMeterArray(EnergyOverviewFragment fragment, UtilityData[] meters) {
		fragment.meterArray = meters;
		return meters;
	}

	public static int setFromMonth(EnergyOverviewFragment fragment, int month) {
		fragment.fromMonth = month;
		return month;
	}

	public static int setFromDay(EnergyOverviewFragment fragment, int day) {
		fragment.fromDay = day;
		return day;
	}

	public static int setToDay(EnergyOverviewFragment fragment, int day) {
		fragment.toDay = day;
		return day;
	}

	public static void callSetPeriod(EnergyOverviewFragment fragment, int period) {
		fragment.setPeriod(period);
	}

	public static int setToMonth(EnergyOverviewFragment fragment, int month) {
		fragment.toMonth = month;
		return month;
	}

	public static int setToYear(EnergyOverviewFragment fragment, int year) {
		fragment.toYear = year;
		return year;
	}

	public static void callSaveButtonDistance(EnergyOverviewFragment fragment, int distance) {
		fragment.saveButtonDistance(distance);
	}

	public static boolean setFlagUnused(EnergyOverviewFragment fragment, boolean value) {
		fragment.flagUnused = value;
		return value;
	}

	public static Date setDateTo(EnergyOverviewFragment fragment, Date date) {
		fragment.dateTo = date;
		return date;
	}

	public static List<UtilityData> setMeterList(EnergyOverviewFragment fragment, List<UtilityData> list) {
		fragment.meterList = list;
		return list;
	}

	public static Calendar setToCalendar(EnergyOverviewFragment fragment, Calendar calendar) {
		fragment.toCalendar = calendar;
		return calendar;
	}

	public static void callUpdateValues(EnergyOverviewFragment fragment, Float[] values) {
		fragment.updateValues(values);
	}

	public static int callGetScrollOffset(EnergyOverviewFragment fragment, View view) {
		return fragment.getScrollOffset(view);
	}

	public static Calendar setFromCalendar(EnergyOverviewFragment fragment, Calendar calendar) {
		fragment.fromCalendar = calendar;
		return calendar;
	}

	public static int setFromYear(EnergyOverviewFragment fragment, int year) {
		fragment.fromYear = year;
		return year;
	}

	public static Date setDateFrom(EnergyOverviewFragment fragment, Date date) {
		fragment.dateFrom = date;
		return date;
	}

	public static void callMovePeriodView(EnergyOverviewFragment fragment, View view) {
		fragment.movePeriodView(view);
	}

	/**
	 * Inflates the themed layout and caches every view, registers this fragment as the click
	 * listener, then restores the saved period, view type and period button position before
	 * returning the root view.
	 */
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The theme flag must be read before inflation because it selects the layout and every
		// drawable chosen below.
		whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));

		rootView = inflater.inflate(
				whiteTheme ? R.layout.white_activity_energy_variant_e : R.layout.activity_energy_variant_e,
				container, false);

		statisticName = rootView.findViewById(R.id.statistic_name);
		statisticTime = rootView.findViewById(R.id.statistic_time);
		waterConsumptionView = rootView.findViewById(R.id.actualStatusWaterConsumption);
		gasConsumptionView = rootView.findViewById(R.id.actualStatusGasConsumption);
		eleConsumptionView = rootView.findViewById(R.id.actualStatusEleConsumption);
		waterSavingView = rootView.findViewById(R.id.actualStatusWaterSaving);
		gasSavingView = rootView.findViewById(R.id.actualStatusGasSaving);
		eleSavingView = rootView.findViewById(R.id.actualStatusEleSaving);
		waterSavingDiffView = rootView.findViewById(R.id.actualStatusWaterSavingDifference);
		gasSavingDiffView = rootView.findViewById(R.id.actualStatusGasSavingDifference);
		eleSavingDiffView = rootView.findViewById(R.id.actualStatusEleSavingDifference);
		waterSavingIcon = rootView.findViewById(R.id.actualStatusWaterSavingIcon);
		gasSavingIcon = rootView.findViewById(R.id.actualStatusGasSavingIcon);
		eleSavingIcon = rootView.findViewById(R.id.actualStatusEleSavingIcon);
		overviewSwitcher = rootView.findViewById(R.id.overviewSwitcher);
		progressBar = rootView.findViewById(R.id.progressBar);
		waterProgress = rootView.findViewById(R.id.progressBarWater);
		gasProgress = rootView.findViewById(R.id.progressBarGas);
		eleProgress = rootView.findViewById(R.id.progressBarEle);

		bar1 = rootView.findViewById(R.id.bar1);
		bar2 = rootView.findViewById(R.id.bar2);
		bar3 = rootView.findViewById(R.id.bar3);
		bar4 = rootView.findViewById(R.id.bar4);
		allBars = rootView.findViewById(R.id.allBars);
		barScrollView = rootView.findViewById(R.id.barScrollView);
		// Attaches ScrollWidthListener to the bar scroll view's global layout events.
		barScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollWidthListener(this));

		// allBars calls onIndexedItem on this fragment, which updates currentView and the back
		// button.
		allBars.setOnTypeViewChangedListener(this);

		dateFromView = rootView.findViewById(R.id.txt_date_from);
		dateToView = rootView.findViewById(R.id.txt_date_to);

		dateFromView.setOnClickListener(this);
		dateToView.setOnClickListener(this);

		// All four bars start as generic electricity bars with type 0; showDetail below retypes
		// them for the current view.
		bar1.setEnergyType(UtilityData.UtilityType.electricity, 0);
		bar2.setEnergyType(UtilityData.UtilityType.electricity, 0);
		bar3.setEnergyType(UtilityData.UtilityType.electricity, 0);
		bar4.setEnergyType(UtilityData.UtilityType.electricity, 0);
		bar1.setIsWhiteEnabled(whiteTheme);
		bar2.setIsWhiteEnabled(whiteTheme);
		bar3.setIsWhiteEnabled(whiteTheme);
		bar4.setIsWhiteEnabled(whiteTheme);
		waterIcon = rootView.findViewById(R.id.icon_water);
		gasIcon = rootView.findViewById(R.id.icon_gas);
		eleIcon = rootView.findViewById(R.id.icon_ele);
		rightText = rootView.findViewById(R.id.right_text);
		rightImage = rootView.findViewById(R.id.right_image);
		totalCurrency = rootView.findViewById(R.id.totalCurrency);

		// The bar and show_time containers share onClick with the buttons, which tells them apart
		// by view id.
		rootView.findViewById(R.id.bar1Overview).setOnClickListener(this);
		rootView.findViewById(R.id.bar2Overview).setOnClickListener(this);
		rootView.findViewById(R.id.bar3Overview).setOnClickListener(this);
		rootView.findViewById(R.id.bar4Overview).setOnClickListener(this);
		rootView.findViewById(R.id.show_time).setOnClickListener(this);

		selectDayView = rootView.findViewById(R.id.selectDay);
		selectWeekView = rootView.findViewById(R.id.selectWeek);
		selectMonthView = rootView.findViewById(R.id.selectMonth);
		selectYearView = rootView.findViewById(R.id.selectYear);
		selectPeriodView = rootView.findViewById(R.id.selectPeriod);
		graphButton = rootView.findViewById(R.id.selectGraph);
		graphButton.setOnClickListener(this);

		rootView.findViewById(R.id.title_price_value).setOnClickListener(this);
		pricesModeIcon = rootView.findViewById(R.id.mode_prices);
		valuesModeIcon = rootView.findViewById(R.id.mode_values);
		graphModeIcon = rootView.findViewById(R.id.mode_graphics_all);

		rootView.findViewById(R.id.back_energy_detail).setOnClickListener(this);
		selectDayView.setOnClickListener(this);
		selectWeekView.setOnClickListener(this);
		selectMonthView.setOnClickListener(this);
		selectYearView.setOnClickListener(this);
		selectPeriodView.setOnClickListener(this);
		pricesModeIcon.setOnClickListener(this);
		valuesModeIcon.setOnClickListener(this);
		graphModeIcon.setOnClickListener(this);

		// The total price layout is visible only on the graph child (1); on child 0 the bottom
		// price/value button shows in its place.
		if (overviewSwitcher.getDisplayedChild() == 0) {
			rootView.findViewById(R.id.totalPriceLayout).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.bottomPriceValButton).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.totalPriceLayout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.bottomPriceValButton).setVisibility(View.INVISIBLE);
		}

		calendarFrame = rootView.findViewById(R.id.calender_frame);

		// currentView is 0 on first creation, so this normally takes showDetail's default branch,
		// restoring the overview icons and hiding bar3.
		showDetail(currentView);

		// setPeriod runs before viewType is read from Preferences, so its custom-range check sees
		// viewType as it stood before this call.
		periodIndex = readLastPeriod();
		setPeriod(periodIndex);

		viewType = readLastType();
		//energy period view
		selectedPeriodViewId = getSelectedPeriodView().getId();
		// The selected button is then bolded and shifted left by the stored button distance so it
		// sits in its selected slot.
		updateModeIcons();
		((TextView) rootView.findViewById(selectedPeriodViewId)).setTypeface(
				((TextView) rootView.findViewById(selectedPeriodViewId)).getTypeface(), Typeface.BOLD);
		getSelectedPeriodView().setX(-getButtonDistance());

		// With a detail open on the graph child, the prices/values toggle gives way to the back
		// button.
		if (detailOpen && overviewSwitcher.getDisplayedChild() == 1) {
			rootView.findViewById(R.id.relative_prices_and_values).setVisibility(View.GONE);
			rootView.findViewById(R.id.back_energy_detail).setVisibility(View.VISIBLE);
		}

		// A saved "activPeriod" of false means the custom range was active: the fixed button
		// returns to x 0 in normal weight and the range button takes the shifted, bold slot.
		if (!readActivePeriod()) {
			// select period view
			((TextView) rootView.findViewById(selectedPeriodViewId)).setX(0);
			((TextView) rootView.findViewById(selectedPeriodViewId)).setTypeface(Typeface.create(
					((TextView) rootView.findViewById(selectedPeriodViewId)).getTypeface(), Typeface.NORMAL));
			rootView.findViewById(R.id.selectPeriod).setX(-getButtonDistance());
			((TextView) rootView.findViewById(R.id.selectPeriod)).setTypeface(
					((TextView) rootView.findViewById(R.id.selectPeriod)).getTypeface(), Typeface.BOLD);
			periodSelected = false;
		}

		// Both pickers need fromYear, fromMonth and the other date fields, which they fill with
		// today's date while the calendars are null.
		createFromDatePicker();
		createToDatePicker();

		// The bars start hidden; other code makes them visible later.
		bar1.setVisibility(View.GONE);
		bar2.setVisibility(View.GONE);
		bar3.setVisibility(View.GONE);
		bar4.setVisibility(View.GONE);

		return rootView;
	}

	/**
	 * Unregisters the five update receivers, cancels the calendar and scroll tasks, saves whether
	 * a fixed period is active and stops loading. Any exception, such as a null handler when U
	 * never ran, is caught and printed.
	 */
	@Override
	public void P() {
		super.P();
		try {
			// The two whole-history receivers are left registered here and removed only in T.
			if (h() != null) {
				h().unregisterReceiver(updateStartReceiver);
				h().unregisterReceiver(updateEndReceiver);
				h().unregisterReceiver(actualStartReceiver);
				h().unregisterReceiver(actualEndReceiver);
				h().unregisterReceiver(repeatDownloadReceiver);
			}
			calendarHandler.removeCallbacks(calendarRunnable);
			scrollHandler.removeCallbacks(scrollRunnable);
			// Saving periodSelected lets a(...) and U restore the range-button state later.
			saveActivePeriod();
			stopLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters all seven receivers, then saves the active-period flag and stops loading inside
	 * the same catch-all block.
	 */
	@Override
	public void T() {
		super.T();
		try {
			if (h() != null) {
				h().unregisterReceiver(wholeHistoryStartReceiver);
				h().unregisterReceiver(wholeHistoryEndReceiver);
				h().unregisterReceiver(updateStartReceiver);
				h().unregisterReceiver(updateEndReceiver);
				h().unregisterReceiver(actualStartReceiver);
				h().unregisterReceiver(actualEndReceiver);
				h().unregisterReceiver(repeatDownloadReceiver);
			}
			saveActivePeriod();
			stopLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts the screen: starts the refresh task, rebuilds both date pickers, registers the
	 * receivers, reloads preferences, schedules the scroll task and reapplies the saved period,
	 * view type, button positions and control box.
	 */
	@Override
	public void U() {
		super.U();
		// Creates calendarHandler and posts PeriodicRefreshTask after 100 ms.
		startRefresh();
		createFromDatePicker();
		// Writes the date as day.month.year with the zero-based month shifted; a fromMonth of 0
		// with day 5 in 2023 becomes "5.1.2023".
		dateFromView.setText(fromDay + "." + (fromMonth + 1) + "." + fromYear);
		createToDatePicker();
		dateToView.setText(toDay + "." + (toMonth + 1) + "." + toYear);
		// Assumes a fixed period first; the readActivePeriod check below sets it back to false
		// when the custom range was saved as active.
		periodSelected = true;
		if (ElanDao.getSelectedRfpm() != null) {
			totalPrice = ElanDao.getSelectedRfpm().totalPrice;
		}
		try {
			// Each action is the package name followed by a suffix; a failed registration is
			// caught and printed without stopping the rest of the method.
			h().registerReceiver(wholeHistoryStartReceiver,
					new IntentFilter(h().getPackageName() + "update_whole_history_start"));
			h().registerReceiver(wholeHistoryEndReceiver,
					new IntentFilter(h().getPackageName() + "update_whole_history_end"));
			h().registerReceiver(updateStartReceiver, new IntentFilter(h().getPackageName() + "update_start"));
			h().registerReceiver(updateEndReceiver, new IntentFilter(h().getPackageName() + "update_end"));
			h().registerReceiver(actualStartReceiver,
					new IntentFilter(h().getPackageName() + "update_actual_start"));
			h().registerReceiver(actualEndReceiver, new IntentFilter(h().getPackageName() + "update_actual_end"));
			h().registerReceiver(repeatDownloadReceiver,
					new IntentFilter(h().getPackageName() + "repeat_actual_download"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0 allows the electricity tariff drill-down in onClick; 1 makes showDetail hide tariff
		// bars whose RFTM_ELE_T* setting is empty.
		selectedEleType = Preferences.INSTANCE.readInteger("SELECTED_ELE_TYPE");
		currency = Preferences.INSTANCE.readString("currency");
		totalCurrency.setText(currency);
		// Forces the next updateValues to redraw every value at once instead of running the staged
		// loaders.
		needsRedraw = true;
		// createScrollTask only builds the handler and task; posting here runs
		// YearHistoryServiceStarter 200 ms later.
		createScrollTask();
		scrollHandler.postDelayed(scrollRunnable, 200);
		// Reapplies the saved period, then re-reads viewType and the selected period button so the
		// icons and shift match what was saved.
		setPeriod(readLastPeriod());
		viewType = readLastType();
		selectedPeriodViewId = getSelectedPeriodView().getId();
		updateModeIcons();
		getSelectedPeriodView().setX(-getButtonDistance());
		// A saved graph type (7) switches the switcher to the graph child and marks the graph
		// icon.
		if (viewType == 7) {
			showGraphMode();
		}
		if (detailOpen && overviewSwitcher.getDisplayedChild() == 1) {
			rootView.findViewById(R.id.relative_prices_and_values).setVisibility(View.GONE);
			rootView.findViewById(R.id.back_energy_detail).setVisibility(View.VISIBLE);
		}
		// Same restore as at inflation: the custom range button becomes the active, bold one and
		// periodSelected becomes false.
		if (!readActivePeriod()) {
			TextView periodView = rootView.findViewById(getSelectedPeriodView().getId());
			periodView.setX(0);
			periodView.setTypeface(Typeface.create(periodView.getTypeface(), Typeface.NORMAL));
			rootView.findViewById(R.id.selectPeriod).setX(-getButtonDistance());
			TextView rangeView = rootView.findViewById(R.id.selectPeriod);
			rangeView.setTypeface(rangeView.getTypeface(), Typeface.BOLD);
			periodSelected = false;
		}
		// Writes whatever texts are cached from the last updateValues call so the screen is filled
		// before new data arrives.
		showAllValues();
		updateDetailIcons();
		if (viewType == 7) {
			setupControlBox(rootView, R.string.graph);
		}
		// The back button shows whenever any detail view is open.
		if (currentView != 0) {
			rootView.findViewById(R.id.back_energy_detail).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.back_energy_detail).setVisibility(View.GONE);
		}
		// The graph control box is shown only in graph mode and never for the custom range (period
		// 4).
		rootView.findViewById(R.id.controlBoxRight).setVisibility(View.GONE);
		if (viewType == 7 && periodIndex != 4) {
			rootView.findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps periodIndex 0 to 4 to its button; any other value returns null, and callers that read
	 * getId() on the result then throw, so periodIndex must stay within 0 to 4.
	 */
	public final View getSelectedPeriodView() {
		//energy period view
		switch (periodIndex) {
			case 0:
				return selectDayView;
			case 1:
				return selectWeekView;
			case 2:
				return selectMonthView;
			case 3:
				return selectYearView;
			case 4:
				return selectPeriodView;
		}
		return null;
	}

	/**
	 * 5 marks the prices icon, 6 the values icon and any other value, including 0, the graph icon.
	 */
	public final void updateModeIcons() {
		if (viewType == 5) {
			selectPricesModeIcons();
		} else if (viewType == 6) {
			selectValuesModeIcons();
		} else {
			selectGraphModeIcons();
		}
	}

	/**
	 * Both branches end with the "on" background for the current theme; the text turns white in
	 * the white theme and black otherwise, and refreshIcons then updates the detail icons and
	 * meter list.
	 */
	public final void highlightPeriodButton(int id) {
		int periodOnBackground = R.drawable.vyber_periody_on;

		if (whiteTheme) {
			rootView.findViewById(id).setBackgroundResource(
					whiteTheme ? R.drawable.w_mereni_energii_vyber_periody_on : periodOnBackground);
		} else {
			rootView.findViewById(id).setBackgroundResource(
					whiteTheme ? R.drawable.w_mereni_energii_vyber_periody_off : periodOnBackground);
		}
		((TextView) rootView.findViewById(id)).setTextColor(whiteTheme ? 0xFFFFFFFF : 0xFF000000);

		refreshIcons();
	}

	/**
	 * Routes every click by view id; bar clicks, period buttons and mode icons each update shared
	 * state such as currentView, periodIndex, viewType and periodSelected.
	 */
	@SuppressLint({"SetTextI18n", "ResourceType"})
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// allBars handles stepping back out of the current detail view.
			case R.id.back_energy_detail:
				allBars.navigateBack();
				break;
            /*
             * grupa rozkliknuti daneho baru podle objektu
             */
			case R.id.bar1Overview:
			// Bar and icon clicks act only on the graph child (1). With no detail open, bar 1
			// opens the water detail; inside the electricity detail with selectedEleType 0 and a
			// fixed period it drills into view 4.
			case R.id.icon1:
				if (overviewSwitcher.getDisplayedChild() != 1) {
					break;
				}
				if (!detailOpen) {
					showDetail(EnergyView1);
					rootView.findViewById(R.id.relative_prices_and_values).setVisibility(View.GONE);
					rootView.findViewById(R.id.back_energy_detail).setVisibility(View.VISIBLE);
					break;
				}
				// Drilling down needs three conditions: the electricity detail (3), ele type 0 and
				// not the custom range (4).
				if (currentView == EnergyView3
						&& selectedEleType == 0
						&& periodIndex != 4) {
					showDetail(EnergyView4);
				}
				break;
			// Opens the gas detail from the overview, or drills from the electricity detail into
			// view 5 under the same three conditions.
			case R.id.bar2Overview:
			case R.id.icon2:
				if (overviewSwitcher.getDisplayedChild() != 1) {
					break;
				}
				if (detailOpen) {
					if (currentView == EnergyView3
							&& selectedEleType == 0
							&& periodIndex != 4) {
						showDetail(EnergyView5);
						rootView.findViewById(R.id.relative_prices_and_values).setVisibility(View.GONE);
						rootView.findViewById(R.id.back_energy_detail).setVisibility(View.VISIBLE);
					}
				} else {
					showDetail(EnergyView2);
					rootView.findViewById(R.id.relative_prices_and_values).setVisibility(View.GONE);
					rootView.findViewById(R.id.back_energy_detail).setVisibility(View.VISIBLE);
				}
				break;
			// Bar 3 exists only in detail views, so it acts only when drilling from electricity
			// into view 6.
			case R.id.bar3Overview:
			case R.id.icon3:
				if (overviewSwitcher.getDisplayedChild() != 1) {
					break;
				}
				if (detailOpen) {
					if (currentView == EnergyView3
							&& selectedEleType == 0
							&& periodIndex != 4) {
						showDetail(EnergyView6);
						rootView.findViewById(R.id.relative_prices_and_values).setVisibility(View.GONE);
						rootView.findViewById(R.id.back_energy_detail).setVisibility(View.VISIBLE);
					}
				}
				break;
			// Opens the electricity detail from the overview, or drills into view 7 from it.
			case R.id.bar4Overview:
			case R.id.icon4:
				if (overviewSwitcher.getDisplayedChild() != 1) {
					break;
				}
				if (!detailOpen) {
					showDetail(EnergyView3);
					rootView.findViewById(R.id.relative_prices_and_values).setVisibility(View.GONE);
					rootView.findViewById(R.id.back_energy_detail).setVisibility(View.VISIBLE);
					break;
				}
				if (currentView == EnergyView3
						&& selectedEleType == 0
						&& periodIndex != 4) {
					showDetail(7);
				}
				break;
			// Copies meterList into an array and opens EnergyDetailFragment tagged "energyGraph"
			// with the current view and period; nothing happens for the custom range or an empty
			// list.
			case R.id.controlBoxRight:
				if (periodIndex != 4) {
					UtilityData[] meters = new UtilityData[meterList.size()];
					for (int i = 0; i < meters.length; i++) {
						meters[i] = meterList.get(i);
					}
					if (meters.length > 0) {
						EnergyDetailFragment.newInstance(currentView, periodIndex, meters).a(n(), "energyGraph");
					}
				}
				break;
            /*
             * grupa různích přepínávnich voleb pro hlavinu
             */
			case R.id.mode_prices:
				// With the custom range active a toast is shown and the year period is selected
				// first, so prices are then shown for a whole year.
				needsRedraw = true;
				if (periodSelected && selectedPeriodViewId == R.id.selectPeriod) {
					Toast.makeText(h(), a(R.string.no_price_complet),
							Toast.LENGTH_SHORT).show();
					selectYear();
					selectPricesMode(view);
				} else {
					selectPricesMode(view);
				}
				// Switching between prices and values closes any open detail and hides the back
				// button and control box.
				resetDetail();
				break;
			case R.id.mode_values:
				needsRedraw = true;
				selectValuesMode(view);
				resetDetail();
				break;
			// A new period is applied only when no animation runs: the range button slides back to
			// x 0 in normal weight and the day button slides to its selected offset. On the graph
			// child the calendar border is removed; otherwise it is drawn.
			case R.id.selectDay:
				if (selectedPeriodViewId != view.getId()) {
					if (!animating) {
						periodSelected = true;
						changePeriod(view, 0);
						rootView.findViewById(R.id.selectPeriod).animate().translationX(0)
								.setDuration(200);
						((TextView) rootView.findViewById(R.id.selectPeriod)).setTypeface(
								Typeface.create(((TextView) rootView.findViewById(R.id.selectPeriod)).getTypeface(),
										Typeface.NORMAL));
						rootView.findViewById(R.id.selectDay).animate()
								.translationX(-getScrollOffset(rootView.findViewById(R.id.selectDay)))
								.setDuration(200);
						if (overviewSwitcher.getDisplayedChild() == 1) {
							rootView.findViewById(R.id.linee).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.cal_layout).setBackground(null);
						} else {
							showCalendarBorder();
						}
					}
				} else {
					// Clicking the already selected day button still matters when the custom range
					// is active: it makes day active again and redraws the calendar border.
					if (!periodSelected) {
						changePeriod(view, 0);
						rootView.findViewById(R.id.selectPeriod).animate().translationX(0)
								.setDuration(200);
						((TextView) rootView.findViewById(R.id.selectPeriod)).setTypeface(
								Typeface.create(((TextView) rootView.findViewById(R.id.selectPeriod)).getTypeface(),
										Typeface.NORMAL));
						rootView.findViewById(R.id.selectDay).animate()
								.translationX(-getScrollOffset(rootView.findViewById(R.id.selectDay)))
								.setDuration(200);
						periodSelected = true;
						showCalendarBorder();
					}
				}
				// Graph mode regains its control box once a fixed period is chosen.
				if (viewType == 7) {
					rootView.findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
				}
				break;
			// Same flow as the day button with period 1.
			case R.id.selectWeek:
				if (selectedPeriodViewId != view.getId()) {
					if (!animating) {
						periodSelected = true;
						changePeriod(view, 1);
						rootView.findViewById(R.id.selectPeriod).animate().translationX(0)
								.setDuration(200);
						((TextView) rootView.findViewById(R.id.selectPeriod)).setTypeface(
								Typeface.create(((TextView) rootView.findViewById(R.id.selectPeriod)).getTypeface(),
										Typeface.NORMAL));
						rootView.findViewById(R.id.selectWeek).animate()
								.translationX(-getScrollOffset(rootView.findViewById(R.id.selectWeek)))
								.setDuration(200);
						if (overviewSwitcher.getDisplayedChild() == 1) {
							rootView.findViewById(R.id.linee).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.cal_layout).setBackground(null);
						} else {
							showCalendarBorder();
						}
					}
				} else {
					if (!periodSelected) {
						changePeriod(view, 1);
						rootView.findViewById(R.id.selectPeriod).animate().translationX(0)
								.setDuration(200);
						((TextView) rootView.findViewById(R.id.selectPeriod)).setTypeface(
								Typeface.create(((TextView) rootView.findViewById(R.id.selectPeriod)).getTypeface(),
										Typeface.NORMAL));
						rootView.findViewById(R.id.selectWeek).animate()
								.translationX(-getScrollOffset(rootView.findViewById(R.id.selectWeek)))
								.setDuration(200);
						periodSelected = true;
						showCalendarBorder();
					}
				}
				if (viewType == 7) {
					rootView.findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
				}
				break;
			// Same flow as the day button with period 2.
			case R.id.selectMonth:
				if (selectedPeriodViewId != view.getId()) {
					if (!animating) {
						periodSelected = true;
						changePeriod(view, 2);
						rootView.findViewById(R.id.selectPeriod).animate().translationX(0)
								.setDuration(200);
						((TextView) rootView.findViewById(R.id.selectPeriod)).setTypeface(
								Typeface.create(((TextView) rootView.findViewById(R.id.selectPeriod)).getTypeface(),
										Typeface.NORMAL));
						rootView.findViewById(R.id.selectMonth).animate()
								.translationX(-getScrollOffset(rootView.findViewById(R.id.selectMonth)))
								.setDuration(200);
						if (overviewSwitcher.getDisplayedChild() == 1) {
							rootView.findViewById(R.id.linee).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.cal_layout).setBackground(null);
						} else {
							showCalendarBorder();
						}
					}
				} else {
					if (!periodSelected) {
						changePeriod(view, 2);
						rootView.findViewById(R.id.selectPeriod).animate().translationX(0)
								.setDuration(200);
						((TextView) rootView.findViewById(R.id.selectPeriod)).setTypeface(
								Typeface.create(((TextView) rootView.findViewById(R.id.selectPeriod)).getTypeface(),
										Typeface.NORMAL));
						rootView.findViewById(R.id.selectMonth).animate()
								.translationX(-getScrollOffset(rootView.findViewById(R.id.selectMonth)))
								.setDuration(200);
						periodSelected = true;
						showCalendarBorder();
					}
				}
				if (viewType == 7) {
					rootView.findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
				}
				break;
			// The year logic lives in selectYear because the prices-mode click reuses it.
			case R.id.selectYear:
				selectYear();
				if (viewType == 7) {
					rootView.findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
				}
				break;
			// Only switches to the custom range while a fixed period is active; a type of 5
			// (prices) also turns on values mode.
			case R.id.selectPeriod:
				needsRedraw = true;
				if (periodSelected) {
					if (viewType == EnergyView5) {
						changePeriod(view, 4);
						selectValuesMode(view);
					} else {
						changePeriod(view, 4);
					}
				}
				// The custom range never shows the graph control box.
				rootView.findViewById(R.id.controlBoxRight).setVisibility(View.GONE);
				break;
			/*
            Móda pohledu grafu
             */
			case R.id.selectGraph:
				// Opens ActivityEnergyDetail with the period, energy kind and current view, but
				// only while a fixed period is active; loading stops before the activity starts.
				if (periodSelected) {
					highlightView(view);
					stopLoading();
					h().startActivity(new Intent(h(),
							ActivityEnergyDetail.class)
							.putExtra("type", periodIndex)
							.putExtra("energyType", selectedEnergyKind)
							.putExtra("currentView", currentView));
				}
				break;
			// Leaving the custom range first moves the selection back to the last fixed button and
			// makes it bold, then the graph mode is shown with its control box.
			case R.id.mode_graphics_all:
				if (!periodSelected) {
					movePeriodView(rootView.findViewById(R.id.selectPeriod));
					TextView selectedView = rootView.findViewById(selectedPeriodViewId);
					selectedView.setTypeface(selectedView.getTypeface(), Typeface.BOLD);
					selectPeriodView.setTypeface(Typeface.create(selectPeriodView.getTypeface(), Typeface.NORMAL));
					rootView.findViewById(selectedPeriodViewId).animate()
							.translationX(-getScrollOffset(rootView.findViewById(selectedPeriodViewId)))
							.setDuration(200);
					periodSelected = true;
				}
				showGraphMode();
				rootView.findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
				break;
			// Computes the whole hours between the two calendars; the result is not used here.
			case R.id.show_time:
				getSelectedRangeHours();
				break;
			// The pickers were built with the last chosen dates and capped at today.
			case R.id.txt_date_from:
				fromDatePicker.show();
				break;
			case R.id.txt_date_to:
				toDatePicker.show();
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the grey border only when the calendar layout has none yet, and hides the divider line
	 * in that case.
	 */
	public final void showCalendarBorder() {
		if (rootView.findViewById(R.id.cal_layout).getBackground() == null) {
			rootView.findViewById(R.id.cal_layout).setBackground(z().getDrawable(R.drawable.grey_border_button));
			rootView.findViewById(R.id.linee).setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the stored "btnDistance" integer; its negation is the x position of the selected
	 * period button.
	 */
	public final float getButtonDistance() {
		return Preferences.INSTANCE.readInteger("btnDistance").intValue();
	}

	public final void saveButtonDistance(int x) {
		Preferences.INSTANCE.write("btnDistance", Integer.valueOf(x));
	}

	/**
	 * Same flow as the day, week and month buttons with period 3, kept here so the prices-mode
	 * click can call it.
	 */
	public final void selectYear() {
		if (selectedPeriodViewId != rootView.findViewById(R.id.selectYear).getId()) {
			if (!animating) {
				periodSelected = true;
				changePeriod(rootView.findViewById(R.id.selectYear), 3);
				rootView.findViewById(R.id.selectPeriod).animate().translationX(0)
						.setDuration(200);
				((TextView) rootView.findViewById(R.id.selectPeriod)).setTypeface(
						Typeface.create(((TextView) rootView.findViewById(R.id.selectPeriod)).getTypeface(),
								Typeface.NORMAL));
				rootView.findViewById(R.id.selectYear).animate()
						.translationX(-getScrollOffset(rootView.findViewById(R.id.selectYear)))
						.setDuration(200);
				if (overviewSwitcher.getDisplayedChild() == 1) {
					rootView.findViewById(R.id.linee).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.cal_layout).setBackground(null);
				} else {
					showCalendarBorder();
				}
			}
		} else {
			if (!periodSelected) {
				changePeriod(rootView.findViewById(R.id.selectYear), 3);
				rootView.findViewById(R.id.selectPeriod).animate().translationX(0)
						.setDuration(200);
				((TextView) rootView.findViewById(R.id.selectPeriod)).setTypeface(
						Typeface.create(((TextView) rootView.findViewById(R.id.selectPeriod)).getTypeface(),
								Typeface.NORMAL));
				rootView.findViewById(R.id.selectYear).animate()
						.translationX(-getScrollOffset(rootView.findViewById(R.id.selectYear)))
						.setDuration(200);
				periodSelected = true;
				showCalendarBorder();
			}
		}
	}

	/**
	 * While fromCalendar is null the fields are reset to today; otherwise the last chosen date is
	 * kept. The dialog is created anew each call, so calls need the object returned by h() to be
	 * available.
	 */
	public final void createFromDatePicker() {
		if (fromCalendar == null) {
			Calendar newCalendar = Calendar.getInstance();
			fromYear = newCalendar.get(Calendar.YEAR);
			fromMonth = newCalendar.get(Calendar.MONTH);
			fromDay = newCalendar.get(Calendar.DAY_OF_MONTH);
		}

		fromDatePicker = new DatePickerDialog(h(), new DateFromPickerListener(this), fromYear,
				fromMonth, fromDay);

		// The latest selectable date is the moment of this call.
		fromDatePicker.getDatePicker().setMaxDate(new Date().getTime());
	}

	public final void createToDatePicker() {
		if (toCalendar == null) {
			Calendar newCalendar = Calendar.getInstance();
			toYear = newCalendar.get(Calendar.YEAR);
			toMonth = newCalendar.get(Calendar.MONTH);
			toDay = newCalendar.get(Calendar.DAY_OF_MONTH);
		}

		toDatePicker = new DatePickerDialog(h(), new DateToPickerListener(this), toYear,
				toMonth, toDay);
		toDatePicker.getDatePicker().setMaxDate(new Date().getTime());
	}

	/**
	 * Stores the period, restyles all five buttons as "off", then highlights the chosen one. The
	 * index is stored even when rootView is null, so a later call after inflation can restyle from
	 * it.
	 */
	public final void setPeriod(int period) {
		periodIndex = period;
		if (rootView == null) {
			return;
		}
		// Off styling uses grey text in the white theme and white text otherwise.
		rootView.findViewById(R.id.selectDay).setBackgroundResource(
				whiteTheme ? R.drawable.w_mereni_energii_vyber_periody_off : R.drawable.vyber_periody_off);
		((TextView) rootView.findViewById(R.id.selectDay)).setTextColor(whiteTheme ? z().getColor(R.color.w_grey) : 0xFFFFFFFF);
		// unselect week

		rootView.findViewById(R.id.selectWeek).setBackgroundResource(
				whiteTheme ? R.drawable.w_mereni_energii_vyber_periody_off : R.drawable.vyber_periody_off);
		((TextView) rootView.findViewById(R.id.selectWeek)).setTextColor(whiteTheme ? z().getColor(R.color.w_grey) : 0xFFFFFFFF);

		// unselect month
		rootView.findViewById(R.id.selectMonth).setBackgroundResource(
				whiteTheme ? R.drawable.w_mereni_energii_vyber_periody_off : R.drawable.vyber_periody_off);
		((TextView) rootView.findViewById(R.id.selectMonth)).setTextColor(whiteTheme ? z().getColor(R.color.w_grey) : 0xFFFFFFFF);

		// unselect year
		rootView.findViewById(R.id.selectYear).setBackgroundResource(
				whiteTheme ? R.drawable.w_mereni_energii_vyber_periody_off : R.drawable.vyber_periody_off);
		((TextView) rootView.findViewById(R.id.selectYear)).setTextColor(whiteTheme ? z().getColor(R.color.w_grey) : 0xFFFFFFFF);

		// unselect period
		rootView.findViewById(R.id.selectPeriod).setBackgroundResource(
				whiteTheme ? R.drawable.w_mereni_energii_vyber_periody_off : R.drawable.vyber_periody_off);
		((TextView) rootView.findViewById(R.id.selectPeriod)).setTextColor(whiteTheme ? z().getColor(R.color.w_grey) : 0xFFFFFFFF);

		// A period change must redraw all values at once on the next update.
		needsRedraw = true;

		switch (periodIndex) {
			case 0: {
				highlightPeriodButton(R.id.selectDay);
				break;
			}
			case 1: {
				highlightPeriodButton(R.id.selectWeek);
				break;
			}
			case 2:
				highlightPeriodButton(R.id.selectMonth);
				break;
			case 3:
				highlightPeriodButton(R.id.selectYear);
				break;
			// The custom range has no phase views, so any view from 4 to 7 falls back to the
			// electricity detail (3); on child 0 a type of 5 (prices) becomes 6 (values).
			case 4:
				if (currentView == EnergyView4
						|| currentView == EnergyView5
						|| currentView == EnergyView6
						|| currentView == 7) {
					showDetail(EnergyView3);
				}
				if (overviewSwitcher.getDisplayedChild() == 0) {
					if (viewType == EnergyView5) {
						viewType = EnergyView6;
					}
				}
				highlightPeriodButton(R.id.selectPeriod);
				break;
			// An unknown index highlights the day button but periodIndex keeps the unknown value.
			default:
				highlightPeriodButton(R.id.selectDay);
				break;
		}
	}

	/**
	 * Each call replaces the handler and task in the fields, so P cancels only the latest pair.
	 */
	public final void startRefresh() {
		calendarHandler = new Handler();
		calendarRunnable = new PeriodicRefreshTask(this);
		calendarHandler.postDelayed(calendarRunnable, 100);
	}

	/**
	 * Only builds the pair; callers post scrollRunnable themselves, as U does with a 200 ms delay.
	 */
	public final void createScrollTask() {
		scrollHandler = new Handler();
		scrollRunnable = new YearHistoryServiceStarter(this);
	}

	/**
	 * Does nothing unless the calendar frame is visible.
	 */
	public final void hideCalendar() {
		if (calendarFrame.getVisibility() == View.VISIBLE) {
			calendarFrame.setVisibility(View.GONE);
			overviewSwitcher.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts DataTotalsTask on a new Handler after 5 ms.
	 */
	public final void postTotals() {
		new Handler().postDelayed(new DataTotalsTask(this), 5);
	}

	/**
	 * Hides the progress bar of each kind whose loader has started at least once, then empties the
	 * shared handler's queue of all callbacks and messages.
	 */
	public final void stopLoading() {
		if (waterLoadHandler != null) {

			waterProgress.setVisibility(View.INVISIBLE);
		}
		if (gasLoadHandler != null) {

			gasProgress.setVisibility(View.INVISIBLE);
		}
		if (eleLoadHandler != null) {

			eleProgress.setVisibility(View.INVISIBLE);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Returns to the overview state (currentView 0), updating icons and hiding the back button and
	 * graph control box.
	 */
	public final void resetDetail() {
		currentView = 0;
		updateDetailIcons();
		rootView.findViewById(R.id.back_energy_detail).setVisibility(View.GONE);
		rootView.findViewById(R.id.controlBoxRight).setVisibility(View.GONE);
	}

	/**
	 * Makes all four bar containers visible so showDetail can hide only those a view does not use.
	 */
	public final void showAllBars() {
		rootView.findViewById(R.id.bar1Overview).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.bar2Overview).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.bar3Overview).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.bar4Overview).setVisibility(View.VISIBLE);
	}

	/**
	 * The "activPeriod" key is read back by readActivePeriod.
	 */
	public final void saveActivePeriod() {
		Preferences.INSTANCE.write("activPeriod", Boolean.valueOf(periodSelected));
	}

	/**
	 * When the custom range is active the selection first returns to the last fixed button, bold
	 * and shifted, with the range button back in normal weight; then prices mode is shown and the
	 * calendar border matches the switcher child.
	 */
	public final void selectPricesMode(View view) {
		if (!periodSelected) {
			movePeriodView(rootView.findViewById(R.id.selectPeriod));
			TextView selectedView = rootView.findViewById(selectedPeriodViewId);
			selectedView.setTypeface(selectedView.getTypeface(), Typeface.BOLD);
			selectPeriodView.setTypeface(Typeface.create(selectPeriodView.getTypeface(), Typeface.NORMAL));
			rootView.findViewById(selectedPeriodViewId).animate()
					.translationX(-getScrollOffset(rootView.findViewById(selectedPeriodViewId)))
					.setDuration(200);
			periodSelected = true;
		}
		showPricesMode();
		if (overviewSwitcher.getDisplayedChild() == 1) {
			rootView.findViewById(R.id.linee).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.cal_layout).setBackground(null);
		} else {
			showCalendarBorder();
		}
	}

	/**
	 * Same steps as selectPricesMode, ending in values mode.
	 */
	public final void selectValuesMode(View view) {
		if (!periodSelected) {
			movePeriodView(rootView.findViewById(R.id.selectPeriod));
			TextView selectedView = rootView.findViewById(selectedPeriodViewId);
			selectedView.setTypeface(selectedView.getTypeface(), Typeface.BOLD);
			selectPeriodView.setTypeface(Typeface.create(selectPeriodView.getTypeface(), Typeface.NORMAL));
			rootView.findViewById(selectedPeriodViewId).animate()
					.translationX(-getScrollOffset(rootView.findViewById(selectedPeriodViewId)))
					.setDuration(200);
			periodSelected = true;
		}
		showValuesMode();
		if (overviewSwitcher.getDisplayedChild() == 1) {
			rootView.findViewById(R.id.linee).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.cal_layout).setBackground(null);
		} else {
			showCalendarBorder();
		}
	}

	/**
	 * Clears the previous button when another is chosen, slides this one by its scroll offset and
	 * records it as selected only while a fixed period is active.
	 */
	public final void movePeriodView(View view) {
		if (selectedPeriodViewId != view.getId()) {
			resetPreviousPeriodView(view);
		}
		view.animate()
				.translationX(-getScrollOffset(view))
				.setDuration(200);
		if (periodSelected) {
			selectedPeriodViewId = view.getId();
		}
	}

	/**
	 * The previous button slides back to x 0 over 200 ms and loses its bold weight.
	 */
	public final void resetPreviousPeriodView(View view) {
		if (selectedPeriodViewId != view.getId()) {
			View previousView = rootView.findViewById(selectedPeriodViewId);
			previousView.animate().translationX(0)
					.setDuration(200);
			((TextView) rootView.findViewById(previousView.getId())).setTypeface(
					Typeface.create(((TextView) rootView.findViewById(previousView.getId())).getTypeface(),
							Typeface.NORMAL));
		}
	}

	/**
	 * Applies the bold, highlighted style at once and posts PeriodButtonStyler with this view 200
	 * ms later.
	 */
	public final void highlightView(View view) {
		((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.BOLD);
		if (whiteTheme) {
			((TextView) view).setTextColor(ContextCompat.a(Application.getInstance(), R.color.white));
			((TextView) view).setBackgroundResource(R.drawable.w_mereni_energii_vyber_periody_on);
		} else {
			((TextView) view).setTextColor(ContextCompat.a(Application.getInstance(), R.color.black));
			((TextView) view).setBackgroundResource(R.drawable.vyber_periody_on);
		}

		new Handler().postDelayed(new PeriodButtonStyler(this, (TextView) view), 200);
	}

	/**
	 * vodorovná vzdálenost view od pravého okraje přepínače přehledu
	 */
	public final int getScrollOffset(View view) {
		// Both positions are read in window coordinates so the offset does not depend on the
		// parents. A button at x 300 with the switcher at x 20 and width 400 gives 300 − 20 − 400
		// + 2 = −118, and translationX of its negation moves it 118 px right.
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int xx = location[0];

		int[] locationScroll = new int[2];
		overviewSwitcher.getLocationInWindow(locationScroll);
		int xxScroll = locationScroll[0];

		return xx - xxScroll - overviewSwitcher.getWidth() + 2;
	}

	/**
	 * Hides the calendar in every case; a button other than the selected one is moved and bolded,
	 * loading stops, then the period is applied and saved as "lastPeriod".
	 */
	public final void changePeriod(View view, int period) {
		hideCalendar();
		if (view.getId() != selectedPeriodViewId) {
			movePeriodView(view);
			((TextView) rootView.findViewById(view.getId())).setTypeface(
					((TextView) rootView.findViewById(view.getId())).getTypeface(), Typeface.BOLD);
			stopLoading();
			setPeriod(period);
			saveLastPeriod(period);
		}
	}

	/**
	 * Shows all four bars, records the view and marks a detail open, then hides and retypes bars
	 * per view; the default branch undoes this and returns to the overview. refreshIcons ends
	 * every case.
	 */
	public final void showDetail(int view) {
		showAllBars();
		currentView = view;
		detailOpen = true;
		switch (currentView) {
			// Water detail: bar1 cold water, bar2 hot water, bars 3 and 4 hidden.
			case 1: // ale voda
				rootView.findViewById(R.id.bar3Overview).setVisibility(View.GONE);
				rootView.findViewById(R.id.bar4Overview).setVisibility(View.GONE);
				selectedEnergyKind = UtilityData.UtilityType.coldWater;
				bar1.setEnergyType(selectedEnergyKind, 0);
				bar2.setEnergyType(UtilityData.UtilityType.hotWater, 0);
				break;
			// Gas detail: only bar2 stays visible.
			case 2: // ale plyn
				rootView.findViewById(R.id.bar1Overview).setVisibility(View.GONE);
				rootView.findViewById(R.id.bar3Overview).setVisibility(View.GONE);
				rootView.findViewById(R.id.bar4Overview).setVisibility(View.GONE);
				selectedEnergyKind = UtilityData.UtilityType.gas;
				bar2.setEnergyType(selectedEnergyKind, 0);
				break;
			// Electricity detail: the four bars take types 1 to 4.
			case 3: // ale elektřina
				selectedEnergyKind = UtilityData.UtilityType.electricity;
				bar1.setEnergyType(selectedEnergyKind, 1);
				bar2.setEnergyType(UtilityData.UtilityType.electricity, 2);
				bar3.setEnergyType(UtilityData.UtilityType.electricity, 3);
				bar4.setEnergyType(UtilityData.UtilityType.electricity, 4);

				// hide bars of tariffs that have no setting
				if (selectedEleType == 1) {
					// An empty or null tariff setting hides the matching bar.
					if (TextUtils.isEmpty(Preferences.INSTANCE.readString("RFTM_ELE_T1"))) {
						rootView.findViewById(R.id.bar1Overview).setVisibility(View.GONE);
					}
					if (TextUtils.isEmpty(Preferences.INSTANCE.readString("RFTM_ELE_T2"))) {
						rootView.findViewById(R.id.bar2Overview).setVisibility(View.GONE);
					}
					if (TextUtils.isEmpty(Preferences.INSTANCE.readString("RFTM_ELE_T3"))) {
						rootView.findViewById(R.id.bar3Overview).setVisibility(View.GONE);
					}
					if (TextUtils.isEmpty(Preferences.INSTANCE.readString("RFTM_ELE_T4"))) {
						rootView.findViewById(R.id.bar4Overview).setVisibility(View.GONE);
					}
				}
				break;
			// Electricity views 4 to 7 use bar types 5, 6 and 7, with bar4 also on 7 and bar3
			// hidden, so three bars show.
			case EnergyView4:
			case EnergyView5:
			case EnergyView6:
			case 7:

				rootView.findViewById(R.id.bar3Overview).setVisibility(View.GONE);
				selectedEnergyKind = UtilityData.UtilityType.electricity;
				bar1.setEnergyType(selectedEnergyKind, 5);
				bar2.setEnergyType(UtilityData.UtilityType.electricity, 6);
				bar3.setEnergyType(UtilityData.UtilityType.electricity, 7);
				bar4.setEnergyType(UtilityData.UtilityType.electricity, 7);
				break;
			// Any other value, including 0, restores the overview: the three kind icons, bar3
			// hidden, and bars 1, 2 and 4 typed as cold water, gas and electricity.
			default:
				// vrať to zpět a přestaň se zobrazovat...
				((ImageView) rootView.findViewById(R.id.icon_water)).setImageResource(
						whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_on : R.drawable.ikona_voda_on);
				((ImageView) rootView.findViewById(R.id.icon_gas)).setImageResource(
						whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_on : R.drawable.ikona_plyn_on);
				((ImageView) rootView.findViewById(R.id.icon_ele)).setImageResource(
						whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_on : R.drawable.ikona_elektrika_on);
				rootView.findViewById(R.id.bar3Overview).setVisibility(View.GONE);
				// The overview is not a detail, so bar clicks open a detail again afterwards.
				detailOpen = false;
				selectedEnergyKind = null;
				bar1.setEnergyType(UtilityData.UtilityType.coldWater, 0);
				bar2.setEnergyType(UtilityData.UtilityType.gas, 0);
				bar4.setEnergyType(UtilityData.UtilityType.electricity, 0);
				break;
		}
		refreshIcons();
	}

	/**
	 * Saves 7 as the last type and stops loading; only when leaving child 0 does it advance the
	 * switcher and show the total price layout.
	 */
	public final void showGraphMode() {
		selectGraphModeIcons();
		hideCalendar();
		viewType = 7;
		saveLastType(viewType);
		stopLoading();
		if (overviewSwitcher.getDisplayedChild() == 0) {
			overviewSwitcher.showNext();
			rootView.findViewById(R.id.totalPriceLayout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.bottomPriceValButton).setVisibility(View.GONE);
			refreshIcons();
		}
		rootView.findViewById(R.id.linee).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.cal_layout).setBackground(null);
	}

	/**
	 * Saves 5 as the last type and returns the switcher to child 0 if it shows the graph.
	 */
	public final void showPricesMode() {
		selectPricesModeIcons();
		hideCalendar();
		viewType = 5;
		saveLastType(viewType);
		stopLoading();
		if (overviewSwitcher.getDisplayedChild() != 0) {
			overviewSwitcher.setDisplayedChild(0);
		}
		refreshIcons();
	}

	/**
	 * Saves 6 as the last type and returns the switcher to child 0 if it shows the graph.
	 */
	public final void showValuesMode() {
		selectValuesModeIcons();
		hideCalendar();
		viewType = 6;
		saveLastType(viewType);
		stopLoading();
		if (overviewSwitcher.getDisplayedChild() != 0) {
			overviewSwitcher.setDisplayedChild(0);
		}
		refreshIcons();
	}

	/**
	 * Each select*ModeIcons method marks one mode icon with the theme's highlighted drawable and
	 * the other two with the plain ones.
	 */
	public final void selectPricesModeIcons() {
		if (whiteTheme) {
			graphModeIcon.setImageResource(R.drawable.graf_off_white);
			valuesModeIcon.setImageResource(R.drawable.kw_off_white);
			pricesModeIcon.setImageResource(R.drawable.penize_off_purp);
		} else {
			graphModeIcon.setImageResource(R.drawable.graf_off);
			valuesModeIcon.setImageResource(R.drawable.kw_off_black);
			pricesModeIcon.setImageResource(R.drawable.penize_off_white);
		}
	}

	public final void selectValuesModeIcons() {
		if (whiteTheme) {
			graphModeIcon.setImageResource(R.drawable.graf_off_white);
			pricesModeIcon.setImageResource(R.drawable.penize_off_white);
			valuesModeIcon.setImageResource(R.drawable.kw_off_purp);
		} else {
			graphModeIcon.setImageResource(R.drawable.graf_off);
			pricesModeIcon.setImageResource(R.drawable.penize_off);
			valuesModeIcon.setImageResource(R.drawable.kw_off_white);
		}
	}

	/**
	 * Read back by readLastPeriod.
	 */
	public final void saveLastPeriod(int value) {
		Preferences.INSTANCE.write("lastPeriod", Integer.valueOf(value));
	}

	public final void selectGraphModeIcons() {
		if (whiteTheme) {
			pricesModeIcon.setImageResource(R.drawable.penize_off_white);
			valuesModeIcon.setImageResource(R.drawable.kw_off_white);
			graphModeIcon.setImageResource(R.drawable.graf_off_purp);
		} else {
			pricesModeIcon.setImageResource(R.drawable.penize_off);
			valuesModeIcon.setImageResource(R.drawable.kw_off_black);
			graphModeIcon.setImageResource(R.drawable.graf_off_white);
		}
	}

	public final void saveLastType(int value) {
		Preferences.INSTANCE.write("lastType", Integer.valueOf(value));
	}

	/**
	 * A stored value above 0 is returned as is; 0 or less yields 7 (graph), so a first start opens
	 * the graph.
	 */
	public final int readLastType() {
		return Preferences.INSTANCE.readInteger("lastType") > 0 ? Preferences.INSTANCE.readInteger("lastType") : 7;
	}

	/**
	 * Returned unchecked; a stored value outside 0 to 4 makes getSelectedPeriodView return null.
	 */
	public final int readLastPeriod() {
		return Preferences.INSTANCE.readInteger("lastPeriod");
	}

	public final boolean readActivePeriod() {
		return Preferences.INSTANCE.readBoolean("activPeriod");
	}

	/**
	 * Sets the images and visibility of the four detail icons for currentView; icon3 is used only
	 * by the four-tariff views.
	 */
	public final void updateDetailIcons() {
		switch (currentView) {
			case 1:
				int icon1 = whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_on : R.drawable.ikona_voda_on;
				int icon2 = whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_tepla_on : R.drawable.ikona_voda_tepla;
				((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(icon1);
				((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(icon2);
				rootView.findViewById(R.id.icon1).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon3).setVisibility(View.GONE);
				rootView.findViewById(R.id.icon4).setVisibility(View.GONE);
				break;
			case 2:
				icon1 = whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_on : R.drawable.ikona_plyn_on;
				((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(icon1);
				rootView.findViewById(R.id.icon1).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon2).setVisibility(View.GONE);
				rootView.findViewById(R.id.icon3).setVisibility(View.GONE);
				rootView.findViewById(R.id.icon4).setVisibility(View.GONE);
				break;
			// Views 3 and 10 show four tariff icons.
			case 3:
			case 10:
				icon1 = whiteTheme ? R.drawable.w_mereni_energii_tarif_1 : R.drawable.tarif_1;
				icon2 = whiteTheme ? R.drawable.w_mereni_energii_tarif_2 : R.drawable.tarif_2;
				int icon3 = whiteTheme ? R.drawable.w_mereni_energii_tarif_3 : R.drawable.tarif_3;
				int icon4 = whiteTheme ? R.drawable.w_mereni_energii_tarif_4 : R.drawable.tarif_4;
				((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(icon1);
				((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(icon2);
				((ImageView) rootView.findViewById(R.id.icon3)).setImageResource(icon3);
				((ImageView) rootView.findViewById(R.id.icon4)).setImageResource(icon4);
				rootView.findViewById(R.id.icon1).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon3).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon4).setVisibility(View.VISIBLE);
				break;
			// Phase views use icon1, icon2 and icon4 for phases one to three, matching showDetail
			// hiding bar3.
			case EnergyView4:
			case EnergyView5:
			case EnergyView6:
			case 7:
				icon1 = whiteTheme ? R.drawable.w_mereni_energii_faze_1 : R.drawable.faze_1;
				icon2 = whiteTheme ? R.drawable.w_mereni_energii_faze_2 : R.drawable.faze_2;
				icon4 = whiteTheme ? R.drawable.w_mereni_energii_faze_3 : R.drawable.faze_3;
				((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(icon1);
				((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(icon2);
				((ImageView) rootView.findViewById(R.id.icon4)).setImageResource(icon4);
				rootView.findViewById(R.id.icon1).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon3).setVisibility(View.GONE);
				rootView.findViewById(R.id.icon4).setVisibility(View.VISIBLE);
				break;
			// Views 8 and 9 show a single icon: cold water and hot water.
			case 8:
				// voda
				icon1 = whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_on : R.drawable.ikona_voda_on;
				((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(icon1);
				rootView.findViewById(R.id.icon1).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon2).setVisibility(View.GONE);
				rootView.findViewById(R.id.icon3).setVisibility(View.GONE);
				rootView.findViewById(R.id.icon4).setVisibility(View.GONE);
				break;
			case 9:
				// tepla voda
				icon1 = whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_tepla_on : R.drawable.ikona_voda_tepla;
				((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(icon1);
				rootView.findViewById(R.id.icon1).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon2).setVisibility(View.GONE);
				rootView.findViewById(R.id.icon3).setVisibility(View.GONE);
				rootView.findViewById(R.id.icon4).setVisibility(View.GONE);
				break;
			// The overview arrangement: water, gas and electricity icons in slots 1, 2 and 4.
			default:
				// vrať to zpět a přestaň se zobrazovat...
				icon1 = whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_on : R.drawable.ikona_voda_on;
				icon2 = whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_on : R.drawable.ikona_plyn_on;
				icon4 = whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_on : R.drawable.ikona_elektrika_on;

				((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(icon1);
				((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(icon2);
				((ImageView) rootView.findViewById(R.id.icon4)).setImageResource(icon4);
				rootView.findViewById(R.id.icon1).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon3).setVisibility(View.GONE);
				rootView.findViewById(R.id.icon4).setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Sets the control box text and arrow for the theme and makes its click go through onClick.
	 */
	public final void setupControlBox(View view, int info) {
		((TextView) view.findViewById(R.id.controlBoxRightText)).setText(a(info));
		((ImageView) view.findViewById(R.id.controlBoxRightImage)).setImageResource(
				whiteTheme ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
		view.findViewById(R.id.controlBoxRight).setOnClickListener(this);
	}

	/**
	 * Called by allBars: the result becomes currentView and a non-null item becomes selectedMeter,
	 * then the back button and icons follow the new view.
	 */
	@Override
	public void onIndexedItem(int result, UtilityData count) {
		currentView = result;
		if (count != null) {
			selectedMeter = count;
		}


		if (currentView != 0) {
			rootView.findViewById(R.id.back_energy_detail).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.back_energy_detail).setVisibility(View.GONE);
		}

		refreshIcons();
	}

	/**
	 * The icons change at once; MeterListFilter is posted 50 ms later on a new Handler.
	 */
	public final void refreshIcons() {
		updateDetailIcons();
		new Handler().postDelayed(new MeterListFilter(this), 50);
	}

	/**
	 * First stage of the staged load: greys the water texts, shows the water off icon and progress
	 * bar, then posts ThermostatViewTask after 500 ms.
	 */
	@SuppressLint("ResourceAsColor")
	public final void loadWaterValues() {
		// The water load starts only while the gas or the electricity progress bar is hidden.
		if (gasProgress.getVisibility() == View.INVISIBLE
				|| eleProgress.getVisibility() == View.INVISIBLE) {
			// Loading needs h() to be non-null and H() to be true; otherwise the electricity
			// progress bar is hidden and its icon reset.
			if (h() != null && H()) {
				stopLoading();
				waterConsumptionView.setTextColor(ContextCompat.a(h(), R.color.s_grey));
				waterSavingView.setTextColor(ContextCompat.a(h(), R.color.s_grey));
				waterIcon.setPadding(5, 5, 5, 5);
				waterIcon.setImageResource(R.drawable.ikona_voda_off);
				waterProgress.setVisibility(View.VISIBLE);
				waterLoadHandler = new Handler();
				waterLoadHandler.postDelayed(new ThermostatViewTask(this), 500);
			} else {
				eleProgress.setVisibility(View.INVISIBLE);
				eleIcon.setPadding(0, 0, 0, 0);
				eleIcon.setImageResource(R.drawable.ikona_elektrika_on);
			}
		}
	}

	/**
	 * Writes the cached water texts; the icon id in waterColor also chooses the text colour.
	 */
	public final void showWaterValues() {
		waterConsumptionView.setText(waterConsumptionText);
		waterSavingView.setText(waterPercentText);
		waterSavingView.setTextColor(getTrendColor(waterColor));
		waterSavingDiffView.setText(waterDiffText);
		waterSavingIcon.setImageResource(waterColor);
	}

	/**
	 * Electricity stage: greys the texts, shows the off icon and progress bar and posts
	 * ElectricityIconRunnable after 500 ms; the fallback branch resets the gas progress and icon
	 * instead.
	 */
	@SuppressLint("ResourceAsColor")
	public final void loadEleValues() {
		if (waterProgress.getVisibility() == View.INVISIBLE
				|| gasProgress.getVisibility() != View.INVISIBLE) {
			if (h() != null && H()) {
				stopLoading();
				eleConsumptionView.setTextColor(ContextCompat.a(h(), R.color.s_grey));
				eleSavingView.setTextColor(ContextCompat.a(h(), R.color.s_grey));
				eleIcon.setImageResource(R.drawable.ikona_elektrika_off);
				eleIcon.setPadding(5, 5, 5, 5);
				eleProgress.setVisibility(View.VISIBLE);
				eleLoadHandler = new Handler();
				eleLoadHandler.postDelayed(new ElectricityIconRunnable(this), 500);
			} else {
				gasProgress.setVisibility(View.INVISIBLE);
				gasIcon.setPadding(0, 0, 0, 0);
				gasIcon.setImageResource(R.drawable.ikona_plyn_on);
			}
		}
	}

	/**
	 * Gas stage: shows the off icon and progress bar and posts GasIconRunnable after 500 ms; the
	 * fallback branch resets the water progress and icon.
	 */
	@SuppressLint("ResourceAsColor")
	public final void loadGasValues() {
		if (waterProgress.getVisibility() == View.INVISIBLE
				|| eleProgress.getVisibility() == View.INVISIBLE) {
			if (h() != null && H()) {
				gasConsumptionView.setTextColor(ContextCompat.a(h(), R.color.s_grey));
				gasSavingView.setTextColor(ContextCompat.a(h(), R.color.s_grey));
				gasIcon.setImageResource(R.drawable.ikona_plyn_off);
				gasIcon.setPadding(5, 5, 5, 5);
				gasProgress.setVisibility(View.VISIBLE);
				gasLoadHandler = new Handler();
				gasLoadHandler.postDelayed(new GasIconRunnable(this), 500);
			} else {
				waterProgress.setVisibility(View.INVISIBLE);
				waterIcon.setPadding(0, 0, 0, 0);
				waterIcon.setImageResource(R.drawable.ikona_voda_on);
			}
		}
	}

	public final void showGasValues() {
		gasConsumptionView.setText(gasConsumptionText);
		gasSavingView.setText(gasPercentText);
		gasSavingView.setTextColor(getTrendColor(gasColor));
		gasSavingDiffView.setText(gasDiffText);
		gasSavingIcon.setImageResource(gasColor);
	}

	/**
	 * The percentage comes from noDataText, which updateValues fills with the electricity
	 * percentage.
	 */
	public final void showEleValues() {
		eleConsumptionView.setText(eleConsumptionText);
		eleSavingView.setText(noDataText);
		eleSavingView.setTextColor(getTrendColor(eleColor));
		eleSavingDiffView.setText(eleDiffText);
		eleSavingIcon.setImageResource(eleColor);
	}

	/**
	 * Writes all nine cached texts and colours the three percentages from the trend ids; the trend
	 * icons themselves are set by updateValues.
	 */
	public final void showAllValues() {
		waterConsumptionView.setText(waterConsumptionText);
		gasConsumptionView.setText(gasConsumptionText);
		eleConsumptionView.setText(eleConsumptionText);

		waterSavingView.setText(waterPercentText);
		gasSavingView.setText(gasPercentText);
		eleSavingView.setText(noDataText);

		waterSavingView.setTextColor(getTrendColor(waterColor));
		gasSavingView.setTextColor(getTrendColor(gasColor));
		eleSavingView.setTextColor(getTrendColor(eleColor));

		waterSavingDiffView.setText(waterDiffText);
		gasSavingDiffView.setText(gasDiffText);
		eleSavingDiffView.setText(eleDiffText);
	}

	/**
	 * values: 0 = dělitel aktuálního období, 1 = dělitel předchozího období, 2 = násobitel,
	 * 3..8 = voda, plyn, elektřina (vždy aktuální a předchozí období)
	 */
	public final void updateValues(Float[] values) {
		// Each current value is divided by values[0], each previous one by values[1], and the
		// displayed amount is multiplied by values[2].
		float currentDivisor = values[0];
		float previousDivisor = values[1];
		float multiplier = values[2];
		LinearLayout waterDiffLayout = rootView.findViewById(R.id.diffLayoutWater);
		LinearLayout gasDiffLayout = rootView.findViewById(R.id.diffLayoutGas);
		LinearLayout eleDiffLayout = rootView.findViewById(R.id.diffLayoutEle);
		// The custom range has no previous period to compare with, so the difference rows are
		// hidden.
		if (periodIndex == 4) {
			waterDiffLayout.setVisibility(View.INVISIBLE);
			gasDiffLayout.setVisibility(View.INVISIBLE);
			eleDiffLayout.setVisibility(View.INVISIBLE);
		} else {
			waterDiffLayout.setVisibility(View.VISIBLE);
			gasDiffLayout.setVisibility(View.VISIBLE);
			eleDiffLayout.setVisibility(View.VISIBLE);
		}

		// Values mode (6): water and gas amounts read "m3" and electricity "kW".
		if (viewType == 6) {
			// With values[3] = 30, values[0] = 10 and values[2] = 2, water becomes 3 and is shown
			// as "6 m3".
			float waterCurrent = values[3] / currentDivisor;
			float waterPrevious = values[4] / previousDivisor;
			float gasCurrent = values[5] / currentDivisor;
			float gasPrevious = values[6] / previousDivisor;
			float eleCurrent = values[7] / currentDivisor;
			float elePrevious = values[8] / previousDivisor;
			String waterConsumption = formatValue(waterCurrent * multiplier) + " " + Html.fromHtml("m<sup>3</sup>");
			String gasConsumption = formatValue(gasCurrent * multiplier) + " " + Html.fromHtml("m<sup>3</sup>");
			String eleConsumption = formatValue(eleCurrent * multiplier) + " kW";
			float gasTotal = gasCurrent + gasPrevious;
			float eleTotal = eleCurrent + elePrevious;
			String noData = a(R.string.no_data);
			float waterTotal = waterCurrent + waterPrevious;
			int waterTrend;
			String waterPercent;
			// A kind with no data in either period gets the flat icon, an empty difference and the
			// no-data text instead of a percentage.
			if (waterTotal != 0) {
				float change = percentChange(waterCurrent, waterPrevious);
				waterPercent = String.format(Locale.getDefault(), "%s%%", formatValue(change));
				waterTrend = setTrend(waterSavingView, waterSavingIcon, waterCurrent, waterPrevious, change);
			} else {
				waterTrend = whiteTheme ?
						setTrendFlatGrey(waterSavingView, waterSavingIcon) :
						setTrendFlat(waterSavingView, waterSavingIcon);
				waterSavingDiffView.setText("");
				waterPercent = noData;
			}
			int gasTrend;
			String gasPercent;
			if (gasTotal != 0) {
				float change = percentChange(gasCurrent, gasPrevious);
				gasPercent = String.format(Locale.getDefault(), "%s%%", formatValue(change));
				gasTrend = setTrend(gasSavingView, gasSavingIcon, gasCurrent, gasPrevious, change);
			} else {
				gasTrend = whiteTheme ?
						setTrendFlatGrey(gasSavingView, gasSavingIcon) :
						setTrendFlat(gasSavingView, gasSavingIcon);
				gasSavingDiffView.setText("");
				gasPercent = noData;
			}
			int eleTrend;
			String elePercent = noData;
			if (eleTotal != 0) {
				float change = percentChange(eleCurrent, elePrevious);
				elePercent = String.format(Locale.getDefault(), "%s%%", formatValue(change));
				eleTrend = setTrend(eleSavingView, eleSavingIcon, eleCurrent, elePrevious, change);
			} else {
				eleTrend = whiteTheme ?
						setTrendFlatGrey(eleSavingView, eleSavingIcon) :
						setTrendFlat(eleSavingView, eleSavingIcon);
				eleSavingDiffView.setText("");
			}
			// a zero previous value gives no difference
			float waterDifference = Math.abs((waterPrevious == 0 ? waterCurrent : waterPrevious) - waterCurrent) * multiplier;
			float gasDifference = Math.abs((gasPrevious == 0 ? gasCurrent : gasPrevious) - gasCurrent) * multiplier;
			float eleDifference = Math.abs((elePrevious == 0 ? eleCurrent : elePrevious) - eleCurrent) * multiplier;
			// The difference is empty when a kind has no data in either period; a zero previous
			// value makes the difference 0.
			String waterKwDelta = waterTotal != 0 ? formatValue(waterDifference) + " " + Html.fromHtml("m<sup>3</sup>") : "";
			String gasKwDelta = gasTotal != 0 ? formatValue(gasDifference) + " " + Html.fromHtml("m<sup>3</sup>") : "";
			String eleKwDelta = eleTotal != 0 ? formatValue(eleDifference) + " kW" : "";

			// The results are cached first so the loaders and showAllValues can write them later.
			waterConsumptionText = waterConsumption;
			gasConsumptionText = gasConsumption;
			eleConsumptionText = eleConsumption;
			waterPercentText = waterPercent;
			gasPercentText = gasPercent;
			noDataText = elePercent;
			this.waterDiffText = waterKwDelta;
			this.gasDiffText = gasKwDelta;
			this.eleDiffText = eleKwDelta;
			this.waterColor = waterTrend;
			this.gasColor = gasTrend;
			this.eleColor = eleTrend;

			// After a period or mode change all values appear at once; otherwise the water loader
			// starts the staged display.
			if (needsRedraw) {
				showAllValues();
			} else {
				loadWaterValues();
			}

			needsRedraw = false;
		}
		// Prices mode (5) mirrors values mode but multiplies through formatPrice and appends the
		// currency to amounts and differences.
		if (viewType == 5) {
			float waterCurrent = values[3] / currentDivisor;
			float waterPrevious = values[4] / previousDivisor;
			float gasCurrent = values[5] / currentDivisor;
			float gasPrevious = values[6] / previousDivisor;
			float eleCurrent = values[7] / currentDivisor;
			float elePrevious = values[8] / previousDivisor;
			String waterPrice = formatPrice(waterCurrent, multiplier) + " " + currency;
			String gasPrice = formatPrice(gasCurrent, multiplier) + " " + currency;
			String elePrice = formatPrice(eleCurrent, multiplier) + " " + currency;
			float gasTotal = gasCurrent + gasPrevious;
			float eleTotal = eleCurrent + elePrevious;
			String noData = a(R.string.no_data);
			float waterTotal = waterCurrent + waterPrevious;
			int waterTrend;
			String waterPercent;
			if (waterTotal != 0) {
				float change = percentChange(waterCurrent, waterPrevious);
				waterPercent = String.format(Locale.getDefault(), "%s%%", formatValue(change));
				waterTrend = setTrend(waterSavingView, waterSavingIcon, waterCurrent, waterPrevious, change);
			} else {
				waterTrend = whiteTheme ?
						setTrendFlatGrey(waterSavingView, waterSavingIcon) :
						setTrendFlat(waterSavingView, waterSavingIcon);
				waterSavingDiffView.setText("");
				waterPercent = noData;
			}
			int gasTrend;
			String gasPercent;
			if (gasTotal != 0) {
				float change = percentChange(gasCurrent, gasPrevious);
				gasPercent = String.format(Locale.getDefault(), "%s%%", formatValue(change));
				gasTrend = setTrend(gasSavingView, gasSavingIcon, gasCurrent, gasPrevious, change);
			} else {
				gasTrend = whiteTheme ?
						setTrendFlatGrey(gasSavingView, gasSavingIcon) :
						setTrendFlat(gasSavingView, gasSavingIcon);
				gasSavingDiffView.setText("");
				gasPercent = noData;
			}
			int eleTrend;
			String elePercent = noData;
			if (eleTotal != 0) {
				float change = percentChange(eleCurrent, elePrevious);
				elePercent = String.format(Locale.getDefault(), "%s%%", formatValue(change));
				eleTrend = setTrend(eleSavingView, eleSavingIcon, eleCurrent, elePrevious, change);
			} else {
				eleTrend = whiteTheme ?
						setTrendFlatGrey(eleSavingView, eleSavingIcon) :
						setTrendFlat(eleSavingView, eleSavingIcon);
				eleSavingDiffView.setText("");
			}
			// For current 80 and previous 100 with multiplier 1 the difference is |100 − 80| = 20;
			// a previous value of 0 yields 0.
			float waterDifference = Math.abs((waterPrevious == 0 ? waterCurrent : waterPrevious) - waterCurrent) * multiplier;
			float gasDifference = Math.abs((gasPrevious == 0 ? gasCurrent : gasPrevious) - gasCurrent) * multiplier;
			float eleDifference = Math.abs((elePrevious == 0 ? eleCurrent : elePrevious) - eleCurrent) * multiplier;
			String waterPriceDelta = waterTotal != 0 ? formatValue(waterDifference) + " " + currency : "";
			String gasPriceDelta = gasTotal != 0 ? formatValue(gasDifference) + " " + currency : "";
			String elePriceDelta = eleTotal != 0 ? formatValue(eleDifference) + " " + currency : "";

			waterConsumptionText = waterPrice;
			gasConsumptionText = gasPrice;
			eleConsumptionText = elePrice;
			waterPercentText = waterPercent;
			gasPercentText = gasPercent;
			noDataText = elePercent;
			this.waterDiffText = waterPriceDelta;
			this.gasDiffText = gasPriceDelta;
			this.eleDiffText = elePriceDelta;
			this.waterColor = waterTrend;
			this.gasColor = gasTrend;
			this.eleColor = eleTrend;

			if (needsRedraw) {
				showAllValues();
			} else {
				loadWaterValues();
			}

			needsRedraw = false;
		}
	}

	/**
	 * Returns the size of the change relative to the second value, always positive: 120 against
	 * 100 gives 20, and 80 against 100 also gives 20.
	 */
	public final float percentChange(float first, float second) {
		float delta, percentageChange;
		delta = first - second;

		if (delta >= 0) {
			percentageChange = (delta / second) * 100;
		} else {
			float second1 = second;
			float first1 = first;
			delta = second1 - first1;
			percentageChange = Math.abs((delta / second1) * 100);
		}
		// A zero second value with a positive first divides to infinity, which becomes 0; for 5
		// against 0 the result is 0.
		if (Float.isInfinite(percentageChange)) {
			return 0;
		} else {
			return percentageChange;
		}
	}

	/**
	 * A lower current value gets the green down icon and a higher or equal one the red up icon; a
	 * change of 0 or a zero previous value overrides either with the flat icon for the theme. The
	 * chosen drawable id is returned.
	 */
	public final int setTrend(TextView text, ImageView icon, float first, float second, float total) {
		int trendIcon = first < second
				? setTrendDown(text, icon)
				: setTrendUp(text, icon);
		if (total == 0 || second == 0) {
			trendIcon = whiteTheme ? setTrendFlatGrey(text, icon) : setTrendFlat(text, icon);
		}
		return trendIcon;
	}

	/**
	 * Colours the text green, sets the down icon and returns its drawable id for caching.
	 */
	@SuppressLint("ResourceType")
	public final int setTrendDown(TextView text, ImageView icon) {
		int textColor = Color.GREEN;
		text.setTextColor(textColor);
		icon.setImageResource(R.drawable.ic_trending_down_green);

		return R.drawable.ic_trending_down_green;
	}

	/**
	 * Flat trend for the white theme: "0%" in black with the grey icon.
	 */
	public final int setTrendFlatGrey(TextView textView, ImageView imageView) {
		textView.setText("0%");
		textView.setTextColor(Color.BLACK);
		imageView.setImageResource(R.drawable.ic_trending_flat_grey);
		return R.drawable.ic_trending_flat_grey;
	}

	/**
	 * Colours the text red, sets the up icon and returns its drawable id.
	 */
	@SuppressLint("ResourceType")
	public final int setTrendUp(TextView text, ImageView icon) {
		int textColor = Color.RED;
		text.setTextColor(textColor);
		icon.setImageResource(R.drawable.ic_trending_up_red);

		return R.drawable.ic_trending_up_red;
	}

	/**
	 * Flat trend for the dark theme: "0%" in white.
	 */
	public final int setTrendFlat(TextView text, ImageView icon) {
		text.setText("0%");
		text.setTextColor(Color.WHITE);
		icon.setImageResource(R.drawable.ic_trending_flat);
		return R.drawable.ic_trending_flat;
	}

	/**
	 * Maps each trend drawable id to the colour its setTrend* method uses; an unknown id, or a
	 * field not yet set, gives 0.
	 */
	public final int getTrendColor(int image) {
		int result = 0;
		if (image == R.drawable.ic_trending_flat) {
			result = Color.WHITE;
		} else if (image == R.drawable.ic_trending_flat_grey) {
			result = Color.BLACK;
		} else if (image == R.drawable.ic_trending_down_green) {
			result = Color.GREEN;
		} else if (image == R.drawable.ic_trending_up_red) {
			result = Color.RED;
		}

		return result;
	}

	/**
	 * The price is the value times the multiplier, then formatted like any value.
	 */
	public final String formatPrice(float value, float multiplier) {
		return formatValue(value * multiplier);
	}

	/**
	 * Keeps more decimals for smaller numbers: 123.6 gives "124", 12.34 gives "12.3", 0.0567 gives
	 * "0.06", 0.0034 gives "0.003" and 0.00012 gives "0.0001"; 0 and negatives give "0".
	 */
	public final String formatValue(float price) {
		if (price >= 100.0f || price == 0) {
			return String.valueOf(Math.round(price));
		} else if (price >= 1) {
			return oneDecimalFormat.format(Math.round(price * 10) / 10.0);
		} else if (price >= 0.01) {
			return twoDecimalFormat.format(Math.round(price * 100) / 100.0);
		} else if (price >= 0.001) {
			return threeDecimalFormat.format(Math.round(price * 1000) / 1000.0);
		} else if (price > 0) {
			return fourDecimalFormat.format(Math.round(price * 10000) / 10000.0);
		} else {
			return "0";
		}
	}

	/**
	 * Missing calendars are created at the current time, so with neither chosen the result is 0.
	 */
	public final long getSelectedRangeHours() {
		if (fromCalendar == null) {
			fromCalendar = Calendar.getInstance();
			fromCalendar.getTime();
		}

		if (toCalendar == null) {
			toCalendar = Calendar.getInstance();
			toCalendar.getTime();
		}

		// toHours truncates toward zero, so a range of 36 h 30 min gives 36.
		long lengthInMilliseconds = toCalendar.getTimeInMillis() - fromCalendar.getTimeInMillis();
		return TimeUnit.MILLISECONDS.toHours(lengthInMilliseconds);
	}
}
