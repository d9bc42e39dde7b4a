package co.jalrizo.corelib;

public class Events {

}
