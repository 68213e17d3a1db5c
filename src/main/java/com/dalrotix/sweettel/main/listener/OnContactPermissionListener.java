/*
 * Base listener with a single callback for the permission allow press.
 */
package com.dalrotix.sweettel.main.listener;

import com.dalrotix.sweettel.sipcore.service.OnBaseListener;

public interface OnContactPermissionListener extends OnBaseListener {

    void permissionAllowPressed();

}
