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

import androidx.core.content.FileProvider;

import com.solvorio.R;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public abstract class UpdateInstaller {
   /**
    * Kind 1 makes ConfigProvider.a() build a client with 20 s, 10 min and 30 s timeouts and both
    * h_2 and i_2 set.
    */
   public static final C3.i clientLazy = new C3.i(new ConfigProvider(1));

   public static void install(g.i activity, File apkFile) {
      M.d_2 rootPaths;
      String canonicalPath;
      Map.Entry candidate;
      String path;
      String relative;
      String encodedRootName;
      String encodedRelative;
      Uri uri;
      Intent intent;
      Object result;
      Throwable failure;
      S3.h.e(activity, "activity");
      S3.h.e(apkFile, "apkFile");
      // A missing file or one under 1024 bytes counts as a failed download, so the user sees the
      // install-failed toast and nothing is launched.
      if (apkFile.exists() && apkFile.length() >= 1024L) {
         // Before API 26 this permission check is skipped entirely.
         if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            Toast.makeText(activity, R.string.app_update_allow_unknown, 1).show();
            return;
         } else {
            rootPaths = FileProvider.c(activity, activity.getPackageName() + ".fileprovider");
            try {
               canonicalPath = apkFile.getCanonicalPath();
            } catch (IOException e) {
               throw new IllegalArgumentException("Failed to resolve canonical path for " + apkFile);
            }

            // Pick the configured root with the longest path that contains the file
            candidate = null;
            for (Map.Entry entry : (Set<Map.Entry>) rootPaths.b.entrySet()) {
               String rootPath = ((File) entry.getValue()).getPath();
               if (M.d_2.a(canonicalPath, rootPath)) {
                  if (candidate != null) {
                     int rootLength = rootPath.length();
                     int candidateLength = ((File) candidate.getValue()).getPath().length();
                     // Equal lengths keep the earlier entry, so the first same-length root in map
                     // order wins; roots /data/files and /data/files/updates both matching
                     // /data/files/updates/app.apk pick the second.
                     if (rootLength <= candidateLength) {
                        continue;
                     }
                  }

                  candidate = entry;
               }
            }
            if (candidate != null) {
               path = ((File) candidate.getValue()).getPath();
               // Strip the root plus its separator: root /data/files gives app.apk from
               // /data/files/app.apk, while a root ending in / already includes the separator.
               if (path.endsWith("/")) {
                  relative = canonicalPath.substring(path.length());
               } else {
                  relative = canonicalPath.substring(path.length() + 1);
               }

               encodedRootName = Uri.encode((String) candidate.getKey());
               // Slashes stay unencoded so subdirectories remain separate path segments after the
               // encoded root name.
               encodedRelative = Uri.encode(relative, "/");
               uri = new Uri.Builder()
                  .scheme("content")
                  .authority(rootPaths.a)
                  .encodedPath(encodedRootName + "/" + encodedRelative)
                  .build();
               intent = new Intent("android.intent.action.VIEW");
               intent.setDataAndType(uri, "application/vnd.android.package-archive");
               intent.addFlags(1);
               intent.addFlags(268435456);

               // Any Throwable from startActivity, such as no activity to handle the intent, is
               // captured into result and reported through a warning log and toast instead of
               // propagating.
               try {
                  activity.startActivity(intent);
                  result = C3.l_2.a;
               } catch (Throwable e) {
                  result = u4.d_2.n(e);
               }
               failure = C3.h.a(result);
               if (failure != null) {
                  Log.w("AppUpdateManager", "install intent failed", failure);
                  Toast.makeText(activity, R.string.app_update_install_failed, 1).show();
               }
               return;
            }
            throw new IllegalArgumentException(("Failed to find configured root that contains " + canonicalPath));
         }
      } else {
         Toast.makeText(activity, R.string.app_update_install_failed, 1).show();
      }
   }
}
