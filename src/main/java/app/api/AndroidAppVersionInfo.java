/*
 * Value object for an app version record: two integer version codes, a version name, an APK link
 * and two messages. Equality compares all six fields. The hash folds them in declaration order
 * through their hashCode calls, and toString lists them in the same order.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidAppVersionInfo {
    public final int minVersionCode;
    public final int latestVersionCode;
    public final String latestVersion;
    public final String apkUrl;
    public final String updateMessage;
    public final String requiredMessage;

    public AndroidAppVersionInfo(int minVersionCode, int latestVersionCode, String latestVersion, String apkUrl, String updateMessage, String requiredMessage) {
        Intrinsics.checkNotNullParameter(latestVersion, "latestVersion");
        Intrinsics.checkNotNullParameter(apkUrl, "apkUrl");
        Intrinsics.checkNotNullParameter(updateMessage, "updateMessage");
        Intrinsics.checkNotNullParameter(requiredMessage, "requiredMessage");
        this.minVersionCode = minVersionCode;
        this.latestVersionCode = latestVersionCode;
        this.latestVersion = latestVersion;
        this.apkUrl = apkUrl;
        this.updateMessage = updateMessage;
        this.requiredMessage = requiredMessage;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidAppVersionInfo)) {
            return false;
        }
        AndroidAppVersionInfo androidAppVersionInfo = (AndroidAppVersionInfo) obj;
        // The integer codes are compared first, so records that differ only in a code are rejected
        // before any string comparison.
        return this.minVersionCode == androidAppVersionInfo.minVersionCode && this.latestVersionCode == androidAppVersionInfo.latestVersionCode && Intrinsics.areEqual(this.latestVersion, androidAppVersionInfo.latestVersion) && Intrinsics.areEqual(this.apkUrl, androidAppVersionInfo.apkUrl) && Intrinsics.areEqual(this.updateMessage, androidAppVersionInfo.updateMessage) && Intrinsics.areEqual(this.requiredMessage, androidAppVersionInfo.requiredMessage);
    }

    @Override
    public final int hashCode() {
        int hash = ((((Integer.hashCode(this.minVersionCode) * 31 + this.latestVersionCode) * 31 + this.latestVersion.hashCode()) * 31 + this.apkUrl.hashCode()) * 31 + this.updateMessage.hashCode()) * 31;
        // requiredMessage is added last with a plain String.hashCode call, so it must be non-null
        // for hashCode to return.
        return this.requiredMessage.hashCode() + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AndroidAppVersionInfo(minVersionCode=");
        sb.append(this.minVersionCode);
        sb.append(", latestVersionCode=");
        sb.append(this.latestVersionCode);
        sb.append(", latestVersion=");
        sb.append(this.latestVersion);
        sb.append(", apkUrl=");
        sb.append(this.apkUrl);
        sb.append(", updateMessage=");
        sb.append(this.updateMessage);
        sb.append(", requiredMessage=");
        return sb.append(this.requiredMessage).append(")").toString();
    }
}
