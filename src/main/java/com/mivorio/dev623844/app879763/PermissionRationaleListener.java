package com.mivorio.dev623844.app879763;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * Button handler for the storage permission rationale dialog shown from the photo index.
 */
final class PermissionRationaleListener implements DialogInterface.OnClickListener
{
    final Gallery181614 activity;

    PermissionRationaleListener(final Gallery181614 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            // Reuses the activity's permissionRequestCode, so the result is routed to
            // the same case as a direct request. Any other button dismisses without asking.
            case DialogInterface.BUTTON_POSITIVE:
                // Now request permission
                ActivityCompat.requestPermissions(this.activity, new String[]
                { Manifest.permission.WRITE_EXTERNAL_STORAGE }, activity.permissionRequestCode);

                break;

            default:
                break;
        }
    }
}
