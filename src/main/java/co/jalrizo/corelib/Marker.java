package co.jalrizo.corelib;

/**
 * 
 * @ingroup data
 * 
 *          The {@linkplain Marker} interface
 */
public interface Marker {

}
