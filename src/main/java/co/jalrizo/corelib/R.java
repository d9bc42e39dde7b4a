package co.jalrizo.corelib;

public final class R
{
}
