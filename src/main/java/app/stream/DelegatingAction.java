/*
 * Runs one of three deferred calls chosen by kind. Kind 0 passes a Favorite to
 * MapFragment.handleNotificationToggle, kind 1 passes a StreamListItem to loadMarkerDetails, and
 * any other kind returns RtmpMessage.a applied to a BasicHeader and an RtmpMessage.
 */
package app.stream;

import com.pedro.rtmp.rtmp.message.BasicHeader;
import com.pedro.rtmp.rtmp.message.RtmpMessage;

import app.api.Favorite;
import app.api.StreamListItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DelegatingAction implements Function0<Object> {
    public final int kind;
    public final Object $conn;
    public final Object $packet;

    public DelegatingAction(Object obj, int i, Object obj2) {
        this.$conn = obj;
        this.kind = i;
        this.$packet = obj2;
    }

    @Override
    public final Object invoke() {
        // $conn and $packet are cast to the types the kind expects, so a mismatched pair throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                ((MapFragment)this.$conn).handleNotificationToggle((Favorite)this.$packet);
                return Unit.INSTANCE;
            case 1:
                ((MapFragment)this.$conn).loadMarkerDetails((StreamListItem)this.$packet);
                return Unit.INSTANCE;
            default:
                return RtmpMessage.a((BasicHeader)this.$conn, (RtmpMessage)this.$packet);
        }
    }
}
