/*
 * Holds a MainActivity, an EditText, a StreamLoadJob and a y0.l_2 callback together as one y0.j_2;
 * all four are fixed at construction.
 */
package app.api;

import android.widget.EditText;

import com.solvorio.MainActivity;

public final class InputBinding implements y0.j_2 {
    public final StreamLoadJob handler;
    public final EditText field;
    public final y0.l_2 callback;
    public final MainActivity activity;

    public InputBinding(MainActivity activity, EditText view, StreamLoadJob handler,
                        y0.l_2 callback) {
        this.activity = activity;
        this.field = view;
        this.handler = handler;
        this.callback = callback;
    }
}
