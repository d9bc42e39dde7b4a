package co.jalrizo.corelib;

public final class R$array
{
    public static final int audiomodes = 2131558412;
    public static final int dtmfmodes = 2131558404;
    public static final int dtmfvalues = 2131558405;
    public static final int modevalues = 2131558413;
    public static final int newaccounts = 2131558403;
    public static final int playbackmodes = 2131558410;
    public static final int playbackvalues = 2131558411;
    public static final int sourcemodes = 2131558408;
    public static final int sourcevalues = 2131558409;
    public static final int toplevelsettings = 2131558402;
    public static final int transportmodes = 2131558406;
    public static final int transportvalues = 2131558407;
    public static final int transport_types = 2131558400;
    public static final int tutorials = 2131558401;

}
