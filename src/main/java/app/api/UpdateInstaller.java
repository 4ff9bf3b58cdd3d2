/*
 * Hands a downloaded APK to the system installer. install checks the file and, on API 26 and
 * later, whether the app may request package installs. It then maps the file's canonical path to a
 * content URI under the app's file-provider authority and starts a view intent for the
 * package-archive type. Problems before the intent end in a toast, while a canonical-path error or
 * a file outside every configured root throws IllegalArgumentException.
 */
package app.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.solvorio.R;

import java.io.File;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class UpdateInstaller {
   /**
    * Kind 1 makes ConfigProvider.invoke() build a client with 20 s, 10 min and 30 s timeouts and both
    * followRedirects and followSslRedirects set: the client follows redirects.
    */
   public static final Lazy clientLazy = LazyKt.lazy(new ConfigProvider(1));

   public static void install(AppCompatActivity activity, File apkFile) {
      Uri uri;
      Intent intent;
      Throwable failure;
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(apkFile, "apkFile");
      // A missing file or one under 1024 bytes counts as a failed download, so the user sees the
      // install-failed toast and nothing is launched.
      if (apkFile.exists() && apkFile.length() >= 1024L) {
         // Before API 26 this permission check is skipped entirely.
         if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            Toast.makeText(activity, R.string.app_update_allow_unknown, 1).show();
            return;
         } else {
            // The provider maps the file's canonical path to a content URI under the configured
            // root that contains it; a file outside every root throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
            intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(1);
            intent.addFlags(268435456);

            // Any Throwable from startActivity, such as no activity to handle the intent, is
            // reported through a warning log and toast instead of propagating.
            try {
               activity.startActivity(intent);
               failure = null;
            } catch (Throwable e) {
               failure = e;
            }
            if (failure != null) {
               Log.w("AppUpdateManager", "install intent failed", failure);
               Toast.makeText(activity, R.string.app_update_install_failed, 1).show();
            }
            return;
         }
      } else {
         Toast.makeText(activity, R.string.app_update_install_failed, 1).show();
      }
   }
}
