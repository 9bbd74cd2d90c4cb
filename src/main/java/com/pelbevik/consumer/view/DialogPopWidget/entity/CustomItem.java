/*
 * Holds one menu entry's display name and icon resource ID as public fields set by the
 * constructor.
 */
package com.pelbevik.consumer.view.DialogPopWidget.entity;

public class CustomItem {
    /**
     * item名字
     */
    public String operName;
    /**
     * item图标资源ID
     */
    public int resId;

    public CustomItem(String operName, int resId) {
        this.operName = operName;
        this.resId = resId;
    }
}
