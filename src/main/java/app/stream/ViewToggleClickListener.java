/*
 * On click, clears input focus in the ProfileFragment and then swaps two views by hiding $view and
 * showing $what. Clicking again repeats the same swap instead of reversing it.
 */
package app.stream;

import android.view.View;

public final class ViewToggleClickListener implements View.OnClickListener {
    public final ProfileFragment $tmp0;
    public final View $view;
    public final View $what;

    public ViewToggleClickListener(ProfileFragment profileFragment, View view, View view2) {
        this.$tmp0 = profileFragment;
        this.$view = view;
        this.$what = view2;
    }

    @Override // android.view.View$OnClickListener
    public final void onClick(View view) {
        this.$tmp0.clearInputFocus();
        this.$view.setVisibility(View.GONE);
        this.$what.setVisibility(View.VISIBLE);
    }
}
