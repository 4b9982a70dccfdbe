/*
 * Gathers the sixteen caption text color resource ids into one array for lookup by index.
 */
package com.aliyun.svideo.editor.constant;

import com.aliyun.svideo.editor.R;

public class CaptionColor {

  //字幕文字颜色
  public static final int color1 = R.color.color_caption_1;
  public static final int color2 = R.color.color_caption_2;
  public static final int color3 = R.color.color_caption_3;
  public static final int color4 = R.color.color_caption_4;
  public static final int color5 = R.color.color_caption_5;
  public static final int color6 = R.color.color_caption_6;
  public static final int color7 = R.color.color_caption_7;
  public static final int color8 = R.color.color_caption_8;
  public static final int color9 = R.color.color_caption_9;
  public static final int color10 = R.color.color_caption_10;
  public static final int color11 = R.color.color_caption_11;
  public static final int color12 = R.color.color_caption_12;
  public static final int color13 = R.color.color_caption_13;
  public static final int color14 = R.color.color_caption_14;
  public static final int color15 = R.color.color_caption_15;
  public static final int color16 = R.color.color_caption_16;

  /**
   * The order follows the numbering: index 0 holds color1 and index 15 holds color16. Each entry
   * is a resource id, and it must still be resolved through the app resources to get an actual
   * color value.
   */
  public static final int colors[] = new int[]{
      color1,
      color2,
      color3,
      color4,
      color5,
      color6,
      color7,
      color8,
      color9,
      color10,
      color11,
      color12,
      color13,
      color14,
      color15,
      color16
  };

}
