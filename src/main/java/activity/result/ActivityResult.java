/*
 * Carries an activity's result code and optional result Intent across a Parcel. CREATOR is a_2
 * kind 0, which reads the fields in exactly the order writeToParcel writes them.
 */
package activity.result;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityResult implements Parcelable {
    public static final Parcelable.Creator<ActivityResult> CREATOR = new a_2(0);
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int resultCode, Intent intent) {
        this.resultCode = resultCode;
        this.data = intent;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        int resultCode = this.resultCode;
        // -1 prints RESULT_OK and 0 prints RESULT_CANCELED. Any other code, such as 5, prints as
        // the number itself.
        return "ActivityResult{resultCode=" + (resultCode != -1 ? resultCode != 0 ? String.valueOf(resultCode) : "RESULT_CANCELED" : "RESULT_OK") + ", data=" + this.data + '}';
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeInt(this.resultCode);
        // The 0/1 flag lets a null intent round-trip. The intent's own data follows only when the
        // flag is 1.
        dest.writeInt(this.data == null ? 0 : 1);
        Intent intent = this.data;
        if (intent != null) {
            intent.writeToParcel(dest, flags);
        }
    }
}
