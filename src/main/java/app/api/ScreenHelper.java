/*
 * Builds list rows for StreamListItem entries. Each row is a horizontal layout holding a source
 * pin, a two-line text column and a right-hand viewer count or last-broadcast date. Every call
 * creates a new row and ignores convertView, so no view state carries over between positions.
 * Colours come from the activity's palette, and spacing comes from the padding and margin given at
 * construction. A null entry still renders, with an empty name, the mobile pin and zero viewers.
 */
package app.api;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvorio.MainActivity;
import com.solvorio.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ScreenHelper extends ArrayAdapter {
    public final MainActivity activity;
    public final int padding;
    public final int margin;

    /**
     * simple_list_item_1 is only passed to the superclass. getView builds its own views instead of
     * inflating it.
     */
    public ScreenHelper(MainActivity activity, int padding, int margin, ArrayList items) {
        super(activity, android.R.layout.simple_list_item_1, items);
        this.activity = activity;
        this.padding = padding;
        this.margin = margin;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        StreamListItem entry = (StreamListItem) getItem(position);

        MainActivity act = this.activity;
        LinearLayout row = new LinearLayout(act);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Half the padding goes on each side; for example, 24 gives 12 px all round.
        int p = this.padding / 2;
        row.setPadding(p, p, p, p);
        row.setBackgroundColor(Color.TRANSPARENT);

        // The pin is 22 by 28 dp, converted to pixels with the current display density.
        int pinSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 22, act.getResources().getDisplayMetrics());
        int pinH = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 28, act.getResources().getDisplayMetrics());

        // Only the exact source "studio" selects the studio pin. Null or any other value uses the
        // mobile pin.
        boolean isStudio = Intrinsics.areEqual(entry != null ? entry.source : null, "studio");
        ImageView pinView = new ImageView(act);
        pinView.setImageResource(isStudio
                ? R.drawable.ic_stream_pin_studio
                : R.drawable.ic_stream_pin_mobile);
        pinView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pinView.setContentDescription(isStudio ? "Cams" : "Mobile");

        TextView primaryText = new TextView(act);
        // A lock prefix marks entries that require a PIN.
        String pinIcon = (entry != null && entry.pinRequired) ? "🔒 " : "";
        String name = entry != null ? entry.displayName : null;
        primaryText.setText(pinIcon + (name != null ? name : ""));
        primaryText.setTextColor(act.palette.textPrimary);
        primaryText.setTextSize(15f);
        primaryText.setMaxLines(1);
        primaryText.setEllipsize(TextUtils.TruncateAt.END);

        // The share title is trimmed. The placeholder strings null, undefined and none, in any
        // letter case, are treated as empty.
        String raw = entry != null && entry.shareTitle != null
                ? StringsKt.trim((CharSequence) entry.shareTitle).toString() : null;
        if (raw == null) raw = "";
        if (raw.equalsIgnoreCase("null") || raw.equalsIgnoreCase("undefined") || raw.equalsIgnoreCase("none")) {
            raw = "";
        }

        TextView secondaryText = new TextView(act);
        // An entry with lastBroadcastAt set shows the offline label instead of its share title.
        String offlineSuffix = entry != null && entry.lastBroadcastAt != null 
            ? act.getString(R.string.camera_offline) : raw;
        secondaryText.setText(offlineSuffix);
        // An empty secondary line is removed from the layout rather than left as blank space.
        if (secondaryText.getText().length() == 0) {
            secondaryText.setVisibility(View.GONE);
        } else {
            secondaryText.setVisibility(View.VISIBLE);
        }
        secondaryText.setTextColor(act.palette.textSecondary);
        secondaryText.setTextSize(12f);
        secondaryText.setMaxLines(1);
        secondaryText.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout textCol = new LinearLayout(act);
        textCol.setOrientation(LinearLayout.VERTICAL);
        textCol.addView(primaryText, new LinearLayout.LayoutParams(-1, -2));
        textCol.addView(secondaryText, new LinearLayout.LayoutParams(-1, -2));

        TextView countText = new TextView(act);
        String countLabel;
        // Entries with lastBroadcastAt show it, read as epoch milliseconds, in the locale's
        // default date format. The others show the viewer count.
        if (entry != null && entry.lastBroadcastAt != null) {
            Date broadcastDate = new Date(entry.lastBroadcastAt.longValue());
            String dateStr = DateFormat.getDateInstance().format(broadcastDate);
            countLabel = "⚪ " + dateStr;
        } else {
            countLabel = "👁 " + (entry != null ? entry.viewers : 0);
        }
        countText.setText(countLabel);
        countText.setTextColor(act.palette.textSecondary);
        countText.setTextSize(14f);
        countText.setGravity(8388629);
        countText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

        row.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(pinSize, pinH);
        imgLp.gravity = Gravity.CENTER_VERTICAL;
        imgLp.setMarginEnd(this.margin);
        row.addView(pinView, imgLp);

        // Zero width with weight 1 makes the text column fill the space between pin and count.
        // Long names therefore ellipsize instead of pushing the count off the row.
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                0, -2, 1.0f);
        row.addView(textCol, textLp);

        LinearLayout.LayoutParams countLp = new LinearLayout.LayoutParams(-2, -2);
        countLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // The same margin separates pin from text and text from count.
        countLp.setMarginStart(this.margin);
        row.addView(countText, countLp);

        return row;
    }
}
