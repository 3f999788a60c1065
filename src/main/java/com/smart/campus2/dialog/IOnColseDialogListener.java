package com.smart.campus2.dialog;

/**
 * <p>description:关闭弹出框的监听</p>
 */

public interface IOnColseDialogListener {
    /**
     * 点击取消
     */
    void OnCancel();

    /**
     * 点击确定
     */
    void OnConfirm();

    /**
     * 点击关闭图标
     */
    void OnColse();

}
