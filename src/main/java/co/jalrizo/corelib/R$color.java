package co.jalrizo.corelib;

public final class R$color
{
    public static final int abs__background_holo_dark = 2131230720;
    public static final int abs__background_holo_light = 2131230721;
    public static final int abs__bright_foreground_disabled_holo_dark = 2131230724;
    public static final int abs__bright_foreground_disabled_holo_light = 2131230725;
    public static final int abs__bright_foreground_holo_dark = 2131230722;
    public static final int abs__bright_foreground_holo_light = 2131230723;
    public static final int abs__primary_text_disable_only_holo_dark = 2131230745;
    public static final int abs__primary_text_disable_only_holo_light = 2131230746;
    public static final int abs__primary_text_holo_dark = 2131230747;
    public static final int abs__primary_text_holo_light = 2131230748;
    public static final int darkblue = 2131230738;
    public static final int dialer_button_text = 2131230749;
    public static final int dialer_matchHighlight = 2131230726;
    public static final int dtmf_dialer_display_text = 2131230731;
    public static final int image_border_center = 2131230735;
    public static final int image_border_end = 2131230734;
    public static final int image_border_start = 2131230733;
    public static final int incall_callTypeSip = 2131230727;
    public static final int incall_call_banner_background = 2131230728;
    public static final int incall_call_banner_text_color = 2131230730;
    public static final int incall_call_state_label_background = 2131230729;
    public static final int liteblue = 2131230737;
    public static final int people_app_theme_color = 2131230732;
    public static final int semitransparent = 2131230740;
    public static final int sipaccounts = 2131230741;
    public static final int tabDark = 2131230743;
    public static final int tabMedium = 2131230742;
    public static final int tabTransparent = 2131230744;
    public static final int transparent = 2131230739;
    public static final int white = 2131230736;
}
