package co.jalrizo.corelib;

public final class R$menu {
    public static final int top_accounts_menu = 0x7f0e0006;
    public static final int contactsmenu = 0x7f0e0000;
    public static final int rules_menu = 0x7f0e0003;
    public static final int tutorials_menu = 0x7f0e0007;
    public static final int optionsmenu = 0x7f0e0002;
    public static final int historymenu = 0x7f0e0001;
    public static final int siplist_menu = 0x7f0e0004;
    public static final int tabmenu = 0x7f0e0005;
}
