/*
 * Value object for an app version record: two integer version codes, a version name, an APK link
 * and two messages. Equality compares all six fields. The hash folds them in declaration order
 * through StringUtils helpers, and toString lists them in the same order.
 */
package app.api;

import util.StringUtils;

public final class AndroidAppVersionInfo {
    public final int minVersionCode;
    public final int latestVersionCode;
    public final String latestVersion;
    public final String apkUrl;
    public final String updateMessage;
    public final String requiredMessage;

    public AndroidAppVersionInfo(int minVersionCode, int latestVersionCode, String latestVersion, String apkUrl, String updateMessage, String requiredMessage) {
        S3.h.e(latestVersion, "latestVersion");
        S3.h.e(apkUrl, "apkUrl");
        S3.h.e(updateMessage, "updateMessage");
        S3.h.e(requiredMessage, "requiredMessage");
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
        return this.minVersionCode == androidAppVersionInfo.minVersionCode && this.latestVersionCode == androidAppVersionInfo.latestVersionCode && S3.h.a(this.latestVersion, androidAppVersionInfo.latestVersion) && S3.h.a(this.apkUrl, androidAppVersionInfo.apkUrl) && S3.h.a(this.updateMessage, androidAppVersionInfo.updateMessage) && S3.h.a(this.requiredMessage, androidAppVersionInfo.requiredMessage);
    }

    @Override
    public final int hashCode() {
        int hash = StringUtils.hashString(StringUtils.hashString(StringUtils.hashString(StringUtils.hashInt(this.latestVersionCode, Integer.hashCode(this.minVersionCode) * 31, 31), 31, this.latestVersion), 31, this.apkUrl), 31, this.updateMessage);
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
        // The last field and the closing ")" are handed to StringUtils.finishString together
        // rather than appended here.
        return StringUtils.finishString(sb, this.requiredMessage, ")");
    }
}
