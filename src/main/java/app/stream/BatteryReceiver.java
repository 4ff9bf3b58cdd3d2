/*
 * Receives broadcasts and acts by $r8$classId. Id 0 shows battery state on a StreamFragment's
 * trafficText; any other id is appcompat's night-mode receiver, which the app never creates. The battery branch reads level,
 * scale and status from the intent and treats a null intent as unknown.
 */
package app.stream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

public final class BatteryReceiver extends BroadcastReceiver {
    public final int $r8$classId;
    public final Object this$0;

    public BatteryReceiver(int i, Object obj) {
        this.$r8$classId = i;
        this.this$0 = obj;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        boolean charging;
        switch (this.$r8$classId) {
            case 0:
                int level = intent != null ? intent.getIntExtra("level", -1) : -1;
                int scale = intent != null ? intent.getIntExtra("scale", 100) : 100;
                // A null intent leaves status null, which counts as not charging.
                Integer num = intent != null ? Integer.valueOf(intent.getIntExtra("status", -1)) : null;
                // status 2 is charging, 5 is full
                if ((num != null && num.intValue() == 2) || (num != null && num.intValue() == 5)) {
                    charging = true;
                } else {
                    charging = false;
                }
                // Integer percentage, so level 37 with scale 50 gives 74; a missing level (-1) or
                // a non-positive scale gives -1, which is shown as a dash.
                int pct = (level < 0 || scale <= 0) ? -1 : (level * 100) / scale;
                TextView textView = ((StreamFragment)this.this$0).trafficText;
                if (textView != null) {
                    String prefix = charging ? "⚡ " : "🔋 ";
                    textView.setText(prefix + (pct >= 0 ? pct + "%" : "—"));
                }
                if (textView != null) {
                    // Amber at 0–20% while not charging, otherwise -1, which as an ARGB int is
                    // opaque white.
                    textView.setTextColor(pct >= 0 && pct < 21 && !charging ? Color.rgb(255, 183, 77) : -1);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
