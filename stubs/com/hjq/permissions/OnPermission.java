// Stand-in for XXPermissions (old API, not served): the result of a request. noPermission has a default
// body so a Kotlin lambda can stand for the granted half alone.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** {@code all} is true when every requested permission was granted. */
    void hasPermission(List<String> granted, boolean all);

    /** {@code never} is true when a denied permission may not be asked for again. */
    default void noPermission(List<String> denied, boolean never) {
    }
}
