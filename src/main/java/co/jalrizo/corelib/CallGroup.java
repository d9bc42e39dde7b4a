/*
 * Holds a group's id alongside its entries.
 */
package co.jalrizo.corelib;

import java.util.LinkedHashSet;

public class CallGroup {
    CallGroup(int id) {
        groupId = id;
    }
    /**
     * LinkedHashSet ignores duplicate entries and iterates in first-insertion order.
     */
    public LinkedHashSet calls = new LinkedHashSet<Integer>();
    public int groupId;
    public int tagged;
}
