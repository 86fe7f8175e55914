package com.solderio.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class CropUtil {

    /**
     * Asks the camera app's crop activity for a square 96x96 crop. return-data false keeps the
     * bitmap out of the result intent. A device without that activity gets no crop.
     */
    public static void cropPhoto(Activity act,Uri uri, int requestCode) {
        Intent iintent = new Intent("com.android.camera.action.CROP");
        iintent.setClassName("com.android.camera", "com.android.camera.CropImage");
        iintent.setData(uri);
        iintent.putExtra("outputX", 96);
        iintent.putExtra("outputY", 96);
        iintent.putExtra("aspectX", 1);
        iintent.putExtra("aspectY", 1);
        iintent.putExtra("scale", true);
        iintent.putExtra("return-data", false);
        try {
            act.startActivityForResult(iintent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


}
