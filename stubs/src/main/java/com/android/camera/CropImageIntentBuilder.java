/*
 * Stand-in for the image-crop helper library whose builder the profile screen uses, which no
 * registry serves: it builds the Intent that asks the crop activity (com.android.camera.CropImage
 * in the app's own package) to crop the source image to outputX by outputY and write the result
 * to the save Uri. It only builds the Intent; it contains no crop screen.
 */
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {

    private final int mOutputX;
    private final int mOutputY;
    private final Uri mSaveUri;
    private int mOutlineColor;
    private Uri mSourceImage;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        mOutputX = outputX;
        mOutputY = outputY;
        mSaveUri = saveUri;
    }

    public CropImageIntentBuilder setOutlineColor(int outlineColor) {
        mOutlineColor = outlineColor;
        return this;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        mSourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.android.camera.CropImage");
        intent.setData(mSourceImage);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
        intent.putExtra("outputX", mOutputX);
        intent.putExtra("outputY", mOutputY);
        intent.putExtra("outlineColor", mOutlineColor);
        return intent;
    }
}
