/*
 * Handles taps for the map screen's controls, with one listener class shared by all of them and
 * the constant kind choosing the action at click time. Most kinds read the fragment's
 * selectedMarker when tapped, call one MapFragment method and return, so a missing marker makes
 * the tap do nothing. Kind 5 builds the stream filter bottom sheet in code. The chosen source sits
 * in a one-element array and the chosen topics in a copied set, and both are shared with the row,
 * clear and apply listeners so they all see one selection. Kind 6 cycles the basemap, and any
 * other kind forwards the tap to the open-marker button.
 */
package app.stream;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.solvorio.R;

import app.api.AppUiPalette;
import app.api.BasemapSettings;
import app.api.FilterClickListener;
import app.api.ThemeTinter;
import app.map.MapHost;
import app.map.MapStreamPoint;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class ViewerClickListener implements View.OnClickListener {
    /**
     * Both fields are final, so a listener's action and fragment are fixed at construction; kinds
     * 0 to 8 pick a case and every other value falls to default.
     */
    public final int kind;
    public final MapFragment viewer;

    public ViewerClickListener(MapFragment mapFragment, int i) {
        this.kind = i;
        this.viewer = mapFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        MapFragment mapFragment = this.viewer;
        switch (i) {
            case 0:
                // The marker is read at click time, not at construction, so the button acts on
                // whatever marker is selected now; with none selected the tap is ignored.
                MapStreamPoint mapStreamPoint = mapFragment.selectedMarker;
                if (mapStreamPoint != null) {
                    // ErrorToastCallback with kind 0 shows the map_error toast only when the
                    // viewer reports false.
                    mapFragment.openViewerWhenReady(mapStreamPoint.deviceId, mapStreamPoint.displayName, new ErrorToastCallback(mapFragment, 0));
                }
                return;
            case 1:
                MapStreamPoint mapStreamPoint2 = mapFragment.selectedMarker;
                if (mapStreamPoint2 != null) {
                    // The marker's deviceId is passed together with the fixed "share" string.
                    mapFragment.searchMarkers(mapStreamPoint2.deviceId, "share");
                }
                return;
            case 2:
                mapFragment.clearMarker();
                return;
            case 3:
                mapFragment.loadFavoriteMarkers();
                return;
            case 4:
                MapStreamPoint mapStreamPoint3 = mapFragment.selectedMarker;
                if (mapStreamPoint3 != null) {
                    // Unlike kind 0, this path gives openViewer2 no result callback, so a failure
                    // shows no toast from here.
                    mapFragment.openViewer2(mapStreamPoint3.deviceId, mapStreamPoint3.displayName);
                    return;
                }
                return;
            case 5:
                Context requireContext = mapFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
                // The palette is built once and then cached.
                AppUiPalette palettePublic = ThemeTinter.palette;
                // The cached palette is reused whenever it is non-null, so the UI style is read
                // only by the first click that finds ThemeTinter.palette empty.
                if (palettePublic == null) {
                    palettePublic = ThemeTinter.INSTANCE.paletteFor(requireContext);
                }
                // All sizes below are dp values times density, truncated to int; at density 2.0,
                // f2 is 40 px for the top corner radii and side padding, and i3 is 16 px, used as
                // the gap between rows and buttons.
                float density = mapFragment.getResources().getDisplayMetrics().density;
                float f2 = 20.0f * density;
                int i2 = (int) f2;
                int i3 = (int) (8.0f * density);
                double luminance = ColorUtils.calculateLuminance(palettePublic.accent);
                // When the value computed from the accent color is above 0.55, the Apply label
                // uses the fixed parsed color; otherwise it uses -1, which as an ARGB int is
                // opaque white.
                int applyTextColor = luminance > 0.55d ? Color.parseColor("#1B2430") : -1;
                // One-element array so the source rows and the Apply listener all read and
                // overwrite the same current source key.
                String[] strArr = {mapFragment.sourceFilter};
                // Copy of topicFilter: toggles and clears in the sheet change this set, not the
                // fragment's own set, and the copy is what the Apply listener receives.
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                linkedHashSet.addAll(mapFragment.topicFilter);
                LinearLayout linearLayout = new LinearLayout(requireContext);
                linearLayout.setOrientation(1);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(0);
                // The eight radii are four x/y pairs in the order top-left, top-right,
                // bottom-right, bottom-left, so only the top corners are rounded.
                gradientDrawable.setCornerRadii(new float[]{f2, f2, f2, f2, 0.0f, 0.0f, 0.0f, 0.0f});
                gradientDrawable.setColor(palettePublic.cardBg);
                linearLayout.setBackground(gradientDrawable);
                linearLayout.setPadding(i2, (int) (10.0f * density), i2, i2);
                // Small bar centered at the top of the sheet, 40 by 4 dp, with fill and border
                // both set to palette.border.
                View view2 = new View(requireContext);
                int i4 = palettePublic.border;
                view2.setBackground(MapFragment.roundedBackground(density, 2.0f, 0.0f, i4, i4));
                int handleHeight = (int) (4.0f * density);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (40.0f * density), handleHeight);
                layoutParams.gravity = 1;
                layoutParams.bottomMargin = (int) (16.0f * density);
                linearLayout.addView(view2, layoutParams);
                TextView textView = new TextView(requireContext);
                textView.setText(mapFragment.getString(R.string.map_filter_streams));
                textView.setTextColor(palettePublic.textPrimary);
                textView.setTextSize(18.0f);
                textView.setTypeface(textView.getTypeface(), 1);
                linearLayout.addView(textView);
                ScrollView scrollView = new ScrollView(requireContext);
                scrollView.setVerticalScrollBarEnabled(false);
                LinearLayout linearLayout2 = new LinearLayout(requireContext);
                linearLayout2.setOrientation(1);
                int i5 = (int) (14.0f * density);
                linearLayout2.setPadding(0, i5, 0, handleHeight);
                scrollView.addView(linearLayout2);
                // The ScrollView wraps its content here; BottomSheetShowListener later caps its
                // height once the sheet is shown.
                linearLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, -2));
                String string = mapFragment.getString(R.string.map_filter_source_section);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                linearLayout2.addView(MapFragment.createLabel(requireContext, palettePublic, density, string, 0));
                String string2 = mapFragment.getString(R.string.stream_filter_source_all);
                String string3 = mapFragment.getString(R.string.stream_filter_source_studio);
                String string4 = mapFragment.getString(R.string.stream_filter_source_mobile);
                // Each option pairs the stored source key (a) with its display label (b); the key
                // becomes the row tag and is the value written into strArr[0] on tap.
                List asList = CollectionsKt.listOf(new Pair[]{new Pair("all", string2), new Pair("studio", string3), new Pair("mobile", string4)});
                // Holds every source row so each SourceFilterClick can restyle the whole group;
                // every listener captures this same list, which is complete once the loop ends.
                ArrayList arrayList = new ArrayList();
                Iterator it = asList.iterator();
                while (it.hasNext()) {
                    Pair option = (Pair) it.next();
                    String str = (String) option.getFirst();
                    String str2 = (String) option.getSecond();
                    TextView textView2 = new TextView(requireContext);
                    textView2.setText(str2);
                    textView2.setTag(str);
                    textView2.setGravity(16);
                    textView2.setTextSize(15.0f);
                    textView2.setMinHeight((int) (48.0f * density));
                    int i6 = (int) (12.0f * density);
                    textView2.setPadding(i5, i6, i5, i6);
                    // Every row's listener shares strArr and arrayList, differing only in its own
                    // key.
                    textView2.setOnClickListener(new SourceFilterClick(strArr, str, arrayList, palettePublic, density));
                    arrayList.add(textView2);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams2.bottomMargin = i3;
                    linearLayout2.addView(textView2, layoutParams2);
                }
                float f3 = density;
                // Initial styling against the current sourceFilter runs after the loop, so all
                // three rows exist by then.
                MapFragment.styleTopicChips(arrayList, strArr, palettePublic, f3);
                String str3 = mapFragment.getString(R.string.map_filter_topics_section);
                Intrinsics.checkNotNullExpressionValue(str3, "getString(...)");
                linearLayout2.addView(MapFragment.createLabel(requireContext, palettePublic, f3, str3, (int) (12.0f * f3)));
                TextView textView3 = new TextView(requireContext);
                textView3.setText(mapFragment.getString(R.string.map_filter_topics_hint));
                textView3.setTextColor(palettePublic.textSecondary);
                textView3.setTextSize(12.0f);
                textView3.setPadding(0, 0, 0, i3);
                linearLayout2.addView(textView3);
                // Dedicated container for topic rows: buildTopicList fills it from linkedHashSet,
                // and ClearTopicsClick and topic toggles rebuild this same container.
                LinearLayout linearLayout3 = new LinearLayout(requireContext);
                linearLayout3.setOrientation(1);
                linearLayout2.addView(linearLayout3);
                MapFragment.buildTopicList(f3, i3, palettePublic, requireContext, linearLayout3, linkedHashSet);
                LinearLayout linearLayout4 = new LinearLayout(requireContext);
                linearLayout4.setOrientation(0);
                TextView textView4 = new TextView(requireContext);
                textView4.setText(mapFragment.getString(R.string.map_filter_topics_clear));
                textView4.setGravity(17);
                textView4.setTextSize(14.0f);
                textView4.setTypeface(textView4.getTypeface(), 1);
                textView4.setTextColor(palettePublic.textPrimary);
                int i7 = (int) (48.0f * f3);
                textView4.setMinHeight(i7);
                textView4.setBackground(MapFragment.roundedBackground(f3, 12.0f, 1.0f, 0, palettePublic.border));
                textView4.setOnClickListener(new ClearTopicsClick(f3, i3, palettePublic, requireContext, linearLayout3, linkedHashSet));
                TextView textView5 = new TextView(requireContext);
                textView5.setText(mapFragment.getString(R.string.map_filter_apply));
                textView5.setGravity(17);
                textView5.setTextSize(14.0f);
                textView5.setTypeface(textView5.getTypeface(), 1);
                textView5.setTextColor(applyTextColor);
                textView5.setMinHeight(i7);
                int i8 = palettePublic.accent;
                textView5.setBackground(MapFragment.roundedBackground(f3, 12.0f, 0.0f, i8, i8));
                // Clear and Apply each get width 0 with weight 1, so they split the row evenly,
                // with i3 as the start margin between them.
                linearLayout4.addView(textView4, new LinearLayout.LayoutParams(0, -2, 1.0f));
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                layoutParams3.setMarginStart(i3);
                linearLayout4.addView(textView5, layoutParams3);
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams4.topMargin = i3;
                linearLayout.addView(linearLayout4, layoutParams4);
                // The Apply listener is attached only after the sheet exists, because
                // FilterClickListener is given the sheet along with strArr and the topic set.
                BottomSheetDialog appBottomSheet = new BottomSheetDialog(requireContext);
                textView5.setOnClickListener(new FilterClickListener(mapFragment, strArr, linkedHashSet, appBottomSheet, 1));
                appBottomSheet.setContentView(linearLayout);
                // Registered before show() so it runs when the sheet first appears.
                appBottomSheet.setOnShowListener(new BottomSheetShowListener(appBottomSheet, mapFragment, linearLayout2, scrollView));
                appBottomSheet.show();
                return;
            case 6:
                List list = BasemapSettings.BASEMAP_MODES;
                Context requireContext2 = mapFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext(...)");
                String basemap = BasemapSettings.getBasemap(requireContext2);
                List list2 = BasemapSettings.BASEMAP_MODES;
                // An unknown basemap gives -1, which is treated as index 0, so the next mode is
                // index 1; with three modes, index 2 wraps to (2+1)%3 = 0.
                int indexOf = list2.indexOf(basemap);
                if (indexOf < 0) {
                    indexOf = 0;
                }
                // Switch to the next basemap mode, wrapping around.
                BasemapSettings.setBasemap(requireContext2, (String) list2.get((indexOf + 1) % list2.size()));
                mapFragment.refreshBasemap();
                mapFragment.updateBasemapLabel();
                return;
            case 7:
                // With no mapProvider set, the tap does nothing.
                MapHost mapHost = mapFragment.mapProvider;
                if (mapHost != null) {
                    mapHost.resetView();
                    return;
                }
                return;
            case 8:
                LifecycleOwner viewLifecycleOwner = mapFragment.getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
                // The work is tied to the view lifecycle's scope, so it is cancelled when the
                // fragment's view is destroyed instead of outliving it.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadWithProgressLambda(mapFragment, null));
                return;
            default:
                // Any kind outside 0 to 8 replays a tap on btnMarkerOpen, running whatever
                // listener that button has.
                View view3 = mapFragment.btnMarkerOpen;
                if (view3 != null) {
                    view3.performClick();
                    return;
                } else {
                    // When btnMarkerOpen is unset, Intrinsics.throwUninitializedPropertyAccessException
                    // throws with the field name, so the throw null after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("btnMarkerOpen");
                    throw null;
                }
        }
    }
}
