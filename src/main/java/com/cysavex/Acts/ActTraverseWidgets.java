/*
 * Shows the widgets of a form page one at a time, each in its own fragment, and lets the user step
 * forward and back through them while passing over widgets that EventNavigator reports as skipped.
 * The widget list comes from a WidgetListManagerImp. That manager is taken from the saved-instance
 * bundle or from the top of the shared WidgetStack. The activity registers itself on the manager,
 * so fragment value changes come back through applyWidgetValue and writeWidgetValue, which
 * compare, store and save each value and then recompute the navigation buttons. Every way of
 * leaving ends in closeTraverse, which puts the manager back on top of WidgetStack and returns
 * position, draft and change flags to the caller.
 */
package com.cysavex.Acts;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cysavex.Acts.base.BaseActivity;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormSettings;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Models.ToolbarEntry;
import com.cysavex.R;
import com.cysavex.Utilities.cache.CacheFactory;
import com.cysavex.Widgets.Fragments.AudioCaptureWidget;
import com.cysavex.Widgets.Fragments.BarcodeScannerFragment;
import com.cysavex.Widgets.Fragments.ButtonFragment;
import com.cysavex.Widgets.Fragments.CaptureImageFragment;
import com.cysavex.Widgets.Fragments.ChoiceListFragment;
import com.cysavex.Widgets.Fragments.ChoiceListWithSearchFragment;
import com.cysavex.Widgets.Fragments.ChoiceReferenceMapFragment;
import com.cysavex.Widgets.Fragments.ComputedValueFragment;
import com.cysavex.Widgets.Fragments.CounterFragment;
import com.cysavex.Widgets.Fragments.DateTimeWidgetFragment;
import com.cysavex.Widgets.Fragments.DocumentUploadFragment;
import com.cysavex.Widgets.Fragments.FaceRecognitionFragment;
import com.cysavex.Widgets.Fragments.GeofenceFragment;
import com.cysavex.Widgets.Fragments.GroupHeaderFragment;
import com.cysavex.Widgets.Fragments.HyperlinkFragment;
import com.cysavex.Widgets.Fragments.InteractiveMapFragment;
import com.cysavex.Widgets.Fragments.PhoneNumberFragment;
import com.cysavex.Widgets.Fragments.ReferenceListFragment;
import com.cysavex.Widgets.Fragments.SingleChoiceListFragment;
import com.cysavex.Widgets.Fragments.QrCodeScannerFragment;
import com.cysavex.Widgets.Fragments.ChildRecordFragment;
import com.cysavex.Widgets.Fragments.SignatureWidgetFragment;
import com.cysavex.Widgets.Fragments.GeofenceWidgetFragment;
import com.cysavex.Widgets.Fragments.StaticMediaFragment;
import com.cysavex.Widgets.Fragments.AutonumberFragment;
import com.cysavex.Widgets.Fragments.StopwatchFragment;
import com.cysavex.Widgets.Fragments.SubformFragment;
import com.cysavex.Widgets.Fragments.SwitchFragment;
import com.cysavex.Widgets.Fragments.TextFieldFragment;
import com.cysavex.Widgets.Fragments.TimeStampFragment;
import com.cysavex.Widgets.Fragments.UniqueIdFragment;
import com.cysavex.Widgets.Fragments.VideoCaptureFragment;
import com.cysavex.Widgets.Fragments.CheckableChoiceListFragment;
import com.cysavex.Widgets.Fragments.ReferenceSelectionFragment;
import com.cysavex.Widgets.Fragments.WidgetFragment;
import com.cysavex.Widgets.WidgetListManager.WidgetListManagerImp;
import com.cysavex.Widgets.WidgetListManager.WidgetListManager;
import com.cysavex.Widgets.WidgetListManager.WidgetEventHandler;
import com.cysavex.Widgets.WidgetListManager.WidgetServiceException;

import app.actionmode.ItemActionListener;
import app.analytics.AnalyticsTracker;
import app.database.AndromedaDataManager;
import app.form.FormHost;
import app.form.ValueCallback;
import app.flow.action.DefaultFlagState;
import app.flow.action.FlagState;
import app.flow.action.Screen;
import app.form.widget.BaseWidget;
import app.form.widget.ChoiceListWidget;
import app.form.widget.TextFieldWidget;
import app.base.DialogController;
import app.base.ErrorCallbacks;
import app.base.FormInfo;
import app.base.FormPageContext;
import app.base.ItemAddedListener;
import app.model.Stop;
import app.mapper.LocationJsonParser;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.DialogUtils;
import app.util.DraftManager;
import app.util.EventNavigator;
import app.util.FormJsonSerializer;
import app.util.WidgetStack;
import app.form.state.FormUtils;
import app.form.state.MapWidgetLookup;
import app.form.state.WidgetPosition;
import app.logging.Logger;
import app.permission.battery.BatteryDozePermission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the host interfaces that widget fragments and the widget manager call back into;
 * nearly all of them route to stepping between widgets, reloading the fragment on screen, or
 * closing through closeTraverse.
 */
public class ActTraverseWidgets extends BaseActivity
		implements View.OnClickListener, ErrorCallbacks, FormPageContext, FormInfo, Screen, FormHost, ItemAddedListener,
		ItemActionListener, DialogController {
	/**
	 * With a subform identifier from the intent, the page is that subform's list from the
	 * manager's map instead of the full widget list, and the identifier is also passed to the
	 * manager's next and previous calculations.
	 */
	private String workFlowInstanceId, subformIdentifier;

	/**
	 * Built from the current form's meta in initOnCreate and returned by getPermissions.
	 */
	FormSettings formProgress;
	private boolean showValidations, readOnlyForm, allowInlineEditing, isModifyAction;
	/**
	 * Last answer from calculateNextAction; when it is true, running past the last shown widget
	 * closes this screen so the parent can continue.
	 */
	private boolean canNavigateNext;
	/**
	 * True only while goToNextWidget runs, so that closeTraverse, reached from inside it, can tell
	 * the caller the user was moving forward.
	 */
	private boolean navigatingNext;

	/**
	 * Last answer from calculatePreviousAction, read by goToPreviousWidget and closeTraverse the
	 * same way canNavigateNext is.
	 */
	private boolean canNavigatePrevious;
	/**
	 * True only while goToPreviousWidget runs; closeTraverse reads it, and showWidgetFragment
	 * passes it to a subform fragment as the focus-on-last-widget flag.
	 */
	private boolean navigatingPrevious;
	/**
	 * Only a weak reference to the page list is held here; getPageItems returns null when there is
	 * no reference or its list is gone.
	 */
	private WeakReference<List<BaseWidget>> widgetListRef;
	ScrollView scrollContainer;
	/**
	 * Set through setMapListener; saveOptionValue forwards a path to it only when the given
	 * position is the widget on screen.
	 */
	private ValueCallback mapListener;
	/**
	 * Although transient, the manager is put into the saved-state bundle by onSaveInstanceState
	 * and read back in initOnCreate.
	 */
	private transient WidgetListManagerImp widgetListManager;

	//Current HOLDS ITEM_TYPE/CODE
	int itemType;

	//Current WIDGET INDEX
	int currentPosition;

	/**
	 * Group order and display index of the widget on screen; showWidgetFragment rewrites it on
	 * every load, and closeTraverse returns it to the caller.
	 */
	private WidgetPosition widgetPosition;

	//Current WIDGET TYPE
	String currentWidgetType;

	/**
	 * Identifier of the widget on screen, used with widgetPosition by findWidgetIndex to find the
	 * starting index.
	 */
	String widgetIdentifier;

	Button previousButton;
	Button nextButton;
	Button saveButton;
	/**
	 * Comes from the intent's "ACTION" extra or from saved state; only "ACTION_MODIFY" lets
	 * fragments edit and validation run, and "ACTION_DISPLAY" keeps the traverse menu out.
	 */
	String action;
	/**
	 * The intent's action, compared with the subform and child record traversal actions when
	 * saving and when deciding whether the save button may show.
	 */
	private String traverseAction;
	/**
	 * Starts from the intent extra and becomes true after every persistWidgetData call;
	 * closeTraverse returns it.
	 */
	private boolean isDraft;
	/**
	 * In tracking mode it is looked up through the task's form name, otherwise read from the
	 * intent; non-subform saves replace it with the id DraftManager.saveForm returns.
	 */
	private long currentAfoId;
	private String afoTitle;
	private FormItem currentForm;
	private final String logTag = ActTraverseWidgets.class.getSimpleName();
	/**
	 * formObjectChanged turns true the first time a value differs from the stored one and is not
	 * reset in this class; closeTraverse returns it.
	 */
	private boolean formObjectChanged = false, isTracking;
	private long currentTaskId;
	/**
	 * Navigation guard: setVisible sets its active flag, setBusy and validateCurrentWidget set its
	 * pending flag, and it is reset after each widget load and in hide.
	 */
	private FlagState navigationState = new DefaultFlagState();

	@Override
	public Activity getCurrentActivity() {
		return this;
	}


	/**
	 * Order matters here: the manager must be in place before widgetListRef is built, and
	 * currentForm, widgetPosition and widgetIdentifier must be set before FormSettings and
	 * findWidgetIndex use them.
	 */
	@Override
	protected void initOnCreate() {


		Toolbar toolbar = findViewById(R.id.form_toolbar_with_save_option);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_close);

		Intent intentExtras = getIntent();

		traverseAction = intentExtras.getAction();

		showValidations = intentExtras.getBooleanExtra("com.cysavex.extras.SHOW_VALIDATIONS", false);

		// On recreation the saved bundle supplies the manager and cursor and the stack and intent
		// values are ignored; the saved action key differs from the intent's plain "ACTION" extra.
		if (getSavedInstance() != null) {
			AnalyticsTracker.getInstance().trackWidgetListManager("ActTraverWidgets", "In initOnCreate() and fetching object from SAVED_INSTANCE_STATE bundle.", getSavedInstance().get("com.cysavex.out.params.WIDGET_MANAGER_LIST") == null );
			widgetListManager = (WidgetListManagerImp) getSavedInstance().get("com.cysavex.out.params.WIDGET_MANAGER_LIST");
			itemType = getSavedInstance().getInt("com.cysavex.out.params.CURRENT_ITEM_TYPE");
			widgetPosition = (WidgetPosition) getSavedInstance().getSerializable("com.cysavex.extras.WIDGET_POSITION_OBJECT");
			widgetIdentifier = getSavedInstance().getString("com.cysavex.extras.WIDGET_IDENTIFIER");
			action = getSavedInstance().getString("com.cysavex.out.params.ACTION");
			readOnlyForm = getSavedInstance().getBoolean("com.cysavex.ARG_READ_ONLY_FORM", false);
		} else {
			// peek leaves the manager on WidgetStack; closeTraverse later swaps the top entry for
			// it.
			widgetListManager = WidgetStack.getInstance().peek();

			AnalyticsTracker.getInstance().trackWidgetListManager("ActTraverWidgets", "In initOnCreate() and fetching object from STACK bundle.", widgetListManager == null);
			itemType = intentExtras.getIntExtra("com.cysavex.extras.ITEM_TYPE", 0);
			widgetPosition = (WidgetPosition) intentExtras.getSerializableExtra("com.cysavex.extras.WIDGET_POSITION_OBJECT");
			widgetIdentifier = intentExtras.getStringExtra("com.cysavex.extras.WIDGET_IDENTIFIER");
			action = intentExtras.getStringExtra("ACTION");
			readOnlyForm = intentExtras.getBooleanExtra("com.cysavex.ARG_READ_ONLY_FORM", false);
		}

		// Registers this activity for widget callbacks and upcoming-action events; finish removes
		// the upcoming-action link again.
		widgetListManager.setWidgetObserver(this);
		widgetListManager.setWidgetUpcomingAction(this);

		isModifyAction = "ACTION_MODIFY".equals(action);
		allowInlineEditing = intentExtras.getBooleanExtra("com.cysavex.extras.ALLOW_INLINE_EDITING", false);

		// Turns the numeric item type into the widget type string that chooses the fragment; after
		// a restore it is replaced by the type read from the list.
		currentWidgetType = widgetTypeForCode(itemType);

		subformIdentifier = intentExtras.getStringExtra("com.cysavex.actions.TRAVERSE_FOR_SUBFORM_IDENTIFIER");

		// Without a subform identifier the whole widget list is the page; otherwise only the list
		// stored under that identifier.
		if (subformIdentifier == null) {
			widgetListRef = new WeakReference<>(widgetListManager.getWidgetArrayList());
		} else {
			widgetListRef = new WeakReference<>(widgetListManager.getSubformIdentifierWidgetMap().get(subformIdentifier));
		}
		previousButton = (Button) findViewById(R.id.btnPreviousActTraverseWidgets);
		nextButton = (Button) findViewById(R.id.btnNextActTraverseWidgets);
		saveButton = (Button) findViewById(R.id.btnSaveTraverseWidgets);
		scrollContainer = findViewById(R.id.scrollview_container_act_traverse_widgets);

		// Button styling applies only when inline editing is off: a custom OS gets a transparent
		// next button, any other gets rounded next and save buttons.
		if (!allowInlineEditing) {
			if (!AppHelpers.isCustomOs()) {
				nextButton.setBackgroundResource(R.drawable.rounded_menu);
				saveButton.setBackgroundResource(R.drawable.rounded_menu);
			}

			if (AppHelpers.isCustomOs()) {
				Drawable d = ContextCompat.getDrawable(this, R.color.transparent).mutate();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					nextButton.setBackground(d);
				} else {
					nextButton.setBackgroundDrawable(d);
				}
			}
		}
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		setTitle(getIntent().getStringExtra("com.cysavex.extras.FORM_NAME"));
		isDraft = intentExtras.getBooleanExtra("com.cysavex.extras.isDraft", false);
		isTracking = intentExtras.getBooleanExtra("com.cysavex.extras.IS_TRACKING", false);
		// The form id may arrive as a long or an int extra; reading an int extra as a long yields
		// the default 0, which triggers the int read. For example an int extra of 42 gives 0 and
		// then 42.
		long formId = intentExtras.getLongExtra("com.cysavex.extras.FORM_ID", 0L);
		if (formId == 0L) {
			formId = (long) intentExtras.getIntExtra("com.cysavex.extras.FORM_ID", 0);
		}

		// Tracking mode reaches the asset form object through the task record, using the task's
		// form name as its uid; otherwise the object id comes from the intent and its uid becomes
		// afoTitle.
		if (isTracking) {
			workFlowInstanceId = getIntent().getStringExtra("com.cysavex.extras.CURRENT_WORK_FLOW_INSTANCE_ID");
			currentTaskId = intentExtras.getLongExtra("com.cysavex.extras.CURRENT_TASK_ID", 0L);
			AndromedaDataManager dataManager = new AndromedaDataManager(this);
			dataManager.initCacheHelper();
			currentForm = dataManager.getFormById(formId);
			TaskRecord taskRecord = dataManager.getTaskById(currentTaskId);

			// A missing task shows a dialog whose OK button closes the screen with "invalid_task",
			// and returns before any widget is shown or any button is computed.
			if (taskRecord == null) {
				DialogUtils.showCustomDialog(this, getResources().getString(R.string.dialog_label_title_message),
						getResources().getString(R.string.msg_this_task_is_already_submitted),
						getResources().getString(R.string.alert_dialog_ok), false,
						(dialogInterface, which) -> closeTraverse("invalid_task"));
				return;
			}
			afoTitle = taskRecord.getFormName();

			AssetFormObject assetFormObject = dataManager.getAssetFormObjectByUid(afoTitle);
			currentAfoId = assetFormObject.getId();
			dataManager.close();

		} else {
			currentAfoId = intentExtras.getLongExtra("com.cysavex.extras.CURRENT_AFO_ID", 0L);
			AndromedaDataManager dataManager = new AndromedaDataManager(this);
			dataManager.initCacheHelper();
			currentForm = dataManager.getFormById(formId);

			AssetFormObject assetFormObject = dataManager.getAssetFormObjectById(currentAfoId);
			afoTitle = assetFormObject.getUid();
			dataManager.close();
			CacheFactory.getFormObjectCache();
		}
		formProgress = new FormSettings(currentForm.getFormMeta());
		// findWidgetIndex falls back to 0 when the widget is not found; on a restore the type
		// shown is taken from the list entry at that index rather than from the saved item type
		// code.
		currentPosition = findWidgetIndex(widgetPosition);
		if (getSavedInstance() != null) {
			currentWidgetType = getPageItems().get(currentPosition).getType();
		}
		// The first load passes no direction, so no slide animation runs.
		showWidgetFragment(getPageItems(), currentPosition, currentWidgetType, null);
		refreshNavigation(currentPosition);
	}

	/**
	 * Shared exit for every way of leaving: a shown SubformFragment is finished, the manager goes
	 * back on top of WidgetStack, and result code 2 is set with the click label, last position,
	 * draft and change flags, asset form object id and at most one parent-navigation flag.
	 */
	private void closeTraverse(String clickedButton) {
		WidgetFragment currentFragment = (WidgetFragment) getSupportFragmentManager().findFragmentByTag("FRAG_TAG");
		if (currentFragment instanceof SubformFragment) {
			((SubformFragment) currentFragment).finishSubform();
		}
		Log.d("stackCheck", "closeTraverse = " + String.valueOf(WidgetStack.getInstance().size()));
		// An empty stack gets the manager pushed; otherwise the top is popped first, so the stack
		// depth is unchanged.
		if (WidgetStack.getInstance().isEmpty()) {
			WidgetStack.getInstance().push(widgetListManager);
		} else {
			WidgetStack.getInstance().pop();
			WidgetStack.getInstance().push(widgetListManager);
		}
		AnalyticsTracker.getInstance().trackWidgetListManager("ActTraverWidgets", "In closeTraverse(), setting current widgetListManager object in STACK", widgetListManager == null);

		onTraverseClosed();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.cysavex.extras.CLICKED_BUTTON", clickedButton);
		returnIntent.putExtra("com.cysavex.extras.CURRENT_ITEM_POSITION", widgetPosition);
		returnIntent.putExtra("com.cysavex.extras.isDraft", isDraft);
		returnIntent.putExtra("com.cysavex.extras.EXTRA_IS_FORM_OBJECT_CHANGED", formObjectChanged);
		// Forward wins: the previous flag is only considered when not moving forward, and each
		// flag needs both the manager's permission and a move in that direction under way.
		if (canNavigateNext && navigatingNext) {
			returnIntent.putExtra("com.cysavex.out.params.NAVIGATE_PARENT_NEXT_WIDGET", true);
		} else if (canNavigatePrevious && navigatingPrevious) {
			returnIntent.putExtra("com.cysavex.out.params.NAVIGATE_PARENT_PREVIOUS_WIDGET", true);
		}
		returnIntent.putExtra("com.cysavex.extras.CURRENT_AFO_ID", currentAfoId);
		setResult(2, returnIntent);

		// The previous button is the view passed for hiding the keyboard before the activity
		// finishes.
		AppHelpers.hideKeyboard(this, previousButton);
		finish();
	}

	private void onTraverseClosed() {
	}

	/**
	 * Builds a probe BaseWidget from group order, display index and identifier and finds it with
	 * indexOf, so the match depends on BaseWidget.equals. The identifier "identifier" is treated
	 * as the default group header and maps to 0, and a probe not found also gives 0.
	 */
	private int findWidgetIndex(WidgetPosition widgetPosition) {
		BaseWidget baseWidget = new BaseWidget();
		baseWidget.setOrder(widgetPosition.groupPosition);
		baseWidget.setDisplayIndex(widgetPosition.childPosition);
		baseWidget.setIdentifier(widgetIdentifier);
		if (widgetIdentifier.equals("identifier")) {
			Logger.error("GroupHeader", "Default GroupHeader selected - Identifier: " + widgetIdentifier);
			return 0;
		}
		int index = getPageItems().indexOf(baseWidget);
		return index >= 0 ? index : 0;
	}

	/**
	 * Any non-zero form points value counts as saved; updateNextSaveButtons keeps the save button
	 * hidden then.
	 */
	private boolean isFormSaved() {
		return currentForm.getFormPoints() != 0;
	}

	/**
	 * Chooses a fragment class from the type string and, for choice lists and text boxes, from the
	 * widget's own settings, then replaces whatever fragment is tagged "FRAG_TAG". A type with no
	 * case, such as "offset-widget", returns without changing the screen or widgetPosition.
	 */
	private void showWidgetFragment(List<BaseWidget> widgetList, int currentWidget, String item_type, String navigationDirection) {
		Fragment fragment = null;

		switch (item_type) {
			case "wetsignaturecapture-widget":
				fragment = new SignatureWidgetFragment();
				break;
			case "imagecapture-widget":
				fragment = new CaptureImageFragment();
				break;
			case "videocapture-widget":
				fragment = new VideoCaptureFragment();
				break;
			case "audiocapture-widget":
				fragment = new AudioCaptureWidget();
				break;
			case "capturegpslocation-widget":
				fragment = new com.cysavex.Widgets.Fragments.CaptureGpsFragment();
				break;
			case "fileupload-widget":
				fragment = new DocumentUploadFragment();
				break;
			case "verification-widget":
				fragment = new FaceRecognitionFragment();
				break;

			// "reference_list" opens a map fragment when the widget shows location and a selection
			// fragment otherwise; "api_list" opens a reference list; "img_fixed_list" and
			// "grid_list" have their own fragments; any other subtype gets a checkable list.
			case "choicelist-widget":
				ChoiceListWidget choiceListWidget = (ChoiceListWidget) widgetList.get(currentWidget);
				if ("reference_list".equals(choiceListWidget.getSubType())) {
					if (choiceListWidget.isShowLocation()) {
						fragment = new ChoiceReferenceMapFragment();
					} else {
						fragment = new ReferenceSelectionFragment();
					}
				} else if ("api_list".equals(choiceListWidget.getSubType())) {
					fragment = new ReferenceListFragment();
				} else {
					if ("img_fixed_list".equals(choiceListWidget.getSubType())) {
						fragment = new ChoiceListFragment();

					} else if ("grid_list".equals(choiceListWidget.getSubType())) {
						fragment = new ChoiceListWithSearchFragment();
					} else {
						fragment = new CheckableChoiceListFragment();
					}
				}
				break;

			case "language-widget":
				fragment = new SingleChoiceListFragment();
				break;

			case "barcodescanner-widget":
				fragment = new BarcodeScannerFragment();
				break;

			case "qrcodescanner-widget":
				fragment = new QrCodeScannerFragment();
				break;

			case "uniqueid-widget":
				fragment = new UniqueIdFragment();
				break;

			case "yes_no-widget":
				fragment = new SwitchFragment();
				break;
			case "interactive-widget":
				fragment = new InteractiveMapFragment();
				break;
			case "textbox-widget":
				TextFieldWidget textFieldWidget = (TextFieldWidget) widgetList.get(currentWidget);
				// Only phone inputs whose OTP flag equals "1", ignoring case, get the phone
				// fragment; other text boxes get the plain text field.
				if ("phone".equals(textFieldWidget.getInputType()) && textFieldWidget.getOtpVerificationRequired().equalsIgnoreCase("1")) {
					fragment = new PhoneNumberFragment();
				} else {
					fragment = new TextFieldFragment();
				}
				break;
			case "stopwatch-widget":
				fragment = new StopwatchFragment();
				break;
			case "datepicker-widget":
				fragment = new DateTimeWidgetFragment();
				break;
			case "timestamp-widget":
				fragment = new TimeStampFragment();
				break;
			case "staticmedia-widget":
				fragment = new StaticMediaFragment();
				break;
			case "hyperlink-widget":
				fragment = new HyperlinkFragment();
				break;
			case "computedvalue-widget":
				fragment = new ComputedValueFragment();
				break;
			case "subform-widget":
				fragment = new SubformFragment();
				break;
			case "childrecords-widget":
				fragment = new ChildRecordFragment();
				break;
			case "counter-widget":
				fragment = new CounterFragment();
				break;
			case "geofence-widget":
				fragment = new GeofenceFragment();
				break;
			case "applygeofence-widget":
				fragment = new GeofenceWidgetFragment();
				break;
			case "autonumber-widget":
				fragment = new AutonumberFragment();
				break;
			case "groupheader-widget":
				fragment = new GroupHeaderFragment();
				break;
			case "button-widget":
				fragment = new ButtonFragment();
				break;
		}
		if (fragment == null) {
			return;
		}
		Bundle args = new Bundle();
		BaseWidget baseWidget = widgetList.get(currentWidget);
		// A fragment is editable only when the widget's display mode is "editable" and the
		// screen's action is "ACTION_MODIFY". For example an editable widget on a display screen,
		// or a read-only widget on a modify screen, both open as "ACTION_DISPLAY".
		if (!baseWidget.getDisplayMode().equals("editable") || !action.equals("ACTION_MODIFY")) {
			args.putString("ACTION", "ACTION_DISPLAY");

		} else {
			args.putString("ACTION", "ACTION_MODIFY");
		}
		args.putBoolean("com.cysavex.args.SHOW_VALIDATIONS", showValidations);
		args.putInt("com.cysavex.args.CURRENT_WIDGET_INDEX", currentWidget);
		args.putBoolean("com.cysavex.args.ALLOW_INLINE_EDITING", allowInlineEditing);
		if ("subform-widget".equals(item_type)) {
			// going to previous widget, then focus on last widget of the subform
			args.putBoolean("com.cysavex.args.FOCUS_ON_LAST_WIDGET", navigatingPrevious);
		}
		fragment.setArguments(args);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Forward moves pass "leftToRight", backward moves pass "rightToLeft", and a null
		// direction sets no animation.
		if ("rightToLeft".equals(navigationDirection)) {
			transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		} else if ("leftToRight".equals(navigationDirection)) {
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}

		// The old fragment is removed in the same transaction because the new one may go into the
		// other container, where replace would not reach it.
		WidgetFragment currentFragment = (WidgetFragment) getSupportFragmentManager().findFragmentByTag("FRAG_TAG");
		if (currentFragment != null) {
			transaction.remove(currentFragment);
		}
		// Subform and reference selection fragments go into the container without a scroll view;
		// every other fragment uses the scrolling container, and the unused container is hidden.
		if (fragment instanceof SubformFragment || fragment instanceof ReferenceSelectionFragment) {
			findViewById(R.id.fragmentContainerActTraverseWidgetsWithoutScroll).setVisibility(View.VISIBLE);
			transaction.replace(R.id.fragmentContainerActTraverseWidgetsWithoutScroll, fragment, "FRAG_TAG");
			findViewById(R.id.fragmentContainerActTraverseWidgets).setVisibility(View.GONE);
		} else {
			findViewById(R.id.fragmentContainerActTraverseWidgets).setVisibility(View.VISIBLE);
			transaction.replace(R.id.fragmentContainerActTraverseWidgets, fragment, "FRAG_TAG");
			findViewById(R.id.fragmentContainerActTraverseWidgetsWithoutScroll).setVisibility(View.GONE);
		}
		// The cursor fields follow the widget now shown, so closeTraverse and onSaveInstanceState
		// report it.
		widgetPosition = new WidgetPosition(baseWidget.getOrder(), baseWidget.getDisplayIndex(), baseWidget);
		widgetIdentifier = baseWidget.getIdentifier();
		// commitAllowingStateLoss lets the swap go through even after the state was saved, at the
		// cost of that change not being kept if the activity is then recreated.
		transaction.commitAllowingStateLoss();

	}

	/**
	 * When the manager allows no further step the next button hides, and save shows only on a
	 * modify screen for an unsaved, non-read-only form that is not a subform traversal; if that
	 * test fails, save keeps its earlier visibility. When a step is allowed, next shows and save
	 * hides.
	 */
	private void updateNextSaveButtons() {
		if (!calculateNextAction(currentPosition)) {
			nextButton.setVisibility(View.GONE);
			if (isModifyAction && !isFormSaved() && (traverseAction == null || !traverseAction.equals("com.cysavex.actions.TRAVERSE_FOR_SUBFORM")) && !readOnlyForm) {
				saveButton.setVisibility(View.VISIBLE);
			}
		} else {
			nextButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the previous button exactly when the manager allows stepping back from the current
	 * index.
	 */
	private void updatePreviousButton() {
		if (!calculatePreviousAction(currentPosition)) {
			previousButton.setVisibility(View.GONE);
		} else {
			previousButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves the values after each change. In tracking mode the form is reloaded from the task's
	 * form id and the whole manager is saved as a draft for the task; outside tracking, any
	 * traversal other than a subform saves an asset form object.
	 */
	private void persistWidgetData() {
		if (isTracking) {
			AndromedaDataManager dataManager = new AndromedaDataManager(this);
			dataManager.initCacheHelper();
			TaskRecord taskRecord = dataManager.getTaskById(currentTaskId);
			currentForm = dataManager.getFormById(taskRecord.getFormId());

			dataManager.close();

			DraftManager.saveAsDraft(this, taskRecord, new WeakReference<>(widgetListManager), currentForm,
					workFlowInstanceId, isModifyAction);
		} else {
			if (!"com.cysavex.actions.TRAVERSE_FOR_SUBFORM".equals(traverseAction)) {
				// The returned id is kept and passed back in on the next save.
				currentAfoId = DraftManager.saveForm(this, buildSubmissionModel(), isDraft,
						currentAfoId, isModifyAction, readOnlyForm);
			} else if (traverseAction != null && traverseAction.equals("com.cysavex.actions.TRAVERSE_FOR_CHILD_RECORD")) {
				FormItem childRecordForm = currentForm;
				FormUtils.submitAll(childRecordForm, widgetListManager.getWidgetArrayList());
			}
		}

		// From here on the screen counts as a draft, which closeTraverse and isEditable report.
		isDraft = true;
	}

	private void submitForm() {
		closeTraverse("submit");
	}

	/**
	 * Only an editable widget on a modify screen with a non-empty page is checked: the pending
	 * flag is cleared, the fragment saves its value, and the result is true when the fragment
	 * validates and navigation is not active. Every other case passes, so display screens never
	 * block navigation.
	 */
	private boolean validateCurrentWidget() {
		if (getPageItems() != null && getPageItems().size() != 0 && action.equals("ACTION_MODIFY")
				&& getPageItems().get(currentPosition).getDisplayMode().equals("editable")) {
			navigationState.setPending(false);
			WidgetFragment currentFragment = (WidgetFragment) getSupportFragmentManager().findFragmentByTag("FRAG_TAG");
			currentFragment.saveValue();
			boolean isValid = currentFragment.validateWidget();
			return !navigationState.isActive() && isValid;
		}
		return true;
	}

	private void clearCache() {
		CacheFactory.getFormObjectCache().clearAll();
	}


	/**
	 * Moves to the next widget that is not skipped, and only when navigation is idle and not
	 * active. Example: at index 2 of 6 with 3 and 4 skipped, the cursor tries 3 and 4 and stops on
	 * 5. If every later widget is skipped the cursor returns to 2 and, when the manager allows
	 * moving on, the screen closes.
	 */
	private void goToNextWidget() {
		navigatingNext = true;
		if (!navigationState.isActive() && navigationState.isIdle()) {
			if (currentPosition < getPageItems().size() - 1) {
				// The post-increment keeps the start index in currentPosTaken while moving the
				// cursor one step.
				int currentPosTaken = currentPosition++;
				currentWidgetType = getPageItems().get(currentPosition).getType();
				Logger.debug(logTag, "next :" + currentPosition + currentWidgetType);

				while (EventNavigator.isWidgetSkipped(currentPosition, getPageItems())) {
					currentPosition++;
					if (currentPosition >= getPageItems().size()) {
						currentPosition = currentPosTaken;
						if (canNavigateNext) {
							showFirstStep();
						}
						navigatingNext = false;
						return;
					}
				}
				currentWidgetType = getPageItems().get(currentPosition).getType();

				AnalyticsTracker.getInstance().trackNextButtonClick();

				widgetListManager.setWidgetObserver(this);
				widgetListManager.setWidgetUpcomingAction(this);

				showWidgetFragment(getPageItems(), currentPosition, currentWidgetType, "leftToRight");
				navigationState.reset();
				AnalyticsTracker.getInstance().trackWidgetOpened(getPageItems().get(currentPosition));
			} else if (canNavigateNext) {
				showFirstStep();
			}
		}
		// The flag is cleared at the end so it is only seen by calls made during this move.
		refreshNavigation(currentPosition);
		navigatingNext = false;
	}

	/**
	 * Backward counterpart of goToNextWidget, checked only against the active flag. Example: at
	 * index 3 with 2 and 1 skipped, the cursor tries 2 and 1 and stops on 0. If every earlier
	 * widget is skipped, or the cursor is already at 0, the screen closes when the manager allows
	 * moving back.
	 */
	private void goToPreviousWidget() {
		navigatingPrevious = true;
		if (!navigationState.isActive()) {
			int startPosition = currentPosition;
			if (currentPosition > 0) {
				currentPosition--;
				currentWidgetType = getPageItems().get(currentPosition).getType();

				Logger.debug(logTag, "previous :" + currentPosition + currentWidgetType);
				while (EventNavigator.isWidgetSkipped(currentPosition, getPageItems())) {
					currentPosition--;
					if (currentPosition < 0) {
						// every earlier widget is skipped, stay on the widget we started from
						currentPosition = startPosition;

						if (canNavigatePrevious) {
							showFirstStep();
						}
						navigatingPrevious = false;
						return;
					}
				}
				currentWidgetType = getPageItems().get(currentPosition).getType();

				AnalyticsTracker.getInstance().trackPreviousButtonClick();
				widgetListManager.setWidgetObserver(this);
				widgetListManager.setWidgetUpcomingAction(this);
				showWidgetFragment(getPageItems(), currentPosition, currentWidgetType, "rightToLeft");
				navigationState.reset();
				AnalyticsTracker.getInstance().trackWidgetOpened(getPageItems().get(currentPosition));
			} else if (currentPosition == 0) {

				if (canNavigatePrevious) {
					showFirstStep();
				}
				navigatingPrevious = false;
				return;
			}
		}
		refreshNavigation(currentPosition);
		navigatingPrevious = false;
	}

	/**
	 * Assembles the asset form object saved by persistWidgetData: summary fields come from
	 * FormUtils.buildSubmitData over the manager's identifier map, and every widget value is
	 * serialized into a JSON array string. A child record traversal also stores the parent's uid,
	 * found by the current record id.
	 */
	private AssetFormObject buildSubmissionModel() {
		FormUtils.SubmitData submitData = FormUtils.buildSubmitData(
				new MapWidgetLookup(widgetListManager.getWidgetIdentifierMap()), currentForm);

		AssetFormObject assetFormObject = new AssetFormObject();
		assetFormObject.setTitle(submitData.remarks);
		assetFormObject.setSubtitle(submitData.status);
		assetFormObject.setAssetFormId(currentForm.getFormId());
		assetFormObject.setLatitude(submitData.latitude);
		assetFormObject.setLongitude(submitData.longitude);
		assetFormObject.setTargetName(submitData.statusImage);
		assetFormObject.setSourceName(submitData.code);
		assetFormObject.setFieldValueJson(FormJsonSerializer.toJsonArray(widgetListManager.getWidgetArrayList()).toString());

		if (traverseAction != null && traverseAction.equals("com.cysavex.actions.TRAVERSE_FOR_CHILD_RECORD")) {
			AndromedaDataManager dataManager = new AndromedaDataManager(this);
			dataManager.initCacheHelper();
			AssetFormObject parentObject = dataManager.getAssetFormObjectById(getRecordId());
			dataManager.close();
			assetFormObject.setParentUid(parentObject.getUid());
		}

		return assetFormObject;
	}

	/**
	 * Stores the manager's answer so goToPreviousWidget and closeTraverse can read it later.
	 */
	private boolean calculatePreviousAction(final int fieldPosition) {
		canNavigatePrevious = widgetListManager.previousActionCalculation(subformIdentifier, fieldPosition);
		return canNavigatePrevious;
	}

	/**
	 * Recomputes both navigation sides from currentPosition.
	 */
	private void refreshNavigation(final int currentFieldNo) {
		updatePreviousButton();
		updateNextSaveButtons();
	}

	/**
	 * Stores the manager's answer so goToNextWidget and closeTraverse can read it later.
	 */
	public boolean calculateNextAction(final int fieldPosition) {
		canNavigateNext = widgetListManager.nextActionCalculation(subformIdentifier, fieldPosition);


		return canNavigateNext;
	}


	/**
	 * Skips when no manager has been set.
	 */
	private void clearProgressDialogs() {
		if (widgetListManager != null) {
			widgetListManager.clearAllProgressDialogs();
		}
	}

	/**
	 * Display screens get only the base menu; every other action inflates the traverse menu with
	 * its save item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (action.equals("ACTION_DISPLAY")) {
			super.onCreateOptionsMenu(menu);
		} else {
			getMenuInflater().inflate(R.menu.traverse_menu, menu);
		}
		return true;
	}

	/**
	 * With inline editing on a non-display screen, the save item gets a custom action view showing
	 * its title, and taps on it go to onOptionsItemSelected as if the item itself were chosen.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!action.equals("ACTION_DISPLAY") && allowInlineEditing) {
			final MenuItem saveButton = menu.findItem(R.id.menu_save);
			saveButton.setActionView(R.layout.menu_main_focus_layout);

			final FrameLayout menuAlertLayout = (FrameLayout) saveButton.getActionView();
			((TextView) menuAlertLayout.findViewById(R.id.view_alert_count_textview)).setText(saveButton.getTitle());

			menuAlertLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOptionsItemSelected(saveButton);
				}
			});

		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_traverse_widgets;
	}

	/**
	 * Progress dialogs and the form object cache are cleared on every pause, not only when the
	 * screen finishes.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		clearProgressDialogs();
		clearCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearProgressDialogs();
	}


	/**
	 * Save and home both validate first and stay on screen when validation fails; save closes with
	 * "done", home with "cancel".
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_save:
				if (!validateCurrentWidget()) {
					return true;
				}
				closeTraverse("done");
				break;
			case android.R.id.home:

				if (!validateCurrentWidget()) {
					return true;
				}
				closeTraverse("cancel");
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the manager and cursor under the keys initOnCreate reads back on recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("com.cysavex.out.params.WIDGET_MANAGER_LIST", widgetListManager);
		AnalyticsTracker.getInstance().trackWidgetListManager("ActTraverWidgets", "In onSaveInstanceState() and storing widgetListManager and it should not be null and 'isNull' must be = false", widgetListManager == null);

		outState.putInt("com.cysavex.out.params.CURRENT_ITEM_TYPE", itemType);
		outState.putSerializable("com.cysavex.extras.WIDGET_POSITION_OBJECT", widgetPosition);
		outState.putString("com.cysavex.extras.WIDGET_IDENTIFIER", widgetIdentifier);
		outState.putString("com.cysavex.out.params.ACTION", action);
		outState.putBoolean("com.cysavex.ARG_READ_ONLY_FORM", readOnlyForm);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns null when there is no reference or its list has been collected.
	 */
	@Override
	public List<BaseWidget> getPageItems() {
		return widgetListRef == null ? null : widgetListRef.get();
	}

	@Override
	public FormSettings getPermissions() {
		return formProgress;
	}

	/**
	 * Steps back one widget unless navigation is active.
	 */
	@Override
	public void refresh() {
		if (!navigationState.isActive()) {
			goToPreviousWidget();
		}
	}

	@Override
	public void refreshFields() {
		closeTraverse("force_submit");
	}

	// Applies a new value to the widget at the given position, runs its value change script and saves the form.
	@Override
	public void applyWidgetValue(final String value, final int widgetLocation) {

		// A null or empty page ends the call before anything is submitted or saved.
		Logger.error("InteractiveWidget", "onCurrentValueSet() called = " + value);
		if (getPageItems() == null) {
			return;
		} else if (getPageItems().size() == 0) {
			return;
		}
		// All page values are submitted to the form before the new value is compared.
		FormUtils.submitAll(currentForm, (ArrayList<BaseWidget>) getPageItems());

		Logger.debug(logTag, "currentValue in ActTraverse :" + value);

		navigationState.setActive(navigationState.isActive());

		final BaseWidget baseWidget = getPageItems().get(widgetLocation);

		boolean isValueChanged = false;
		// Reference list values are JSON arrays compared after LocationJsonParser parses both, so
		// arrays that parse to equal results count as unchanged; a parse error counts as a change.
		if (baseWidget instanceof ChoiceListWidget) {
			if (baseWidget.getSubType().equals("reference_list")) {
				LocationJsonParser locationJsonParserChild = new LocationJsonParser();
				try {
					Object parsedChildValueWithoutReference = locationJsonParserChild.parseLocations(new JSONArray(baseWidget.getValue()));
					Object parsedCurrentValueWithoutReference = locationJsonParserChild.parseLocations(new JSONArray(value));
					isValueChanged = !parsedChildValueWithoutReference.equals(parsedCurrentValueWithoutReference);
					if (isValueChanged) {
						formObjectChanged = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					formObjectChanged = true;
					isValueChanged = true;
				}

			} else {
				isValueChanged = !value.equals(baseWidget.getValue());
				if (isValueChanged) {
					formObjectChanged = true;
				}
			}
		} else {
			isValueChanged = !value.equals(baseWidget.getValue());
			if (isValueChanged) {
				formObjectChanged = true;
			}
		}

		// Only a changed value is written, yet the saving steps below still run for an unchanged
		// one.
		if (isValueChanged) {
			baseWidget.setValue2(value);
		}

		// The table name returned when foreign keys are disabled is what enableForeignKeys needs
		// at the end of the method.
		AndromedaDataManager dataManager = new AndromedaDataManager(this);
		dataManager.initCacheHelper();
		String tableName = dataManager.disableForeignKeys();
		try {
			FormUtils.collectChangedPositions(getFormId(), getFormUuid(),
					isValueChanged, baseWidget, getPageItems(), widgetListManager);
		} catch (Exception e) {
			// Only an SQLite error mentioning a searchable table is shown, with the widget's
			// prompt; any other exception from collectChangedPositions is dropped.
			if (e instanceof SQLiteException) {
				if (e.getMessage() != null) {
					if (e.getMessage().contains("tbl_searchable_")) {
						AppHelpers.showMessageDialog(this, "Error", getResources().getString(
								R.string.dialog_reference_filter_searchable_not_found,
								baseWidget.getPrompt()), "Ok");
					}
				}
			}
		}

		//computing value by onvaluechange schripts
		if (isValueChanged && baseWidget.isIncluded()) {
			// The script runs only for a changed value on an included widget, and a service error
			// goes to the manager's handler instead of escaping.
			try {
				widgetListManager.raiseEventWithIdentifier(baseWidget.getOnValueChangeScript(), baseWidget.getIdentifier());
			} catch (WidgetServiceException exception) {
				widgetListManager.handleWidgetServiceException(exception);
			}
		}

		// Widgets marked repopulate store their value as a toolbar entry keyed by asset form id,
		// form id and identifier.
		if (baseWidget.isRepopulate()) {
			dataManager.saveToolbarEntry(new ToolbarEntry(currentForm.getAssetFormId(), (int) getFormId(),
					baseWidget.getIdentifier(), baseWidget.getValue()));
		}

		// Buttons are recomputed and the form saved after every call, changed or not.
		refreshNavigation(currentPosition);
		persistWidgetData();
		dataManager.enableForeignKeys(tableName);
	}

	/**
	 * Same steps as applyWidgetValue, except that the value is always written, a reference list
	 * parse error counts as unchanged, and no value change script runs.
	 */
	@Override
	public void writeWidgetValue(final String value, final int widgetPosition) {

		if (getPageItems() == null) {
			return;
		} else if (getPageItems().size() == 0) {
			return;
		}
		FormUtils.submitAll(currentForm, (ArrayList<BaseWidget>) getPageItems());

		AppHelpers.logToConsole("currentValue in ActTraverse :" + value);

		navigationState.setActive(navigationState.isActive());

		final BaseWidget baseWidget = getPageItems().get(widgetPosition);

		boolean isValueChanged = false;
		if (baseWidget instanceof ChoiceListWidget && baseWidget.getSubType().equals("reference_list")) {
			LocationJsonParser locationJsonParserChild = new LocationJsonParser();
			try {
				Object parsedChildValueWithoutReference = locationJsonParserChild.parseLocations(new JSONArray(baseWidget.getValue()));
				Object parsedCurrentValueWithoutReference = locationJsonParserChild.parseLocations(new JSONArray(value));
				isValueChanged = !parsedChildValueWithoutReference.equals(parsedCurrentValueWithoutReference);
				if (isValueChanged) {
					formObjectChanged = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isValueChanged = !value.equals(baseWidget.getValue());
			if (isValueChanged) {
				formObjectChanged = true;
			}
		}

		// Written even when the value is unchanged.
		baseWidget.setValue2(value);

		AndromedaDataManager dataManager = new AndromedaDataManager(this);
		dataManager.initCacheHelper();
		String tableName = dataManager.disableForeignKeys();
		try {
			FormUtils.collectChangedPositions(getFormId(), getFormUuid(),
					isValueChanged, baseWidget, getPageItems(), widgetListManager);
		} catch (Exception e) {
			if (e instanceof SQLiteException) {
				if (e.getMessage() != null) {
					if (e.getMessage().contains("tbl_searchable_")) {
						AppHelpers.showMessageDialog(this, "Error", getResources().getString(
								R.string.dialog_reference_filter_searchable_not_found,
								baseWidget.getPrompt()), "Ok");
					}
				}
			}
		}

		if (baseWidget.isRepopulate()) {
			dataManager.saveToolbarEntry(new ToolbarEntry(currentForm.getAssetFormId(), (int) getFormId(),
					baseWidget.getIdentifier(), baseWidget.getValue()));
		}

		refreshNavigation(currentPosition);
		persistWidgetData();
		dataManager.enableForeignKeys(tableName);
	}

	/**
	 * Sets the pending flag that validateCurrentWidget clears again.
	 */
	@Override
	public void setBusy(boolean busy) {
		navigationState.setPending(busy);
	}


	@Override
	public void openField(BaseWidget widget) {

	}

	/**
	 * Closes the screen with "cancel"; the navigation methods call this when running off either
	 * end of the page.
	 */
	@Override
	public void showFirstStep() {
		closeTraverse("cancel");
	}

	@Override
	public void hide() {
		navigationState.reset();
	}

	/**
	 * Used by callers to check page membership; re-applying an unchanged value still recomputes
	 * the buttons and saves the form.
	 */
	@Override
	public boolean canOpenField(BaseWidget baseWidget) {
		// Returns false for a widget that is not on this page. Otherwise it re-applies the
		// widget's current value through applyWidgetValue.
		if (getPageItems().indexOf(baseWidget) < 0) {
			return false;
		}

		applyWidgetValue(baseWidget.getValue(), getPageItems().indexOf(baseWidget));
		return true;
	}

	/**
	 * Sets the active flag; while it is true, next, previous, refresh and validation do not go
	 * through.
	 */
	@Override
	public void setVisible(boolean active) {
		navigationState.setActive(active);
	}

	/**
	 * Raises the manager's event for the identifier on the UI thread, ignoring blank identifiers
	 * and empty pages; the try covers only posting the runnable, not the event itself.
	 */
	@Override
	public void onAnswerSaved(int position, String identifier, String value) {
		if (getPageItems() != null && getPageItems().size() != 0 && !CommonUtils.isBlank(identifier)) {
			try {
				runOnUiThread(() -> widgetListManager.raiseEventWithData(identifier, value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes with "force_submit" without validating, as refreshFields does.
	 */
	@Override
	public void validateAndSubmit() {
		closeTraverse("force_submit");
	}

	@Override
	public void setScrollEnabled(boolean enabled) {
		if (scrollContainer == null) {
			return;
		}

		// Enabled lets the scroll view intercept touches again; when not enabled, child views keep
		// them.
		if (enabled) {
			scrollContainer.requestDisallowInterceptTouchEvent(false);
		} else {
			scrollContainer.requestDisallowInterceptTouchEvent(true);
		}
	}


	/**
	 * Reloads the fragment on screen when the given position is the one shown.
	 */
	@Override
	public void selectOption(WidgetPosition option) {
		if (widgetPosition.equals(option)) {
			showWidgetFragment(this.getPageItems(), currentPosition, currentWidgetType, null);
		}
	}

	/**
	 * Reloads once for each matching entry, so a position listed twice reloads twice.
	 */
	@Override
	public void showOptions(WidgetPosition[] options) {
		for (WidgetPosition option : options) {
			if (option.equals(widgetPosition)) {
				showWidgetFragment(this.getPageItems(), currentPosition, currentWidgetType, null);
			}
		}
	}

	@Override
	public void saveOptionValue(WidgetPosition position, String path, String data) {
		Logger.error("InteractiveMap", "reloadPath called in WidgetListManager.");
		if (widgetPosition.equals(position)) {
			if (mapListener != null) {
				mapListener.onValueChanged(path);
			}
		}
	}

	@Override
	public Object onItemResult(String identifier, int itemType, String label) {
		return widgetListManager.raiseEventAndGetResult(identifier, label);
	}

	/**
	 * super.finish runs first, then the manager drops its upcoming-action link to this activity.
	 */
	@Override
	public void finish() {
		super.finish();
		widgetListManager.removeWidgetUpcomingAction();
	}


	/**
	 * A failed validation keeps the screen; otherwise closeTraverse sets the result and finishes
	 * before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		if (!validateCurrentWidget()) {
			return;
		}
		closeTraverse("cancel");
		super.onBackPressed();
	}

	/**
	 * Several codes share a type, for example 5, 27, 35 and 43 all give "choicelist-widget", and
	 * any code without a case, such as 0 or 34, gives null.
	 */
	private String widgetTypeForCode(int code) {
		switch (code) {
			case 1:
				return "audiocapture-widget";
			case 2:
				return "barcodescanner-widget";
			case 3:
				return "capturegpslocation-widget";
			case 4:
				return "imagecapture-widget";
			case 5:
				return "choicelist-widget";
			case 6:
				return "computedvalue-widget";
			case 7:
				return "counter-widget";
			case 8:
				return "datepicker-widget";
			case 9:
				return "hyperlink-widget";
			case 10:
				return "qrcodescanner-widget";
			case 11:
				return "wetsignaturecapture-widget";
			case 12:
				return "staticmedia-widget";
			case 13:
				return "stopwatch-widget";
			case 14:
				return "subform-widget";
			case 15:
				return "yes_no-widget";
			case 16:
				return "textbox-widget";
			case 17:
				return "timestamp-widget";
			case 18:
				return "uniqueid-widget";
			case 19:
				return "videocapture-widget";
			case 20:
				return "groupheader-widget";
			case 21:
				return "childrecords-widget";
			case 22:
				return "fileupload-widget";
			case 23:
				return "verification-widget";
			case 24:
				return "geofence-widget";
			case 25:
				return "applygeofence-widget";
			case 26:
				return "autonumber-widget";
			case 28:
				return "button-widget";
			case 29:
				return "offset-widget";
			case 30:
				return "language-widget";
			case 31:
				return "barcodescanner-widget";
			case 32:
				return "datepicker-widget";
			case 33:
				return "textbox-widget";
			case 27:
			case 35:
				return "choicelist-widget";
			case 36:
				return "barcodescanner-widget";
			case 37:
				return "timestamp-widget";
			case 38:
				return "interactive-widget";
			case 43:
				return "choicelist-widget";
			case 106:
				return "childrecords-widget";
		}
		return null;
	}

	@Override
	public String getFormName() {
		return workFlowInstanceId;
	}

	public void setMapListener(ValueCallback mapListener) {
		this.mapListener = mapListener;
	}

	@Override
	public boolean isSubmitted() {
		return isTracking;
	}

	@Override
	public boolean hasPendingChanges() {
		return isModifyAction;
	}

	@Override
	public long getCurrentTaskId() {
		return currentTaskId;
	}

	@Override
	public long getRecordId() {
		return currentAfoId;
	}

	@Override
	public long getFormId() {
		return currentForm.getFormId();

	}

	@Override
	public String getFormUuid() {
		return afoTitle;
	}

	/**
	 * Recomputes the buttons and labels by what is visible: "Next" when next shows, "Submit" when
	 * save shows, otherwise "Done".
	 */
	@Override
	public String getNextLabel() {
		updateNextSaveButtons();
		if (nextButton.getVisibility() == View.VISIBLE) {
			return "Next";
		} else if (saveButton.getVisibility() == View.VISIBLE) {
			return "Submit";
		} else {
			return "Done";
		}
	}

	/**
	 * Returns "Previous" when the previous button shows after recomputing, and null otherwise.
	 */
	@Override
	public String getDescription() {
		updatePreviousButton();
		if (previousButton.getVisibility() == View.VISIBLE) {
			return "Previous";
		} else {
			return null;
		}
	}

	/**
	 * Scrolls the scrolling container to its bottom so a newly added map item is in view.
	 */
	@Override
	public void onMapItemAdded() {
		if (scrollContainer == null) {
			return;
		}
		scrollContainer.fullScroll(ScrollView.FOCUS_DOWN);
	}

	@Override
	public WidgetEventHandler getWidgetManager() {
		return widgetListManager;
	}

	@Override
	public WidgetListManager getWidgetListManager() {
		return widgetListManager;
	}

	/**
	 * Advances like the next button but without validating, and only when idle and not active.
	 */
	@Override
	public void showSecondStep() {
		if (navigationState.isIdle() && !navigationState.isActive()) {
			goToNextWidget();
		}
	}

	/**
	 * Next and previous validate first and recompute the buttons after moving; save also needs an
	 * idle state and then closes with "submit".
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnNextActTraverseWidgets:
				if (!validateCurrentWidget()) {
					return;
				}
				goToNextWidget();
				refreshNavigation(currentPosition);
				break;
			case R.id.btnPreviousActTraverseWidgets:
				if (!validateCurrentWidget()) {
					return;
				}
				goToPreviousWidget();
				refreshNavigation(currentPosition);
				break;
			case R.id.btnSaveTraverseWidgets:
				if (!validateCurrentWidget()) {
					return;
				}
				if (navigationState.isIdle()) {
					submitForm();
				}
				break;
		}
	}

	@Override
	public void onItemOpened(FormItem formItem, WidgetPosition widgetPosition, int currentItemType) {

	}

	/**
	 * Runs the button widget's value change script through the manager; a service error goes to
	 * the manager's handler.
	 */
	@Override
	public void onButtonClicked(BaseWidget formItem) {
		try {
			widgetListManager.raiseEventWithIdentifier(formItem.getOnValueChangeScript(),
					formItem.getIdentifier());
		} catch (WidgetServiceException exception) {
			widgetListManager.handleWidgetServiceException(exception);
		}
	}

	@Override
	public boolean isEditable() {
		return this.isDraft;
	}

	@Override
	public boolean isFormValid() {
		BatteryDozePermission batteryDozePermission = new BatteryDozePermission(this, previousButton, 122);
		return batteryDozePermission.requestIgnoreBatteryOptimization();
	}

	@Override
	public void onItemAction(Stop stop, FormItem formItem, WidgetPosition widgetPosition, int currentItemType) {

	}

	/**
	 * Closes with "submit" like the save button, but without validation.
	 */
	@Override
	public void dismiss() {
		submitForm();
	}
}
