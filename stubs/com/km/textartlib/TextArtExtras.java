// Stand-in for the text art library: the second set of extra keys its screen accepts.
package com.km.textartlib;

/**
 * Extra keys for {@link TextArtLibActivity}; the back, done and top bar images share their
 * keys with {@link TextArtKeys}. The screen built here reads none of them, so
 * EXTRA_IS_PURCHASED changes nothing.
 */
public class TextArtExtras {
    public static final String EXTRA_SHOW_ADS = "textart_show_ads";
    public static final String EXTRA_BACK_BUTTON = TextArtKeys.BackButtonImageResourceId;
    public static final String EXTRA_DONE_BUTTON = TextArtKeys.DoneButtonImageResourceId;
    public static final String EXTRA_TOP_BAR = TextArtKeys.TopBarImageResourceId;
    public static final String EXTRA_IS_PURCHASED = "textart_is_purchased";
    public static final String EXTRA_SHOW_TUTORIAL = "textart_show_tutorial";
}
