/*
 * Changes the account mobile number in two steps on the same path, "mobile/chg". The GET sends the
 * new number as "new", and the PUT sends it again with "cd". Both add the Authorization header
 * when a login result exists.
 */
package com.smart.campus2.manager;

import android.text.TextUtils;

import com.smart.campus2.AppContext;
import com.smart.campus2.bean.OperationResult;

import java.util.HashMap;
import java.util.Map;

public class ModifyMoblieManager extends AbstractWebLoadManager<String> {

  public void getModifyMoblieCode(String moblie){
      Map<String, String> extraHeadMap = new HashMap<String, String>();
      OperationResult result = getOperationResult();
      if(result != null){
          extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
      }
      Map<String, String> extraRequestMap = new HashMap<String, String>();
      // Only the new number is sent here; the "cd" parameter is not part of this request.
      extraRequestMap.put("new", moblie);
      Method method = Method.GET;
      startLoad(AppContext.API + "mobile/chg", extraRequestMap, extraHeadMap, method);
  }

  public void modifyMoblie(String phone,String cd){
      Map<String, String> extraHeadMap = new HashMap<String, String>();
      OperationResult result = getOperationResult();
      if(result != null){
          extraHeadMap.put("Authorization", result.getToken_type() + " " + result.getAccess_token());
      }
      Map<String, String> extraRequestMap = new HashMap<String, String>();
      // The same new number must be passed again under "new", because this request does not carry
      // over anything from the earlier GET.
      extraRequestMap.put("new", phone);
      extraRequestMap.put("cd", cd);
      Method method = Method.PUT;
      startLoad(AppContext.API + "mobile/chg", extraRequestMap, extraHeadMap, method);
  }

  @Override
  protected String paserJSON(String json) {
      // A null or empty reply maps to null, and other text passes through unchanged.
      if(TextUtils.isEmpty(json)){
          return null;
      }
      return json;
  }
}
