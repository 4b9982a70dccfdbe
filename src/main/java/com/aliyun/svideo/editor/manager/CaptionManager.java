/*
 * Static helpers create, restyle and remove compound caption controllers through the SDK's
 * AliyunPasterManager, and keep process-wide caches of caption text models. Each apply* method
 * returns quietly when the controller is null, sets one or more properties, then calls apply().
 * Calling apply() last is what makes the new values take effect. Text models are cached in two
 * ways: a map keyed by id that keeps the caller's own list, and two unkeyed lists that copy the
 * caller's elements. removeAllCaption removes the tracked controllers through the manager and then
 * empties the two unkeyed lists; the keyed map is never cleared here.
 */
package com.aliyun.svideo.editor.manager;

import android.graphics.Color;
import android.graphics.PointF;

import com.aliyun.svideo.common.utils.LogUtils;
import com.aliyun.svideo.editor.modal.CaptionTextModal;
import com.aliyun.svideosdk.common.AliyunColor;
import com.aliyun.svideosdk.common.AliyunTypeface;
import com.aliyun.svideosdk.common.struct.project.Source;
import com.aliyun.svideosdk.editor.AliyunPasterManager;
import com.aliyun.svideosdk.editor.impl.AliyunPasterControllerCompoundCaption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CaptionManager {

    private static final String TAG = "CaptionManager";
    /**
     * Keyed cache that holds whatever list the caller passes, not a copy; removeAllCaption leaves
     * it untouched.
     */
    private static HashMap<String, List<CaptionTextModal>> map = new HashMap<>();
    private static List<CaptionTextModal> defaultFromEndCaptionList = new ArrayList<>();
    private static List<CaptionTextModal> localCaptionList = new ArrayList<>();
    private static List<AliyunPasterControllerCompoundCaption> controllerCompoundCaptionList = new ArrayList<>();

    /**
     * Stores the caller's list itself, so later edits to that list show up in the getter; a
     * repeated id replaces the earlier entry.
     */
    public static void setDefaultFromEndCaptionList(String id, List<CaptionTextModal> defaultFromEndCaptionList) {
        CaptionManager.map.put(id, defaultFromEndCaptionList);
    }

    /**
     * Returns null for an id that was never stored.
     */
    public static List<CaptionTextModal> getDefaultFromEndCaptionList(String id) {
        return map.get(id);
    }

    /**
     * Copies the elements into the one shared list, so the object returned by the getter stays the
     * same instance across calls; passing null makes addAll throw.
     */
    public static void setDefaultFromEndCaptionList(List<CaptionTextModal> list) {
        CaptionManager.defaultFromEndCaptionList.clear();
        CaptionManager.defaultFromEndCaptionList.addAll(list);
    }

    public static List<CaptionTextModal> getDefaultFromEndCaptionList() {
        return defaultFromEndCaptionList;
    }

    public static void setLocalCaptionList(List<CaptionTextModal> localCaptionList) {
        CaptionManager.localCaptionList.clear();
        CaptionManager.localCaptionList.addAll(localCaptionList);
    }

    public static List<CaptionTextModal> getLocalCaptionList() {
        return localCaptionList;
    }

    /**
     * Unlike the copying setters, this keeps the caller's list object, so removeCaptionWithoutData
     * clearing it also empties the caller's list.
     */
    public static void setControllerCompoundCaptionList(List<AliyunPasterControllerCompoundCaption> controllerCompoundCaptionList) {
        CaptionManager.controllerCompoundCaptionList = controllerCompoundCaptionList;
    }

    public static List<AliyunPasterControllerCompoundCaption> getControllerCompoundCaptionList() {
        return controllerCompoundCaptionList;
    }


    /**
     * Controllers are removed from the editor before the text caches are emptied; the keyed map
     * survives.
     */
    public static void removeAllCaption(AliyunPasterManager aliyunPasterManager) {
        removeCaptionWithoutData(aliyunPasterManager);
        defaultFromEndCaptionList.clear();
        localCaptionList.clear();
    }

    /**
     * Each tracked controller is passed to removeCaption. With a null manager every removal is
     * skipped, yet the list is still cleared.
     */
    public static void removeCaptionWithoutData(AliyunPasterManager aliyunPasterManager) {
        for (AliyunPasterControllerCompoundCaption controller : CaptionManager.getControllerCompoundCaptionList()) {
            CaptionManager.removeCaption(aliyunPasterManager,controller);
        }
        controllerCompoundCaptionList.clear();
    }
    public static void applyDurationChanged(AliyunPasterControllerCompoundCaption controller, long startTime, long duration) {
        if (controller == null) {
            return;
        }

        controller.setStartTime(startTime);
        controller.setDuration(duration );
        controller.apply();
    }
    /**
     * Returns null without adding anything when the manager is null or the duration is 0 or less;
     * for example, duration 0 gives null. Null text becomes an empty string. The caption gets a
     * fixed opaque color, alignment 4 and scale 0.72 before a single apply().
     */
    public static AliyunPasterControllerCompoundCaption addCaptionWithStartTime(AliyunPasterManager aliyunPasterManager, String text, Source fontPath, long startTime, long duration, PointF p) {
        AliyunPasterControllerCompoundCaption controller = null;
        if (aliyunPasterManager != null && duration > 0) {
            if (text == null) {
                text = "";
            }
            controller = aliyunPasterManager.addCaptionWithStartTime(text, null, fontPath, startTime, duration);

            controller.setText(text);
            controller.setStartTime(startTime);
            controller.setDuration(duration);
            controller.setColor(new AliyunColor(Color.parseColor("#FFF9FAFB")));
            controller.setTextAlignment(4);
            controller.setScale(0.72f);
            //设置字幕位置和大小
            controller.setPosition(p);

            // apply() comes after every setter so the text, timing, style and position are
            // committed together.
            controller.apply();
        }
        // Logs the controller's hashCode, or "null" when no caption was created.
        LogUtils.d(TAG, "addCaptionWithStartTime: " + (controller != null ? controller.hashCode() : null));
        return controller;
    }

    /**
     * Unlike addCaptionWithStartTime, this does not check duration or replace null text.
     */
    public static AliyunPasterControllerCompoundCaption addCaptionWithController(AliyunPasterManager aliyunPasterManager, String text, Source fontPath, long startTime, long duration, AliyunColor color, PointF position, float outlineWidth, AliyunColor outlineColor) {
        if (aliyunPasterManager == null) {
            return null;
        }
        // Uses the same alignment and scale as addCaptionWithStartTime, but the caller supplies
        // the color and outline; a zero or negative duration is passed through unchecked.
        AliyunPasterControllerCompoundCaption controller = aliyunPasterManager.addCaptionWithStartTime(text, null, fontPath, startTime, duration);
        controller.setColor(color);
        controller.setTextAlignment(4);
        controller.setScale(0.72f);
        //设置字幕位置和大小
        controller.setPosition(position);
        controller.setOutlineWidth(outlineWidth);
        controller.setOutlineColor(outlineColor);
        controller.apply();
        return controller;
    }

    /**
     * Does nothing if either argument is null.
     */
    public static void removeCaption(AliyunPasterManager aliyunPasterManager, AliyunPasterControllerCompoundCaption aliyunPasterControllerCompoundCaption) {
        if (aliyunPasterManager == null || aliyunPasterControllerCompoundCaption == null) {
            return;
        }
        LogUtils.d(TAG, "removeCaption: " + aliyunPasterControllerCompoundCaption.hashCode());
        aliyunPasterManager.remove(aliyunPasterControllerCompoundCaption);
    }

    public static void applyCaptionTextChanged(final AliyunPasterControllerCompoundCaption controller, final String text) {
        if (controller == null || text == null) {
            return;
        }

        // An empty string is sent as a single space, so "" becomes " "; null text was already
        // rejected and leaves the old text in place.
        controller.setText(text.isEmpty() ? " " : text);
        controller.apply();
    }

    public static void applyCaptionTextColorChanged(AliyunPasterControllerCompoundCaption controller, AliyunColor color) {
        if (controller == null || color == null) {
            return;
        }
        controller.setColor(color);
        controller.apply();
    }

    public static void applyCaptionTextFontTypeFaceChanged(AliyunPasterControllerCompoundCaption controller, AliyunTypeface fontType) {
        if (controller == null) {
            return;
        }
        // There is no null check on the typeface, so null is passed through to the controller.
        controller.setFontTypeface(fontType);
        controller.apply();
    }

    public static void applyCaptionTextAlignmentChanged(AliyunPasterControllerCompoundCaption controller, int textAlignment) {
        // An alignment of 0 is treated as "no change" and skipped.
        if (controller == null || textAlignment == 0) {
            return;
        }
        controller.setTextAlignment(textAlignment);
        controller.apply();
    }

    public static void applyCaptionTextFontTtfChanged(AliyunPasterControllerCompoundCaption controller, Source fontPath) {
        if (controller == null || fontPath == null) {
            return;
        }
        LogUtils.d(TAG, "applyCaptionTextFontTtfChanged: " + fontPath.getPath());
        controller.setFontPath(fontPath);
        controller.apply();
    }

    public static void applyCaptionTextStrokeColorChanged(AliyunPasterControllerCompoundCaption controller, AliyunColor color) {
        if (controller == null ||  color == null) {
            return;
        }
        controller.setOutlineColor(color);
        controller.apply();
    }

    public static void applyCaptionTextStrokeWidthChanged(AliyunPasterControllerCompoundCaption controller, int width) {
        // Negative widths are ignored; 0 is accepted.
        if (controller == null || width < 0) {
            return;
        }
        controller.setOutlineWidth(width);
        controller.apply();
    }

    public static void applyCaptionTextShandowColorChanged(AliyunPasterControllerCompoundCaption controller, AliyunColor color) {
        if (controller == null ||  color == null) {
            return;
        }
        controller.setShadowColor(color);
        controller.apply();
    }

    public static void applyCaptionTextShandowOffsetChanged(AliyunPasterControllerCompoundCaption controller, PointF offset) {
        if (controller == null ||  offset == null) {
            return;
        }
        controller.setShadowOffset(offset);
        controller.apply();
    }

    public static void applyFontEffectTemplateChanged(AliyunPasterControllerCompoundCaption controller, Source source) {
        if (controller == null ) {
            return;
        }
        // The source is not checked, so null is forwarded as is.
        controller.setFontEffectTemplate(source);
        controller.apply();
    }
    /**
     * 设置字幕的位置
     *
     * @param controller
     * @param pointF
     */
    public static void applyCaptionPostion(AliyunPasterControllerCompoundCaption controller, PointF pointF) {
        if (controller == null || pointF == null) {
            return;
        }
        controller.setPosition(pointF);
        controller.apply();
    }

    /**
     * 设置字幕的大小
     *
     * @param controller
     * @param scale
     */
    public static void applyCaptionScale(AliyunPasterControllerCompoundCaption controller, float scale) {
        if (controller == null) {
            return;
        }
        // The scale is not range-checked.
        controller.setScale(scale);
        controller.apply();
    }

    /**
     * Rotation is always set. Scale comes from values[0] only when the array is non-empty, and any
     * further elements are ignored. Position changes only when pointF is non-null, and one apply()
     * commits all of it.
     */
    public static void applyCaptionBorderChanged(AliyunPasterControllerCompoundCaption controller, float angle, float[] values, PointF pointF) {
        if (controller == null) {
            return;
        }
        // 设置贴纸旋转角度
        controller.setRotate(angle);
        if (values != null && values.length > 0) {
            controller.setScale(values[0]);
        }
        if (pointF != null) {
            controller.setPosition(pointF);
        }
        controller.apply();
    }
}
