/*
 * Holds process-wide frame data: one shared bitmap slot and the ordered list of drawable resource
 * ids that a frame grid such as FrameAdapter shows, where grid position i displays frameIds[i].
 */
package com.valraVia.Rosiiess;

import android.graphics.Bitmap;

public class FrameImages {

    /**
     * Being static, this single Bitmap is shared by every class in the process and outlives any
     * one activity; it stays null until some code assigns it.
     */
    public static Bitmap bitmap;

    /**
     * Order is significant: when this array is passed to FrameAdapter, each index becomes a grid
     * position, so reordering entries changes which frame appears in which cell. The boxed Integer
     * type matches FrameAdapter's constructor parameter.
     */
    public static Integer[] frameIds = {
            R.drawable.hdpf13, R.drawable.hdpf14, R.drawable.hdpf16,
            R.drawable.f1, R.drawable.f2, R.drawable.f3, R.drawable.f4,
            R.drawable.f5, R.drawable.f6,R.drawable.hdpf7,R.drawable.hdpf8,
            R.drawable.hdpf9, R.drawable.f10, R.drawable.f11, R.drawable.f12,
            R.drawable.frame1, R.drawable.frame2, R.drawable.frame3,
            R.drawable.frame11,R.drawable.frame12,R.drawable.frame13,
            R.drawable.frame7,R.drawable.frame9,R.drawable.frame10,
            R.drawable.hdpf1, R.drawable.hdpf2, R.drawable.hdpf3,
            R.drawable.frame14,R.drawable.frame15,R.drawable.frame17,
            R.drawable.frame21,R.drawable.frame22,R.drawable.frame23,
            R.drawable.frame27,R.drawable.frame28,R.drawable.frame29,
            R.drawable.frame31,R.drawable.frame18,R.drawable.frame19,
            R.drawable.frame20,R.drawable.hdpf4,R.drawable.hdpf5,
            R.drawable.hdpf6,R.drawable.frame4,R.drawable.frame5,
            R.drawable.frame8, R.drawable.f13, R.drawable.f14, R.drawable.f15,
            R.drawable.hdpf10,R.drawable.hdpf11,R.drawable.hdpf12,
            R.drawable.frame24,R.drawable.frame25,R.drawable.frame26,
            R.drawable.f7, R.drawable.f8,R.drawable.f9
    };
}
