package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现信息管理
 *
 */
public class WithdrawDepositManager extends AbstractWebLoadManager<String> {

    /**
     * 提交提现申请
     * wdw
     *
     * @param amount     提现金额
     * @param type       要提现收益的类型 ( 0A类商户\1B类商户\2水卡\3送药员\4理疗师\5其他 )
     * @param account    收款帐号 (微信号\支付宝号\银行卡号\任意其他收款号均可)
     * @param identifier 收款账号归属证件 ( 0身份证 \ 1户口号 \ 2学生证 \ 3教工证 \4微信 \5支付宝 \6银行卡 )
     * @param contact    收款账号登记人的联系号码
     * @param reason     提现原因描述 （对于A/B类特别需要注明原因）
     * @param rn         临时提现职务/职称/职称说明
     */
    public void applyWithdraw(String amount, int type, String account, String identifier, String contact, String reason, String rn) {
        Map<String, String> headMap = new HashMap<String, String>();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null) {
            headMap.put("Authorization", operationResult.getToken_type() + " " + operationResult.getAccess_token());
        }
        Map<String, String> map = new HashMap<String, String>();
        // The amount is forwarded as the caller's string under key "amt", with no parsing or
        // rounding here.
        map.put("amt", amount);
        // type is not checked against the documented 0 to 5 codes; for example, 2 is sent as "2".
        map.put("type", type + "");
        map.put("account", account);
        map.put("identifier", identifier);
        map.put("contact", contact);
        map.put("reason", reason);
        // All seven fields are always put, null values included.
        map.put("rn", rn);
        startLoad(AppContext.API + "wdw", map, headMap, Method.POST);
    }


    @Override
    protected String paserJSON(String resultString) {
        // A null or empty body becomes null.
        return TextUtils.isEmpty(resultString) ? null : resultString;
    }

}
