package com.smart.campus2.dialog;

/**
 * <p>description:弹出框监听接口</p>
 */

public interface IOnDialogListener {
    /**
     * 点击取消
     */
    void OnCancel();

    /**
     * 点击确定
     */
    void OnConfirm();

    /**
     * 关闭
     */
    void OnCosle();
}
