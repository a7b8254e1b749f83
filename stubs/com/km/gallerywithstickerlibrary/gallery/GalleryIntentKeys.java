// Stand-in for the gallery-with-stickers picker library: the intent extra keys its pickers read.
package com.km.gallerywithstickerlibrary.gallery;

/**
 * Extra keys for the gallery pickers. The second set names the same eight extras as the first,
 * in the same order, so both sets carry the same values.
 */
public class GalleryIntentKeys {
    public static final String TITLE_KEY = "gallery_title";
    public static final String SHOW_SEARCH = "gallery_show_search";
    public static final String SHOW_CAMERA = "gallery_show_camera";
    public static final String SEARCH_ICON = "gallery_search_icon";
    public static final String TAB_SELECTED_BG = "gallery_tab_selected_bg";
    public static final String SUBTAB_BG = "gallery_subtab_bg";
    public static final String SEARCH_FIELD_BG = "gallery_search_field_bg";
    public static final String SHOW_FILTERS = "gallery_show_filters";

    public static final String ShowParticularAlbumImagesOnly = TITLE_KEY;
    public static final String DisplayAlbumSpinner = SHOW_SEARCH;
    public static final String DisplayRecentTab = SHOW_CAMERA;
    public static final String BackButtonImageResourceId = SEARCH_ICON;
    public static final String ListItemBackgroundImageResourceId = TAB_SELECTED_BG;
    public static final String TopBarImageResourceId = SUBTAB_BG;
    public static final String ImageTickerImageResourceId = SEARCH_FIELD_BG;
    public static final String RateUsDisplay = SHOW_FILTERS;

    public static final String EXTRA_MESSAGE = "gallery_message";
    public static final String EXTRA_DONE_BUTTON = "gallery_done_button";
    public static final String EXTRA_LIMIT_SELECTION = "gallery_limit_selection";
    public static final String EXTRA_MIN_SELECTION = "gallery_min_selection";
    public static final String EXTRA_MAX_SELECTION = "gallery_max_selection";
}
