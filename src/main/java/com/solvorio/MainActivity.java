/*
 * Hosts the app's three screens (map, live stream and profile) and the bottom chrome that switches
 * between them, drawn either as a bottom bar with a floating button or as a dock, depending on the
 * stored bottom style. onCreate requests permissions, applies the stored palette and style, opens
 * the map and then routes deep links, push intents and the optional auto-start. Every screen
 * change runs clearFocusAndHideKeyboard, then updateNavIcons, switchFragment and
 * updateLiveIndicators, sharing the selection flags, currentFragment and isStreaming. The search
 * dialog keeps its filter state in Ref holders shared by its listeners, and applyFilters turns
 * that state into the visible list.
 */
package com.solvorio;

import sorting.RandomOrder;

import anim.ViewEndAction;

import tasks.StartupTask;

import app.api.ModeResetAction;
import app.api.DismissListener;
import app.api.ShowListener;
import app.api.ItemClickListener;
import app.api.PendingFileCallback;
import app.api.StreamSelectClickListener;
import app.api.ModeToggleClickListener;
import app.api.SelectionToggleAction;
import app.api.TelegramAuthAction;
import app.api.ThemeTinter;
import app.api.ActivityStartCoroutine;
import app.api.ButtonClickListener;
import app.api.AppUiPalette;
import app.api.OneShotLayoutListener;
import app.api.UiOptions;
import app.api.TextChangeWatcher;
import app.api.StreamRefreshJob;
import app.api.ScreenHelper;
import app.api.StreamComparator;
import app.api.TiebreakComparator;
import app.api.StreamLoadJob;
import app.api.ConfigProvider;
import app.api.StreamListItem;
import app.api.UiCallback;
import app.api.DispatchAction;
import app.api.EditorActionHandler;
import app.api.InputBinding;
import app.api.TouchFocusHandler;
import app.api.FilterClickListener;
import app.api.FilterCheckListener;
import app.api.SourceCheckListener;
import app.api.AppUpdateCheckJob;
import app.util.ResultCallback;

import app.stream.MapFragment;
import app.stream.ToggleStateTask;
import app.stream.StreamFragment;
import app.stream.ProfileFragment;
import app.stream.FetchStreamSettings;
import app.stream.ProfileClickListener;

import app.map.TopicCatalog;
import app.map.Topic;

import app.util.PaletteFactory;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.shape.ShapeAppearanceModel;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.random.Random;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class MainActivity extends AppCompatActivity {

    public static final int NO_REQUEST = 0;
    /** Read (and ignored) by the listener and task classes before they act. */
    public static final int DEFAULT_FLAG = 0;

    /**
     * View references bound in onCreate right after setContentView; every method below that
     * touches them assumes onCreate has already run.
     */
    public BottomAppBar bottomBar;
    public androidx.appcompat.widget.AppCompatImageButton topStreamLeftButton;
    public FloatingActionButton fabStream;
    public TextView fabLiveLabel;
    public LinearLayout bottomDock;
    public View dockMap, dockTop, dockLive, dockSearch, dockProfile;
    public TextView dockLiveLabel;
    public View fragmentContainer;

    /**
     * Read by toggleStream to choose between stopping and starting, and by updateLiveIndicators
     * and updateLiveDockLabel to choose the stop or play look; nothing in this class writes it.
     */
    public boolean isStreaming = false;

    /**
     * Created lazily by showMapScreen, showLiveScreen and showProfileScreen and then reused, so each
     * screen keeps one instance whose view survives being hidden.
     */
    public MapFragment mapFragment;
    public StreamFragment liveFragment;
    public ProfileFragment profileFragment;
    /**
     * Set only by switchFragment, right after it commits, so it names the requested screen even
     * before the transaction has run.
     */
    public Fragment currentFragment;

    /**
     * The initializer runs before onCreate, so until onCreate swaps in the stored style the views
     * are painted with the "native" palette.
     */
    public AppUiPalette palette = PaletteFactory.fromStyle("native");
    /**
     * Replaced in onCreate by UiOptions.loadBottomMode; every dock-versus-bar decision and every
     * per-style margin or corner choice below switches on this string.
     */
    public String uiStyle = "cradle";
    /**
     * Written only by updateNavIcons; the map starts selected because the activity opens on the
     * map screen.
     */
    public boolean mapSelected = true, profileSelected, liveSelected;
    /**
     * Written by handlePushIntent and consumed once, then cleared, by onPostResume.
     */
    public String pendingPushDeviceId;
    public boolean stateFlag;
    public File pendingFile;

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the activity reaches STARTED; the result is ignored, so a denial is neither retried nor
     * reported here.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> { });

    /**
     * Set when the launch intent has been dealt with, either by the auto-start check or by a push
     * intent, so the auto-start block runs at most once per activity instance.
     */
    public boolean launchHandled;
    public final ActivityResultLauncher<android.content.Intent> settingsLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new PendingFileCallback(this));

    public final ActivityResultLauncher<String[]> cameraPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            result -> { });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens are always built fresh below, so fragments the manager restored after a
        // recreate() (a style change) are dropped instead of staying under the new ones.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
        }

        // FULL_SENSOR lets the sensor pick any of the four rotations, including reverse portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // Request missing location permissions
        String[] locationPerms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Collects only the permissions not yet granted, so nothing is launched when both are
        // held; with fine granted and coarse denied, only coarse is requested.
        java.util.List<String> needed = new java.util.ArrayList<>();
        for (String p : locationPerms) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                needed.add(p);
            }
        }
        if (!needed.isEmpty()) {
            permissionLauncher.launch(needed.toArray(new String[0]));
        }

        // Request missing camera + microphone permissions
        String[] cameraPerms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        for (String p : cameraPerms) {
            ContextCompat.checkSelfPermission(this, p);
        }
        // Same filter for camera and microphone; the camera launcher is launched only when at
        // least one of the two is still missing.
        List<String> missingCamera = new ArrayList<>();
        for (String p : cameraPerms) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                missingCamera.add(p);
            }
        }
        String[] missingCameraPerms = missingCamera.toArray(new String[0]);
        if (missingCameraPerms.length != 0) {
            StringBuilder joined = new StringBuilder();
            int count = 0;
            for (String p : missingCameraPerms) {
                if (++count > 1) {
                    joined.append(", ");
                }
                joined.append(p);
            }
            cameraPermissionLauncher.launch(missingCameraPerms);
        }

        // One-time switch to the original design, remembering the previous choice
        SharedPreferences devicePrefs = getSharedPreferences("device_prefs", MODE_PRIVATE);
        // The flag makes this a one-time migration: the current style and bottom mode, or "native"
        // and "large_icons" if never set, are saved under the previous_ keys before being
        // overwritten. apply() updates the in-memory preferences at once, so later reads of this
        // file in this same onCreate see the new values.
        if (!devicePrefs.getBoolean("original_design_v1", false)) {
            devicePrefs.edit()
                    .putString("previous_ui_style", devicePrefs.getString("switchcam_ui_style", "native"))
                    .putString("previous_ui_bottom", devicePrefs.getString("switchcam_ui_bottom", "large_icons"))
                    .putString("switchcam_ui_style", "original")
                    .putString("switchcam_ui_bottom", "original_floating")
                    .putBoolean("original_design_v1", true)
                    .apply();
        }
        // Must come before the findViewById calls below, which return null until the layout is
        // inflated.
        setContentView(R.layout.activity_main);

        fragmentContainer = findViewById(R.id.fragment_container);
        bottomBar = findViewById(R.id.bottom_bar);
        fabStream = findViewById(R.id.fab_stream);
        topStreamLeftButton = findViewById(R.id.btn_top_stream_left);
        fabLiveLabel = findViewById(R.id.fab_stream_live_label);
        bottomDock = findViewById(R.id.bottom_dock);
        dockMap = findViewById(R.id.dock_map);
        dockTop = findViewById(R.id.dock_top);
        dockLive = findViewById(R.id.dock_live);
        dockSearch = findViewById(R.id.dock_search);
        dockProfile = findViewById(R.id.dock_profile);
        dockLiveLabel = findViewById(R.id.dock_live_label);
        // Keep the LIVE label above the FAB
        fabLiveLabel.bringToFront();
        // Drawing order follows elevation plus translationZ before child order, so bringToFront
        // alone would leave the label under the elevated button; a Z of 100 lifts it above.
        fabLiveLabel.setTranslationZ(100f);

        // First paint of the nav icons uses the default palette; after the stored palette is
        // loaded, the same calls run again further down.
        updateNavIcons(true, false, false);
        updateLiveIndicators();

        // Align the top stream button once the bar, FAB and button are laid out
        DispatchAction alignAction = new DispatchAction(0, this);
        if (bottomBar.isLaidOut() && !bottomBar.isLayoutRequested()) {
            alignAction.invoke();
        } else {
            bottomBar.addOnLayoutChangeListener(new OneShotLayoutListener(alignAction, 0));
        }
        if (fabStream.isLaidOut() && !fabStream.isLayoutRequested()) {
            alignAction.invoke();
        } else {
            fabStream.addOnLayoutChangeListener(new OneShotLayoutListener(alignAction, 1));
        }
        if (topStreamLeftButton.isLaidOut() && !topStreamLeftButton.isLayoutRequested()) {
            alignAction.invoke();
        } else {
            topStreamLeftButton.addOnLayoutChangeListener(new OneShotLayoutListener(alignAction, 2));
        }

        // A standing listener, unlike the ones above: every later layout pass of the bar
        // (rotation, resize, visibility change) repositions the top stream button again.
        bottomBar.addOnLayoutChangeListener(
                (v, l, t, r, b, ol, ot, oright, ob) -> alignTopStreamButton());

        bottomBar.setNavigationOnClickListener(new ButtonClickListener(this, 0));
        // Returning false for unknown ids leaves those items to the default menu handling.
        bottomBar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.bottom_nav_search) {
                showSearchSheet();
                return true;
            }
            if (id == R.id.bottom_nav_settings) {
                showProfileScreen(); // profile
                return true;
            }
            return false;
        });

        // The map pins show the map, the flame buttons open the top stream (openMap), the live
        // controls toggle the stream and the profile item opens the profile (showProfileScreen).
        topStreamLeftButton.setOnClickListener(new ButtonClickListener(this, 6));
        fabStream.setOnClickListener(new ButtonClickListener(this, 2));
        dockMap.setOnClickListener(new ButtonClickListener(this, 5));
        dockTop.setOnClickListener(new ButtonClickListener(this, 1));
        dockLive.setOnClickListener(new ButtonClickListener(this, 7));
        dockSearch.setOnClickListener(new ButtonClickListener(this, 3));
        dockProfile.setOnClickListener(new ButtonClickListener(this, 4));

        // Apply settings-defined theme to chrome
        palette = ThemeTinter.palette = PaletteFactory.fromStyle(UiOptions.loadStyle(this));
        uiStyle = UiOptions.loadBottomMode(this);
        getWindow().setStatusBarColor(palette.barBg);
        getWindow().setNavigationBarColor(palette.barBg);
        View mainRoot = findViewById(R.id.main_root);
        if (mainRoot != null) mainRoot.setBackgroundColor(palette.windowBg);

        boolean useDock = UiOptions.usesDockLayout(uiStyle);
        // barLp is null when the bar's parent does not use margin params, so every margin change
        // below is guarded and skipped in that case.
        ViewGroup.MarginLayoutParams barLp = bottomBar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
            ? (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams() : null;
        // Density converts dp to pixels; at 2.75, the 72dp dock height below becomes (int) 198.0 =
        // 198px.
        float density = getResources().getDisplayMetrics().density;

        // Dock layouts hide the whole bar set (bar, button, top button and label) and show the
        // dock; the else branch does the opposite, so only one of the two navigation surfaces is
        // ever visible.
        if (useDock) {
            bottomBar.setVisibility(View.GONE);
            fabStream.setVisibility(View.GONE);
            topStreamLeftButton.setVisibility(View.GONE);
            fabLiveLabel.setVisibility(View.GONE);
            bottomDock.setVisibility(View.VISIBLE);

            // Dock height
            ViewGroup.LayoutParams dockLp = bottomDock.getLayoutParams();
            dockLp.height = (int) (72f * density);
            bottomDock.setLayoutParams(dockLp);

            // Hide the captions and enlarge the dock icons
            for (int id : Arrays.asList(R.id.dock_map_label, R.id.dock_top_label,
                    R.id.dock_search_label, R.id.dock_profile_label, R.id.dock_live_caption)) {
                View caption = findViewById(id);
                if (caption != null) caption.setVisibility(View.GONE);
            }
            int iconPx = getResources().getDimensionPixelSize(R.dimen.dock_icon_size);
            for (int id : Arrays.asList(R.id.dock_map_icon, R.id.dock_top_icon,
                    R.id.dock_search_icon, R.id.dock_profile_icon)) {
                // Each dock icon is made square at dock_icon_size; an id missing from the layout
                // is skipped.
                ImageView dockIcon = findViewById(id);
                if (dockIcon == null) continue;
                ViewGroup.LayoutParams dockIconLp =
                        ((ImageView) findViewById(id)) == null ? null
                                : ((ImageView) findViewById(id)).getLayoutParams();
                if (dockIconLp != null) {
                    dockIconLp.width = iconPx;
                    dockIconLp.height = iconPx;
                }
                dockIcon.setLayoutParams(dockIconLp);
            }
            // Turns the dock's LIVE caption into a small white-on-danger badge; padding is 8dp
            // sideways and 5dp vertically, truncated to whole pixels.
            dockLiveLabel.setText("LIVE");
            dockLiveLabel.setTextSize(11f);
            dockLiveLabel.setTextColor(0xFFFFFFFF);
            int badgePadH = (int) (8f * density), badgePadV = (int) (5f * density);
            dockLiveLabel.setPadding(badgePadH, badgePadV, badgePadH, badgePadV);
            dockLiveLabel.setBackground(getDrawable(R.drawable.bg_live_text_badge));
            dockLiveLabel.setBackgroundTintList(ColorStateList.valueOf(palette.danger));

            // Layout variants via margins
            ViewGroup.MarginLayoutParams dockMlp =
                    bottomDock.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                            ? (ViewGroup.MarginLayoutParams) bottomDock.getLayoutParams() : null;
            // Margins give the dock its floating look: rail and icon_strip sit 10dp in from the
            // sides and bottom, original_floating 16dp, and any other dock style runs edge to
            // edge. The top margin is always 0.
            switch (uiStyle) {
                case "rail":
                case "icon_strip":
                    if (dockMlp != null) {
                        int margin = (int) (10f * density);
                        dockMlp.setMargins(margin, 0, margin, margin);
                    }
                    break;
                case "original_floating":
                    if (dockMlp != null) {
                        int margin = (int) (16f * density);
                        dockMlp.setMargins(margin, 0, margin, margin);
                    }
                    break;
                default:
                    if (dockMlp != null) dockMlp.setMargins(0, 0, 0, 0);
                    break;
            }
            // Reassigning the params is what makes the new margins take effect in the next layout
            // pass.
            if (dockMlp != null) bottomDock.setLayoutParams(dockMlp);
        } else {
            bottomDock.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            fabStream.setVisibility(View.VISIBLE);
            topStreamLeftButton.setVisibility(View.VISIBLE);
            fabLiveLabel.setVisibility(View.VISIBLE);

            // Bar styles differ in where the button sits and how deep the cutout in the bar around
            // it is; the cradle margin is the gap between button and cutout, the corner radius
            // rounds the cutout's edges.
            switch (uiStyle) {
                case "end_fab":
                    bottomBar.setFabAlignmentMode(
                            com.google.android.material.bottomappbar.BottomAppBar.FAB_ALIGNMENT_MODE_END);
                    bottomBar.setFabCradleMargin(8f * density);
                    bottomBar.setFabCradleRoundedCornerRadius(28f * density);
                    bottomBar.setCradleVerticalOffset(0f);
                    if (barLp != null) barLp.setMargins(0, 0, 0, 0);
                    fabStream.setSize(FloatingActionButton.SIZE_NORMAL);
                    topStreamLeftButton.setVisibility(View.VISIBLE);
                    break;
                // Compact uses a 44dp custom button size and resizes the label to the same square
                // so the label still covers the button exactly.
                case "compact":
                    bottomBar.setFabAlignmentMode(
                            com.google.android.material.bottomappbar.BottomAppBar.FAB_ALIGNMENT_MODE_CENTER);
                    bottomBar.setFabCradleMargin(6f * density);
                    bottomBar.setFabCradleRoundedCornerRadius(20f * density);
                    if (barLp != null) barLp.setMargins(0, 0, 0, 0);
                    int compactSize = (int) (44f * density);
                    fabStream.setCustomSize(compactSize);
                    ViewGroup.LayoutParams fLp = fabLiveLabel.getLayoutParams();
                    fLp.width = compactSize; fLp.height = compactSize;
                    fabLiveLabel.setLayoutParams(fLp);
                    fabLiveLabel.setTextSize(11f);
                    break;
                case "flat":
                    bottomBar.setFabAlignmentMode(
                            com.google.android.material.bottomappbar.BottomAppBar.FAB_ALIGNMENT_MODE_CENTER);
                    bottomBar.setFabCradleMargin(0f);
                    bottomBar.setFabCradleRoundedCornerRadius(0f);
                    bottomBar.setCradleVerticalOffset(0f);
                    if (barLp != null) barLp.setMargins(0, 0, 0, 0);
                    // A custom size of 0 clears any custom size, so the standard setSize value
                    // takes over again.
                    fabStream.setCustomSize(0);
                    fabStream.setSize(FloatingActionButton.SIZE_NORMAL);
                    break;
                // Pill insets the bar 12dp from the sides and bottom; its rounded background is
                // set further down.
                case "pill":
                    bottomBar.setFabAlignmentMode(
                            com.google.android.material.bottomappbar.BottomAppBar.FAB_ALIGNMENT_MODE_CENTER);
                    bottomBar.setFabCradleMargin(8f * density);
                    bottomBar.setFabCradleRoundedCornerRadius(28f * density);
                    if (barLp != null) {
                        int m = (int) (12f * density);
                        barLp.setMargins(m, 0, m, m);
                    }
                    fabStream.setSize(FloatingActionButton.SIZE_NORMAL);
                    break;
                // Default sizes the label to 56dp, the size of a normal floating action button, so
                // the label covers it.
                default:
                    bottomBar.setFabAlignmentMode(
                            com.google.android.material.bottomappbar.BottomAppBar.FAB_ALIGNMENT_MODE_CENTER);
                    bottomBar.setFabCradleMargin(10f * density);
                    bottomBar.setFabCradleRoundedCornerRadius(28f * density);
                    bottomBar.setCradleVerticalOffset(0f);
                    if (barLp != null) barLp.setMargins(0, 0, 0, 0);
                    fabStream.setCustomSize(0);
                    fabStream.setSize(FloatingActionButton.SIZE_NORMAL);
                    ViewGroup.LayoutParams ml = fabLiveLabel.getLayoutParams();
                    ml.width = ml.height = (int) (56f * density);
                    fabLiveLabel.setLayoutParams(ml);
                    fabLiveLabel.setTextSize(15f);
                    break;
            }
            if (barLp != null) bottomBar.setLayoutParams(barLp);

            // Corners per theme token
            float corner = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, palette.fabCornerDp, getResources().getDisplayMetrics());
            ShapeAppearanceModel fabShape =
                fabStream.getShapeAppearanceModel().toBuilder()
                    .setAllCornerSizes(corner)
                    .build();
            fabStream.setShapeAppearanceModel(fabShape);
        }

        // All LIVE surfaces share palette.danger as their color, with white text on top;
        // updateLiveIndicators repaints the same properties on every screen change.
        bottomBar.setBackgroundTintList(ColorStateList.valueOf(palette.barBg));
        int liveColor = palette.danger;
        fabStream.setBackgroundTintList(ColorStateList.valueOf(liveColor));
        fabLiveLabel.setTextColor(0xFFFFFFFF);
        dockLiveLabel.setTextColor(0xFFFFFFFF);
        dockLiveLabel.setBackground(getDrawable(R.drawable.bg_live_text_badge));
        dockLiveLabel.setBackgroundTintList(ColorStateList.valueOf(liveColor));
        fabLiveLabel.setTextColor(0xFFFFFFFF);
        fabLiveLabel.setBackground(getDrawable(R.drawable.bg_live_text_badge));
        fabLiveLabel.setBackgroundTintList(ColorStateList.valueOf(liveColor));
        // Background for the dock: palette bar color with a border stroke 1dp wide truncated to
        // whole pixels, for example 2px at density 2.625.
        android.graphics.drawable.GradientDrawable barBg =
            new android.graphics.drawable.GradientDrawable();
        barBg.setColor(palette.barBg);
        barBg.setStroke((int) (1 * getResources().getDisplayMetrics().density),
                palette.border);
        // Corner radius depends on the bottom bar style: floating original,
        // rail, or the theme token for the rest
        float barCorner = "original_floating".equals(uiStyle) ? 30f
                : "rail".equals(uiStyle) ? 12f : palette.barCornerDp;
        barBg.setCornerRadius(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, barCorner, getResources().getDisplayMetrics()));
        // Set in every mode; while the bar layout is active the dock is GONE, so this background
        // only shows in dock layouts.
        bottomDock.setBackground(barBg);
        // Pill replaces the bar's background with its own rounded shape of 20dp corners; every
        // other style keeps the bar's own background shape and only tints it.
        if ("pill".equals(uiStyle)) {
            android.graphics.drawable.GradientDrawable pill =
                new android.graphics.drawable.GradientDrawable();
            pill.setColor(palette.barBg);
            pill.setStroke((int) (1 * getResources().getDisplayMetrics().density), palette.border);
            pill.setCornerRadius(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics()));
            bottomBar.setBackground(pill);
        } else {
            bottomBar.setBackgroundTintList(ColorStateList.valueOf(palette.barBg));
        }

        // Tint dock labels to the theme
        for (int id : Arrays.asList(R.id.dock_map_label, R.id.dock_top_label,
                R.id.dock_search_label, R.id.dock_profile_label,
                R.id.dock_live_caption)) {
            TextView t = findViewById(id);
            if (t != null) t.setTextColor(palette.textSecondary);
        }

        // Repaints with the loaded palette and current selection; refreshDockColors returns at
        // once unless the dock is visible.
        updateNavIcons(mapSelected, profileSelected, liveSelected);
        updateLiveIndicators();
        refreshDockColors();

        // Fragment backgrounds follow the (settings-defined) theme
        for (Fragment f : Arrays.asList(mapFragment, liveFragment, profileFragment)) {
            // Only fragments that are attached and have a view are repainted.
            if (f != null && f.isAdded() && f.getView() != null) {
                f.getView().setBackgroundColor(palette.windowBg);
                ThemeTinter.INSTANCE.applyTheme(f.getView());
            }
        }

        // The map is shown first so that the deep link and push handling below find a map fragment
        // to act on.
        showMapScreen(); // start on the map screen
        handleDeepLink(getIntent());
        // Runs after handleDeepLink; when a push extra is present it sets launchHandled, which
        // skips the auto-start block below.
        handlePushIntent(getIntent());

        // Auto-start: opt-in via preference, skipped for deep links and push intents
        if (!launchHandled) {
            launchHandled = true;
            android.content.Intent launch = getIntent();
            Uri launchData = launch != null ? launch.getData() : null;
        // Any link with the app's scheme counts as handled here, even one whose host
        // handleDeepLink ignores, so such a link also suppresses auto-start.
        boolean handledAction = launchData != null && "switchcamapp".equals(launchData.getScheme());
            if (!handledAction && getSharedPreferences("device_prefs", MODE_PRIVATE)
                    .getBoolean("pref_stream_auto_start", false)) {
                showLiveScreen();
                // The live fragment has to be attached before tryStartStream, so the transaction
                // queued by showLiveScreen is run right away; startPending is set before the call.
                getSupportFragmentManager().executePendingTransactions();
                if (liveFragment != null) {
                    liveFragment.startPending = true;
                    liveFragment.tryStartStream();
                }
            }
        }

        // Posting through the container's handler runs the task on the main thread 1600 ms later.
        fragmentContainer.postDelayed(new StartupTask(9, this), 1600);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // isFinishing is false during a configuration change such as rotation, so the service is
        // told to stop only when the activity is really going away and keeps running across
        // recreation.
        if (isFinishing()) {
            Intent stopIntent = new Intent(this, StreamingService.class);
            stopIntent.setAction("STOP_STREAMING");
            startService(stopIntent);
        }
    }

    @Override
    public final void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent; it is then routed exactly as in
        // onCreate.
        setIntent(intent);
        handleDeepLink(intent);
        handlePushIntent(intent);
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        // The device id is cleared before any navigation, so a later resume cannot open the same
        // viewer twice.
        if (pendingPushDeviceId == null) return;
        String deviceId = pendingPushDeviceId;
        pendingPushDeviceId = null;
        // Pending transactions are run both before and after showMapScreen, so the map fragment is
        // attached and current before openViewerWhenReady is called; the device id is passed as
        // both of its first two arguments.
        getSupportFragmentManager().executePendingTransactions();
        showMapScreen();
        getSupportFragmentManager().executePendingTransactions();
        if (mapFragment != null) {
            mapFragment.openViewerWhenReady(deviceId, deviceId, new UiCallback(this, 0));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume while a token exists in the "stream_push" preferences, launching
        // the coroutine on the IO dispatcher within the activity's lifecycle scope so it is
        // cancelled when the activity is destroyed.
        String token = getSharedPreferences("stream_push", MODE_PRIVATE).getString("token", null);
        if (token != null) BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(),
                CoroutineStart.DEFAULT, new ActivityStartCoroutine(this, token, null));
    }

    /**
     * A blank or missing id is ignored. The extra is removed so the same intent, handed back later
     * by getIntent, cannot be handled twice. launchHandled is set even when no auth token is
     * stored, so a push always suppresses auto-start; only with a token is navigation deferred to
     * onPostResume, after the activity's fragments have resumed.
     */
    public final void handlePushIntent(android.content.Intent intent) {
        if (intent == null) return;
        String deviceId = intent.getStringExtra("pushDeviceId");
        if (deviceId == null || StringsKt.isBlank(deviceId)) return;
        intent.removeExtra("pushDeviceId");
        launchHandled = true;
        SharedPreferences authPrefs = getSharedPreferences("auth_prefs", MODE_PRIVATE);
        if (authPrefs.getString("token", null) == null) return;
        pendingPushDeviceId = deviceId;
    }

    /** Handles the switchcamapp://stream and switchcamapp://auth deep links. */
    public final void handleDeepLink(android.content.Intent intent) {
        if (intent == null) return;
        Uri data = intent.getData();
        if (data == null || !"switchcamapp".equals(data.getScheme())
                || (!"auth".equals(data.getHost()) && !"stream".equals(data.getHost()))) return;
        // Stream links: a missing token returns silently, while a token that is blank after
        // trimming is reported through the callback as FALSE with "empty_token" and never reaches
        // the map fragment.
        if ("stream".equals(data.getHost())) {
            String token = data.getQueryParameter("token");
            if (token == null) return;
            // onCreate has already queued the map screen; it is added before it is shown again,
            // as in onPostResume, so the same fragment is not added twice.
            getSupportFragmentManager().executePendingTransactions();
            showMapScreen();
            // Runs the queued map transaction so that currentFragment is the attached map before
            // the pending token is stored on it.
            getSupportFragmentManager().executePendingTransactions();
            MapFragment target = currentFragment instanceof MapFragment
                    ? (MapFragment) currentFragment : mapFragment;
            if (target != null) {
                UiCallback callback = new UiCallback(this, 3);
                String trimmed = StringsKt.trim((CharSequence) token).toString();
                if (trimmed.length() == 0) {
                    callback.invoke(Boolean.FALSE, "empty_token");
                } else {
                    // The token and callback are stored on the fragment before openPendingStream
                    // is called, since that call is handed no arguments.
                    target.pendingStreamToken = trimmed;
                    target.pendingStreamCallback = callback;
                    target.openPendingStream();
                }
            }
            return;
        }
        // Auth links: the token goes to a coroutine in the activity's lifecycle scope, which runs
        // on the main thread and is cancelled with the activity.
        String token = data.getQueryParameter("token");
        if (token == null) return;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new TelegramAuthAction(this, token, null));
    }

    public final void openMap() {
        showMapScreen();
        // Runs the map transaction now so that currentFragment is the attached map fragment before
        // the settings fetch starts.
        getSupportFragmentManager().executePendingTransactions();

        MapFragment map = currentFragment instanceof MapFragment
                ? (MapFragment) currentFragment : mapFragment;
        if (map != null) {
            // Launched in the map fragment's own lifecycle scope, so the fetch is cancelled if
            // that fragment is destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(map), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, new FetchStreamSettings(new UiCallback(this, 1), map, null));
        } else {
            Toast.makeText(this, getString(R.string.map_error), Toast.LENGTH_SHORT).show();
        }
    }

    public final void toggleStream() {
        animatePress(fabStream);
        StreamFragment live = liveFragment;

        // Three cases: on the live screen while streaming, stop through a ToggleStateTask on the
        // fragment's ioScope; on the live screen while idle, go through the fragment's permission
        // check; anywhere else, only navigate to the live screen.
        boolean liveScreen = currentFragment instanceof StreamFragment;
        if (liveScreen) {
            if (isStreaming) {
                if (live != null) BuildersKt.launch(live.ioScope, EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new ToggleStateTask(live, null));
            } else {
                if (live != null) live.checkPermissionsBeforeStart();
            }
        } else {
            showLiveScreen(); // Elsewhere: jump to live screen
        }
        // Refreshes right away from the current isStreaming value; it does not wait for the
        // launched stop task to finish.
        updateLiveIndicators();
    }

    public static void animatePress(View view) {
        // Cancelling first lets rapid taps restart the shrink from the current scale instead of
        // queueing animations; the view shrinks to 82% in 120 ms before the end action runs.
        view.animate().cancel();
        view.animate().scaleX(0.82f).scaleY(0.82f).setDuration(120)
                .withEndAction(new ViewEndAction(view, 1)).start();
    }

    /** Finds a visible start-aligned navigation ImageButton, searching nested groups. */
    public static View findStartNavButton(ViewGroup bar) {
        // Depth-first over children in order, returning the first match. Masking with
        // HORIZONTAL_GRAVITY_MASK drops vertical and relative bits, so START|CENTER_VERTICAL
        // reduces to LEFT (3) and passes through the LEFT comparison.
        for (int i = 0; i < bar.getChildCount(); i++) {
            View view = bar.getChildAt(i);
            if (view instanceof ImageButton) {
                if (view.getVisibility() != View.VISIBLE) continue;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof androidx.appcompat.widget.Toolbar.LayoutParams) {
                    int gravity = ((androidx.appcompat.widget.Toolbar.LayoutParams) lp).gravity
                            & android.view.Gravity.HORIZONTAL_GRAVITY_MASK;
                    if (gravity == android.view.Gravity.LEFT
                            || gravity == android.view.Gravity.START) {
                        return view;
                    }
                }
            } else if (view instanceof ViewGroup) {
                View nested = findStartNavButton((ViewGroup) view);
                if (nested != null) return nested;
            }
        }
        return null;
    }

    /** Positions the top stream button relative to the bottom bar and its navigation icon. */
    public final void alignTopStreamButton() {
        float barWidth = bottomBar.getWidth();
        float buttonWidth = topStreamLeftButton.getWidth();
        // Before the first layout both widths are 0, so the call returns without moving anything;
        // the layout listeners in onCreate call it again later.
        if (barWidth <= 0 || buttonWidth <= 0) return;

        // Move 38% of the way from the start inset (padding + 20dp) towards the bar center
        float barStart = bottomBar.getPaddingStart();
        // Example: paddingStart 0 and density 2 give titleStart 40px; on a 1080px bar centerX = 40
        // + (540 - 40) * 0.38 = 230. A button at left 100 and 60px wide has its center at 130, so
        // translationX becomes 100.
        float titleStart = barStart + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics());
        float centerX = titleStart
                + (barWidth / 2f - titleStart) * 0.38f;
        // Based on getLeft, the layout position, which ignores translation, so calling this again
        // gives the same translation instead of adding to it.
        float currentCenter = topStreamLeftButton.getLeft() + buttonWidth / 2f;
        topStreamLeftButton.setTranslationX(centerX - currentCenter);

        // Vertical target: the bar's visible start navigation icon. Direct
        // children are checked first, then nested groups, then any visible button.
        Toolbar toolbar = (Toolbar) bottomBar;
        View navIcon = null;
        for (int i = 0; i < toolbar.getChildCount() && navIcon == null; i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton && v.getVisibility() == View.VISIBLE
                    && v.getLayoutParams() instanceof Toolbar.LayoutParams) {
                int gravity = ((Toolbar.LayoutParams) v.getLayoutParams()).gravity
                        & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (gravity == Gravity.LEFT || gravity == Gravity.START) {
                    navIcon = v;
                }
            }
        }
        if (navIcon == null) {
            for (int i = 0; i < toolbar.getChildCount() && navIcon == null; i++) {
                View v = toolbar.getChildAt(i);
                if (v instanceof ViewGroup) {
                    navIcon = findStartNavButton((ViewGroup) v);
                }
            }
        }
        if (navIcon == null) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View v = toolbar.getChildAt(i);
                if (v instanceof ImageButton
                        && v.getVisibility() == View.VISIBLE) {
                    navIcon = v; break;
                }
            }
        }
        ViewGroup root = topStreamLeftButton.getParent() instanceof ViewGroup
            ? (ViewGroup) topStreamLeftButton.getParent() : null;
        // Without a usable icon or parent, the vertical offset is reset to 0 rather than left at a
        // stale value.
        if (navIcon == null || navIcon.getHeight() <= 0 || root == null) {
            topStreamLeftButton.setTranslationY(0f);
            return;
        }
        // Starts from the icon's center within its own parent and adds each ancestor's top and
        // translation until reaching the button's parent, giving the center in that parent's
        // coordinates. Example: icon top 8 and height 48 inside a bar at top 1800 gives 1832; a
        // button at top 1700 and 56px tall centers at 1728, so translationY is 104.
        float iconCenterInToolbar = navIcon.getTop() + navIcon.getTranslationY() + navIcon.getHeight() / 2f;
        View parent = navIcon.getParent() instanceof View ? (View) navIcon.getParent() : null;
        while (parent != null && parent != root) {
            iconCenterInToolbar += parent.getTop() + parent.getTranslationY();
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        float stackTop = topStreamLeftButton.getTop() + topStreamLeftButton.getHeight() / 2f;
        topStreamLeftButton.setTranslationY(iconCenterInToolbar - stackTop);
    }

    public final void updateNavVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // In dock layouts only the dock follows the flag; the bar, button, top button and label
        // stay GONE even when visible is true.
        if (UiOptions.usesDockLayout(uiStyle)) {
            bottomDock.setVisibility(visibility);
            bottomBar.setVisibility(View.GONE);
            fabStream.setVisibility(View.GONE);
            topStreamLeftButton.setVisibility(View.GONE);
            fabLiveLabel.setVisibility(View.GONE);
        } else {
            bottomDock.setVisibility(View.GONE);
            bottomBar.setVisibility(visibility);
            fabStream.setVisibility(visibility);
            topStreamLeftButton.setVisibility(visibility);
            fabLiveLabel.setVisibility(visibility);
        }
    }

    public final void setFullscreen(boolean fullscreen) {
        Window window = getWindow();
        if (window == null) return;
        View decorView = window.getDecorView();
        if (decorView == null) return;
        // Sticky immersive hides the status and navigation bars; a swipe shows them briefly and
        // they hide again without clearing the flags.
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Clearing to 0 removes every system UI flag on the decor view, not only the ones set
            // above.
            decorView.setSystemUiVisibility(0);
        }
    }

    /**
     * Checks the server for a newer APK and offers it; the profile's "check for updates" button.
     * Results (up to date, failure) are reported as toasts through ResultCallback kind 1.
     */
    public final void checkForUpdates() {
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new AppUpdateCheckJob(this, true, new ResultCallback(1, this)));
    }

    /** UI style picker of the profile screen (ProfileClickListener mode 13). */
    public final void showUiStylePicker() {
        runProfileAction(13);
    }

    /** Bottom bar mode picker of the profile screen (ProfileClickListener mode 14). */
    public final void showBottomModePicker() {
        runProfileAction(14);
    }

    /** Language picker of the profile screen (ProfileClickListener mode 7). */
    public final void showLanguagePicker() {
        runProfileAction(7);
    }

    /** Premium upsell sheet of the profile screen (ProfileClickListener mode 4). */
    public final void openPremiumScreen() {
        runProfileAction(4);
    }

    /** Explains the favourite-audience count (ProfileClickListener mode 3). */
    public final void openFavoriteAudience() {
        runProfileAction(3);
    }

    /** The profile dialogs are built by ProfileClickListener for the profile fragment. */
    private void runProfileAction(int mode) {
        if (profileFragment == null) return;
        new ProfileClickListener(profileFragment, mode).onClick(fragmentContainer);
    }

    /**
     * Called by the live screen after it stopped streaming and cleared isStreaming: repaints the
     * button and the dock's LIVE item, on the main thread.
     */
    public final void stopLiveSession() {
        runOnUiThread(this::updateLiveIndicators);
    }

    public final void hideKeyboard(View view) {
        Object service = getSystemService(INPUT_METHOD_SERVICE);
        InputMethodManager imm = service instanceof InputMethodManager ? (InputMethodManager) service : null;
        if (imm == null) return;
        IBinder windowToken = null;
        // Token source in order of preference: the given view, then the focused view, then the
        // decor view; without any token nothing happens.
        if (view != null) {
            windowToken = view.getWindowToken();
        } else if (getCurrentFocus() != null) {
            View focused = getCurrentFocus();
            if (focused != null) windowToken = focused.getWindowToken();
        } else {
            windowToken = getWindow().getDecorView().getWindowToken();
        }
        if (windowToken == null) return;
        // The first call hides the keyboard only if it was not shown explicitly and uses the
        // chosen view's window, which can be a dialog's; the second, with flag 0, hides it
        // unconditionally for the activity window.
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public final void clearFocusAndHideKeyboard() {
        View focused = getCurrentFocus();
        // Focus is cleared before hiding, so a focused text field does not keep holding the
        // keyboard open.
        if (focused != null) focused.clearFocus();
        hideKeyboard(getWindow().getDecorView());
    }

    public final void updateLiveIndicators() {
        final boolean streaming = isStreaming;
        final boolean streamScreen = currentFragment instanceof StreamFragment;

        int liveColor = palette.danger;
        fabStream.setBackgroundTintList(ColorStateList.valueOf(liveColor));
        dockLiveLabel.setTextColor(0xFFFFFFFF);
        dockLiveLabel.setBackground(getDrawable(R.drawable.bg_live_text_badge));
        dockLiveLabel.setBackgroundTintList(ColorStateList.valueOf(liveColor));
        fabLiveLabel.setTextColor(0xFFFFFFFF);
        fabLiveLabel.setBackground(getDrawable(R.drawable.bg_live_text_badge));
        fabLiveLabel.setBackgroundTintList(ColorStateList.valueOf(liveColor));

        // The LIVE label on the FAB is hidden in the dock layouts
        boolean hideLiveLabel = UiOptions.usesDockLayout(uiStyle);

        // With the live screen in front, the button shows a white stop icon while streaming and a
        // white play icon otherwise; on any other screen it shows no icon and the LIVE text, which
        // is hidden in dock layouts.
        if (streaming && streamScreen) {
            fabLiveLabel.setVisibility(View.GONE);
            Drawable stopIcon = loadTintedDrawable(R.drawable.ic_nav_stop_fab);
            stopIcon.mutate().setTint(getColor(R.color.white));
            fabStream.setImageDrawable(stopIcon);
            // Clearing the image tint keeps the button's own tint from recoloring the white icon.
            fabStream.setImageTintList(null);
            dockLiveLabel.setText(getString(R.string.stream_stop));
        } else if (streamScreen) {
            fabLiveLabel.setVisibility(View.GONE);
            Drawable playIcon = loadTintedDrawable(R.drawable.ic_nav_play_fab);
            playIcon.mutate().setTint(getColor(R.color.white));
            fabStream.setImageDrawable(playIcon);
            fabStream.setImageTintList(null);
            dockLiveLabel.setText(getString(R.string.stream_start));
        } else {
            fabLiveLabel.setVisibility(hideLiveLabel ? View.GONE : View.VISIBLE);
            fabLiveLabel.setText("LIVE");
            fabStream.setImageDrawable(null);
            fabStream.setImageTintList(null);
            dockLiveLabel.setText("LIVE");
        }

        // Runs last so that for original_floating its pill background replaces the badge painted
        // above.
        updateLiveDockLabel();
    }

    public final void updateLiveDockLabel() {
        // Only original_floating uses this pill; the "streaming" look needs both isStreaming and
        // the live screen in front.
        if (!"original_floating".equals(uiStyle)) return;
        final boolean streaming = isStreaming && currentFragment instanceof StreamFragment;
        // Pill on the floating LIVE item: danger color while streaming, accent otherwise
        float density = getResources().getDisplayMetrics().density;
        android.graphics.drawable.GradientDrawable pill =
                new android.graphics.drawable.GradientDrawable();
        pill.setCornerRadius(16f * density);
        pill.setColor(streaming ? palette.danger : palette.accent);
        dockLiveLabel.setBackground(pill);
        // The danger tint set earlier on the label would otherwise recolor the pill, so the tint
        // list is cleared after the new background is set.
        dockLiveLabel.setBackgroundTintList(null);
        // Text is black on the danger pill and window-background colored on the accent pill.
        dockLiveLabel.setTextColor(streaming ? 0xFF000000 : palette.windowBg);
        dockLiveLabel.setMinHeight((int) (32f * density));
        dockLiveLabel.setContentDescription(getString(streaming
                ? R.string.original_stop_stream : R.string.nav_stream));
        // The label's description is copied to the whole dock item, so accessibility reads the
        // same text from either view.
        dockLive.setContentDescription(dockLiveLabel.getContentDescription());
    }

    public static void tintDockIcon(MainActivity activity, int selectedColor, int normalColor,
                                    int viewId, int drawableRes, boolean selected) {
        ImageView icon = activity.findViewById(viewId);
        // A view id missing from the layout is ignored. The selected icon is scaled to 108% over
        // 180 ms, and any running scale animation is cancelled first so repeated refreshes do not
        // queue.
        if (icon == null) return;
        Drawable drawable = activity.loadTintedDrawable(drawableRes);
        drawable.mutate().setTint(selected ? selectedColor : normalColor);
        icon.setImageDrawable(drawable);
        icon.animate().cancel();
        icon.animate().scaleX(selected ? 1.08f : 1f).scaleY(selected ? 1.08f : 1f)
                .setDuration(180).start();
    }

    /** Tints the dock icons and labels to the palette and animates the selected item. */
    public final void refreshDockColors() {
        // Returns at once unless the dock is visible, so in bar layouts this method changes
        // nothing.
        if (bottomDock == null || bottomDock.getVisibility() != View.VISIBLE) return;
        int accent = palette.accent;
        tintDockIcon(this, accent, palette.accentMuted, R.id.dock_map_icon,
            R.drawable.ic_nav_map_pin_line, mapSelected);
        // The top and search dock icons are always drawn unselected; only map and profile take the
        // accent color.
        tintDockIcon(this, accent, palette.accentMuted, R.id.dock_top_icon,
            R.drawable.ic_nav_top_flame_fill, false);
        tintDockIcon(this, accent, palette.accentMuted, R.id.dock_search_icon,
            R.drawable.ic_nav_search_binoculars_line, false);
        tintDockIcon(this, accent, palette.accentMuted, R.id.dock_profile_icon,
            R.drawable.ic_nav_profile_user_line, profileSelected);

        TextView map = findViewById(R.id.dock_map_label);
        if (map != null) map.setTextColor(mapSelected ? accent : palette.accentMuted);
        TextView profile = findViewById(R.id.dock_profile_label);
        if (profile != null) profile.setTextColor(profileSelected ? accent : palette.accentMuted);

        dockLiveLabel.animate().cancel();
        dockLiveLabel.animate().scaleX(liveSelected ? 1.08f : 1f)
                .scaleY(liveSelected ? 1.08f : 1f).setDuration(180).start();
        android.graphics.drawable.Drawable liveBg = getDrawable(R.drawable.bg_live_text_badge);
        if (liveBg != null) liveBg = liveBg.mutate();
        dockLiveLabel.setBackground(liveBg);
        dockLiveLabel.setBackgroundTintList(ColorStateList.valueOf(palette.danger));
        // The LIVE item is slightly faded at 0.92 alpha unless the live screen is selected.
        dockLiveLabel.setAlpha(liveSelected ? 1f : 0.92f);
        // Runs last so the floating style's pill replaces the badge background set just above.
        updateLiveDockLabel();
    }

    // Cache of rendered nav icons, keyed by drawable resource
    public final LinkedHashMap<Integer,
            android.graphics.drawable.Drawable.ConstantState> drawableCache =
            new LinkedHashMap<>();

    /**
     * Renders the resource once into a square bitmap of bottom_bar_icon_glyph_size and caches it;
     * every call returns a new mutated drawable, so a caller's setTint or setAlpha never reaches
     * another caller's copy. A missing resource throws IllegalArgumentException.
     */
    public final android.graphics.drawable.Drawable loadTintedDrawable(int drawableRes) {
        android.graphics.drawable.Drawable.ConstantState cached = drawableCache.get(drawableRes);
        if (cached != null) {
            return cached.newDrawable(getResources()).mutate();
        }

        android.graphics.drawable.Drawable source = AppCompatResources.getDrawable(this, drawableRes);
        if (source == null) {
            throw new IllegalArgumentException("drawable missing: " + drawableRes);
        }

        int targetSize = getResources().getDimensionPixelSize(R.dimen.bottom_bar_icon_glyph_size);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(targetSize,
                targetSize, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);

        // Drawables without an intrinsic size report -1, so the target size is used instead.
        int drawWidth = source.getIntrinsicWidth() > 0 ? source.getIntrinsicWidth() : targetSize;
        int drawHeight = source.getIntrinsicHeight() > 0 ? source.getIntrinsicHeight() : targetSize;
        // Fits the drawable inside the square keeping its aspect ratio and centers it. Example:
        // target 72 and intrinsic 96x48 give scale min(0.75, 1.5) = 0.75, drawn at 72x36 with left
        // 0 and top 18.
        float scale = Math.min((float) targetSize / drawWidth, (float) targetSize / drawHeight);
        int scaledWidth = (int) (drawWidth * scale);
        int scaledHeight = (int) (drawHeight * scale);
        int left = (targetSize - scaledWidth) / 2;
        int top = (targetSize - scaledHeight) / 2;

        source.setBounds(left, top, left + scaledWidth, top + scaledHeight);
        source.draw(canvas);
        android.graphics.drawable.Drawable bitmapDrawable =
                new android.graphics.drawable.BitmapDrawable(getResources(), bitmap);
        android.graphics.drawable.Drawable.ConstantState renderedState = bitmapDrawable.getConstantState();

        // Without a constant state the bitmap drawable is returned as it is and nothing is cached.
        if (renderedState == null) {
            return bitmapDrawable;
        }

        drawableCache.put(drawableRes, renderedState);
        return renderedState.newDrawable(getResources()).mutate();
    }

    public final void updateNavIcons(boolean map, boolean top, boolean live) {
        // Records the selection first, because refreshDockColors at the end reads these flags.
        mapSelected = map;
        profileSelected = top;
        liveSelected = live;
        android.graphics.drawable.Drawable map_icon = loadTintedDrawable(R.drawable.ic_nav_map_pin_line);
        // Alpha is reset to 255 on each icon so an earlier fade cannot carry over; map and profile
        // take the accent color when selected, while search and the top button's icon are always
        // drawn muted.
        map_icon.setTint(map ? palette.accent : palette.accentMuted);
        map_icon.setAlpha(255);
        bottomBar.setNavigationIcon(map_icon);

        MenuItem searchItem = bottomBar.getMenu().findItem(R.id.bottom_nav_search);
        if (searchItem != null) {
            android.graphics.drawable.Drawable search_icon = loadTintedDrawable(R.drawable.ic_nav_search_binoculars_line);
            search_icon.setTint(palette.accentMuted);
            search_icon.setAlpha(255);
            searchItem.setIcon(search_icon);
            // The menu item's icon tint list is set to the same color, so the menu's theme tint
            // cannot override it.
            MenuItemCompat.setIconTintList(searchItem, ColorStateList.valueOf(palette.accentMuted));
        }

        android.graphics.drawable.Drawable top_icon = loadTintedDrawable(R.drawable.ic_nav_top_flame_fill);
        top_icon.setTint(palette.accentMuted);
        top_icon.setAlpha(255);
        topStreamLeftButton.setImageDrawable(top_icon);

        MenuItem settingsItem = bottomBar.getMenu().findItem(R.id.bottom_nav_settings);
        // When the settings item is absent the method returns here, before refreshDockColors runs.
        if (settingsItem == null) return;
        android.graphics.drawable.Drawable settings_icon = loadTintedDrawable(R.drawable.ic_nav_profile_user_line);
        settings_icon.setTint(top ? palette.accent : palette.accentMuted);
        settings_icon.setAlpha(255);
        settingsItem.setIcon(settings_icon);
        MenuItemCompat.setIconTintList(settingsItem, ColorStateList.valueOf(top ? palette.accent : palette.accentMuted));
        refreshDockColors();
    }

    public final void showMapScreen() {
        // Order matters: selection flags are set before the switch, and updateLiveIndicators runs
        // after switchFragment because it reads currentFragment.
        clearFocusAndHideKeyboard();
        fragmentContainer.setVisibility(View.VISIBLE);
        updateNavIcons(true, false, false);
        if (mapFragment == null) mapFragment = new MapFragment();
        switchFragment(mapFragment);
        updateLiveIndicators();
    }

    public final void switchFragment(Fragment target) {
        Fragment previous = currentFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Slide direction follows rank: map 0, live or any fragment other than profile 2, profile
        // 4. Map to profile (0 to 4) enters from the right; profile to live (4 to 2) enters from
        // the left. A first add with no other screen fades in; reselecting the current screen has
        // no animation.
        if (previous != null && !previous.equals(target) && previous.isAdded()) {
            // Slide direction follows the screen order: map, then live, then profile
            int targetRank = target instanceof MapFragment ? 0
                    : (target instanceof StreamFragment || !(target instanceof ProfileFragment)) ? 2 : 4;
            int previousRank = 4;
            if (previous instanceof MapFragment) {
                previousRank = 0;
            } else if (previous instanceof StreamFragment || !(previous instanceof ProfileFragment)) {
                previousRank = 2;
            }
            if (targetRank > previousRank) {
                transaction.setCustomAnimations(R.anim.fragment_enter_slide_right,
                        R.anim.fragment_exit_slide_left, 0, 0);
            } else {
                transaction.setCustomAnimations(R.anim.fragment_enter_slide_left,
                        R.anim.fragment_exit_slide_right, 0, 0);
            }
        } else if (!target.isAdded()) {
            transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out, 0, 0);
        }
        // Other added screens are hidden instead of removed, so their views and state survive
        // switching; a screen already hidden is left alone.
        for (Fragment f : Arrays.asList(mapFragment, liveFragment, profileFragment)) {
            if (f == null || !f.isAdded()) continue;
            if (f.equals(target)) {
                transaction.show(f);
                continue;
            }
            if (!f.isHidden()) {
                transaction.hide(f);
            }
        }
        if (!target.isAdded()) {
            transaction.add(R.id.fragment_container, target);
        }
        // commit runs later, so callers that need the fragment attached right away call
        // executePendingTransactions; currentFragment is updated now regardless.
        transaction.commit();
        currentFragment = target;
    }

    public final void showProfileScreen() {
        clearFocusAndHideKeyboard();
        fragmentContainer.setVisibility(View.VISIBLE);
        updateNavIcons(false, true, false);
        if (profileFragment == null) profileFragment = new ProfileFragment();
        switchFragment(profileFragment);
        updateLiveIndicators();
    }

    public final void showLiveScreen() {
        clearFocusAndHideKeyboard();
        fragmentContainer.setVisibility(View.VISIBLE);
        updateNavIcons(false, false, true);
        if (liveFragment == null) liveFragment = new StreamFragment();
        switchFragment(liveFragment);
        updateLiveIndicators();
    }

    /** Builds and shows the stream search dialog with its sort, source, topic and state filters. */
    public final void showSearchSheet() {
        // M is 16dp and S 8dp in pixels, the padding and spacing units for the whole sheet.
        final int M = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());
        final int S = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(M, M, M, M / 2);
        // The root starts fully transparent and 18dp lower, so it stays invisible until its alpha
        // is raised; the root is handed to the ShowListener below.
        root.setAlpha(0f);
        root.setTranslationY(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                18f, root.getResources().getDisplayMetrics()));
        root.setBackgroundColor(palette.windowBg);

        EditText searchEdit = new EditText(this);
        searchEdit.setHint(getString(R.string.stream_search_hint));
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setSingleLine(true);
        searchEdit.setTextColor(palette.textPrimary);
        searchEdit.setHintTextColor(getColor(R.color.text_hint));
        searchEdit.setBackground(getDrawable(R.drawable.card_background));
        searchEdit.setPadding(M, M / 2, M, M / 2);
        searchEdit.setOnEditorActionListener(new EditorActionHandler(this));

        LinearLayout filtersRow = new LinearLayout(this);
        filtersRow.setOrientation(LinearLayout.HORIZONTAL);

        ListView listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setVerticalScrollBarEnabled(false);
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        listView.setOnTouchListener(new TouchFocusHandler(searchEdit, this));

        SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(this);
        // Height 0 with weight 1 lets the refreshable list take whatever height is left after the
        // search field, toggle and filter area.
        LinearLayout.LayoutParams swipeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
        );
        swipeParams.topMargin = S;
        refreshLayout.setLayoutParams(swipeParams);
        refreshLayout.setColorSchemeColors(palette.accent, palette.accent);
        refreshLayout.addView(listView);

        root.addView(searchEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout filtersContent = new LinearLayout(this);
        filtersContent.setOrientation(LinearLayout.VERTICAL);

        ScrollView filtersScroll = new ScrollView(this);
        // The filter area starts hidden; the toggle button's listener receives both the scroll
        // view and the button, and the area has a fixed height of 180dp.
        filtersScroll.setVisibility(View.GONE);
        filtersScroll.addView(filtersContent);

        Button toggle = new Button(this);
        toggle.setText(R.string.search_expand_filters);
        toggle.setAllCaps(false);
        toggle.setMinHeight((int) (48f * toggle.getResources().getDisplayMetrics().density));
        toggle.setTextColor(palette.accent);
        toggle.setBackgroundColor(Color.TRANSPARENT);
        toggle.setOnClickListener(new FilterClickListener(this, searchEdit, filtersScroll, toggle, 0));
        root.addView(toggle);

        int filtersHeight = (int) (180f * getResources().getDisplayMetrics().density);
        root.addView(filtersScroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, filtersHeight));

        LinearLayout.LayoutParams filtersLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        filtersLayoutParams.topMargin = S;
        filtersContent.addView(filtersRow, filtersLayoutParams);
        root.addView(refreshLayout);

        // These holders are shared by reference with every listener built below, so a change one
        // listener makes is seen by the next applyFilters call, whichever control triggers it.
        // Sort 0 means no top limit and the source starts as "all".
        // Closed streams start shown, as their box starts checked.
        Ref.IntRef selectedSort = new Ref.IntRef();
        Ref.BooleanRef showOffline = new Ref.BooleanRef();
        Ref.BooleanRef showClosed = new Ref.BooleanRef();
        showClosed.element = true;
        Ref.ObjectRef<String> selectedSource = new Ref.ObjectRef<>();
        selectedSource.element = "all";
        Ref.ObjectRef<CompoundButton> closedCheck = new Ref.ObjectRef<>();
        Ref.ObjectRef<Function0<Unit>> resetMode = new Ref.ObjectRef<>();
        // The source buttons are created before ModeResetAction exists; because they hold this
        // holder and not its value, they see the reset action assigned further down.
        resetMode.element = new ConfigProvider(2);
        LinkedHashSet<String> selectedTopics = new LinkedHashSet<>();
        Ref.ObjectRef<List<StreamListItem>> rawStreams = new Ref.ObjectRef<>();
        List<StreamListItem> initialStreams = Collections.emptyList();
        rawStreams.element = initialStreams;
        Ref.ObjectRef<List<StreamListItem>> filteredStreams = new Ref.ObjectRef<>();
        filteredStreams.element = initialStreams;
        // Per-dialog map handed to the comparators and listeners; cachedRandomValue is the helper
        // that fills such a map with one stable random value per key.
        LinkedHashMap<String, Double> hashRandomCache = new LinkedHashMap<>();

        ArrayList<StreamListItem> viewList = new ArrayList<>();
        ScreenHelper adapter = new ScreenHelper(this, M, S, viewList);
        listView.setAdapter(adapter);

        // The last argument is the sort mode; applyFilters keeps only the first 1, 10 or 100
        // results for these.
        Button btnTop1  = createSortButton(this, searchEdit, selectedSort, filtersRow, rawStreams,
                showClosed, selectedSource, selectedTopics, showOffline, hashRandomCache, filteredStreams, adapter, "TOP 1", 1);
        Button btnTop10 = createSortButton(this, searchEdit, selectedSort, filtersRow, rawStreams,
            showClosed, selectedSource, selectedTopics, showOffline, hashRandomCache, filteredStreams, adapter, "TOP 10", 10);
        Button btnTop100 = createSortButton(this, searchEdit, selectedSort, filtersRow, rawStreams,
            showClosed, selectedSource, selectedTopics, showOffline, hashRandomCache, filteredStreams, adapter, "TOP 100", 100);

        int rowIdx = 0;
        // Equal weights split the row into three equal widths, with a gap of half of S before
        // every button after the first.
        for (View buttonView : Arrays.asList(btnTop1, btnTop10, btnTop100)) {
            Button button = (Button) buttonView;
            button.setAlpha(0.85f);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            if (rowIdx > 0) buttonParams.setMarginStart(S / 2);
            filtersRow.addView(button, buttonParams);
            rowIdx++;
        }

        AppCompatCheckBox showClosedCheck = new AppCompatCheckBox(this, null);
        showClosedCheck.setText(getString(R.string.search_show_closed));
        showClosedCheck.setChecked(true);
        showClosedCheck.setTextColor(palette.textPrimary);
        showClosedCheck.setButtonTintList(ColorStateList.valueOf(palette.accent));
        showClosedCheck.setTextSize(15f);
        showClosedCheck.setMinHeight((int) (44f * showClosedCheck.getResources().getDisplayMetrics().density));
        showClosedCheck.setOnCheckedChangeListener(new FilterCheckListener(this, searchEdit, showClosed, rawStreams,
                selectedSource, selectedTopics, selectedSort, showOffline, hashRandomCache, filteredStreams, adapter, 0));
        closedCheck.element = showClosedCheck;
        LinearLayout.LayoutParams closedParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        closedParams.topMargin = S;
        filtersContent.addView(showClosedCheck, closedParams);

        AppCompatCheckBox hideOfflineCheck = new AppCompatCheckBox(this, null);
        hideOfflineCheck.setText(R.string.search_offline);
        hideOfflineCheck.setTextColor(palette.textPrimary);
        hideOfflineCheck.setButtonTintList(ColorStateList.valueOf(palette.accent));
        hideOfflineCheck.setOnCheckedChangeListener(new SourceCheckListener(showOffline, showClosed, selectedSort,
                rawStreams, selectedSource, filteredStreams, adapter, searchEdit, hashRandomCache, selectedTopics));
        filtersContent.addView(hideOfflineCheck);

        LinearLayout sourceRow = new LinearLayout(this);
        sourceRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams sourceRowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        sourceRowParams.topMargin = S;
        sourceRow.setLayoutParams(sourceRowParams);

        // The list is passed to each button before it is filled; since the listeners hold the list
        // itself, they see all three buttons once construction ends.
        ArrayList<Button> sourceButtons = new ArrayList<>();
        sourceButtons.add(createSourceButton(this, searchEdit, resetMode, selectedSource, sourceButtons, rawStreams,
                showClosed, selectedTopics, selectedSort, showOffline, hashRandomCache, filteredStreams, adapter, getString(R.string.stream_filter_source_all), "all"));
        sourceButtons.add(createSourceButton(this, searchEdit, resetMode, selectedSource, sourceButtons, rawStreams,
                showClosed, selectedTopics, selectedSort, showOffline, hashRandomCache, filteredStreams, adapter, getString(R.string.stream_filter_source_studio), "studio"));
        sourceButtons.add(createSourceButton(this, searchEdit, resetMode, selectedSource, sourceButtons, rawStreams,
                showClosed, selectedTopics, selectedSort, showOffline, hashRandomCache, filteredStreams, adapter, getString(R.string.stream_filter_source_mobile), "mobile"));

        int sourceIdx = 0;
        for (Button button : sourceButtons) {
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            if (sourceIdx > 0) buttonParams.setMarginStart(S / 2);
            sourceRow.addView(button, buttonParams);
            sourceIdx++;
        }
        // Marks the initial "all" button as selected.
        highlightSelectedButtons(sourceButtons, selectedSource, this);
        filtersContent.addView(sourceRow);

        TextView topicLabel = new TextView(this);
        topicLabel.setText(getString(R.string.stream_search_topics_section));
        topicLabel.setTextColor(palette.textSecondary);
        topicLabel.setTextSize(12f);
        topicLabel.setPadding(0, S, 0, S / 4);
        filtersContent.addView(topicLabel);

        HorizontalScrollView topicScroll = new HorizontalScrollView(this);
        topicScroll.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        topicScroll.setHorizontalScrollBarEnabled(false);

        LinearLayout topicChipsRow = new LinearLayout(this);
        topicChipsRow.setOrientation(LinearLayout.HORIZONTAL);
        addTopicChips(topicChipsRow, this, selectedTopics, searchEdit,
            rawStreams, showClosed, selectedSource, selectedSort, showOffline, hashRandomCache, filteredStreams, adapter);
        // Built last, after the hide-offline box, sort row, closed box, source buttons and topic
        // chips exist, since it receives all of them.
        resetMode.element = new ModeResetAction(hideOfflineCheck, selectedSort, showClosed, selectedSource,
            selectedTopics, filtersRow, closedCheck, this, searchEdit, rawStreams, showOffline, hashRandomCache,
            filteredStreams, adapter, sourceButtons, topicChipsRow);
        topicScroll.addView(topicChipsRow);
        filtersContent.addView(topicScroll);

        // The sheet takes 75% of the screen height; on a 2400px screen that is 1800px.
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.75f);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight));

        searchEdit.setTextColor(palette.textPrimary);
        searchEdit.setHintTextColor(palette.textSecondary);
        searchEdit.setMinHeight((int) (48f * getResources().getDisplayMetrics().density));
        android.graphics.drawable.GradientDrawable searchBg = new android.graphics.drawable.GradientDrawable();
        searchBg.setColor(palette.cardBg);
        searchBg.setCornerRadius(12f * getResources().getDisplayMetrics().density);
        int strokeWidth = (int) (1 * getResources().getDisplayMetrics().density);
        // The stroke is clamped to at least 1px, since on a display with density below 1 the cast
        // would give 0.
        searchBg.setStroke(strokeWidth < 1 ? 1 : strokeWidth, palette.border);
        searchEdit.setBackground(searchBg);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.stream_search_title);
        dialogBuilder.setView(root);
        dialogBuilder.setNegativeButton(R.string.btn_cancel, null);
        AlertDialog dialog = dialogBuilder.create();

        dialog.setOnDismissListener(new DismissListener(this, dialog));
        dialog.setOnShowListener(new ShowListener(dialog, this, root));

        listView.setOnItemClickListener(new ItemClickListener(filteredStreams, this, searchEdit, dialog));

        searchEdit.addTextChangedListener(new TextChangeWatcher(showClosed, showOffline, selectedSort,
                rawStreams, selectedSource, filteredStreams, adapter, searchEdit, hashRandomCache, selectedTopics));
        // One load job serves both the pull-to-refresh binding and the initial load launched in
        // the activity's lifecycle scope just below.
        StreamLoadJob loadStreamsAction = new StreamLoadJob(rawStreams, this, refreshLayout, dialog, searchEdit,
                showClosed, selectedSource, selectedTopics, selectedSort, showOffline, hashRandomCache, filteredStreams, adapter, null);
        refreshLayout.setOnRefreshListener(new InputBinding(this, searchEdit, loadStreamsAction, refreshLayout));
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new StreamRefreshJob(loadStreamsAction, null));

        dialog.show();
    }

    /** Applies the search text and all filters to the raw streams and refreshes the adapter. */
    public static void applyFilters(EditText searchEdit,
                                    Ref.ObjectRef<List<StreamListItem>> rawStreams,
                                    Ref.BooleanRef showClosed,
                                    Ref.ObjectRef<String> selectedSource,
                                    LinkedHashSet<String> selectedTopics,
                                    Ref.IntRef selectedSort,
                                    Ref.BooleanRef showOffline,
                                    Map<String, Double> hashRandomCache,
                                    Ref.ObjectRef<List<StreamListItem>> filteredStreams,
                                    ScreenHelper adapter) {
        Editable editable = searchEdit.getText();
        // The query is trimmed and lowercased with Locale.ROOT, so matching does not depend on the
        // device language, for example the Turkish dotted and dotless i.
        String query = editable != null
                ? StringsKt.trim((CharSequence) editable.toString()).toString().toLowerCase(Locale.ROOT)
                : "";

        // Closed streams only appear when enabled and no top ranking is active
        List<StreamListItem> visible = new ArrayList<>();
        for (StreamListItem item : rawStreams.element) {
            // A closed stream survives only when showClosed is on and sort mode is 0; with
            // showClosed on and mode 10 it is dropped.
            if (item.lastBroadcastAt != null && (!showClosed.element || selectedSort.element != 0)) continue;
            visible.add(item);
        }
        if (query.length() > 0) {
            List<StreamListItem> matching = new ArrayList<>();
            for (StreamListItem item : visible) {
                // Case-insensitive substring match on title, id or description; any one of the
                // three is enough.
                if (item.displayName.toLowerCase(Locale.ROOT).contains(query)
                        || Objects.toString(item.deviceId, "").toLowerCase(Locale.ROOT).contains(query)
                        || item.shareTitle.toLowerCase(Locale.ROOT).contains(query)) {
                    matching.add(item);
                }
            }
            visible = matching;
        }
        if (showOffline.element) {
            List<StreamListItem> offline = new ArrayList<>();
            for (StreamListItem item : visible) {
                if (item.lastBroadcastAt != null) offline.add(item);
            }
            visible = offline;
        }
        // Only "studio" and "mobile" filter by source; "all" or any other value keeps every item.
        if ("studio".equals(selectedSource.element) || "mobile".equals(selectedSource.element)) {
            List<StreamListItem> fromSource = new ArrayList<>();
            for (StreamListItem item : visible) {
                if (Objects.equals(item.source, selectedSource.element)) fromSource.add(item);
            }
            visible = fromSource;
        }
        if (!selectedTopics.isEmpty()) {
            List<StreamListItem> withTopics = new ArrayList<>();
            for (StreamListItem item : visible) {
                if (TopicCatalog.matchesSelection(item.topics, selectedTopics)) withTopics.add(item);
            }
            visible = withTopics;
        }

        List<StreamListItem> sorted;
        // Mode 0 sorts with the RandomOrder comparator, every top mode with the tiebreak
        // comparator; both receive hashRandomCache.
        if (selectedSort.element == 0) {
            sorted = CollectionsKt.sortedWith(visible, new RandomOrder(1, hashRandomCache));
        } else {
            sorted = CollectionsKt.sortedWith(visible,
                    new TiebreakComparator(new StreamComparator(0), hashRandomCache));
        }

        // Open streams first, then the closed ones in their own order
        List<StreamListItem> open = new ArrayList<>();
        // Open streams keep the order just computed and come first; the closed ones follow, sorted
        // again by StreamComparator(1). Closed items only remain in mode 0, so in the top modes
        // the closed part is empty.
        for (StreamListItem item : sorted) {
            if (item.lastBroadcastAt == null) open.add(item);
        }
        List<StreamListItem> closed = new ArrayList<>();
        for (StreamListItem item : sorted) {
            if (item.lastBroadcastAt != null) closed.add(item);
        }
        List<StreamListItem> result = new ArrayList<>(open);
        result.addAll(CollectionsKt.sortedWith(closed, new StreamComparator(1)));

        int sort = selectedSort.element;
        // Top modes cut the list to the first N; with 25 visible streams and mode 10, the first 10
        // remain. Any other mode shows all.
        if (sort == 1) {
            result = CollectionsKt.take(result, 1);
        } else if (sort == 10) {
            result = CollectionsKt.take(result, 10);
        } else if (sort == 100) {
            result = CollectionsKt.take(result, 100);
        }

        // filteredStreams is set before the adapter is refilled, so item clicks index into the
        // same list the adapter shows.
        filteredStreams.element = result;
        adapter.clear();
        adapter.addAll(result);
        adapter.notifyDataSetChanged();
    }

    public static void addTopicChips(LinearLayout targetRow, final MainActivity hostActivity,
                                     final LinkedHashSet<String> selectedTopics,
                                     final EditText searchEdit,
                                     final Ref.ObjectRef<List<StreamListItem>> rawStreams,
                                     final Ref.BooleanRef showClosed,
                                     final Ref.ObjectRef<String> selectedSource,
                                     final Ref.IntRef selectedSort,
                                     final Ref.BooleanRef showOffline,
                                     final LinkedHashMap<String, Double> hashRandomCache,
                                     final Ref.ObjectRef<List<StreamListItem>> filteredStreams,
                                     final ScreenHelper adapter) {
        // Clears the row first, so calling this again rebuilds the chips instead of appending
        // duplicates.
        targetRow.removeAllViews();
        int chipSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f,
                hostActivity.getResources().getDisplayMetrics());

        for (Topic topic : TopicCatalog.TOPICS) {
            // Each chip is drawn selected when its topic id is already in selectedTopics, and gets
            // its own toggle action holding the row and all filter state.
            TextView chip = PaletteFactory.createTopicChip(hostActivity, topic, selectedTopics.contains(topic.id), true,
                    new SelectionToggleAction(selectedTopics, topic, targetRow, hostActivity,
                    searchEdit, rawStreams, showClosed, selectedSource, selectedSort,
                    showOffline, hashRandomCache, filteredStreams, adapter));
            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Only chips after the first get the 6dp start margin.
            if (targetRow.getChildCount() > 0) {
                chipParams.setMarginStart(chipSpacing);
            }
            targetRow.addView(chip, chipParams);
        }
    }

    public static void highlightSelectedButtons(ArrayList<Button> buttons, Ref.ObjectRef<String> selectedSource, MainActivity activity) {
        for (Button button : buttons) {
            Object tag = button.getTag();
            // A button whose tag is not a String is compared as null. With "studio" selected, that
            // button gets btn_primary at full alpha and the others btn_secondary at 0.85.
            boolean isSelected = Objects.equals(tag instanceof String ? (String) tag : null, selectedSource.element);
            button.setAlpha(isSelected ? 1.0f : 0.85f);
            button.setBackground(activity.getDrawable(isSelected ? R.drawable.btn_primary : R.drawable.btn_secondary));
        }
    }

    public static double cachedRandomValue(String key, Map<String, Double> activeMap) {
        // The first lookup of a key draws a value in [0, 1) and stores it; later lookups of that
        // key return the same value for as long as the map lives.
        Double cached = activeMap.get(key);
        if (cached == null) {
            cached = Random.Default.nextDouble();
            activeMap.put(key, cached);
        }
        return cached;
    }

    public static Button createSortButton(final MainActivity hostActivity,
                                          final EditText searchEdit,
                                          final Ref.IntRef selectedSort,
                                          final LinearLayout targetRow,
                                          final Ref.ObjectRef<List<StreamListItem>> rawStreams,
                                          final Ref.BooleanRef showClosed,
                                          final Ref.ObjectRef<String> selectedSource,
                                          final LinkedHashSet<String> selectedTopics,
                                          final Ref.BooleanRef showOffline,
                                          final LinkedHashMap<String, Double> hashRandomCache,
                                          final Ref.ObjectRef<List<StreamListItem>> filteredStreams,
                                          final ScreenHelper adapter,
                                          final String label,
                                          final int sortMode) {
        Button button = new Button(hostActivity);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextColor(hostActivity.palette.textPrimary);
        button.setBackground(hostActivity.getDrawable(R.drawable.btn_secondary));
        // Removing the state list animator drops the framework's press elevation animation, so
        // only the background changes.
        button.setStateListAnimator(null);
        button.setOnClickListener(new ModeToggleClickListener(hostActivity, searchEdit, selectedSort, sortMode, targetRow,
                button, rawStreams, showClosed, selectedSource, selectedTopics, showOffline, hashRandomCache,
                filteredStreams, adapter));
        return button;
    }

    public static Button createSourceButton(final MainActivity hostActivity,
                                            final EditText searchEdit,
                                            final Ref.ObjectRef<Function0<Unit>> resetMode,
                                            final Ref.ObjectRef<String> selectedSource,
                                            final ArrayList<Button> sourceButtons,
                                            final Ref.ObjectRef<List<StreamListItem>> rawStreams,
                                            final Ref.BooleanRef showClosed,
                                            final LinkedHashSet<String> selectedTopics,
                                            final Ref.IntRef selectedSort,
                                            final Ref.BooleanRef showOffline,
                                            final LinkedHashMap<String, Double> hashRandomCache,
                                            final Ref.ObjectRef<List<StreamListItem>> filteredStreams,
                                            final ScreenHelper adapter,
                                            final String label,
                                            final String source) {
        Button button = new Button(hostActivity);
        button.setText(label);
        // The tag holds the source key that highlightSelectedButtons compares against
        // selectedSource.
        button.setTag(source);
        button.setAllCaps(false);
        button.setTextColor(hostActivity.palette.textPrimary);
        button.setBackground(hostActivity.getDrawable(R.drawable.btn_secondary));
        button.setStateListAnimator(null);
        button.setOnClickListener(new StreamSelectClickListener(hostActivity, searchEdit, source, resetMode,
                selectedSource, sourceButtons, rawStreams, showClosed, selectedTopics, selectedSort, showOffline,
                hashRandomCache, filteredStreams, adapter));
        return button;
    }
}
