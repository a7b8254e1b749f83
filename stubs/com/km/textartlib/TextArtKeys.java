// Stand-in for the text art library: the intent extra keys its screen accepts.
package com.km.textartlib;

/**
 * Extra keys for {@link TextArtLibActivity}. The screen built here reads none of them.
 */
public class TextArtKeys {
    public static final String DisplayActionBar = "textart_display_action_bar";
    public static final String BackButtonImageResourceId = "textart_back_button";
    public static final String DoneButtonImageResourceId = "textart_done_button";
    public static final String TopBarImageResourceId = "textart_top_bar";
    public static final String DisplayTextArtList = "textart_display_list";
    public static final String hintShowRes = "textart_hint_res";
    public static final String RateUsDisplay = "textart_rate_us";
}
