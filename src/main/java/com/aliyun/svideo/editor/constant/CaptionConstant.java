package com.aliyun.svideo.editor.constant;

/**
 * 记录常量
 */
public class CaptionConstant {

  /**
   * 用于记录当前字体类型,默认是1
   */
  public static int currentFontType = 1;

  /**
   * 用于记录当前喵边的状态
   */
  public static int currentMiaoBianStatus = 0;

}
