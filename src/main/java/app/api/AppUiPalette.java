/*
 * Value object holding one UI scheme: nine int fields named for colours, two corner sizes in dp
 * and a sharpChrome flag. The constructor's trailing defaultsMask lets callers leave out the last
 * three settings. The mask itself is not stored, and equals, hashCode and toString cover all
 * twelve stored fields.
 */
package app.api;

public final class AppUiPalette {
    public final int windowBg;
    public final int barBg;
    public final int cardBg;
    public final int accent;
    public final int accentMuted;
    public final int danger;
    public final int textPrimary;
    public final int textSecondary;
    public final int border;
    public final float fabCornerDp;
    public final float barCornerDp;
    public final boolean sharpChrome;

    public AppUiPalette(int windowBg, int barBg, int cardBg, int accent, int accentMuted, int danger, int textPrimary, int textSecondary, int border, float fabCornerDp, float barCornerDp, boolean sharpChrome, int defaultsMask) {
        // Set bits in defaultsMask replace the last three arguments with their defaults
        float fabCorner = (defaultsMask & 0x200) != 0 ? 28.0f : fabCornerDp;
        float barCorner = (defaultsMask & 0x400) != 0 ? 0.0f : barCornerDp;
        // Bits other than 0x200, 0x400 and 0x800 have no effect here.
        boolean sharp = (defaultsMask & 0x800) != 0 ? false : sharpChrome;
        this.windowBg = windowBg;
        this.barBg = barBg;
        this.cardBg = cardBg;
        this.accent = accent;
        this.accentMuted = accentMuted;
        this.danger = danger;
        this.textPrimary = textPrimary;
        this.textSecondary = textSecondary;
        this.border = border;
        this.fabCornerDp = fabCorner;
        this.barCornerDp = barCorner;
        this.sharpChrome = sharp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppUiPalette)) {
            return false;
        }
        AppUiPalette appUiPalette = (AppUiPalette) obj;
        // Floats go through Float.compare, so two NaN corners count as equal while 0.0 and -0.0 do
        // not, which keeps equals consistent with Float.hashCode below.
        return this.windowBg == appUiPalette.windowBg && this.barBg == appUiPalette.barBg && this.cardBg == appUiPalette.cardBg && this.accent == appUiPalette.accent && this.accentMuted == appUiPalette.accentMuted && this.danger == appUiPalette.danger && this.textPrimary == appUiPalette.textPrimary && this.textSecondary == appUiPalette.textSecondary && this.border == appUiPalette.border && Float.compare(this.fabCornerDp, appUiPalette.fabCornerDp) == 0 && Float.compare(this.barCornerDp, appUiPalette.barCornerDp) == 0 && this.sharpChrome == appUiPalette.sharpChrome;
    }

    @Override
    public final int hashCode() {
        // The fold takes windowBg first and border last, the same order in which the fields are
        // declared.
        int hash = ((((((((Integer.hashCode(this.windowBg) * 31 + this.barBg) * 31 + this.cardBg) * 31 + this.accent) * 31 + this.accentMuted) * 31 + this.danger) * 31 + this.textPrimary) * 31 + this.textSecondary) * 31 + this.border) * 31;
        // After the nine int fields, each float and then the boolean is added, with the running
        // value multiplied by 31 between steps, so field order changes the result.
        hash = (Float.hashCode(this.fabCornerDp) + hash) * 31;
        hash = (Float.hashCode(this.barCornerDp) + hash) * 31;
        return Boolean.hashCode(this.sharpChrome) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AppUiPalette(windowBg=");
        sb.append(this.windowBg);
        sb.append(", barBg=");
        sb.append(this.barBg);
        sb.append(", cardBg=");
        sb.append(this.cardBg);
        sb.append(", accent=");
        sb.append(this.accent);
        sb.append(", accentMuted=");
        sb.append(this.accentMuted);
        sb.append(", danger=");
        sb.append(this.danger);
        sb.append(", textPrimary=");
        sb.append(this.textPrimary);
        sb.append(", textSecondary=");
        sb.append(this.textSecondary);
        sb.append(", border=");
        sb.append(this.border);
        sb.append(", fabCornerDp=");
        sb.append(this.fabCornerDp);
        sb.append(", barCornerDp=");
        sb.append(this.barCornerDp);
        sb.append(", sharpChrome=");
        sb.append(this.sharpChrome);
        sb.append(")");
        return sb.toString();
    }
}
