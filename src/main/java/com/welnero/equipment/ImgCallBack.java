/*
 * Callback that hands back a loaded bitmap together with its target ImageView.
 */
package com.welnero.equipment;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {  
    void resultImgCall( ImageView iv,Bitmap bm);  
}
