package app.dimen;

import ekyccore.R;

/** Colour ids used by the SDK screens; each equals the matching R.color field. */
public final class ColorResource {
    public static final int md_green_600 = R.color.md_green_600;
    public static final int md_red_600 = R.color.md_red_600;
}
