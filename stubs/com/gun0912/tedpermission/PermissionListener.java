// Stand-in for TedPermission 2.x (io.github.ParkSangGwon:tedpermission), which no registry here serves:
// the listener TedPermission.Builder.check reports to.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
