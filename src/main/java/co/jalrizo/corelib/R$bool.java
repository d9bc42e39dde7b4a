package co.jalrizo.corelib;

public final class R$bool
{
    public static final int abs__action_bar_embed_tabs = 2131165184;
    public static final int abs__action_bar_expanded_action_views_exclusive = 2131165186;
    public static final int abs__config_actionMenuItemAllCaps = 2131165188;
    public static final int abs__config_allowActionMenuItemTextWithIcon = 2131165189;
    public static final int abs__config_showMenuShortcutsWhenKeyboardPresent = 2131165187;
    public static final int abs__split_action_bar_is_narrow = 2131165185;
    public static final int allow_emergency_numbers_in_call_log = 2131165202;
    public static final int allow_local_dtmf_tones = 2131165198;
    public static final int auto_retry_enabled = 2131165197;
    public static final int config_enable_dialer_key_vibration = 2131165193;
    public static final int config_show_onscreen_dial_button = 2131165199;
    public static final int config_voice_privacy_disable = 2131165204;
    public static final int csp_enabled = 2131165203;
    public static final int dtmf_type_enabled = 2131165196;
    public static final int hac_enabled = 2131165195;
    public static final int has_in_call_noise_suppression = 2131165201;
    public static final int ignore_sim_network_locked_events = 2131165190;
    public static final int send_mic_mute_to_AudioManager = 2131165200;
    public static final int sim_network_unlock_allow_dismiss = 2131165191;
    public static final int tty_enabled = 2131165194;
    public static final int world_phone = 2131165192;
}
