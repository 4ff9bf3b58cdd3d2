/*
 * A single Parcelable.Creator serves eleven parcelable types, chosen by the kind code a.
 * createFromParcel rebuilds an object of that kind's type and newArray makes an array of the same
 * type, so both switches must map kinds to types alike. ActivityResult.CREATOR uses kind 0, and
 * any kind above 9 or below 0 goes to the default branch. Kinds 0 to 2 and 7 to 9 read fields in a
 * fixed order that must match the type's writer exactly. Kinds 3 to 6 read tagged fields that may
 * arrive in any order.
 */
package activity.result;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zag;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class a_2 implements Parcelable.Creator {
    public final int a;

    public a_2(int kind) {
        this.a = kind;
    }

    @Override
    public final Object createFromParcel(final Parcel inParcel) {
        switch (a) {
            case 0: {
                Intrinsics.checkNotNullParameter(inParcel, "parcel");
                int resultCode = inParcel.readInt();
                // A presence flag precedes the intent, so a null intent round-trips. When the flag
                // is 0, nothing more is read.
                Intent data = inParcel.readInt() != 0 ? Intent.CREATOR.createFromParcel(inParcel) : null;
                return new ActivityResult(resultCode, data);
            }
            case 1: {
                Intrinsics.checkNotNullParameter(inParcel, "inParcel");
                Parcelable parcelable = inParcel.readParcelable(IntentSender.class.getClassLoader());
                // The IntentSender must be present, and a null read fails here. The Intent that
                // follows may be null.
                Intrinsics.checkNotNull(parcelable);
                // Java evaluates arguments left to right, so the parcel yields the IntentSender,
                // the Intent and then the two ints, in that order.
                return new IntentSenderRequest((IntentSender) parcelable, (Intent) inParcel.readParcelable(Intent.class.getClassLoader()), inParcel.readInt(), inParcel.readInt());
            }
            case 2: {
                // The L_2 constructor reads its own part of the parcel first. Only then is the
                // flag byte read, and any nonzero byte means true.
                L_2 state = new L_2(inParcel);
                state.a = inParcel.readByte() != 0;
                return state;
            }
            case 3: {
                // The loop reads tagged fields while dataPosition is below end. Fields that never
                // appear keep their initial 0 or null.
                int end = SafeParcelReader.validateObjectHeader(inParcel);
                Intent intent = null;
                int number1 = 0;
                int number2 = 0;
                while (inParcel.dataPosition() < end) {
                    int header = inParcel.readInt();
                    // Casting to char keeps the low 16 bits as the field id, so a header of
                    // 0x00080003 selects field 3. Unknown ids are passed to SafeParcelReader.skipUnknownField.
                    char field = (char) header;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                SafeParcelReader.skipUnknownField(inParcel, header);
                            } else {
                                intent = (Intent) SafeParcelReader.createParcelable(inParcel, header, Intent.CREATOR);
                            }
                        } else {
                            number2 = SafeParcelReader.readInt(inParcel, header);
                        }
                    } else {
                        number1 = SafeParcelReader.readInt(inParcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(inParcel, end);
                // Fields 1 and 2 become the two ints and field 3 becomes the intent, whatever
                // order they arrive in.
                return new SignInResult(number1, number2, intent);
            }
            case 4: {
                int end = SafeParcelReader.validateObjectHeader(inParcel);
                ArrayList<String> list = null;
                String text = null;
                while (inParcel.dataPosition() < end) {
                    int header = inParcel.readInt();
                    char field = (char) header;
                    if (field != 1) {
                        if (field != 2) {
                            SafeParcelReader.skipUnknownField(inParcel, header);
                        } else {
                            text = SafeParcelReader.createString(inParcel, header);
                        }
                    } else {
                        int size = SafeParcelReader.readSize(inParcel, header);
                        int position = inParcel.dataPosition();
                        // A zero size leaves the list null. Otherwise the position is reset to the
                        // field start plus size, so reading resumes at the next field however many
                        // bytes createStringArrayList consumed.
                        if (size == 0) {
                            list = null;
                        } else {
                            ArrayList<String> created = inParcel.createStringArrayList();
                            inParcel.setDataPosition(position + size);
                            list = created;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(inParcel, end);
                return new zag(list, text);
            }
            case 5: {
                int end = SafeParcelReader.validateObjectHeader(inParcel);
                ConnectionResult firstParcelable = null;
                int number = 0;
                zav secondParcelable = null;
                while (inParcel.dataPosition() < end) {
                    int header = inParcel.readInt();
                    char field = (char) header;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                SafeParcelReader.skipUnknownField(inParcel, header);
                            } else {
                                secondParcelable = (zav) SafeParcelReader.createParcelable(inParcel, header, zav.CREATOR);
                            }
                        } else {
                            firstParcelable = (ConnectionResult) SafeParcelReader.createParcelable(inParcel, header, ConnectionResult.CREATOR);
                        }
                    } else {
                        number = SafeParcelReader.readInt(inParcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(inParcel, end);
                // Field 1 is the int, field 2 the ConnectionResult and field 3 the zav, and they are passed
                // to SignInResponse in that order.
                return new SignInResponse(number, firstParcelable, secondParcelable);
            }
            case 6: {
                int end = SafeParcelReader.validateObjectHeader(inParcel);
                Bundle bundle = null;
                while (inParcel.dataPosition() < end) {
                    int header = inParcel.readInt();
                    // Only field 2, a Bundle, is kept; every other id is skipped.
                    if (((char) header) != 2) {
                        SafeParcelReader.skipUnknownField(inParcel, header);
                    } else {
                        bundle = SafeParcelReader.createBundle(inParcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(inParcel, end);
                return new RemoteMessage(bundle);
            }
            case 7: {
                r_2 state = new r_2();
                state.a = inParcel.readInt();
                state.b = inParcel.readInt();
                // Only the value 1 reads as true; 0, 2 or any other int reads as false.
                state.c = inParcel.readInt() == 1;
                return state;
            }
            case 8: {
                Y_2 item = new Y_2();
                item.a = inParcel.readInt();
                item.b = inParcel.readInt();
                item.d = inParcel.readInt() == 1;
                int count = inParcel.readInt();
                // The array is read only for a positive count. For 0 or a negative count, nothing
                // more is read and item.c keeps its default.
                if (count > 0) {
                    int[] values = new int[count];
                    inParcel.readIntArray(values);
                    item.c = values;
                }
                return item;
            }
            case 9: {
                Z_2 state = new Z_2();
                state.a = inParcel.readInt();
                state.b = inParcel.readInt();
                int firstCount = inParcel.readInt();
                // Both counts are stored as read, even when not positive, but each array is filled
                // only for a positive count.
                state.c = firstCount;
                if (firstCount > 0) {
                    int[] firstValues = new int[firstCount];
                    inParcel.readIntArray(firstValues);
                    state.d = firstValues;
                }
                int secondCount = inParcel.readInt();
                state.e = secondCount;
                if (secondCount > 0) {
                    int[] secondValues = new int[secondCount];
                    inParcel.readIntArray(secondValues);
                    state.f = secondValues;
                }
                state.h = inParcel.readInt() == 1;
                state.i = inParcel.readInt() == 1;
                state.j = inParcel.readInt() == 1;
                // The list is read with Y_2's class loader, so elements of the kind-8 type can be
                // rebuilt.
                state.g = inParcel.readArrayList(Y_2.class.getClassLoader());
                return state;
            }
            default:
                return new RefreshSavedState(inParcel);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // Each kind maps to the same type as in createFromParcel, and size is passed straight
        // through.
        switch (a) {
            case 0: return new ActivityResult[size];
            case 1: return new IntentSenderRequest[size];
            case 2: return new L_2[size];
            case 3: return new SignInResult[size];
            case 4: return new zag[size];
            case 5: return new SignInResponse[size];
            case 6: return new RemoteMessage[size];
            case 7: return new r_2[size];
            case 8: return new Y_2[size];
            case 9: return new Z_2[size];
            default: return new RefreshSavedState[size];
        }
    }

    /*
     * The saved states and results below belong to libraries that keep their classes, fields or
     * constructors package-private (appcompat, play-services, recyclerview, swiperefreshlayout), so
     * this creator fills these holders of the same fields instead.
     */

    /* Kind 2: a spinner's saved state, whether its drop-down was showing (appcompat). */
    public static final class L_2 extends View.BaseSavedState {
        public boolean a;

        public L_2(Parcel source) {
            super(source);
        }
    }

    /* Kind 3: a sign-in result: version, connection result code and resolution intent (play-services). */
    public static final class SignInResult {
        public final int versionCode;
        public final int resultCode;
        public final Intent intent;

        public SignInResult(int versionCode, int resultCode, Intent intent) {
            this.versionCode = versionCode;
            this.resultCode = resultCode;
            this.intent = intent;
        }
    }

    /* Kind 5: a sign-in response: version, connection result and account response (play-services). */
    public static final class SignInResponse {
        public final int versionCode;
        public final ConnectionResult connectionResult;
        public final zav response;

        public SignInResponse(int versionCode, ConnectionResult connectionResult, zav response) {
            this.versionCode = versionCode;
            this.connectionResult = connectionResult;
            this.response = response;
        }
    }

    /* Kind 7: a linear list's saved anchor: position, offset and whether it is laid out from the end. */
    public static final class r_2 {
        public int a;
        public int b;
        public boolean c;
    }

    /* Kind 8: a full-span item of a staggered grid: position, gap direction, gaps per span, unwanted gap after. */
    public static final class Y_2 {
        public int a;
        public int b;
        public int[] c;
        public boolean d;
    }

    /*
     * Kind 9: a staggered grid's saved state: anchor and visible anchor positions, span offsets and
     * span lookup with their sizes, full-span items, reverse layout, layout from end, RTL.
     */
    public static final class Z_2 {
        public int a;
        public int b;
        public int c;
        public int[] d;
        public int e;
        public int[] f;
        public ArrayList g;
        public boolean h;
        public boolean i;
        public boolean j;
    }

    /* Default kind: a pull-to-refresh layout's saved state, whether it was refreshing (swiperefreshlayout). */
    public static final class RefreshSavedState extends View.BaseSavedState {
        public final boolean refreshing;

        public RefreshSavedState(Parcel source) {
            super(source);
            this.refreshing = source.readByte() != 0;
        }
    }
}
