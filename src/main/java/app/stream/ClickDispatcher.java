/*
 * Handles clicks in one of three ways chosen by $r8$classId. Id 0 hides the callback view and
 * shows the target view, id 1 toggles a panel and updates a text arrow, and any other id dismisses
 * a BottomSheetDialog and calls ProfileFragment.openTelegramBot.
 */
package app.stream;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ClickDispatcher implements View.OnClickListener {
    public final int $r8$classId;
    public final KeyEvent.Callback callback;
    public final Object target;

    /**
     * Arguments come in the order callback, target, then id, unlike the other dispatchers in this
     * package, which take the id first.
     */
    public ClickDispatcher(KeyEvent.Callback callback, Object obj, int i) {
        this.$r8$classId = i;
        this.callback = callback;
        this.target = obj;
    }

    @Override // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                ((View)this.callback).setVisibility(View.GONE);
                ((View)this.target).setVisibility(0);
                break;
            case 1:
                View panel = (View)this.callback;
                boolean showing;
                if (panel.getVisibility() != 0) {
                    showing = true;
                } else {
                    showing = false;
                }
                // 0 is VISIBLE and 8 is GONE; an open panel shows ˅ and a closed one shows ›.
                panel.setVisibility(showing ? 0 : 8);
                String str = showing ? "˅" : "›";
                ((TextView)this.target).setText(str);
                break;
            default:
                ((BottomSheetDialog)this.callback).dismiss();
                ((ProfileFragment)this.target).openTelegramBot();
                break;
        }
    }
}
