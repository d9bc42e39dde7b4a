package co.jalrizo.corelib;

public final class R$anim
{
    public static final int fadein = 2130968576;
    public static final int fadeindelayed = 2130968577;
    public static final int fadeout = 2130968578;
    public static final int fadeoutdelayed = 2130968579;
    public static final int flipin = 2130968580;
    public static final int flipout = 2130968581;
    public static final int hold = 2130968582;
    public static final int slidefrombottom = 2130968583;
    public static final int slidefromtop = 2130968584;
    public static final int slidefromtophigh = 2130968585;
    public static final int slideoutbottom = 2130968586;
    public static final int slideouttop = 2130968587;
    public static final int slideouttophigh = 2130968588;
}
